/*
 * Runs the home screen as a pager of three child fragments: a discovery feed, a subscribe feed and
 * a personal center, with swiping turned off so only the tab bar changes pages. createContentView
 * builds each child with its argument bundle and connects the adapter. onViewCreated registers
 * message, user and publish listeners, and onDestroyView removes them. A tab click goes through
 * selectTab, which moves the pager and the tab bar and keeps the static currentTab in step. When a
 * page comes to rest, refreshCurrentTab refreshes it, and shouldRefreshTab throttles that refresh
 * per tab. Publish callbacks drive a countdown-bound LoadToast and can open a topic page, and most
 * deferred work checks viewCreated before it touches views.
 */
package com.drarario.daily.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.drarario.daily.AppNavigator;
import com.drarario.daily.BaseFragment;
import com.drarario.daily.FSMain;
import com.drarario.daily.R;
import com.drarario.daily.api.model.MessageStat;
import com.drarario.daily.api.model.User;
import com.drarario.daily.config.AppConfig;
import com.drarario.daily.handler.MainThreadHandler;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.ScreenUtils;
import com.drarario.daily.jazzyviewpager.JazzyViewPager;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.analytics.AnalyticsParams;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.logic.camera.PublishDispatcher;
import com.drarario.daily.logic.message.FixRateMessageManager;
import com.drarario.daily.logic.push.PushHelper;
import com.drarario.daily.logic.setting.SettingManager;
import com.drarario.daily.logic.setting.UpdateChecker;
import com.drarario.daily.logic.task.BackgroundTask;
import com.drarario.daily.logic.task.TaskManager;
import com.drarario.daily.ui.camera.Configuration;
import com.drarario.daily.ui.header.RootHeaderConfig;
import com.drarario.daily.ui.home.HomeCallback;
import com.drarario.daily.ui.home.UserSubscribeFeedListFragment;
import com.drarario.daily.ui.post.HotRecommendFragment;
import com.drarario.daily.ui.post.feedlist.TransformFeedlistAppBarFragment;
import com.drarario.daily.ui.user.AcademyFragment;
import com.drarario.daily.ui.user.UserMainFragment;
import com.drarario.daily.view.LoadStatusContainer;
import com.drarario.daily.view.TabBarView;

import net.steamcrafted.loadtoast.LoadToast;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 首页：Fragment + ViewPager，里面包含3个子Fragment
 */
public class MainFragment extends BaseFragment implements AppNavigator.FragmentLauncher, HomeCallback {

    /**
     * Besides logging, this string is the key that PublishDispatcher.isMatchingKey compares
     * against, so renaming the class changes which publish requests this fragment reacts to.
     */
    private static final String TAG = MainFragment.class.getSimpleName();
    /**
     * TAB 标签名
     */
    public static final String TAB = "tab";
    /**
     * INVALID TAB:无效的选中Tab值
     */
    public static final int INVALID_TAB = -1;
    /**
     * Indices 0 to 2 follow the order in which createContentView adds pages to fragments:
     * discovery, subscribe, then personal center.
     */
    public static final int TAB_HOME = 0;
    public static final int TAB_SUBSCRIBE = 1;
    public static final int TAB_ME = 2;
    public static final int TAB_THIRD = 3;
    public static final int TAB_FOURTH = 4;
    /**
     * Static, so it outlives this instance. onAttach can override it from "index_tab", and
     * onPageSelected and selectTab update it. loadData2 later selects whatever value it holds.
     */
    public static int currentTab = TAB_SUBSCRIBE;// 标识当前的Tab值
    public static final String INDEX_KEY = "index";
    public static final String VIDEO_TYPE = "video";
    public static final String DISCOVERY_TYPE = "discovery";
    public static final String SUBSCRIBE_TYPE = "subscribe";
    /**
     * Set in onAttach and cleared in onDetach, so getInstance gives out the attached fragment
     * without a strong static reference to it.
     */
    private static SoftReference<MainFragment> instance;
    private JazzyViewPager viewPager;
    private TabBarView tabBar;
    private MainPagerAdapter pagerAdapter;
    /**
     * The adapter reads this list directly, so its order defines the mapping from tab index to
     * page. onDestroyView clears it and onDestroy sets it to null.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private TransformFeedlistAppBarFragment feedListAppBarFragment;// 发现Fragment
    private UserSubscribeFeedListFragment subscribeFeedListFragment;// 订阅Fragment
    private UserMainFragment userMainFragment;// 个人中心Fragment
    /**
     * Null means no countdown is running. startCountdown relies on this to avoid starting a second
     * timer, and every place that cancels the timer also sets it back to null.
     */
    private CountDownTimer countDownTimer;
    private LoadToast loadToast;
    public static final int TICK_MS = 1000;
    /**
     * 30 × 1000 = 30000 ms. If no finish or fail callback hides the toast within 30 s, onFinish
     * calls stopCountdown and the toast switches to its error state.
     */
    public static final int COUNTDOWN_MS = 30 * TICK_MS;
    /**
     * Created in onCreate. onDestroyView drops its pending tasks, and onDestroy also sets it to
     * null, which is why each caller checks it for null first.
     */
    private MainThreadHandler delayedTaskHandler;// 执行延迟任务

    /**
     * Returns null before the first attach, after onDetach, or when the soft reference has been
     * cleared.
     */
    public static MainFragment getInstance() {
        return instance != null ? instance.get() : null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        instance = new SoftReference<MainFragment>(this);
        Bundle args = getArguments();
        if (args != null) {
            // getInt returns 0 when the key is absent, so arguments without "index_tab" select
            // TAB_HOME. Only a negative value, such as INVALID_TAB (-1), keeps the previous
            // currentTab.
            int tab = args.getInt("index_tab");
            currentTab = tab < 0 ? currentTab : tab;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the static reference here makes getInstance return null once this fragment is
        // detached, and the publish callbacks depend on that check.
        if (isNotNull(instance)) {
            instance.clear();
            instance = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        // Must exist before onViewCreated, because showContent posts to it without a null check.
        delayedTaskHandler = new MainThreadHandler();
    }

    @Override
    public View createContentView(ViewGroup container, Bundle savedInstanceState) {
        super.createContentView(container, savedInstanceState);

        View view = layoutInflater.inflate(R.layout.fragment_main, null);
        loadStatusContainer = (LoadStatusContainer) view.findViewById(R.id.loadstatus);
        loadStatusContainer.setOnRetryListener(new LoadStatusContainer.OnRetryListener() {
            @Override
            public void onRetry() {
            }
        });

        // Example: a screen height of 1920 minus an offset of 300 gives 1620. The LoadToast is
        // moved down by that amount, so it sits near the bottom edge.
        int margin = ScreenUtils.getScreenHeight() - getResources().getDimensionPixelOffset(R.dimen.dimen_publish_margin_offset_bottom);
        loadToast = new LoadToast(activity);
        loadToast.setProgressColor(getResources().getColor(R.color.color_main)).setBackgroundColor(getResources().getColor(R.color.color_gray_no_5_all_background))
                .setTextColor(getResources().getColor(R.color.color_gray_no_2_all_textcolor))
                .setText(getString(R.string.s_view_progress_doing)).setTranslationY(margin);

        tabBar = (TabBarView) view.findViewById(R.id.tab_bar);
        tabBar.setOnTabItemClickListener(tabClickListener);

        viewPager = (JazzyViewPager) view.findViewById(R.id.jazzy_pager);
        // Paging is disabled, so pages change only through setCurrentItem from selectTab. The
        // page-change listener below still fires for those moves.
        viewPager.setPagingEnabled(false);
        viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
        viewPager.setPageMargin(0);
        // A limit of 5 is more than the three pages, so every page, once created, stays alive
        // instead of being destroyed and rebuilt when tabs switch.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setOnPageChangeListener(new PageChangeListener());

        // Shared UI flags: no back button and no slide-back. Each child gets them through putAll
        // into its own argument bundle.
        Bundle transArgsParams = new Bundle();
        TransformUIParam uiParam = new TransformUIParam();
        uiParam.UIBack = false;// 去掉返回按钮
        uiParam.UISlidingBack = false;// 禁止侧滑出栈
        transArgsParams.putSerializable("key_transform_param_ui_object", uiParam);

        // Only the discovery page gets this config. The numbers passed to putTypeViewOrder set the
        // order of the header sections: 1, 3, 4, 5.
        RootHeaderConfig headerConfig = new RootHeaderConfig();
        headerConfig.reset();// 清空
        headerConfig.setHeaderViewEnable(Boolean.TRUE);
        headerConfig.setTypeViewHeaderTopEnable(Boolean.TRUE).putTypeViewOrder(1, RootHeaderConfig.TYPE_VIEW_HEADER_TOP);

        headerConfig.setTypeViewTopicCategoryEnable(Boolean.TRUE).putTypeViewOrder(3, RootHeaderConfig.TYPE_VIEW_TOPIC_CATEGORY);

        headerConfig.setTypeViewListVerticalEnable(Boolean.TRUE).putTypeViewOrder(4, RootHeaderConfig.TYPE_VIEW_LIST_VERTICAL);

        headerConfig.setTypeViewNewDynamicRollEnable(Boolean.TRUE).putTypeViewOrder(5, RootHeaderConfig.TYPE_VIEW_NEW_DYNAMIC_ROLL);

        feedListAppBarFragment = new TransformFeedlistAppBarFragment();
        subscribeFeedListFragment = new UserSubscribeFeedListFragment();
        userMainFragment = new UserMainFragment();// 个人中心

        Bundle discoverArgs = new Bundle();
        discoverArgs.putString("param_home_ui_type", "DISCOVERY");// 发现
        discoverArgs.putString("param_home_subscribe_from", "发现页-更多话题");
        discoverArgs.putSerializable("param_list_header_config", headerConfig);// 请求的配置参数
        discoverArgs.putAll(transArgsParams);// UI展示配置信息
        feedListAppBarFragment.setArguments(discoverArgs);

        Bundle subscribeArgs = new Bundle();
        // The UI type strings are passed exactly as written here. The receiving fragment compares
        // them, so do not change their spelling in this file alone.
        subscribeArgs.putString("param_home_ui_type", "SUBSCIBE");// 订阅
        subscribeArgs.putAll(transArgsParams);
        subscribeFeedListFragment.setArguments(subscribeArgs);

        // UserMainFragment 个人中心
        Bundle meArgs = new Bundle();
        meArgs.putString("param_home_ui_type", "ME");// 个人中心
        meArgs.putAll(transArgsParams);
        userMainFragment.setArguments(meArgs);

        // Clearing first stops a rebuilt view from appending a second set of pages. The three new
        // instances replace any left from an earlier view.
        fragments.clear();
        fragments.add(feedListAppBarFragment);// 发现Fragment
        fragments.add(subscribeFeedListFragment);// 订阅Fragment

        fragments.add(userMainFragment);// 个人中心Fragment

        // The child fragment manager ties the pages to this fragment's lifecycle, so they are
        // saved and destroyed along with it.
        pagerAdapter = new MainPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        return view;
    }

    /**
     * FragmentPagerAdapter calls getItem only when it has no fragment yet for a position. After
     * that it reuses the fragment it attached, even if the list holds a newer instance.
     */
    public class MainPagerAdapter extends FragmentPagerAdapter {
        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = fragments.get(position);
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // The default result is POSITION_UNCHANGED, so notifyDataSetChanged never replaces or
            // removes existing pages.
            return super.getItemPosition(object);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int i, float v, int i2) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                // Runs once a page switch settles. Hiding the keyboard and refreshing wait until
                // the transition ends, not while the page is still scrolling.
                case ViewPager.SCROLL_STATE_IDLE:// viewPager 当前选中的页面是完全不滚动的状态
                    Logger.debug(TAG, "onPageScrollStateChanged, state = SCROLL_STATE_IDLE");
                    hideKeyboard();
                    refreshCurrentTab();
                    break;
            }
        }

        @Override
        public void onPageSelected(int position) {
            Logger.debug(TAG, "onPageSelected, position = " + position);
            // Keeps currentTab in step when the pager changes page, then stops any playing video
            // so playback does not continue on a hidden page.
            currentTab = position;
            updateTabBar(position);

            //关闭播放
            JCVideoPlayer.releaseAllVideos();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The loading state shown here is replaced 60 ms later by showContent, which marks the
        // load status container as successful.
        showTitleLoading();
        reportUserState();

        // 注册消息、用户、相机回调
        FixRateMessageManager.getInstance().addListener(messageListener);
        // Each listener registered here is removed in onDestroyView. Both sides must stay paired,
        // or callbacks reach a fragment whose views have been released.
        UserManager.getInstance().addUserListener(userListener);
        PublishDispatcher.getInstance().addListener(cameraCallback);

        showContent(true);

        PushHelper.getInstance().doPushActionFromExtras();

        initExtras();

    }

    @Override
    public void onDestroyView() {
        // Unregisters listeners, drops pending delayed tasks and cancels the countdown before
        // releasing view references, so no callback runs against null views. Child fragment
        // references are cleared so the next createContentView builds new pages.
        super.onDestroyView();

        // 解除消息、用户、相机监听器
        FixRateMessageManager.getInstance().removeListener(messageListener);
        UserManager.getInstance().removeUserListener(userListener);
        PublishDispatcher.getInstance().removeListener(cameraCallback);
        if (isNotNull(delayedTaskHandler)) {
            delayedTaskHandler.removeAll(null);// 清除所有待执行任务
        }

        if (isNotNull(countDownTimer)) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (isNotNull(loadToast)) {
            loadToast = null;
        }

        if (isNotNull(tabBar)) {
            tabBar.setOnTabItemClickListener(null);
            tabBar = null;
        }
        if (isNotNull(loadStatusContainer)) {
            loadStatusContainer = null;
        }
        if (isNotNull(pagerAdapter)) {
            pagerAdapter = null;
        }
        if (isNotNull(viewPager)) {
            viewPager = null;
        }
        if (isNotNull(fragments)) {
            // The list is emptied but kept, because createContentView refills it if the view is
            // rebuilt. Only onDestroy sets it to null.
            fragments.clear();
        }
        if (isNotNull(subscribeFeedListFragment)) {
            subscribeFeedListFragment = null;
        }
        if (isNotNull(feedListAppBarFragment)) {
            feedListAppBarFragment = null;
        }
        if (isNotNull(userMainFragment)) {
            userMainFragment = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Handles a destroy without a prior onDestroyView cleanup, and sets the handler to null so
        // later null checks skip it.
        if (isNotNull(delayedTaskHandler)) {
            delayedTaskHandler.removeAll(null);
            delayedTaskHandler = null;
        }
        if (isNotNull(fragments)) {
            fragments.clear();
            fragments = null;
        }
        JCVideoPlayerStandard.setJcBuriedPointStandard(null);
        // These listeners were already unregistered in onDestroyView. Setting them to null here
        // only drops the references.
        tabClickListener = null;
        messageListener = null;
        userListener = null;
        cameraCallback = null;
        subscribeFeedListFragment = null;
        feedListAppBarFragment = null;
        userMainFragment = null;
    }

    private void initExtras() {

    }

    @Override
    protected void loadData2() {

        if (isNotNull(delayedTaskHandler)) {
            delayedTaskHandler.runDelayed(new Runnable() {
                @Override
                public void run() {
                    if (viewCreated) {
                        selectTab(currentTab);
                        if (activity != null && AppConfig.UPDATE_ENABLED) {// update.
                            UpdateChecker.getInstance().checkUpdate(activity, false, true, 2000, null);
                        }
                    }
                }
            }, 200);
        }

    }

    public View getHomeTabView() {
        // Valid only while the view exists. tabBar is null after onDestroyView.
        return tabBar.mTabHome;
    }

    /**
     * A call made while a countdown is running does nothing, and it does not show the toast again.
     * The toast is shown only when a new timer starts.
     */
    public void startCountdown() {
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(COUNTDOWN_MS, TICK_MS) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    // Reached 30 s after the start if nothing cancelled the timer. The toast then
                    // switches to its error state.
                    stopCountdown();
                }

            };
            countDownTimer.start();
            if (loadToast != null) {
                loadToast.show();
            }
        }
    }

    /**
     * Switches the toast to its error state even when no timer was running. Calling it twice is
     * harmless because both steps check for null.
     */
    public void stopCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (loadToast != null) {
            loadToast.error();
        }
    }

    public void restartCountdown() {
        // Starts a countdown only if none is running. The name says restart, but startCountdown
        // ignores the call while a timer exists.
        if (viewCreated) {
            startCountdown();
        }
    }

    /**
     * The ending without error, used by both the publish-finished and publish-failed callbacks. It
     * cancels the timer so onFinish cannot later show the error state.
     */
    public void hideLoadToast() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (viewCreated && loadToast != null) {
            loadToast.hide();
        }
    }

    private void reportUserState() {
        // The task checks viewCreated when it runs, not when it is submitted, so it skips the
        // event and the user refresh if the view has gone by then.
        TaskManager.submit(new BackgroundTask() {
            @Override
            protected void execute() {
                if (viewCreated) {
                    UmengReporter.onEvent(SettingManager.getInstance().isMale() ?
                            "User_State_Male" : "User_State_Female");
                    UserManager.getInstance().refreshUser();
                }
            }
        });
    }

    private void updateTabBar(int index) {
        Logger.debug(TAG, "setTabBarIndex, index = " + index);
        if (tabBar != null) {
            // A null check, because page callbacks can arrive after onDestroyView has set tabBar
            // to null.
            tabBar.setTabSelected(index);
        }
    }

    /**
     * Sets currentTab before moving the pager, so onPageSelected sees the same value. ViewPager
     * fires no onPageSelected when the index is already current, so the explicit updateTabBar
     * keeps the bar in step in that case too.
     */
    private void selectTab(int index) {
        if (viewCreated) {
            currentTab = index;
            if (viewPager != null) {
                viewPager.setCurrentItem(index, true);
            }
            updateTabBar(index);
        }

    }

    public void setCurrentTab(int index) {
        // Public entry point. It applies the same viewCreated guard as selectTab, and the call
        // does nothing before the view exists.
        if (viewCreated) {
            selectTab(index);
        }
    }

    /**
     * Example with currentTab 1: isSubscribe is set, the feed restarts only if
     * shouldRefreshTab("1") allows it, messages always refresh, a user-setting refresh is
     * scheduled, and refreshSubscribeFeed(false) runs at the end whichever tab is current.
     */
    private void refreshCurrentTab() {

        boolean isHome = TAB_HOME == currentTab;
        boolean isSubscribe = TAB_SUBSCRIBE == currentTab;
        boolean isMe = TAB_ME == currentTab;
        boolean isThird = TAB_THIRD == currentTab;
        boolean isFourth = TAB_FOURTH == currentTab;

        if (isMe) {
            if (userMainFragment != null) {
                // The personal center reloads user data each time its page settles, with no
                // throttling.
                userMainFragment.refreshUserData();
            }
        } else if (!isFourth) {

            if (isHome) {
                if (feedListAppBarFragment != null) {
                }
            } else if (isSubscribe) {
                if (subscribeFeedListFragment != null) {
                    // The subscribe tab is throttled under the key "1". The message refresh below
                    // runs whatever the throttle decides.
                    if (shouldRefreshTab("1")) {
                        subscribeFeedListFragment.startRefresh();
                    }

                    FixRateMessageManager.getInstance().refresh();
                }
            }
        }

        // Every tab index except TAB_ME schedules the user-setting refresh.
        if (isSubscribe || isThird || isFourth || isHome) {
            FSMain fsMain = FSMain.getInstance();
            if (fsMain != null) {
                fsMain.scheduleUserSettingRefresh();
            }
        }

        refreshSubscribeFeed(false);
    }

    /**
     * 友盟阅读来源 - 可能为空
     *
     * @param fromTag
     */
    public void reportReadStat(String fromTag) {
        // Tags are matched ignoring case. Every branch ends with the stored read source cleared,
        // so each value set in UmengReporter is used by at most one report.
        if (TextUtils.isEmpty(fromTag)) {
            // 不统计
            Logger.debug(TAG, "reportUmengReadFromStat [不统计]");
            UmengReporter.setReadFrom(null);
        } else if ("FROM_TAB".equalsIgnoreCase(fromTag)) {
            // 依据首页统计
            Logger.debug(TAG, "reportUmengReadFromStat [依据首页统计]");
            // There is only a default case, so for any current tab the read source and read type
            // are both cleared.
            switch (currentTab) {
                default:
                    UmengReporter.setReadFrom(null);
                    UmengReporter.setReadType(null);
                    break;
            }
        } else if ("FROM_HOT_RECOMMEND".equalsIgnoreCase(fromTag)) {
            // HotRecommendFragment takes priority when it is alive. The other fragment reports
            // only when it is not. mIFrom serves only the log line.
            String mIFrom = "NULL";
            if (HotRecommendFragment.getInstance() != null) {
                mIFrom = HotRecommendFragment.class.getSimpleName();
                HotRecommendFragment.getInstance().reportReadFrom("热门推荐-%1$s");
            } else if (TransformFeedlistAppBarFragment.getInstance() != null) {
                mIFrom = TransformFeedlistAppBarFragment.class.getSimpleName();
                TransformFeedlistAppBarFragment.getInstance().reportReadFromStat("热门推荐-%1$s");
            }
            Logger.debug(TAG, "reportUmengReadFromStat [热门推荐统计]  UIFrom: " + mIFrom);
            UmengReporter.setReadFrom(null);
            UmengReporter.setReadType(null);
        } else if ("FROM_XUEYUAN".equalsIgnoreCase(fromTag)) {
            // 学园统计
            Logger.debug(TAG, "reportUmengReadFromStat [学园统计]");

            if (AcademyFragment.getInstance() != null) {
                AcademyFragment.getInstance().reportReadStat("学园-%1$s");
            }
            UmengReporter.setReadFrom(null);
            UmengReporter.setReadType(null);
        } else {
            // 统计阅读来源
            Logger.debug(TAG, "reportUmengReadFromStat [直接统计]");
            HashMap<String, String> params = new HashMap<String, String>();
            params.putAll(AnalyticsParams.readSourceParams(fromTag));
            params.putAll(AnalyticsParams.contentCategoryParams(UmengReporter.getReadType()));
            UmengReporter.onEventWithParams("Action_AllRead", params);

            UmengReporter.setReadFrom(null);
            UmengReporter.setReadType(null);
        }
    }

    /**
     * 依据来源，友盟统计订阅
     *
     * @param fromTag
     */
    public void reportSubscribeStat(String fromTag) {
        // An empty tag only clears the stored subscribe source. Any other tag sends
        // "Action_Subscribe" with the source parameters, then clears the source.
        if (TextUtils.isEmpty(fromTag)) {
            Logger.debug(TAG, "reportUmengSubscribeFromStat [不统计]");
            UmengReporter.setSubscribeFrom(null);
        } else {
            // 依据数据直接统计
            Logger.debug(TAG, "reportUmengSubscribeFromStat [直接统计]");
            HashMap<String, String> params = new HashMap<String, String>();
            params.putAll(AnalyticsParams.sourceParamsAlt(fromTag));
            UmengReporter.onEventWithParams("Action_Subscribe", params);
            UmengReporter.setSubscribeFrom(null);
        }
    }

    /**
     * Publish events arrive for every registered listener. Each callback returns at once when the
     * view is gone, and acts further only for configurations that match TAG.
     */
    private PublishDispatcher.PublishListener cameraCallback = new PublishDispatcher.PublishListener() {

        @Override
        public void onImageChooseFinished(String tag) {
            if (!viewCreated) {
                return;
            }
        }

        @Override
        public void onPublishRequest(String tag, final Configuration configuration) {
            if (!viewCreated) {
                return;
            }
            // The three flags are checked separately, so several navigation tasks can run for one
            // request, in the order three, two, one.
            if (configuration != null) {
                if (configuration.isBackTopicDetail()) {
                    AppNavigator.runMainTaskThree();
                }
                if (configuration.isBackXueyuan()) {
                    AppNavigator.runMainTaskTwo();
                }

                if (configuration.isBackHome()) {
                    AppNavigator.runMainTaskOne();
                }
            }
            if (isNotNull(delayedTaskHandler)) {
                delayedTaskHandler.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (viewCreated) {
                            hideKeyboard();
                        }
                    }
                }, 100);
            }
            // Only requests whose configuration matches this fragment's TAG restart the countdown
            // and run onConfigurationChanged. The keyboard is hidden for every request.
            if (PublishDispatcher.getInstance().isMatchingKey(configuration, TAG)) {
                Logger.debug(PublishDispatcher.TAG, "callback.onPublishRequest：" + TAG);

                // Uses the static instance rather than this. If the fragment has detached,
                // getInstance returns null and nothing is scheduled.
                final MainFragment fragment = MainFragment.getInstance();
                if (fragment != null && isNotNull(delayedTaskHandler)) {
                    // This 300 ms delay runs after the 100 ms keyboard hide above, so the keyboard
                    // is gone before navigation.
                    delayedTaskHandler.runDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (viewCreated) {
                                fragment.restartCountdown();
                                fragment.onConfigurationChanged(configuration);
                            }
                        }
                    }, 300);
                }
            }
        }

        @Override
        public void onPublishStarted(String tag, final Configuration configuration) {
            if (!viewCreated) {
                return;
            }
        }

        @Override
        public void onPublishFinished(String tag, final Configuration configuration) {
            if (!viewCreated) {
                return;
            }
            if (isNotNull(delayedTaskHandler)) {
                delayedTaskHandler.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (viewCreated) {
                            hideKeyboard();
                        }
                    }
                }, 100);
            }
            // On a matching finish, the toast is hidden and the timer cancelled after 600 ms, then
            // onConfigurationSaved may open the topic page.
            if (PublishDispatcher.getInstance().isMatchingKey(configuration, TAG)) {
                Logger.debug(PublishDispatcher.TAG, "callback.onPublishFinished：" + TAG);

                final MainFragment fragment = MainFragment.getInstance();
                if (fragment != null && isNotNull(delayedTaskHandler)) {
                    delayedTaskHandler.runDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (viewCreated) {
                                fragment.hideLoadToast();
                                fragment.onConfigurationSaved(configuration);
                            }
                        }
                    }, 600);
                }
            }
        }

        @Override
        public void onPublishFailed(String tag, Configuration configuration) {
            if (!viewCreated) {
                return;
            }
            // The failure path hides no keyboard. It only hides the toast and cancels the timer,
            // without switching to the error state.
            if (PublishDispatcher.getInstance().isMatchingKey(configuration, TAG)) {
                Logger.debug(PublishDispatcher.TAG, "callback.onPublishFaild：" + TAG);

                final MainFragment fragment = MainFragment.getInstance();
                if (fragment != null && isNotNull(delayedTaskHandler)) {
                    delayedTaskHandler.runDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (viewCreated) {
                                fragment.hideLoadToast();
                            }
                        }
                    }, 600);
                }
            }
        }

    };

    @Override
    public void onConfigurationChanged(final Configuration configuration) {

        if (!viewCreated) {
            return;
        }
        hideKeyboard();
        if (configuration != null) {
            // Only FROM_NORMAL and FROM_IMAGES requests open the topic page for the release topic
            // ID. Any other source only hides the keyboard.
            switch (configuration.getCameraRequestFrom()) {
                case Configuration.FROM_NORMAL:
                case Configuration.FROM_IMAGES:
                    AppNavigator.showTopicPage(configuration.getReleaseToTopicId(), null);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onConfigurationSaved(final Configuration configuration) {

        // Both guards come first, so the switch below never dereferences a null configuration or
        // runs without a view.
        if (!viewCreated || configuration == null) {
            return;
        }

        // Same type handling as onConfigurationChanged. A null configuration returns early above.
        switch (configuration.getCameraRequestFrom()) {
            case Configuration.FROM_NORMAL:
            case Configuration.FROM_IMAGES:
                AppNavigator.showTopicPage(configuration.getReleaseToTopicId(), null);
                break;
            default:
                break;
        }
    }

    private TabBarView.OnTabItemClickListener tabClickListener = new TabBarView.OnTabItemClickListener() {

        @Override
        public void onTabDoubleClick(int tabIndex) {
            // A double tap on one of the first three tabs asks that page to scroll back to the top
            // and refresh. TAB_THIRD, TAB_FOURTH and other indices are ignored.
            switch (tabIndex) {
                case TAB_HOME:
                    if (feedListAppBarFragment != null) {
                        feedListAppBarFragment.onReturnTopRefresh(buildCacheKey(0), Boolean.TRUE);
                    }
                    break;
                case TAB_SUBSCRIBE:
                    if (subscribeFeedListFragment != null) {
                        subscribeFeedListFragment.onReturnTopRefresh(buildCacheKey(0), Boolean.TRUE);
                    }
                    break;

                case TAB_ME:
                    if (userMainFragment != null) {
                        userMainFragment.onReturnTopRefresh(buildCacheKey(0), Boolean.TRUE);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onTabClick(int tabIndex) {
            // Each known index goes to selectTab, which works only while the view is created.
            // INVALID_TAB and unknown indices change nothing.
            switch (tabIndex) {
                case TAB_HOME:
                    selectTab(TAB_HOME);
                    break;
                case TAB_SUBSCRIBE:
                    selectTab(TAB_SUBSCRIBE);
                    break;
                case TAB_ME:
                    selectTab(TAB_ME);
                    break;
                case TAB_THIRD:
                    selectTab(TAB_THIRD);
                    break;
                case TAB_FOURTH:
                    selectTab(TAB_FOURTH);
                    break;
                case INVALID_TAB:
                    if (activity != null) {

                    }
                    break;

                default:
                    break;
            }
        }

    };

    public void showLogin(Activity activity) {
        openLogin(activity);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden bar also gives up its layout space.
     */
    public void setTabBarVisible(boolean visible) {
        if (tabBar != null) {
            tabBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private FixRateMessageManager.FixRateListener messageListener = new FixRateMessageManager.FixRateListener() {
        @Override
        public void onStatUpdate(MessageStat messageStat, boolean hasProfit) {
            if (viewCreated && tabBar != null) {
                // The profit flag controls the tip on the personal center tab only.
                tabBar.showTabMessageTip(TAB_ME, hasProfit);
            }

        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onExtraUpdate(boolean hasExtra) {
            if (viewCreated && tabBar != null) {
                // New extra content marks the subscribe tab and also runs a non-forced feed
                // update.
                tabBar.showTabMessageTip(TAB_SUBSCRIBE, hasExtra);
                refreshSubscribeFeed(false);
            }
        }

    };

    private UserManager.UserListenerAdapter userListener = new UserManager.UserListenerAdapter() {
        @Override
        public void onUserLoggedIn(User user) {

        }

        @Override
        public void onUserLoggedOut() {
            if (tabBar != null) {
                // On logout both tips are cleared at once, because the flags behind them belonged
                // to the previous user.
                tabBar.showTabMessageTip(TAB_ME, false);
                tabBar.showTabMessageTip(TAB_SUBSCRIBE, false);
            }
        }

        @Override
        public void onUserInfoChanged(User user) {

        }

        @Override
        public void onUserSignedIn(User curUser) {

        }
    };

    public void refreshSubscribeFeed(final boolean force) {
        // Uses a fresh main-looper handler instead of delayedTaskHandler, so the removeAll in
        // onDestroyView does not cancel this task. The null check on subscribeFeedListFragment
        // covers a view that has since been destroyed.
        new MainThreadHandler(Looper.getMainLooper()).runDelayed(new Runnable() {

            @Override
            public void run() {
                if (subscribeFeedListFragment != null) {
                    // force reloads the feed completely, while false only asks the page to update
                    // what it already holds.
                    if (force) {
                        subscribeFeedListFragment.reloadFeed();
                    } else {
                        subscribeFeedListFragment.updateFeed();
                    }
                }
            }
        }, 100);
    }

    @Override
    public void showFragmentWithArgs(Fragment fragment, Bundle arguments) {
        addFragment(fragment, false, arguments, Boolean.FALSE);
    }

    @Override
    public void showFragmentWithOptions(Fragment fragment, boolean removeBefore, Bundle arguments) {
        addFragment(fragment, removeBefore, arguments, Boolean.FALSE);
    }

    @Override
    public void showFragmentPlain(Fragment fragment) {

    }

    public void addFragment(Fragment fragment, boolean fixed, Bundle arguments, boolean animate) {
        // Does nothing if the view is gone, the fragment is null, or it is already added. The
        // isAdded check also keeps setArguments away from an attached fragment.
        if (!viewCreated || fragment == null || fragment.isAdded()) {
            return;
        }
        if (arguments != null) {
            Bundle bundle = fragment.getArguments();
            if (bundle == null) {
                bundle = new Bundle();
            }
            // Keys in arguments overwrite keys of the same name already in the fragment's bundle,
            // and other keys are kept.
            bundle.putAll(arguments);
            fragment.setArguments(bundle);
        }
        try {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            if (animate) {
                setTransitionAnimations(transaction);
            }
            // The class's simple name serves as both the fragment tag and the back-stack entry
            // name, so adding two fragments of the same class gives matching tags.
            transaction.add(R.id.main_frame, fragment, fragment.getClass().getSimpleName());
            transaction.addToBackStack(fragment.getClass().getSimpleName());
            // commitAllowingStateLoss lets the add go ahead after state has been saved, at the
            // cost that the transaction may be lost if state is restored.
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            // Failures are only logged, so callers get no sign that the fragment was not shown.
            Logger.error(TAG, e);
        }
    }

    private void showTitleLoading() {
        // Expects titleBar and loadStatusContainer to be set up already, so it must run after
        // createContentView, as onViewCreated does.
        titleBar.setButtonEnable(false, false);
        titleBar.setTitle("加载中...");
        loadStatusContainer.onLoadding();
    }

    private void showContent(boolean animate) {
        // INVISIBLE keeps the title bar's space until the delayed task sets it to GONE together
        // with the success state, so the layout shifts only once.
        titleBar.setVisibility(View.INVISIBLE);
        delayedTaskHandler.runDelayed(new Runnable() {
            @Override
            public void run() {
                if (viewCreated) {
                    loadStatusContainer.onSuccess();
                    titleBar.setVisibility(View.GONE);
                }
            }
        }, 60);
    }

    /**
     * Maps each tab key to the time of its last allowed refresh, or of its first query.
     */
    private HashMap<String, Long> lastRefreshTimes = new HashMap<String, Long>();
    /**
     * 1 × 1000 = 1000 ms in debug builds, otherwise 5 × 1000 = 5000 ms.
     */
    public static final long REFRESH_INTERVAL = AppConfig.DEBUG ? 1 * TICK_MS : 5 * TICK_MS;

    /**
     * The first query for a key only records the time and returns false. Example with a 5000 ms
     * interval: a call at t=0 gives false, one at t=3000 gives false and keeps the mark at 0, and
     * one at t=5200 gives true and moves the mark to 5200.
     */
    private boolean shouldRefreshTab(String tabName) {
        long now = System.currentTimeMillis();
        boolean enableRefresh = false;
        long realInterval = 0;
        boolean isContain = false;
        synchronized (lastRefreshTimes) {
            isContain = (lastRefreshTimes != null && lastRefreshTimes.containsKey(tabName));
            if (isContain) {
                long mark = lastRefreshTimes.get(tabName);
                realInterval = now - mark;
                if (realInterval >= REFRESH_INTERVAL) {
                    enableRefresh = true;
                    lastRefreshTimes.put(tabName, now);
                }
            } else {
                enableRefresh = false;
                lastRefreshTimes.put(tabName, now);
            }
        }

        // Builds a debug log of the decision only. The result is fixed before this point.
        StringBuilder sb = new StringBuilder();
        String logT = "\n";
        sb.append("=================================================").append(logT);
        sb.append("TabName = ").append(tabName).append(logT);
        sb.append("enableRefresh = ").append(enableRefresh).append(logT);
        sb.append("realInterval = ").append(realInterval).append(logT);

        Logger.debug(TAG, sb.toString());
        return enableRefresh;
    }

}
