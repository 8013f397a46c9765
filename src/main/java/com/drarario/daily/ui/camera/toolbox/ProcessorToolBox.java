/*
 * Joins a tab bar with filter, material-package and text-material bars, shows the bar for the
 * chosen tab and relays item taps from each bar to one ToolBoxItemListener. Inflation wires the
 * bars and the tab bar, then selects the material tab. A tab index that differs from mTabIndex
 * opens the matching bar and closes the other two. The use* flags take effect only when
 * installTools runs. It hides disabled tabs and loads data for each enabled bar: filters from
 * FilterManager, bubble items from the repository, and material packages through callbacks. A
 * DownloadManager listener reloads the packages after each successful download, and the toolbox
 * removes it on detach.
 */
package com.drarario.daily.ui.camera.toolbox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.drarario.daily.R;
import com.drarario.daily.api.model.MaterialPackage;
import com.drarario.daily.api.model.MaterialPackages;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.StringUtils;
import com.drarario.daily.logic.camera.FilterManager;
import com.drarario.daily.logic.camera.MaterialPackageRepository;
import com.drarario.daily.logic.camera.model.CameraToolModel;
import com.drarario.daily.logic.download.manager.DownloadManager;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class ProcessorToolBox extends RelativeLayout {
	
	private static final String TAG = ProcessorToolBox.class.getSimpleName();
	private Context mContext;

	private ProcessorFilterToolBar mProcessorToolFilter;
	private ProcessorMaterialToolBar mProcessorToolMaterial;
	private ProcessorTextToolBar mProcessorToolTextMaterial;
	private ProcessorTabBarView mProcessorToolBar;

	public static final int TOOL_TAB_INDEX_FILTER = 0;
	public static final int TOOL_TAB_INDEX_MATERIAL = 1;
	public static final int TOOL_TAB_INDEX_TEXT = 2;
	/**
	 * Starts at -1 so the first selection, whatever its index, passes the inequality check and
	 * opens a bar.
	 */
	public int mTabIndex = -1;
	/** 是否启用滤镜 */
	private boolean isUsingFilter = true;
	/** 是否启用文字素材 */
	private boolean isUsingTextMaterial = true;
	/** 是否启用素材包 */
	private boolean isUsingMaterialPkg = true;
	
	private ToolBoxItemListener mToolBoxItemClickListener;
	private DownloadManager.DownloadListener mDownloadListener;

	public ProcessorToolBox(Context context) {
		super(context);
		mContext = context;
		initViews();
	}

	public ProcessorToolBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initViews();
	}

	@SuppressLint("NewApi")
	public ProcessorToolBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initViews();
	}

	private void initViews() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.view_processor_tool_box, this, true);

		mProcessorToolMaterial = (ProcessorMaterialToolBar) view.findViewById(R.id.material_tools);
		mProcessorToolMaterial.setOnToolItemClickListener(new ProcessorMaterialToolBar.MaterialToolListener() {
			@Override
			public void onMaterialSelected(int index, MaterialPackage materialPackage) {
				if (mToolBoxItemClickListener != null) {
					mToolBoxItemClickListener.onMaterialPackageClick(index, materialPackage);
				}
			}
		});
		mProcessorToolTextMaterial = (ProcessorTextToolBar) view.findViewById(R.id.text_material_tools);
		mProcessorToolTextMaterial.setOnToolItemClickListener(new ProcessorTextToolBar.TextToolListener() {
			@Override
			public void onTextMaterialSelected(int index, CameraToolModel item) {
				if (mToolBoxItemClickListener != null) {
					mToolBoxItemClickListener.onTextMaterialClick(index, item);
				}
			}
		});
		mProcessorToolFilter = (ProcessorFilterToolBar) view.findViewById(R.id.filter_tools);
		mProcessorToolFilter.setOnToolItemClickListener(new ProcessorFilterToolBar.FilterToolListener() {
			@Override
			public void onFilterSelected(int index, GPUImageFilter filter) {
				if (mToolBoxItemClickListener != null) {
					mToolBoxItemClickListener.onFilterClick(index, filter);
				}
			}
			@Override
			public void onScrollEnd() {
			}
		});
		
		mProcessorToolBar = (ProcessorTabBarView) view.findViewById(R.id.material_tab_bar);
		mProcessorToolBar.setOnTabBarItemClickListener(new ProcessorTabBarView.TabBarListener() {
			@Override
			public void onTabSelected(int index) {
				// The tab bar reports every tap, so repeated taps on the open tab stop here.
				if (index != mTabIndex) {
					mTabIndex = index;
					switchToolTab(index);
				}
			}
		});
		
		// Runs after the tab listener is attached, so with mTabIndex at -1 it opens the material
		// bar during construction. It also moves the tab bar's starting highlight from filter to
		// material.
		showToolTab(TOOL_TAB_INDEX_MATERIAL);
	}
	
	private void switchToolTab(int index) {
		
		mTabIndex = index;
		
		// Indices outside 0 to 2 leave every bar as it was.
		switch (index) {
		case TOOL_TAB_INDEX_FILTER:
			mProcessorToolFilter.open();
			mProcessorToolMaterial.close();
			mProcessorToolTextMaterial.close();
			break;
		case TOOL_TAB_INDEX_MATERIAL:
			mProcessorToolMaterial.open();
			mProcessorToolFilter.close();
			mProcessorToolTextMaterial.close();
			break;
		case TOOL_TAB_INDEX_TEXT:
			mProcessorToolTextMaterial.open();
			mProcessorToolFilter.close();
			mProcessorToolMaterial.close();
			break;
		}
	
	}
	

	/**
	 * Goes through the tab bar, so the highlight, mTabIndex and the visible bar change together.
	 * If the index equals mTabIndex, only the highlight is set again.
	 */
	public void showToolTab(int index) {
		mProcessorToolBar.setCurrentTab(index);
	}
	
	/**
	 * Needs installTools to have run with filters enabled, because the filter bar creates its
	 * adapter only in setFilters.
	 */
	public void requestFilter() {
		mProcessorToolFilter.requestGPUImageFilter();
	}

	public interface ToolPanelVisibility {
		public void open();
		public void close();
	}
	
	/**
	 * 工具箱开启
	 */
	public void open() {
		setVisibility(VISIBLE);
	}
	/**
	 * 工具箱关闭
	 */
	public void close() {
		// GONE frees the whole toolbox's layout space, unlike the INVISIBLE used for single bars
		// and tabs.
		setVisibility(GONE);
	}
	/**
	 * 决定是否启用滤镜
	 * @param usingFilter
	 */
	public ProcessorToolBox useFilter(boolean usingFilter) {
		// The flag only matters at the next installTools call. Calling this afterwards changes
		// nothing on screen.
		isUsingFilter = usingFilter;
		return this;
	}
	/**
	 * 决定是否启用文字素材
	 * @param usingTextMaterial
	 */
	public ProcessorToolBox useTextMaterial(boolean usingTextMaterial) {
		isUsingTextMaterial = usingTextMaterial;
		return this;
	}
	/**
	 * 决定是否启用素材包
	 * @param usingPkg
	 */
	public ProcessorToolBox useMaterialPackage(boolean usingPkg) {
		isUsingMaterialPkg = usingPkg;
		return this;
	}
	/**
	 * 安装标签项
	 */
	private void installTabs() {
		// Disabled tabs become INVISIBLE rather than removed, so the enabled tabs keep their
		// positions.
		mProcessorToolBar.usingFilterTab(isUsingFilter).usingMaterialPackageTab(isUsingMaterialPkg)
			.usingTextMaterialTab(isUsingTextMaterial);
	}
	/**
	 * 安装工具
	 */
	public void installTools() {
		installTabs();
		if (isUsingFilter) {
			// Passing null makes the filter bar fall back to its bundled drawable.
			mProcessorToolFilter.setFilters(FilterManager.getInstance().getFilters(), null);
		}
		if (isUsingMaterialPkg) {
			// The material bar is filled from this callback through
			// notifyOfflineMaterialPackagesOnComplete, not from a return value.
			MaterialPackageRepository.getInstance().getDownloadedPackages(new MaterialPackageRepository.OnPackagesLoadedListener() {
				@Override
				public void onPackagesLoaded(final MaterialPackages pkgs) {
					notifyOfflineMaterialPackagesOnComplete(pkgs);
				}
			});
			
			// The listener of an earlier call is replaced, and onDetachedFromWindow removes it.
			DownloadManager.getInstance().removeDownloadListener(mDownloadListener);
			// Only onDownloadSuccessed does any work. Waiting, progress and failure events are
			// ignored.
			mDownloadListener = new DownloadManager.DownloadListener() {
				@Override
				public void onDownloadWaiting(MaterialPackage p) {
				}
				@Override
				public void onDownloadSuccessed(MaterialPackage p) {
					// reload the offline packages once a download has finished
					if (null != p) {
						MaterialPackageRepository.getInstance().getDownloadedPackages(new MaterialPackageRepository.OnPackagesLoadedListener() {
							@Override
							public void onPackagesLoaded(final MaterialPackages pkgs) {
								notifyOfflineMaterialPackagesOnComplete(pkgs);
							}
						});
					}
				}
				@Override
				public void onDownloadUpdated(MaterialPackage p, double progress) {
				}
				@Override
				public void onDownloadFailed(MaterialPackage p) {
				}
			};
			DownloadManager.getInstance().addDownloadListener(mDownloadListener);
		}
		if (isUsingTextMaterial) {
			// The bubble items are set directly, with no callback.
			mProcessorToolTextMaterial.setAddons(MaterialPackageRepository.getInstance().getBubbleItems());
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Undoes the registration that installTools made when the view leaves the window.
		DownloadManager.getInstance().removeDownloadListener(mDownloadListener);
	}

	/**
	 * Shows the downloaded packages at once, then asks for recommendations and, if any arrive,
	 * replaces the list with a merged copy. Each recommendation that is not yet downloaded goes in
	 * at index 1. For example, offline [A,B,C] and recommendations [X,Y] become [A,X,B,C] and then
	 * [A,Y,X,B,C]. Recommendations therefore end up in reverse order after the first package.
	 */
	private void notifyOfflineMaterialPackagesOnComplete(final MaterialPackages offlinePackages) {
		mProcessorToolMaterial.setMaterialPackages(offlinePackages);
		MaterialPackageRepository.getInstance().getRecommendPackages(new MaterialPackageRepository.OnPackagesLoadedListener() {
			@Override
			public void onPackagesLoaded(MaterialPackages recommends) {
				boolean inOffline = true;
				MaterialPackages updates = new MaterialPackages();
				updates.addAll(offlinePackages);
				
				if (null != recommends && !recommends.isEmpty()) {
					// recommended packages not already downloaded are inserted after the first item
					for (MaterialPackage rMaterialPackage : recommends) {
						Logger.debug(TAG, "recommend id " + rMaterialPackage.idUK + " recommend title " + rMaterialPackage.title);
						inOffline = false;
						for (MaterialPackage offlinePackage : offlinePackages) {
							Logger.debug(TAG, "offline id " + offlinePackage.idUK + " offline title " + offlinePackage.title);
							// Ids match case-insensitively. An empty id on either side never
							// counts as a match, so such a recommendation is always added.
							if (!StringUtils.isEmpty(rMaterialPackage.idUK) && !StringUtils.isEmpty(offlinePackage.idUK)
								&& rMaterialPackage.idUK.equalsIgnoreCase(offlinePackage.idUK)) {
								inOffline = true;
								break;
							}
						}
						if (!inOffline) {
							// The flag is set on the recommendation object that was received, not
							// on a copy.
							rMaterialPackage.isRecommendPackage = true;
							updates.add(1, rMaterialPackage);
						}
					}// END for
					// When recommendations are null or empty, the offline list set above stays in
					// place.
					mProcessorToolMaterial.setMaterialPackages(updates);
				}
			}
		});
	}

	public void setTab(int index) {
		// This chain ends in setTabColorSelected, which only logs. Unlike showToolTab, it changes
		// neither the tab bar's highlight nor the open bar.
		setTabClicked(index);
	}

	/**
	 * 触发Tab
	 * 
	 * @param tabIndex
	 */
	private void setTabClicked(int tabIndex) {
		setTabSelected(tabIndex);
	}

	public void setTabSelected(int tabIndex) {
		setTabColorSelected(tabIndex);
	}

	private void setTabColorSelected(int tabIndex) {
		Logger.debug(TAG, "setTabColorSelected");
	}
	
	public void setOnToolBoxItemClickListener(ToolBoxItemListener listener) {
		mToolBoxItemClickListener = listener;
	}
	
	/**
	 * Receives the taps relayed from the three bars. onFilterClick also fires when requestFilter
	 * asks the filter bar to report its current filter.
	 */
	public interface ToolBoxItemListener {
		void onToolTabClick(int index);
		void onMaterialPackageClick(int index, MaterialPackage materialPackage);
		void onFilterClick(int index, GPUImageFilter filter);
		void onTextMaterialClick(int index, CameraToolModel addon);
	}
}
