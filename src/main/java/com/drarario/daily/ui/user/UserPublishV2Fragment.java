/*
 * Hosts a two-page pager of feed fragments under a collapsible header, keeping a custom tab bar,
 * an underline indicator and a static current-tab index in step. createContentView builds both
 * child fragments, each with its own request parameters plus a shared UI bundle. It also wires the
 * tab bar, indicator and ScrollableLayout, and restores the saved scroll offset. onViewCreated
 * sets up the fading title bar and topic header, and loadData2 later attaches the adapter and
 * applies currentTab. Taps reach switchToTab and swipes reach PageChangeListener, and both update
 * currentTab and the tab bar; getInstance exposes the attached instance through a soft reference
 * between onAttach and onDetach.
 */
package com.drarario.daily.ui.user;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.drarario.daily.AppNavigator;
import com.drarario.daily.BaseFragment;
import com.drarario.daily.R;
import com.drarario.daily.api.model.Tag;
import com.drarario.daily.api.model.Topic;
import com.drarario.daily.handler.MainThreadHandler;
import com.drarario.daily.jazzyviewpager.JazzyViewPager;
import com.drarario.daily.logic.guide.GuideStateManager;
import com.drarario.daily.logic.analytics.AnalyticsParams;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.ui.TransformParam;
import com.drarario.daily.ui.TransformUIParam;
import com.drarario.daily.ui.camera.Configuration;
import com.drarario.daily.ui.header.HeaderParam;
import com.drarario.daily.ui.header.RootHeaderConfig;
import com.drarario.daily.ui.header.RootHeaderView;
import com.drarario.daily.ui.home.TransformListFragment;
import com.drarario.daily.ui.home.TransformRecyclerFragment;
import com.drarario.daily.ui.home.TransformUIFragment;
import com.drarario.daily.ui.home.UserReleaseToFragment;
import com.drarario.daily.util.Logger;
import com.drarario.daily.view.LoadStatusContainer;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import ru.noties.scrollable.CanScrollVerticallyDelegate;
import ru.noties.scrollable.OnFlingOverListener;
import ru.noties.scrollable.OnScrollChangedListener;
import ru.noties.scrollable.ScrollableLayout;
import skin.loader.lib.core.manager.ThemeColors;

public class UserPublishV2Fragment extends UserReleaseToFragment {
	private static final String TAG = UserPublishV2Fragment.class.getSimpleName();
	public static final String PARAM_USER_PRIVATE = "param_user_private";

	public static final String PARAM_MATERIAL_DEF_TAB = "param_material_def_tab";
	public static final String PARAM_CAN_BACK = "param_can_back";

	public static final int TAB_HOTTEST_INDEX = 0;
	public static final int TAB_LATEST_INDEX = 1;
	public static final int TAB_DEFAULT_INDEX = TAB_HOTTEST_INDEX; // 默认子Tab

	private static final String ARG_LAST_SCROLL_Y = "arg.LastScrollY";

	/**
	 * Set in onAttach and cleared in onDetach; because it is a SoftReference, get() can also
	 * return null once the garbage collector reclaims the fragment.
	 */
	private static SoftReference<UserPublishV2Fragment> instanceRef = null;

	private JazzyViewPager viewPager;
	private PublishPagerAdapter pagerAdapter;
	private UserPublishedTabBarView tabBarView;
	private UnderlinePageIndicator indicator;

	private List<BaseFragment> fragments = new ArrayList<>();
	private TransformListFragment listFragment;
	private TransformRecyclerFragment recyclerFragment;

	/**
	 * Static, so the value outlives a single fragment and is shared by all instances; onCreate
	 * overwrites it from the arguments each time.
	 */
	public static int currentTab = TAB_DEFAULT_INDEX; // 当前选择的子Tab

	private RootHeaderView headerView = null;
	private TransformParam transformParam;
	protected Topic topic;
	private int headerHeight = 0;
	private ScrollableLayout scrollableLayout;
	/**
	 * Last offset reported by the scroll listener; it is forced to 0 when the reported offset is
	 * zero or below and a title bar exists.
	 */
	private int scrollY;

	public static UserPublishV2Fragment newInstance(Bundle args) {
		UserPublishV2Fragment fragment = new UserPublishV2Fragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Returns null when nothing is attached or the soft reference has already been cleared.
	 */
	public static UserPublishV2Fragment getInstance() {
		return instanceRef != null ? instanceRef.get() : null;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		instanceRef = new SoftReference<UserPublishV2Fragment>(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (isNotNull(instanceRef)) {
			instanceRef.clear();
			instanceRef = null;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The outer layout's own offset is saved; createContentView reads it back and posts a
		// scrollTo with it when the view is rebuilt from saved state.
		outState.putInt(ARG_LAST_SCROLL_Y, scrollableLayout.getScrollY());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
		Bundle data = getArguments();
		if (data != null) {
			// A missing tab argument falls back to the hottest tab, replacing whatever selection
			// an earlier instance left in the static field.
			currentTab = data.getInt(PARAM_MATERIAL_DEF_TAB, TAB_DEFAULT_INDEX);
			transformParam = (TransformParam) data.getSerializable("key_transform_param_object");
			topic = transformParam.topic;
		}
	}

	@Override
	public View createContentView(ViewGroup container, Bundle savedInstanceState) {
		super.createContentView(container, savedInstanceState);
		View v = layoutInflater.inflate(R.layout.fragment_user_tab_published_v2, null);

		loadStatusContainer = (LoadStatusContainer) v.findViewById(R.id.loadstatus);
		loadStatusContainer.setOnRetryListener(new LoadStatusContainer.OnRetryListener() {
			@Override
			public void onRetry() {
			}
		});

		headerHeight = getResources().getDimensionPixelOffset(R.dimen.academy_bz_header_height);
		headerView = (RootHeaderView) v.findViewById(R.id.root_header);
		ViewGroup.LayoutParams vParams = headerView.getLayoutParams();
		vParams.height = headerHeight + getStatusBarHeight(); // 高度要加上状态栏高度
		headerView.setLayoutParams(vParams);

		v.findViewById(R.id.material_set).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppNavigator.showFrameset();
			}
		});

		viewPager = (JazzyViewPager) v.findViewById(R.id.jazzy_pager);
		viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
		viewPager.setPageMargin(0);
		// With only two pages, a limit of 3 keeps both child fragments alive once created, so the
		// scroll and fling delegates below can query whichever page is current.
		viewPager.setOffscreenPageLimit(3);

		listFragment = new TransformListFragment();
		recyclerFragment = new TransformRecyclerFragment();

		// 公用UI
		Bundle bUI = new Bundle();
		// Shared UI settings turn off back navigation, swipe-back and the child title bar; the
		// bundle is merged into each child's arguments with putAll.
		TransformUIParam transformUIParam = new TransformUIParam();
		transformUIParam.UIBack = false;
		transformUIParam.UISlidingBack = false;
		transformUIParam.UIWithTitlebar = false;
		bUI.putSerializable("key_transform_param_ui_object", transformUIParam);
		bUI.putString("param_home_ui_type", homeUiType);
		bUI.putString("param_home_read_from", readFrom);
		// 子Fragment UI
		Bundle bChild = null;
		// ListView
		bChild = new Bundle();
		// First page: a list feed on the recommend request, using tag id 8, with offline cache and
		// load-more enabled and a list header configured below.
		Tag changeTag = new Tag();
		changeTag.tagId = 8L;
		changeTag.tagName = "神爆照";
		TransformParam param = new TransformParam();
		param.interfaceCode = TransformUIFragment.REQUEST_RECOMMEND_CODE;
		param.majorTag = changeTag;
		param.tag = changeTag;
		param.transformInsertEnable = false;
		param.unInterestReportEnable = false;
		param.useRecommendEngine = true;
		param.offlineEnable = true;
		param.loadMoreEnable = true;
		bChild.putSerializable("key_transform_param_object", param);
		bChild.putAll(bUI);
		// header
		RootHeaderConfig headerConfig = new RootHeaderConfig();
		// The header config enables the header view and puts the hottest-actives type view at
		// order 0; only the list fragment receives it.
		headerConfig.reset();
		headerConfig.setHeaderViewEnable(true);
		headerConfig.setConfigFrom(TAG + ".onCreateView");
		headerConfig.setTypeViewHottestActivesEnable(true).putTypeViewOrder(0, RootHeaderConfig.TYPE_VIEW_HOTTEST_ACTIVES);
		bChild.putSerializable("param_list_header_config", headerConfig);
		listFragment.setArguments(bChild);
		// RecyclerView
		bChild = new Bundle();
		// Second page: a recycler feed on the activity-posts request, using tag id -8, with
		// offline cache and load-more both off.
		changeTag = new Tag();
		changeTag.tagId = -8L;
		changeTag.tagName = "新爆照";
		param = new TransformParam();
		param.interfaceCode = TransformUIFragment.REQUEST_ACTIVITYPOSTS_CODE;
		param.majorTag = changeTag;
		param.tag = changeTag;
		param.transformInsertEnable = false;
		param.unInterestReportEnable = false;
		param.useRecommendEngine = true;
		param.offlineEnable = false;
		param.loadMoreEnable = false;
		bChild.putSerializable("key_transform_param_object", param);
		bChild.putAll(bUI);
		recyclerFragment.setArguments(bChild);

		// List order fixes the page index: listFragment is page 0 (TAB_HOTTEST_INDEX) and
		// recyclerFragment page 1 (TAB_LATEST_INDEX), which every tab-based switch in this class
		// relies on.
		fragments.clear();
		fragments.add(listFragment);
		fragments.add(recyclerFragment);

		// The adapter is only built here; loadData2 attaches it to the pager.
		pagerAdapter = new PublishPagerAdapter(getChildFragmentManager(), fragments);

		tabBarView = (UserPublishedTabBarView) v.findViewById(R.id.material_tab_bar);
		tabBarView.setOnTabBarItemClickListener(new UserPublishedTabBarView.TabBarItemClickListener() {
			@Override
			public void onTabClick(int tab) {
				// Tapped tabs animate the page change; the tab bar has already marked the tab
				// selected before this callback runs.
				switchToTab(tab, true);
			}
		});

		indicator = (UnderlinePageIndicator) v.findViewById(R.id.indicator);
		indicator.setFades(false);
		indicator.setSelectedColor(getResources().getColor(R.color.color_main));
		// Swipe selections reach PageChangeListener through the indicator, which keeps currentTab
		// and the tab bar in step with the pager.
		indicator.setOnPageChangeListener(new PageChangeListener());

		scrollableLayout = (ScrollableLayout) v.findViewById(R.id.scrollable_layout);
		scrollableLayout.setDraggableView(indicator);
		scrollableLayout.setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate() {
			@Override
			public boolean canScrollVertically(int direction) {
				// The outer layout asks the visible page whether it can still scroll in the given
				// direction; with no adapter it answers false.
				return pagerAdapter != null ? pagerAdapter.canScrollChild(viewPager.getCurrentItem(), direction) : false;
			}
		});
		scrollableLayout.setOnScrollChangedListener(new OnScrollChangedListener() {
			@Override
			public void onScrollChanged(int y, int oldY, int maxY) {
				scrollY = y;

				// 滑动时处理
				int pageTitleHeight = getResources().getDimensionPixelSize(R.dimen.publish_header_height);

				// The title bar fades in over the first publish_header_height pixels: progress = y
				// / height and alpha = progress * 216. With a height of 200 px and y = 100,
				// progress is 0.5, so the bar alpha is 108/255 ≈ 0.42 and the title alpha is 0.5.
				// The bar therefore tops out at 216/255 while the title text reaches 1, and past
				// that height the last values are kept.
				float progress = (float) scrollY / pageTitleHeight;
				float alpha = progress * 216;

				if (scrollY <= pageTitleHeight && titleBar != null) {
					titleBar.setAlpha(alpha / 0XFF);
					com.nineoldandroids.view.ViewHelper.setAlpha(titleBar.titleTextView(), progress);

					// At or above the top, the same values are applied again and scrollY is forced
					// to 0.
					if (scrollY <= 0) {
						titleBar.setAlpha(alpha / 0XFF);
						com.nineoldandroids.view.ViewHelper.setAlpha(titleBar.titleTextView(), progress);

						scrollY = 0;
					}
				}
			}
		});
		scrollableLayout.setOnFlingOverListener(new OnFlingOverListener() {
			@Override
			public void onFlingOver(int velocityY, long duration) {
				// Leftover fling velocity at the outer layout's edge is handed to the page that is
				// currently shown.
				BaseFragment currentFragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
				currentFragment.onFlingOver(velocityY, duration);
			}
		});
		// The saved offset is applied in a post so that it runs after the view is attached and
		// laid out, when the layout has a scroll range.
		if (savedInstanceState != null) {
			final int lastScrollY = savedInstanceState.getInt(ARG_LAST_SCROLL_Y);
			scrollableLayout.post(new Runnable() {

				@Override
				public void run() {
					scrollableLayout.scrollTo(0, lastScrollY);
				}
			});
		}
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The title bar starts fully transparent, and the scroll listener fades it in as the
		// header scrolls away.
		titleBar.setTitle("爆照墙");
		titleBar.setBackgroundColor(ThemeColors.getInstance().getColor(R.color.color_white_no_1_all_background));
		titleBar.setAlpha(0.0f);
		com.nineoldandroids.view.ViewHelper.setAlpha(titleBar.titleTextView(), 0.0f);
		if (titleBar != null) {
			titleBar.setRightClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The right button refreshes the page matching currentTab, with a cache key
					// built from that fragment's object id.
					if (currentTab == TAB_HOTTEST_INDEX) {
						if (listFragment != null) {
							String cacheId = buildCacheKey(listFragment.getObjectId());
							listFragment.onReturnTopRefresh(cacheId, true);
						}
					} else if (TAB_LATEST_INDEX == currentTab) {
						if (recyclerFragment != null) {
							String cacheId = buildCacheKey(recyclerFragment.getObjectId());
							recyclerFragment.onReturnTopRefresh(cacheId, true);
						}
					}
				}
			});
		}
		// Only the tab bar is synced here; loadData2 applies currentTab to the pager.
		tabBarView.setTabSelected(currentTab);
		// The topic header is built only when the arguments carried a topic and the inherited
		// headerConfig is enabled; the topic's id and name become the header's tag.
		if (topic != null && headerView != null && headerConfig != null && headerConfig.isHeaderViewEnable()) {
			headerView.setHeaderConfig(headerConfig);
			headerView.buildView();

			HeaderParam param = new HeaderParam();
			Tag tag = new Tag();
			tag.tagId = topic.id;
			tag.tagName = topic.name;
			param.tag = tag;
			param.topic = topic;
			param.mUIType = homeUiType;
			headerView.load(param);
		}
	}

	@Override
	public void onDestroyView() {
		// View-bound fields are dropped here, so until the view is rebuilt, switchToTab and
		// loadData2 only update currentTab. fragments is cleared but kept for createContentView to
		// refill; onDestroy sets it to null.
		super.onDestroyView();
		if (isNotNull(viewPager)) {
			viewPager = null;
		}
		if (isNotNull(pagerAdapter)) {
			pagerAdapter = null;
		}
		if (isNotNull(titleBar)) {
			titleBar = null;
		}
		if (isNotNull(tabBarView)) {
			tabBarView = null;
		}
		if (isNotNull(indicator)) {
			indicator = null;
		}
		if (isNotNull(headerView)) {
			headerView.setImageLoader(null);
			headerView.releaseView();
			headerView = null;
		}

		if (isNotNull(fragments)) {
			fragments.clear();
		}
		if (isNotNull(listFragment)) {
			listFragment = null;
		}
		if (isNotNull(recyclerFragment)) {
			recyclerFragment = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// After this, fragments is null, and createContentView needs it non-null to refill it.
		if (isNotNull(fragments)) {
			fragments.clear();
			fragments = null;
		}
	}

	@Override
	protected void loadData2() {
		// Shows the content state, then attaches the adapter and indicator and moves to currentTab
		// without animation; if the view is gone, only showSuccess runs.
		showSuccess();

		if (viewPager != null) {
			viewPager.setAdapter(pagerAdapter);
			indicator.setViewPager(viewPager);
			switchToTab(currentTab, false);
		}
	}

	private void scrollToTop() {
		// Jumps to the top at once instead of animating.
		this.returnToTop(true);
	}

	/**
	 * Sends an Action_AllRead event with the read source. If action equals the fixed pattern with
	 * a %1$s slot (ignoring case) and the current page has a secondary tag, the tag name is
	 * substituted into it; otherwise action is sent as given. A null or empty action sends
	 * nothing.
	 */
	public void reportAction(String action) {
		if (!TextUtils.isEmpty(action)) {
			Tag recodeTag = null;
			switch (currentTab) {
			case TAB_HOTTEST_INDEX:
				if (listFragment != null) {
					recodeTag = listFragment.getSecondaryTag();
				}
				break;
			case TAB_LATEST_INDEX:
				if (recyclerFragment != null) {
					recodeTag = recyclerFragment.getSecondaryTag();
				}
				break;
			default:
				break;
			}
			UmengReporter.onEventWithParams("Action_AllRead", AnalyticsParams.readSourceParams(
					"学园-%1$s".equalsIgnoreCase(action) && recodeTag != null
							? String.format(action, recodeTag.tagName) : action));
		}
	}

	/**
	 * @param reset 是否重置
	 */
	public void notifyRefresh(boolean reset, Configuration configuration, boolean currentTabSelected) {
		// Only requests from FROM_NORMAL do anything, and only on the recycler page, which gets
		// reset and currentTabSelected unchanged; a null configuration or any other source is
		// ignored.
		if (configuration != null) {
			Logger.debug(TAG, TAG + ".notifyRefresh, mTabIndex = " + currentTab);
			switch (configuration.getCameraRequestFrom()) {
			case Configuration.FROM_NORMAL:
				if (recyclerFragment != null) {
					recyclerFragment.requestPosts(reset, currentTabSelected);
				}
				break;
			}
		}
	}

	/**
	 * 回到顶部
	 */
	public void returnToTop(boolean immediately) {
		// Does nothing until the superclass marks the view created.
		if (!viewCreated) {
			return;
		}
		Logger.debug(TAG, TAG + ".notifyReturnTop, mTabIndex = " + currentTab + ", immediately = " + immediately);
		String cacheKey = "";
		// The cache keys use the same literal tag ids, 8 and -8, that createContentView gave each
		// page, whereas the title-bar refresh builds its keys from getObjectId.
		switch (currentTab) {
		case TAB_HOTTEST_INDEX:
			if (listFragment != null) {
				cacheKey = buildCacheKey(8L);
				listFragment.onReturnTop(cacheKey, immediately);
			}
			break;
		case TAB_LATEST_INDEX:
			if (recyclerFragment != null) {
				cacheKey = buildCacheKey(-8L);
				recyclerFragment.onReturnTop(cacheKey, immediately);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onConfigurationSelected(Configuration configuration) {
		// A FROM_NORMAL selection moves to the latest (recycler) page without animation.
		super.onConfigurationSelected(configuration);
		if (configuration != null) {
			switch (configuration.getCameraRequestFrom()) {
			case Configuration.FROM_NORMAL:
				if (recyclerFragment != null) {
					switchToTab(TAB_LATEST_INDEX, false);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void refreshDelayed(final Configuration configuration) {
		super.refreshDelayed(configuration);
		if (configuration != null) {
			// The tab switch happens at once. The configuration reaches the recycler page only
			// after 1000 ms on the main looper, and recyclerFragment is read again then, so a view
			// destroyed in the meantime is skipped.
			onConfigurationSelected(configuration);
			MainThreadHandler mainThreadHandler = new MainThreadHandler(Looper.getMainLooper());
			mainThreadHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					switch (configuration.getCameraRequestFrom()) {
					case Configuration.FROM_NORMAL:
						if (recyclerFragment != null) {
							recyclerFragment.onConfigurationSaved(configuration);
						}
						break;
					}
				}
			}, 1000);
		}
	}

	/**
	 * smoothScroll is passed as setCurrentItem's smooth-scroll flag. currentTab is updated even when
	 * the views are gone, so a later loadData2 picks it up.
	 */
	public void switchToTab(int tab, boolean smoothScroll) {
		Logger.debug(TAG, "switchToIndexAndTab -> " + tab);
		currentTab = tab;
		if (viewPager != null) {
			viewPager.setCurrentItem(currentTab, smoothScroll);
		}
		if (tabBarView != null) {
			tabBarView.setTabSelected(currentTab);
		}
	}

	/**
	 * Only page selection has behaviour here; the scroll callbacks do nothing.
	 */
	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageSelected(int position) {
			Logger.debug(TAG, "onPageSelected, position = " + position);
			currentTab = position;
			tabBarView.setTabSelected(currentTab);

			try {
				// The guide check is keyed by this listener's class name and the page position;
				// when it returns true, the outer fragment returns to the top. Any exception from
				// the guide manager is printed and swallowed, so the selection update above still
				// stands.
				if (GuideStateManager.getInstance().shouldShowGuide(PageChangeListener.this.getClass().getName(), position)) {
					scrollToTop();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Serves child fragments from the list reference it was given; the outer fragment clears that
	 * same list on destroy, which drops the count to 0.
	 */
	public class PublishPagerAdapter extends BasePagerAdapter {
		private List<BaseFragment> fragments = null;

		/**
		 * This constructor leaves the list null, so getCount and getFragment need the two-argument
		 * constructor.
		 */
		public PublishPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		public PublishPagerAdapter(FragmentManager fragmentManager, List<BaseFragment> fragmentList) {
			super(fragmentManager);
			this.fragments = fragmentList;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		public BaseFragment getFragment(int position) {
			return fragments.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Fragment getItem(int position) {
			return getFragment(position);
		}

		/* package */boolean canScrollChild(int position, int direction) {
			// Forwards the outer layout's scroll question to that page's fragment; position must
			// be a valid index in the list.
			return getFragment(position).canScrollVertically(direction);
		}
	}
}
