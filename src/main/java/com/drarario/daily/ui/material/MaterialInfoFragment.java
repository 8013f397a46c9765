/*
 * Shows the detail screen of one material package: a header plus a pager with a paster page and a
 * frame page. onCreate reads the package and the starting tab from the arguments. loadData2 then
 * fills the shared frames and pasters lists, either on a background task from DownloadManager or
 * online through DailyApi. Both paths refresh the header and call updateUserTabsDelay, which
 * builds the child pages, shows the tabs and selects one. Tab clicks and pager swipes both update
 * currentTab and the tab highlight, so the bar and the pager stay in step. The download listener
 * is registered in onViewCreated and removed in onDestroyView.
 */
package com.drarario.daily.ui.material;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.drarario.daily.R;
import com.drarario.daily.SlidingBackFragment;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.Frame;
import com.drarario.daily.api.model.Frames;
import com.drarario.daily.api.model.Material;
import com.drarario.daily.api.model.MaterialPackage;
import com.drarario.daily.api.model.MaterialPackageDetailResult;
import com.drarario.daily.api.model.Materials;
import com.drarario.daily.api.model.Paster;
import com.drarario.daily.api.model.Pasters;
import com.drarario.daily.api.model.User;
import com.drarario.daily.util.Logger;
import com.drarario.daily.jazzyviewpager.JazzyViewPager;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.download.manager.DownloadManager;
import com.drarario.daily.logic.task.BackgroundTask;
import com.drarario.daily.logic.task.TaskManager;
import com.drarario.daily.ui.TransformUIParam;
import com.drarario.daily.ui.material.frame.FramesFragment;
import com.drarario.daily.ui.material.paster.PastersFragment;
import com.drarario.daily.view.LoadStatusContainer;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class MaterialInfoFragment extends SlidingBackFragment {

	/**
	 * Key for the Serializable MaterialPackage. It is read in onCreate, and read again in
	 * createContentView if the field is null by then.
	 */
	public static final String PARAM_MATERIAL_PACKAGE_OBJECT = "param_material_package_object";
	/**
	 * Key for the tab to open first. When it is absent, the current static defaultTab is kept.
	 */
	public static final String PARAM_MATERIAL_DEF_TAB = "param_material_def_tab";
	public static final String PARAM_USER_PRIVATE = "param_user_private";
	public static final String PARAM_CAN_BACK = "param_can_back";

	/**
	 * Used directly as pager positions and as MaterialTabBarView indices, so both classes must use
	 * the same values.
	 */
	public static final int TAB_INDEX_PASTER = 0;
	public static final int TAB_INDEX_FRAME = 1;

	private static final String TAG = MaterialInfoFragment.class.getSimpleName();

	/**
	 * Static, so one value is shared by every instance and carries over between screens. onCreate
	 * overwrites it from the arguments, and updateUserTabsDelay changes it when only one kind of
	 * material exists.
	 */
	public static int defaultTab = TAB_INDEX_FRAME;
	public static int currentTab = defaultTab;

	// view
	private JazzyViewPager viewPager;
	private MaterialInfoPagerAdapter pagerAdapter;
	private FramesFragment framesFragment; // 相框
	private PastersFragment pastersFragment; // 贴纸
	private MaterialHeaderView headerView;
	private MaterialTabBarView tabBar;
	private UnderlinePageIndicator indicator;

	// data
	private List<Fragment> fragments = new ArrayList<Fragment>();

	private MaterialPackage materialPackage;
	/**
	 * Accumulated materials, passed whole as Serializable into the child fragments' arguments.
	 * onDestroyView clears them and sets them to null, and createContentView recreates them.
	 */
	private Frames frames = new Frames();
	private Pasters pasters = new Pasters();

	/**
	 * Comes from the "from_camera_material" argument. When true, the loaded package is marked free
	 * and the flag is forwarded to the child pages.
	 */
	private boolean fromCameraMaterial = false;

	private User user;

	/**
	 * Only logs download events. Removing it in onDestroyView stops the shared DownloadManager
	 * from calling back after the view is gone.
	 */
	private DownloadManager.DownloadListener downloadListener = new DownloadManager.DownloadListener() {

		@Override
		public void onDownloadWaiting(MaterialPackage pkg) {
			Logger.debug(TAG, "onDownloadWaiting");

		}

		@Override
		public void onDownloadUpdated(MaterialPackage pkg, double progress) {
			Logger.debug(TAG, "onDownloadUpdated -> " + progress);

		}

		@Override
		public void onDownloadSuccessed(MaterialPackage pkg) {
			Logger.debug(TAG, "onDownloadSuccessed");

		}

		@Override
		public void onDownloadFailed(MaterialPackage pkg) {
			Logger.debug(TAG, "onDownloadFailed");

		}
	};

	/**
	 * Stores the given bundle unchanged as the arguments; both host activities pass their intent
	 * extras here.
	 */
	public static MaterialInfoFragment newInstance(Bundle bundle) {
		MaterialInfoFragment fragment = new MaterialInfoFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		if (bundle != null) {
			materialPackage = (MaterialPackage) bundle.getSerializable(PARAM_MATERIAL_PACKAGE_OBJECT);
			// Falls back to the current static value, so a tab chosen on an earlier screen
			// persists when the key is missing.
			defaultTab = bundle.getInt(PARAM_MATERIAL_DEF_TAB, defaultTab);
			fromCameraMaterial = bundle.getBoolean("from_camera_material");

			currentTab = defaultTab;
		}
	}

	@Override
	public View createContentView(ViewGroup container, Bundle savedInstanceState) {
		super.createContentView(container, savedInstanceState);

		// onDestroyView nulls the package, frames and pasters, while onCreate does not run again
		// when only the view is rebuilt. That is why they are restored here.
		if (materialPackage == null && getArguments() != null) {
			materialPackage = (MaterialPackage) getArguments().getSerializable(PARAM_MATERIAL_PACKAGE_OBJECT);
		}
		if (frames == null) {
			frames = new Frames();
		}
		if (pasters == null) {
			pasters = new Pasters();
		}

		View rootView = layoutInflater.inflate(R.layout.fragment_material_info, null);
		loadStatusContainer = (LoadStatusContainer) rootView.findViewById(R.id.loadstatus);
		// Retry runs the same load path as the first load, with clearFirst true.
		loadStatusContainer.setOnRetryListener(new LoadStatusContainer.OnRetryListener() {

			@Override
			public void onRetry() {
				loadData2();
			}
		});

		// viewpager
		viewPager = (JazzyViewPager) rootView.findViewById(R.id.jazzy_pager);
		viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);// 过渡效果
		viewPager.setPageMargin(0);
		// Keeps up to three pages on each side alive; with at most two pages, both stay attached.
		viewPager.setOffscreenPageLimit(3);

		// 动态换fragment
		framesFragment = new FramesFragment();
		pastersFragment = new PastersFragment();
		// The pager starts with zero pages and is filled only after the data arrives.
		fragments.clear();
		pagerAdapter = new MaterialInfoPagerAdapter(getChildFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);

		// pkg header
		headerView = (MaterialHeaderView) rootView.findViewById(R.id.material_header_view);
		headerView.setOnMaterialOperatorListener(new MaterialHeaderView.OnMaterialOperatorListener() {
			@Override
			public void onOperate(MaterialPackage pkg) {
				DownloadManager.getInstance().download(pkg);
			}
		});

		// tab bar
		tabBar = (MaterialTabBarView) rootView.findViewById(R.id.material_tab_bar);
		tabBar.setOnTabBarItemClickListener(new MaterialTabBarView.TabBarItemClickListener() {

			@Override
			public void onTabBarItemClick(int index) {
				// The tab index is used directly as a page position; switchToIndexAndTab also
				// highlights the tab.
				switchToIndexAndTab(index, true);
			}
		});

		indicator = (UnderlinePageIndicator) rootView.findViewById(R.id.indicator);
		indicator.setFades(false);
		// The indicator is bound to the pager and relays page changes to PageChangeListener.
		indicator.setViewPager(viewPager);
		indicator.setSelectedColor(this.getResources().getColor(R.color.color_main));
		indicator.setOnPageChangeListener(new PageChangeListener());

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The back button state and the title bar visibility follow the inherited
		// TransformUIParam.
		titleBar.setButtonEnable(transformUiParam.UIBack, false);
		titleBar.setTitle("素材详情");
		if (!transformUiParam.UIWithTitlebar) {
			titleBar.hide();
		}

		DownloadManager.getInstance().addDownloadListener(downloadListener);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		DownloadManager.getInstance().removeDownloadListener(downloadListener);

		// Drops the view references so a later createContentView rebuilds them from scratch.
		viewPager = null;
		pagerAdapter = null;
		if (isNotNull(titleBar)) {
			titleBar = null;
		}
		framesFragment = null;
		pastersFragment = null;
		headerView = null;
		tabBar = null;

		indicator = null;

		materialPackage = null;
		if (isNotNull(frames)) {
			frames.clear();
			frames = null;
		}
		if (isNotNull(pasters)) {
			pasters.clear();
			pasters = null;
		}
		user = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (isNotNull(fragments)) {
			fragments.clear();
			fragments = null;
		}
	}

	/**
	 * Chooses the source by isOfflinePackage. Without a package, nothing is requested.
	 */
	@Override
	protected void loadData2() {
		if (materialPackage != null) {
			if (materialPackage.isOfflinePackage) {
				Logger.debug(TAG, "load offline materials.");
				loadOfflineMaterials(true);
			} else {
				Logger.debug(TAG, "load online materials.");
				loadOnlineMaterials(true);
			}
		}
	}

	/**
	 * Requests the package detail with the user's token and the package idUK. Replies that arrive
	 * after the view is gone are ignored via viewCreated. Any reply marks success, but lists and
	 * tabs change only when materials is non-null.
	 */
	private void loadOnlineMaterials(final boolean clearFirst) {
		DailyApi.getMaterialPackageDetail(UserManager.getInstance().getToken(), materialPackage.idUK, new ApiCallback<MaterialPackageDetailResult>() {

			@Override
			public void onResponse(MaterialPackageDetailResult result) {
				if (viewCreated) {
					loadStatusContainer.onSuccess();

					if (result != null && result.data != null) {
						if (result.data.materialPackage != null) {
							// The md5 arrives next to the package, not inside it, so it is copied
							// in before the header uses the package.
							result.data.materialPackage.md5 = result.data.md5;
						}

						if (result.data.materials != null) {

							updateMaterialPackage(result.data.materialPackage);

							if (clearFirst) {
								frames.clear();
								pasters.clear();
							}

							if (result.data.materials.frames != null) {
								frames.addAll(result.data.materials.frames);
							}
							if (result.data.materials.pasters != null) {
								pasters.addAll(result.data.materials.pasters);
							}

							// The delay runs the tab building on the main looper after this
							// callback has returned.
							updateUserTabsDelay(100);
						}
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				if (viewCreated) {
					loadStatusContainer.onError();
				}
			}
		});
	}

	/**
	 * The materials are read on a background thread. Lists, header and tabs are then updated on the
	 * main thread. Null entries and materials that are neither Paster nor Frame are skipped.
	 */
	private void loadOfflineMaterials(final boolean clearFirst) {
		// Captured so the background task works on the package that was current when the load
		// started.
		final MaterialPackage pkg = materialPackage;
		TaskManager.submit(new BackgroundTask() {

			@Override
			protected void execute() {
				// This check runs on the worker thread. The view can still be destroyed before the
				// posted Runnable runs, hence the second check inside it.
				if (viewCreated) {
					Materials materials = DownloadManager.getInstance().loadMaterials(pkg);

					final List<Frame> loadedFrames = new ArrayList<Frame>();
					final List<Paster> loadedPasters = new ArrayList<Paster>();
					for (Material material : materials) {
						if (material != null && material instanceof Paster) {
							loadedPasters.add((Paster) material);
						} else if (material != null && material instanceof Frame) {
							loadedFrames.add((Frame) material);
						}
					}

					// The worker fills only its own lists. The shared lists and all views are
					// touched only here, on the main thread.
					new Handler(Looper.getMainLooper()).post(new Runnable() {

						@Override
						public void run() {
							if (!viewCreated) {
								return;
							}
							if (clearFirst) {
								frames.clear();
								pasters.clear();
							}
							frames.addAll(loadedFrames);
							pasters.addAll(loadedPasters);
							loadStatusContainer.onSuccess();
							updateMaterialPackage(materialPackage);
							updateUserTabsDelay(100);
						}
					});
				}
			}
		});
	}

	/**
	 * Replaces the current package with the given one and refreshes the header; a null pkg changes
	 * nothing. Packages opened from the camera material flow are forced to free. headerView must
	 * exist, so this runs only while the view is alive.
	 */
	private void updateMaterialPackage(MaterialPackage pkg) {
		if (pkg != null) {
			this.materialPackage = pkg;
			this.materialPackage.idUK = pkg.idUK;
			if (this.fromCameraMaterial) {
				materialPackage.isFreePackage = fromCameraMaterial;
			}

			this.headerView.setData(pkg);
		}
	}

	/**
	 * After delay ms on the main thread, rebuilds the tabs and pages. Both tabs are hidden first
	 * and stay hidden when no materials are loaded. Each page receives the same bundle holding the
	 * full lists, the package and a TransformUIParam whose UIInner matches this fragment. Pasters
	 * are appended before frames, so with both kinds loaded the paster page is position 0 and the
	 * frame page is position 1, matching the TAB_INDEX constants.
	 */
	private void updateUserTabsDelay(long delay) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

			@Override
			public void run() {
				if (viewCreated) {
					tabBar.enableTabFrame(false).enableTabPaster(false);

					if (frames.isEmpty() && pasters.isEmpty()) {
						return;
					}

					Bundle bundle = new Bundle();
					TransformUIParam transFormParam = new TransformUIParam();
					transFormParam.UIInner = isInnerPage();
					bundle.putSerializable("key_transform_param_ui_object", transFormParam);
					bundle.putBoolean("from_camera_material", fromCameraMaterial);
					bundle.putSerializable("param_frames", frames);
					bundle.putSerializable("param_material_pkg", materialPackage);
					bundle.putSerializable("param_pasters", pasters);
					bundle.putSerializable("param_material_pkg", materialPackage);

					if (!pasters.isEmpty()) {
						tabBar.enableTabPaster(true);
						tabBar.setPasterTabTitle(pasters.size());

						pastersFragment.setArguments(bundle);
						fragments.add(pastersFragment);
					}

					if (!frames.isEmpty()) {
						tabBar.enableTabFrame(true);
						tabBar.setFrameTabTitle(frames.size());

						framesFragment.setArguments(bundle);
						fragments.add(framesFragment);
					}

					pagerAdapter.notifyDataSetChanged();

					boolean hasPasters = false;
					boolean hasFrames = false;
					if (pasters != null && pasters.size() > 0) {
						hasPasters = true;
					}
					if (frames != null && frames.size() > 0) {
						hasFrames = true;
					}

					// Example: 3 pasters and 0 frames set defaultTab to TAB_INDEX_PASTER (0). With
					// both kinds, the value from the arguments or an earlier screen is kept.
					if (hasPasters && hasFrames) {
						// nothing to do
					} else if (hasPasters && !hasFrames) {
						defaultTab = TAB_INDEX_PASTER;
					} else if (!hasPasters && hasFrames) {
						defaultTab = TAB_INDEX_FRAME;
					}

					tabBar.tabFrameEnable();
					tabBar.tabPasterEnable();

					Logger.debug(TAG, "updateUserTabsDelay -> " + hasPasters + ", " + hasFrames);

					// Moves the pager to the chosen page and highlights its tab.
					switchToIndexAndTab(defaultTab, true);
				}
			}
		}, delay);

	}

	/**
	 * The null checks skip views already released by onDestroyView.
	 */
	private void switchToIndexAndTab(int index, boolean smooth) {
		Logger.debug(TAG, "switchToIndexAndTab -> " + index);
		currentTab = index;

		if (viewPager != null) {
			viewPager.setCurrentItem(index, smooth);
		}

		if (tabBar != null) {
			tabBar.setTabSelected(currentTab);
		}
	}

	/**
	 * Serves pages directly from the list given at construction, so getCount and getItem follow
	 * that list as it grows.
	 */
	public class MaterialInfoPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> fragmentList = null;

		public MaterialInfoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public MaterialInfoPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
			super(fm);
			this.fragmentList = fragmentList;
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		/**
		 * Uses the default behaviour: on notifyDataSetChanged, pages that already exist stay where
		 * they are and only new positions are created.
		 */
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			Logger.debug(TAG, "onPageScrolled, position = " + position);
		}

		/**
		 * Swipes update currentTab and the tab highlight, which keeps the bar in step with the
		 * pager.
		 */
		@Override
		public void onPageSelected(int position) {
			Logger.debug(TAG, "onPageSelected, position = " + position);
			currentTab = position;
			tabBar.setTabSelected(position);
		}
	}
}
