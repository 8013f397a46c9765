/*
 * Shows one text-material package as a header plus two swipeable pages, frames and pasters, which
 * come from a single getTextBoxDetail call. loadData2, which the retry button also calls, starts
 * that request. A successful response fills the header and refills the shared frames and pasters
 * lists. A delayed main-looper runnable then gives both lists to the two child fragments, appends
 * those fragments to the list the pager adapter reads, and jumps to the default tab. Tab-bar
 * clicks move the pager, and page changes move the tab bar back, while selectedTab tracks both.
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
import com.drarario.daily.api.model.Frames;
import com.drarario.daily.api.model.MaterialPackage;
import com.drarario.daily.api.model.MaterialPackageDetailResult;
import com.drarario.daily.api.model.Pasters;
import com.drarario.daily.api.model.User;
import com.drarario.daily.util.Logger;
import com.drarario.daily.jazzyviewpager.JazzyViewPager;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.ui.material.frame.FramesFragment;
import com.drarario.daily.ui.material.paster.PastersFragment;
import com.drarario.daily.view.LoadStatusContainer;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class MaterialTextInfoFragment extends SlidingBackFragment {

	private static final String TAG = MaterialTextInfoFragment.class.getSimpleName();

	public static final String PARAM_MATERIAL_ID = "param_material_id";
	public static final String PARAM_MATERIAL_DEF_TAB = "param_material_def_tab";
	public static final String PARAM_CAN_BACK = "param_can_back";
	public static final String PARAM_USER_PRIVATE = "param_user_private";

	public static final int TAB_FRAMES = 0;
	public static final int TAB_PASTERS = 1;

	/**
	 * Both fields are static, so every instance of this fragment reads and writes the same two
	 * values; defaultTab comes from the arguments and selectedTab follows the visible page.
	 */
	public static int defaultTab = TAB_FRAMES;
	public static int selectedTab = TAB_PASTERS;

	private MaterialTabBarView tabBar;
	private UnderlinePageIndicator indicator;

	private User user;
	private String materialId;

	private JazzyViewPager pager;
	private MaterialTextInfoPagerAdapter pagerAdapter;

	private FramesFragment framesFragment;
	private PastersFragment pastersFragment;
	/**
	 * The pager adapter reads this same list object; it starts empty and only gets pages once the
	 * detail response has been posted back.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();

	private MaterialHeaderView headerView;

	private Frames frames = new Frames();
	private Pasters pasters = new Pasters();

	/**
	 * Main-looper handler for the delayed page setup; onDestroyView nulls it and createContentView
	 * creates a new one.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 * 
	 * @return A new instance of fragment MaterialTextInfoFragment.
	 */
	@SuppressWarnings("static-access")
	public static MaterialTextInfoFragment newInstance(Bundle args) {
		MaterialTextInfoFragment fragment = new MaterialTextInfoFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public MaterialTextInfoFragment() {
	}

	/*************************** For Override Code ********************************/
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);

		Bundle arguments = getArguments();
		if (null != arguments) {
			materialId = arguments.getString(PARAM_MATERIAL_ID);
			// A missing key falls back to the frames page (0).
			defaultTab = arguments.getInt(PARAM_MATERIAL_DEF_TAB, TAB_FRAMES);
		}
	}

	@Override
	public View createContentView(ViewGroup parent, Bundle savedInstanceState) {
		super.createContentView(parent, savedInstanceState);

		View view = layoutInflater.inflate(R.layout.fragment_material_text_info, null);

		loadStatusContainer = (LoadStatusContainer) view.findViewById(R.id.loadstatus);
		loadStatusContainer.setOnRetryListener(new LoadStatusContainer.OnRetryListener() {
			@Override
			public void onRetry() {
				// Retry reloads with clear = true, so earlier frames and pasters are dropped
				// before the new ones are added.
				loadData2();
			}
		});

		pager = (JazzyViewPager) view.findViewById(R.id.jazzy_pager);
		pager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
		pager.setPageMargin(0);
		// A limit of 3 exceeds the two pages, so both child fragments stay alive while swiping.
		pager.setOffscreenPageLimit(3);

		framesFragment = new FramesFragment();
		pastersFragment = new PastersFragment();
		// Each rebuild of the view starts from an empty page list, so the adapter count is 0 until
		// loadPagesDelayed adds pages.
		fragments.clear();

		// onDestroyView removes pending callbacks and nulls the handler, so a rebuilt view needs a
		// fresh one before loadPagesDelayed can post.
		handler = new Handler(Looper.getMainLooper());
		pagerAdapter = new MaterialTextInfoPagerAdapter(this.getChildFragmentManager(), fragments);
		pager.setAdapter(pagerAdapter);

		headerView = (MaterialHeaderView) view.findViewById(R.id.material_header_view);
		tabBar = (MaterialTabBarView) view.findViewById(R.id.material_tab_bar);
		tabBar.setOnTabBarItemClickListener(new MaterialTabBarView.TabBarItemClickListener() {

			@Override
			public void onTabBarItemClick(int index) {
				// Converts the tab bar's numbering to pager pages: a click on
				// MaterialTabBarView.TAB_INDEX_FRAME selects page 0 (frames), and any other index
				// selects page 1 (pasters).
				selectedTab = index == MaterialTabBarView.TAB_INDEX_FRAME ? TAB_FRAMES : TAB_PASTERS;
				setCurrentTab(selectedTab, true);
			}
		});

		indicator = (UnderlinePageIndicator) view.findViewById(R.id.indicator);
		indicator.setFades(false);
		indicator.setViewPager(pager);
		indicator.setSelectedColor(getResources().getColor(R.color.color_main));
		// The listener is set on the indicator, which passes on page events from the pager it is
		// attached to.
		indicator.setOnPageChangeListener(new PageChangeListener());

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		titleBar.setButtonEnable(transformUiParam.UIBack, false);
		titleBar.setTitle("素材详情");
		if (!transformUiParam.UIWithTitlebar) {
			titleBar.hide();
		}
		// Restores whatever page selectedTab last held, a value shared across instances.
		setCurrentTab(selectedTab, true);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (handler != null) {
			// Drops a pending page-setup runnable so it cannot run against a destroyed view.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void loadData2() {
		loadMaterialDetail(true);
	}

	/**
	 * 
	 * @param clear
	 *            是否需要清空列表
	 */
	private void loadMaterialDetail(final boolean clear) {
		DailyApi.getTextBoxDetail(UserManager.getInstance().getToken(), materialId, new ApiCallback<MaterialPackageDetailResult>() {
			@Override
			public void onResponse(MaterialPackageDetailResult result) {
				// The request can finish after the view is destroyed, so views are only touched
				// while viewCreated is true.
				if (!MaterialTextInfoFragment.this.viewCreated) {
					return;
				}
				loadStatusContainer.onSuccess();
				// A result without materials still marks the load as successful but leaves the
				// header and pages untouched.
				if (result != null && result.data != null && result.data.materials != null) {
					bindHeader(result.data.materialPackage);

					if (clear) {
						frames.clear();
						pasters.clear();
					}
					if (null != result.data.materials.frames) {
						frames.addAll(result.data.materials.frames);
					}
					if (null != result.data.materials.pasters) {
						pasters.addAll(result.data.materials.pasters);
					}
					// Page setup is posted to run 100 ms later on the handler instead of running
					// inline.
					loadPagesDelayed(100l);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				if (MaterialTextInfoFragment.this.viewCreated) {
					loadStatusContainer.onError();
				}
			}
		});

	}

	private void bindHeader(MaterialPackage result) {
		if (null != result) {
			// Stamps the requested id onto the package before the header shows it.
			result.idUK = materialId;
			headerView.setData(result);
		}
	}

	private void loadPagesDelayed(long delayed) {
		// Nothing is posted when the view is gone; the runnable checks again because the view can
		// be destroyed during the delay.
		if (viewCreated) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!MaterialTextInfoFragment.this.viewCreated) {
						return;
					}
					Bundle bundle = new Bundle();
					bundle.putSerializable("param_frames", frames);
					bundle.putBoolean("param_is_text_paster", true);
					bundle.putSerializable("param_pasters", pasters);
					bundle.putBoolean("param_is_text_paster", true);
					// Both fragments get the same bundle, which carries both lists and the
					// text-paster flag.
					framesFragment.setArguments(bundle);
					fragments.add(framesFragment);

					pastersFragment.setArguments(bundle);
					fragments.add(pastersFragment);

					// FragmentPagerAdapter keeps existing pages by default, so this mainly lets
					// the pager pick up the larger count.
					pagerAdapter.notifyDataSetChanged();

					// Jumps to the tab named in the arguments and marks it on the tab bar.
					switchToDefaultTab(defaultTab);
				}
			}, delayed);
		}
	}

	private void setCurrentTab(int index, boolean useScroll) {
		// The index is a pager page (TAB_FRAMES or TAB_PASTERS), not a tab-bar index.
		pager.setCurrentItem(index, useScroll);
	}

	/** The tab bar numbers paster 0 and frame 1; this pager holds frames at 0 and pasters at 1. */
	private static int toBarIndex(int page) {
		return page == TAB_FRAMES ? MaterialTabBarView.TAB_INDEX_FRAME : MaterialTabBarView.TAB_INDEX_PASTER;
	}

	private void switchToDefaultTab(int defaultTab) {
		Logger.debug(TAG, "switchToDefaultTab -> " + defaultTab);
		selectedTab = defaultTab;
		setCurrentTab(selectedTab, true);
		this.tabBar.setTabSelected(toBarIndex(selectedTab));
	}

	/*************************** 以下为内部类代码 ********************************/

	public class MaterialTextInfoPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Holds the caller's list by reference, so pages the fragment appends later show up after
		 * notifyDataSetChanged.
		 */
		private List<Fragment> fragments = null;

		public MaterialTextInfoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public MaterialTextInfoPagerAdapter(FragmentManager fm, List<Fragment> newFragments) {
			super(fm);
			this.fragments = newFragments;
		}

		@Override
		public int getCount() {
			return this.fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return this.fragments.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			// Returns the base result, POSITION_UNCHANGED for FragmentPagerAdapter, so
			// notifyDataSetChanged never recreates existing page fragments.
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

		@Override
		public void onPageSelected(int position) {
			Logger.debug(TAG, "onPageSelected, position = " + position);
			// Keeps selectedTab and the tab bar in step when the user swipes instead of tapping
			// the bar.
			selectedTab = position;
			tabBar.setTabSelected(toBarIndex(position));
		}
	}

}
