/*
 * Hosts the following screen for a user as two swipeable child pages in a ViewPager: index 0 is a
 * followed-topic list and index 1 is a followed-users list, with a tab bar and an underline
 * indicator above them. A tab click goes through switchToTab, which moves the pager. A swipe
 * reaches PageChangeListener, which updates the tab bar. Both paths write the static sSelectedTab.
 * The tab counts are drawn from the user passed in the arguments and refreshed through a
 * UserManager listener. createContentView builds every view and child fragment, and onDestroyView
 * releases them again.
 */
package com.drarario.daily.ui.user;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.drarario.daily.SlidingBackFragment;
import com.drarario.daily.api.model.Tag;
import com.drarario.daily.api.model.User;
import com.drarario.daily.jazzyviewpager.JazzyViewPager;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.ui.TransformParam;
import com.drarario.daily.ui.TransformUIParam;
import com.drarario.daily.ui.follow.FollowUsersFragment;
import com.drarario.daily.ui.header.RootHeaderConfig;
import com.drarario.daily.util.Logger;
import com.drarario.daily.view.LoadStatusContainer;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户关注
 * 
 */
public class UserFollowsFragment extends SlidingBackFragment {

	private static final String TAG = UserFollowsFragment.class.getSimpleName();

	public static final String PARAM_USER_PRIVATE = "param_user_private";
	public static final String PARAM_MATERIAL_DEF_TAB = "param_material_def_tab";
	public static final String PARAM_CAN_BACK = "param_can_back";

	/**
	 * Both values are static, so they carry over between instances in the same process.
	 * sDefaultTab is overwritten from the arguments, and sSelectedTab follows every tab change.
	 */
	public static int sDefaultTab = 0;// 默认
	public static int sSelectedTab = sDefaultTab;// 保存当前TAB状态

	public static final int TAB_INDEX_HOTTEST = 0;
	public static final int TAB_INDEX_LATEST = 1;

	private User mUser;

	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private JazzyViewPager mViewPager;
	private UserFollowsPagerAdapter mPagerAdapter;

	private UserFollowsTabBarView mTabBarView;
	private UnderlinePageIndicator mIndicator;

	private UserTabFollowedFragment mFollowedFragment;
	private FollowUsersFragment mFollowUsersFragment;

	/**
	 * Refreshes the tab counts from whichever user UserManager reports, which is not necessarily
	 * mUser.
	 */
	private UserManager.UserListenerAdapter mUserListener = new UserManager.UserListenerAdapter() {
		@Override
		public void onUserInfoChanged(User user) {
			updateTabCounts(user);
		}
	};

	public static UserFollowsFragment newInstance(Bundle args) {
		UserFollowsFragment f = new UserFollowsFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		if (bundle != null) {
			mUser = (User) bundle.getSerializable("param_object_user");
			// getInt falls back to the current static value, so a missing key keeps the previous
			// default. For example, arguments holding 1 set both fields to 1, and the view opens
			// on the users page.
			sDefaultTab = bundle.getInt(PARAM_MATERIAL_DEF_TAB, sDefaultTab);
			sSelectedTab = sDefaultTab;
		}
	}

	@Override
	public View createContentView(ViewGroup container, Bundle savedInstanceState) {
		super.createContentView(container, savedInstanceState);

		View v = layoutInflater.inflate(com.drarario.daily.R.layout.fragment_user_follows, null);

		// The retry handler is empty and the success state is shown at once, because this screen's
		// own loadData2 loads nothing.
		loadStatusContainer = (LoadStatusContainer) v.findViewById(com.drarario.daily.R.id.loadstatus);
		loadStatusContainer.setOnRetryListener(new LoadStatusContainer.OnRetryListener() {
			@Override
			public void onRetry() {
			}
		});
		showSuccess();

		mViewPager = (JazzyViewPager) v.findViewById(com.drarario.daily.R.id.jazzy_pager);
		mViewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
		mViewPager.setPageMargin(0);
		// With only two pages, a limit of 3 keeps both child fragments alive while swiping.
		mViewPager.setOffscreenPageLimit(3);

		mFollowedFragment = new UserTabFollowedFragment();
		mFollowUsersFragment = new FollowUsersFragment();

		// These are the shared arguments for both pages: the UIBack, UISlidingBack and
		// UIWithTitlebar flags are cleared, and the profile user goes under the same key this
		// fragment reads in onCreate.
		Bundle bundle = new Bundle();
		TransformUIParam uiParam = new TransformUIParam();
		uiParam.UIBack = false;
		uiParam.UISlidingBack = false;
		uiParam.UIWithTitlebar = false;
		bundle.putSerializable("key_transform_param_ui_object", uiParam);
		bundle.putSerializable("param_object_user", mUser);
		// 关注topic
		Bundle bundleApp = new Bundle();
		// A fixed tag with id 8 serves as both majorTag and tag for the topic page.
		Tag majorTag = new Tag();
		majorTag.tagId = 8L;
		majorTag.tagName = "用户爆照（神爆照）";
		TransformParam transformParam = new TransformParam();
		transformParam.majorTag = majorTag;
		transformParam.tag = majorTag;
		bundleApp.putSerializable("key_transform_param_object", transformParam);
		// putAll copies the shared keys in; none of them collide with keys already put, so nothing
		// is overwritten.
		bundleApp.putAll(bundle);
		// reset runs first, so only the hottest-actives header view is enabled, placed at order 0.
		RootHeaderConfig headerConfig = new RootHeaderConfig();
		headerConfig.reset();
		headerConfig.setHeaderViewEnable(true);
		headerConfig.setConfigFrom(TAG + ".onCreateView");
		headerConfig.setTypeViewHottestActivesEnable(true).putTypeViewOrder(0, RootHeaderConfig.TYPE_VIEW_HOTTEST_ACTIVES);
		bundleApp.putSerializable("param_list_header_config", headerConfig);

		mFollowedFragment.setArguments(bundleApp);

		Bundle bundleUsers = new Bundle();
		bundleUsers.putAll(bundle);
		mFollowUsersFragment.setArguments(bundleUsers);

		// Clearing first keeps exactly two pages if the content view is rebuilt for the same
		// instance. The order must match the tab bar: 0 is topics (TAB_INDEX_HOTTEST) and 1 is
		// users (TAB_INDEX_LATEST).
		mFragments.clear();
		mFragments.add(mFollowedFragment);
		mFragments.add(mFollowUsersFragment);
		mPagerAdapter = new UserFollowsPagerAdapter(getChildFragmentManager(), mFragments);
		mViewPager.setAdapter(mPagerAdapter);

		mTabBarView = (UserFollowsTabBarView) v.findViewById(com.drarario.daily.R.id.material_tab_bar);
		mTabBarView.setOnTabBarItemClickListener(new UserFollowsTabBarView.OnTabBarItemClickListener() {

			@Override
			public void onTabItemClick(int index) {
				switchToTab(index, true);
			}
		});
		// This must run after mTabBarView is assigned, because updateTabCounts dereferences it. A
		// null mUser leaves the tab bar's initial zero counts.
		updateTabCounts(mUser);
		mIndicator = (UnderlinePageIndicator) v.findViewById(com.drarario.daily.R.id.indicator);
		mIndicator.setFades(false);
		mIndicator.setViewPager(mViewPager);
		mIndicator.setSelectedColor(getResources().getColor(com.drarario.daily.R.color.color_main));
		// In setViewPager the indicator takes over the pager's page-change callback and forwards
		// it to this listener, which keeps the tab bar in step with swipes.
		mIndicator.setOnPageChangeListener(new PageChangeListener());
		// This runs last, once the adapter and the tab bar exist. Passing false jumps to the
		// restored tab without animation.
		switchToTab(sSelectedTab, false);

		return v;
	}

	/**
	 * Negative counts are clamped to 0, so a followTagCnt of -1 shows as 0. A null user leaves
	 * both labels unchanged.
	 */
	private void updateTabCounts(User user) {
		if (user != null) {
			mTabBarView.setFollowTabUser(user.followUserCnt < 0 ? 0 : user.followUserCnt);
			mTabBarView.setFollowTabTopic(user.followTagCnt < 0 ? 0 : user.followTagCnt);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		UserManager.getInstance().addUserListener(mUserListener);

		boolean cu = mUser == null ? false : UserManager.getInstance().isCurrentUser(mUser.id);
		// The current user gets the "me" string. Otherwise the page-title format is filled with
		// "TA", or with an empty string when no user was passed.
		String title = String.format(getString(com.drarario.daily.R.string.s_follows_user_page_title), mUser == null ? "" : "TA");
		title = cu ? getString(com.drarario.daily.R.string.s_follows_user_page_title_me) : title;
		titleBar.setTitle(title);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Removed here and registered again in onViewCreated; the field is cleared in onDestroy.
		UserManager.getInstance().removeUserListener(mUserListener);

		// The list is the same object the adapter holds, so clearing it before
		// notifyDataSetChanged makes the adapter report zero pages.
		if (isNotNull(mFragments)) {
			mFragments.clear();
		}

		if (isNotNull(mPagerAdapter)) {
			mPagerAdapter.notifyDataSetChanged();
			mPagerAdapter = null;
		}

		// Every reference dropped here is rebuilt by createContentView, including fresh child
		// fragments.
		if (isNotNull(titleBar)) {
			titleBar = null;
		}

		if (isNotNull(mViewPager)) {
			mViewPager = null;
		}
		if (isNotNull(mTabBarView)) {
			mTabBarView = null;
		}
		if (isNotNull(mIndicator)) {
			mIndicator = null;
		}

		if (isNotNull(mFollowedFragment)) {
			mFollowedFragment = null;
		}

		if (isNotNull(mFollowUsersFragment)) {
			mFollowUsersFragment = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (isNotNull(mUserListener)) {
			mUserListener = null;
		}
		if (isNotNull(mFragments)) {
			mFragments = null;
		}
	}

	@Override
	protected void loadData2() {
	}

	private void initData() {
	}

	/**
	 * 根据index加载tab
	 */
	private void switchToTab(int index, boolean setViewPager) {
		Logger.debug(TAG, "switchToIndexAndTab -> " + index);

		// Records the tab, then moves the pager and highlights the tab bar. The boolean is
		// ViewPager's smooth-scroll argument: true for clicks, false for the initial jump. The
		// null checks cover calls made after onDestroyView.
		sSelectedTab = index;
		if (mViewPager != null) {
			mViewPager.setCurrentItem(index, setViewPager);
		}

		if (mTabBarView != null) {
			mTabBarView.setTabSelected(sSelectedTab);
		}
	}

	/**
	 * Serves pages straight from the list it is given, which is the fragment's own list object
	 * rather than a copy.
	 */
	public class UserFollowsPagerAdapter extends FragmentPagerAdapter {

		private List<Fragment> mFragments = null;

		public UserFollowsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public UserFollowsPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			this.mFragments = fragments;
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}

		@Override
		public int getItemPosition(Object object) {
			// This defers to the PagerAdapter default, which reports every existing page as
			// unchanged, so notifyDataSetChanged never moves or removes an already created page.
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
		public void onPageSelected(int index) {
			Logger.debug(TAG, "onPageSelected, position = " + index);

			// Swipes do not pass through switchToTab, so the index and the highlight are synced
			// here.
			sSelectedTab = index;
			mTabBarView.setTabSelected(sSelectedTab);
		}
	}
}
