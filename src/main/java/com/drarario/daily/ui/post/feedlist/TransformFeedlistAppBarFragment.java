/*
 * Shows a tabbed feed of topic tags under a collapsible header inside an AppBarLayout, and
 * replaces the header with a compact title bar once the user scrolls it fully away. Tags come from
 * DailyApi.getHomeCategories, two built-in tags are put in front, and each tag gets its own
 * TransformRecyclerGroupListFragment. The ViewPager first receives FakeFragment placeholders for
 * pages other than the current one, and displayFragment hands the real fragment to a placeholder
 * when scrolling settles on its page. The offset listener sets pagerOpened and hides the header,
 * and openPager undoes this. fragmentsByTagId, currentTag and the static listener list are shared
 * by the adapter, the page listener and the return-top calls, and a soft-referenced instance set
 * in onAttach serves getInstance.
 */
package com.drarario.daily.ui.post.feedlist;

import skin.loader.lib.core.attr.AttributeEntry;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.drarario.daily.AppNavigator;
import com.drarario.daily.R;
import com.drarario.daily.SlidingBackFragment;
import com.drarario.daily.ToastUtil;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.Tag;
import com.drarario.daily.api.model.Tags;
import com.drarario.daily.api.model.TagsResult;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.ScreenUtils;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.analytics.AnalyticsParams;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.logic.guide.GuideStateManager;
import com.drarario.daily.handler.MainThreadHandler;
import com.drarario.daily.config.AppConfig;
import com.drarario.daily.ui.FakeFragment;
import com.drarario.daily.ui.MainFragment;
import com.drarario.daily.ui.TransformParam;
import com.drarario.daily.ui.TransformUIParam;
import com.drarario.daily.ui.ViewUtils;
import com.drarario.daily.ui.header.HeaderParam;
import com.drarario.daily.ui.header.RootHeaderConfig;
import com.drarario.daily.ui.header.RootHeaderView;
import com.drarario.daily.ui.home.TransformRecyclerGroupListFragment;
import com.drarario.daily.ui.home.TransformUIFragment;
import com.drarario.daily.ui.home.FeedStateListener;
import com.drarario.daily.view.LoadStatusContainer;
import com.drarario.daily.view.TitleBar;
import com.flyco.tablayout.SlidingTabLayout;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TransformFeedlistAppBarFragment extends SlidingBackFragment {

    private static final String TAG = TransformFeedlistAppBarFragment.class.getSimpleName();

    /**
     * Duration in milliseconds of the animation for views appearing in the app bar.
     */
    private static final int ANIMATION_DURATION = 600;

    /**
     * Collapse distance in pixels at which the header counts as scrolled away. updateLayoutHeight
     * sets it, and onDestroyView resets it to 0.
     */
    private int headerHeight;
    /**
     * Tags in pager order. It is replaced on each successful response, so its positions match
     * fragments again only after initPagerComponents has run.
     */
    private Tags tags = new Tags();
    /**
     * Set by onPageSelected. It stays -1 until a page is selected, which keeps
     * onPageScrollStateChanged from acting.
     */
    private int selectedPosition = -1;
    /**
     * Real feed fragments, one per tag in the same order as tags, looked up by position through
     * getFragment.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * The fragment handed out for each tag id. It holds a FakeFragment placeholder until
     * displayFragment stores the real fragment.
     */
    private Map<Long, Fragment> fragmentsByTagId = new HashMap<Long, Fragment>();
    /**
     * True once the header has been scrolled away and hidden; openPager sets it back to false.
     */
    private boolean pagerOpened = false;

    /**
     * Soft reference to the attached instance, which the garbage collector may clear under memory
     * pressure.
     */
    private static SoftReference<TransformFeedlistAppBarFragment> sInstance;

    private AppBarLayout appBarLayout;
    private RootHeaderView headerView;
    private TagPagerAdapter pagerAdapter;
    private NestedScrollView headerScrollView;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;

    private Tag currentTag;

    /**
     * Static, so every instance shares the registered listeners, and they stay registered after
     * this fragment is destroyed until removeListener is called.
     */
    private static ArrayList<FeedStateListener> listeners = new ArrayList<FeedStateListener>();

    private View emptyView;
    private View errorView;
    private TitleBar titleBarUpdate;

    /**
     * Runs delayed work on the main thread. onDestroyView removes all of its pending callbacks and
     * messages.
     */
    private MainThreadHandler taskRunner;

    public int tabIndex;

    /**
     * Returns null when nothing is attached, after onDetach, or when the soft reference has been
     * cleared.
     */
    public static TransformFeedlistAppBarFragment getInstance() {
        TransformFeedlistAppBarFragment instance = null;
        if (sInstance != null) {
            instance = sInstance.get();
        }
        return instance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Replaces any earlier reference, so getInstance returns the instance attached most
        // recently.
        sInstance = new SoftReference<TransformFeedlistAppBarFragment>(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (isNotNull(sInstance)) {
            sInstance.clear();
            sInstance = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        taskRunner = new MainThreadHandler();
        if (getArguments() != null) {}
    }

    @Override
    public View createContentView(ViewGroup container, Bundle savedInstance) {
        super.createContentView(container, savedInstance);
        View view = layoutInflater.inflate(R.layout.fragment_transform_feedlist_appbar, null);

        loadStatusContainer = (LoadStatusContainer) view.findViewById(R.id.loadstatus);
        loadStatusContainer.setOnRetryListener(new LoadStatusContainer.OnRetryListener() {

            @Override
            public void onRetry() {
                // Retry acts only while the view exists. It shows both the compact title bar and
                // the header, and gives the header back the exit-until-collapsed scroll flags so
                // the app bar can collapse it again, then reloads the header and the tags.
                if (viewCreated) {
                    if (titleBarUpdate != null) {
                        titleBarUpdate.setVisibility(View.VISIBLE);
                    }
                    if (headerScrollView != null) {
                        headerScrollView.setVisibility(View.VISIBLE);
                        AppBarLayout.LayoutParams headerScrollViewParam = (AppBarLayout.LayoutParams) headerScrollView.getLayoutParams();
                        headerScrollViewParam.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED | AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
                        headerScrollView.setLayoutParams(headerScrollViewParam);
                    }
                    loadHeader();
                    loadData2();
                    // After 2000 ms the header height is measured again, and 800 is used when the
                    // result is negative, as in the offset listener.
                    if (taskRunner != null) {
                        taskRunner.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (viewCreated) {
                                    updateLayoutHeight("onRetry");
                                    if (headerHeight < 0) {
                                        headerHeight = 800;
                                    }
                                }
                            }
                        }, 2000L);
                    }
                }
            }
        });

        headerScrollView = (NestedScrollView) view.findViewById(R.id.id_uc_news_header_pager);

        // Children appearing in the app bar animate translationY from 0 to 1 over
        // ANIMATION_DURATION ms. LayoutTransition sets the animator's null target to each child.
        LayoutTransition AppBarTransition = new LayoutTransition();
        AppBarTransition.setAnimator(LayoutTransition.APPEARING, ObjectAnimator.ofFloat(null, "translationY", new float[] {0f, 1f}).setDuration(ANIMATION_DURATION));
        appBarLayout = (AppBarLayout) view.findViewById(R.id.appbar);
        appBarLayout.setLayoutTransition(AppBarTransition);

        tabLayout = (SlidingTabLayout) view.findViewById(R.id.id_uc_news_tab);
        viewPager = (ViewPager) view.findViewById(R.id.id_uc_news_content);

        headerView = (RootHeaderView) view.findViewById(R.id.root_header);
        titleBarUpdate = (TitleBar) view.findViewById(R.id.title_bar_update);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The inherited title bar gets no title. Its left button opens discover tab 0 and its
        // right button opens discover search, and each first reports an Action_Click event keyed
        // by homeUiType and a fixed label.
        if (titleBar != null) {
            titleBar.setTitle("");
            titleBar.setButtonEnable(transformUiParam.UIBack, true);
            titleBar.setButtonEnable(true, true);
            titleBar.setLeftImageRes(R.drawable.ic_article_list);
            ArrayList<AttributeEntry> attrs = new ArrayList<AttributeEntry>();
            attrs.add(new AttributeEntry("src", R.drawable.ic_article_list));
            applyDynamicViews(titleBar.leftImageView(), attrs);
            titleBar.setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UmengReporter.onEventWithParams("Action_Click", AnalyticsParams
                        .pvParams(AnalyticsParams.sourceAndTitleKey(homeUiType, "话题分类")));
                    AppNavigator.showDiscoverTab(0);
                }
            });
            titleBar.setRightImageRes(R.drawable.search_icon);
            titleBar.setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UmengReporter.onEventWithParams("Action_Click", AnalyticsParams
                        .pvParams(AnalyticsParams.sourceAndTitleKey(homeUiType, "搜索")));
                    AppNavigator.showDiscoverSearch();
                }
            });
        }

        // The compact title bar handles back through onBackPressedHandle. When the status bar is
        // enabled, its status_bar_view is colored and sized to the status bar height. The bar
        // stays hidden until the header is scrolled away.
        if (titleBarUpdate != null) {
            titleBarUpdate.setTitle("热门话题推荐");
            titleBarUpdate.setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressedHandle();
                }
            });
            if (statusBarEnabled) {
                int statusBarHeight = getStatusBarHeight();
                // Any exception here, for example from a missing status_bar_view, is printed, and
                // the title bar is still hidden below.
                try {
                    View statusBarView = titleBarUpdate.findViewById(R.id.status_bar_view);
                    statusBarView.setBackgroundColor(getStatusBarColor());
                    statusBarView.setVisibility(statusBarEnabled ? View.VISIBLE : View.GONE);
                    ViewGroup.LayoutParams statusBarViewParam = statusBarView.getLayoutParams();
                    if (statusBarEnabled) {
                        statusBarViewParam.height = statusBarHeight;
                        statusBarView.setLayoutParams(statusBarViewParam);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            titleBarUpdate.setVisibility(View.GONE);
        }

        loadHeader();
    }

    /**
     * Builds and loads the header only when the header view exists and the inherited headerConfig
     * enables it; otherwise it does nothing. HeaderParam carries this fragment's UI type, read
     * source, topic and list-title settings.
     */
    private void loadHeader() {
        if (headerView != null && headerConfig != null && headerConfig.isHeaderViewEnable()) {
            headerView.setHeaderConfig(headerConfig);
            headerView.setImageLoader(null);
            headerView.buildView();

            HeaderParam param = new HeaderParam();
            param.mUIType = homeUiType;
            param.mReadFrom = readFrom;
            param.topic = transformParam.topic;
            param.UIListTitleEnable = transformUiParam.UIListTitleEnable;
            param.UIListTitle = transformUiParam.UIListTitle;

            headerView.load(param);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onDestroyView nulls offsetListener, so after the view is rebuilt a new listener is
        // created here before it is registered.
        if (offsetListener == null) {
            offsetListener = createOffsetListener();
        }
        if (appBarLayout != null) {
            appBarLayout.addOnOffsetChangedListener(offsetListener);
        }
    }

    @Override
    public void onPause() {

        super.onPause();

        // Unregistered while paused, so offset changes are not handled until onResume adds the
        // listener again.
        if (appBarLayout != null) {
            appBarLayout.removeOnOffsetChangedListener(offsetListener);
        }
    }

    @Override
    protected int getStatusBarColor() {
        return this.getResources().getColor(R.color.color_gray_no_3_all_background);
    }

    /**
     * Created at construction. onDestroyView nulls it, and onResume recreates it.
     */
    private AppBarLayout.OnOffsetChangedListener offsetListener = createOffsetListener();

    private AppBarLayout.OnOffsetChangedListener createOffsetListener() {
        return new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            if (viewCreated) {

                // AppBarLayout reports offsets from 0 down to the negative total scroll range as
                // it collapses, so the distance is the absolute value.
                int verticalOffset2 = Math.abs(verticalOffset);
                Logger.debug(TAG, "onOffsetChanged: v = " + verticalOffset + "verticalOffset = " + verticalOffset2 + ", headerHeight = " + headerHeight);

                // headerHeight is recomputed on every offset change, before the threshold
                // comparison, so it reflects the current header size. A negative result falls
                // back to 800, as in onRetry.
                updateLayoutHeight("onOffsetChanged");
                if (headerHeight < 0) {
                    headerHeight = 800;
                }

                // Fires once per collapse because pagerOpened is set at once, and later offsets do
                // nothing until openPager clears it. Example: with headerHeight 774, an offset of
                // -780 gives 780 >= 774, and the header is hidden.
                if (!isPagerOpened()) {
                    if (verticalOffset2 >= headerHeight) {

                        pagerOpened = true;
                        // The layout change is posted 10 ms later on the main looper. The runnable
                        // checks viewCreated because this Handler is separate from taskRunner,
                        // whose callbacks onDestroyView removes.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (viewCreated) {

                                    // Clearing the scroll flags takes the hidden header out of app
                                    // bar scrolling. The compact title bar takes its place, the
                                    // main tab bar is hidden, and an event is reported.
                                    AppBarLayout.LayoutParams headerScrollViewParam = (AppBarLayout.LayoutParams) headerScrollView.getLayoutParams();
                                    headerScrollViewParam.setScrollFlags(0);
                                    headerScrollView.setLayoutParams(headerScrollViewParam);
                                    headerScrollView.setVisibility(View.GONE);
                                    titleBarUpdate.setVisibility(View.VISIBLE);

                                    updateTabBarVisible(false);

                                    UmengReporter.onEventWithParams("Action_Click", AnalyticsParams
                                        .pvParams("热门推荐-上拉激活"));
                                }
                            }
                        }, 10L);
                    }
                }
            }
        }
        };
    }

    private void updatePagerState(boolean closeable) {
    }

    /**
     * Uses the layout params of appBarLayout, headerScrollView, headerView, titleBarUpdate and
     * tabLayout, so it must run only while those views exist; its callers check viewCreated first.
     * Only headerHeight is set, and the other sizes are just logged.
     */
    private void updateLayoutHeight(String from) {
        int appbarHeight = ScreenUtils.getViewHeight(appBarLayout);
        int appbarScrollRange = appBarLayout.getTotalScrollRange();
        int appbarHeaderHeight = ScreenUtils.getViewHeight(headerScrollView);
        int rootHeaderHeight = ScreenUtils.getViewHeight(headerView);
        int titleBarUpdateHeight = ScreenUtils.getViewHeight(titleBarUpdate);
        int tablayoutHeight = ScreenUtils.getViewHeight(tabLayout);
        int tablayoutDimen = getResources().getDimensionPixelOffset(R.dimen.sliding_tab_layout_height);
        int tablayoutIndiDimen = getResources().getDimensionPixelOffset(R.dimen.dimen_bar_navigation_indicator_height);

        ViewGroup.LayoutParams appbarParam = appBarLayout.getLayoutParams();
        ViewGroup.LayoutParams appbarlayoutParam = headerScrollView.getLayoutParams();
        ViewGroup.LayoutParams rootHeaderParam = headerView.getLayoutParams();
        ViewGroup.LayoutParams titlebarUpdateParam = titleBarUpdate.getLayoutParams();
        ViewGroup.LayoutParams tabLayoutParam = tabLayout.getLayoutParams();

        // Header scroll view height minus the tab layout and indicator dimensions, for example 900
        // - 120 - 6 = 774 pixels. A header shorter than both together, such as 0 high, gives a
        // negative value, which callers replace with 800.
        headerHeight = appbarHeaderHeight - tablayoutDimen - tablayoutIndiDimen;

        Logger.debug(
            TAG,
            "--------------------------------------\n" + from + " updateLayoutHeight Height: " + "\n appbarHeight = " + appbarHeight + "\n appbarScrollRange = "
                + appbarScrollRange + "\n appbarHeaderHeight = " + appbarHeaderHeight
                + "\n rootHeaderHeight = " + rootHeaderHeight + "\n titleBarUpdateHeight = " + titleBarUpdateHeight
                + "\n tablayoutHeight = " + tablayoutHeight + "\n tablayoutDimen = " + tablayoutDimen
                + "\n tablayoutIndiDimen = " + tablayoutIndiDimen + "\n ++++ mAppBarHeaderLayoutHeight = "
                + headerHeight + "\n -------\n appbarParam.height = " + appbarParam.height
                + "\n appbarlayoutParam.height = " + appbarlayoutParam.height + "\n rootHeaderParam.height = " + rootHeaderParam.height
                + "\n titlebarUpdateParam.height = " + titlebarUpdateParam.height + "\n tabLayoutParam.height = " + tabLayoutParam.height + "\n \n ");
    }

    private void initHeaderPlaceholder() {
        if (headerScrollView != null) {
        }
    }

    @Override
    protected void loadData2() {
        // The pager is rebuilt from the tags in the response, not here.
        requestTags();
    }

    private void requestTags() {
        // The request carries the current user's token. Responses that arrive after the view is
        // gone are dropped, and a network error shows the error state.
        DailyApi.getHomeCategories(UserManager.getInstance().getToken(), new ApiCallback<TagsResult>() {
            @Override
            public void onResponse(TagsResult response) {
                if (viewCreated) {
                    if (response != null && response.tags != null) {
                        tags = response.tags;
                        // 插入预置的专题tag，一个是推荐，一个是视频
                        addBuiltinTags();
                        // Rebuilds the pager and then shows success, with the built-in tags at
                        // positions 0 and 1 ahead of the server tags.
                        onTagsReady(true, tags);

                        if (tags.size() == 0) {
                            showEmpty(getString(R.string.s_status_tip_empty_follow));
                        }
                    } else {
                        // On a null response the previous tags are passed in, or null when none
                        // have loaded yet. updateLoadState decides only by whether that list is null.
                        updateLoadState(false, tags.size() > 0 ? tags : null);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (viewCreated) {
                    showError();
                }
            }
        });
    }

    /**
     * 专题列表初始化
     */
    private void addBuiltinTags() {
        // 推荐
        Tag recommendTags = new Tag();
        // buildFragments branches on the ids -100 and -101. Inserting at 0 and then at 1 keeps
        // them in that order ahead of the server tags.
        recommendTags.tagId = -100L;
        recommendTags.tagName = "推荐";
        recommendTags.tags = new Tags();
        tags.add(0, recommendTags);

        // 视频
        Tag videoTags = new Tag();
        videoTags.tagId = -101L;
        videoTags.tagName = "视频";
        videoTags.tags = new Tags();
        tags.add(1, videoTags);
    }

    /**
     * Only whether tagList is null decides between success and error; the success flag is not
     * read.
     */
    private void updateLoadState(boolean success, Tags tagList) {
        if (tagList != null) {
            showSuccess();
        } else {
            showError();
        }
    }

    private void onTagsReady(boolean success, Tags tagList) {
        initPagerComponents();
        updateLoadState(success, tagList);
    }

    /**
     * The order matters. The map is cleared and refilled with placeholders keyed by tag id, the
     * real fragments are rebuilt, and the adapter and tabs come last because they read fragments
     * and tags.
     */
    private void initPagerComponents() {
        clearFragmentMap();
        createFakeFragments();
        clearFragments();
        buildFragments();
        setupPager();
        setupTabs();
    }

    private void setupPager() {
        pagerAdapter = new TagPagerAdapter(getChildFragmentManager());
        // The limit equals the tag count, so every page stays attached once created. 2 is used
        // only when tags is null.
        viewPager.setOffscreenPageLimit(tags == null ? 2 : tags.size());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    private void setupTabs() {
        // Tab titles are the tag names in pager order. With no tags the tab layout is not bound to
        // the pager; otherwise the first tab is selected.
        String[] tabTitles = new String[tags.size()];
        for (int i = 0; i < tags.size(); i++) {
            tabTitles[i] = tags.get(i).tagName;
        }

        if (tabTitles != null && tabTitles.length > 0) {
            tabLayout.setViewPager(viewPager, tabTitles);
        }

        if (tabTitles.length > 0) {
            tabLayout.setCurrentTab(0);
        }
    }

    /**
     * Hands the pager the real fragment only for the page that is current when asked. Other pages
     * get the placeholder stored for their tag id, and one is created if none exists.
     * FragmentPagerAdapter calls getItem only for positions it has no fragment for yet, so a
     * placeholder stays attached until displayFragment gives it the real content.
     */
    private class TagPagerAdapter extends FragmentPagerAdapter {
        public TagPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Counts the built fragments, which match tags in size after buildFragments.
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            Tag tag = tags.get(position);
            Fragment fragment = null;
            // Example: when the pager first attaches at item 0, position 0 gets its real fragment
            // and position 1 gets a placeholder.
            if (viewPager.getCurrentItem() == position) {
                fragment = getFragment(position);
                fragmentsByTagId.put(tag.tagId, fragment);
            } else {
                fragment = fragmentsByTagId.get(tag.tagId);
                if (fragment == null) {
                    fragment = new FakeFragment();
                    fragmentsByTagId.put(tag.tagId, fragment);
                }
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tags.get(position).tagName;
        }
    }

    public void setCurrentFragmentVisible(boolean visible) {
        // onReturnTop replaces this key with one built from currentTag, so only the visible flag
        // matters.
        onReturnTop(buildCacheKey(0L), visible);
    }

    private void clearFragments() {
        if (fragments != null) {
            fragments.clear();
        }
    }

    /**
     * Creates one TransformRecyclerGroupListFragment per tag for a hot-recommend list with no back
     * button, sliding back or title bar of its own, and with offline, load-more and
     * recommend-engine options on. Every header config enables the top header view at order 0, and
     * every fragment uses RECOMMENDTAG_CODE. The two built-in tags turn sub tags off, and tag -101
     * changes the UI type to VIDEO.
     */
    private void buildFragments() {
        int tagSize = tags.size();
        for (int i = 0; i < tagSize; ++i) {
            Tag tag = tags.get(i);
            long tagId = tag.tagId;

            Bundle args = new Bundle();
            TransformUIParam paramUI = new TransformUIParam();
            paramUI.UIBack = false;
            paramUI.UISlidingBack = false;
            paramUI.UIWithTitlebar = false;
            TransformParam param = new TransformParam();
            param.majorTag = tag;
            param.tag = tag;
            param.subTagEnable = true;
            param.transformInsertEnable = true;
            param.useRecommendEngine = true;

            param.offlineEnable = true;
            // 添加上拉加载更多功能
            param.loadMoreEnable = true;
            if (AppConfig.DEBUG) {
            }
            param.itemAboveHeadType = 1;

            args.putSerializable("key_transform_param_ui_object", paramUI);
            args.putSerializable("key_topic_tag_object", tag);
            args.putString("key_topic_tag_type", "");
            args.putString("param_home_read_from", "FROM_HOT_RECOMMEND");
            args.putString("param_home_subscribe_from", "热门推荐");
            args.putString("param_home_subscribe_anchor_from", "feed流");
            args.putString("param_home_ui_type", "HOT_RECMMD");

            RootHeaderConfig headerConfig = new RootHeaderConfig();
            headerConfig.reset();
            headerConfig.setHeaderViewEnable(true);

            TransformRecyclerGroupListFragment frg = null;
            if (-100L == tagId) {// 推荐
                headerConfig.setTypeViewHeaderTopEnable(true).putTypeViewOrder(0, RootHeaderConfig.TYPE_VIEW_HEADER_TOP);
                param.subTagEnable = false;
                param.interfaceCode = TransformUIFragment.RECOMMENDTAG_CODE;
                frg = new TransformRecyclerGroupListFragment();
            } else if (-101L == tagId) {
                headerConfig.setTypeViewHeaderTopEnable(true).putTypeViewOrder(0, RootHeaderConfig.TYPE_VIEW_HEADER_TOP);
                args.putString("param_home_ui_type", "VIDEO");
                param.subTagEnable = false;
                param.interfaceCode = TransformUIFragment.RECOMMENDTAG_CODE;
                frg = new TransformRecyclerGroupListFragment();
            } else {
                headerConfig.setTypeViewHeaderTopEnable(true).putTypeViewOrder(0, RootHeaderConfig.TYPE_VIEW_HEADER_TOP);
                param.interfaceCode = TransformUIFragment.RECOMMENDTAG_CODE;
                frg = new TransformRecyclerGroupListFragment();
            }
            args.putSerializable("key_transform_param_ui_object", paramUI);
            args.putSerializable("key_transform_param_object", param);
            args.putSerializable("param_list_header_config", headerConfig);

            frg.setArguments(args);

            fragments.add(frg);
        }

        // currentTag starts at the first tag, matching the first tab that setupTabs selects.
        setCurrentTag(0);
    }

    private void clearFragmentMap() {
        if (fragmentsByTagId != null) {
            fragmentsByTagId.clear();
        }
    }

    /**
     * Gives each tag id a FakeFragment unless it already has a fragment. Right after
     * clearFragmentMap every tag gets a new placeholder, and tags with the same id share one
     * entry.
     */
    private void createFakeFragments() {
        Logger.debug(TAG, tags != null ? tags.toString() : "NULL");
        int tagSize = tags.size();
        for (int i = 0; i < tagSize; ++i) {
            Tag tag = tags.get(i);
            Fragment tmpFragment = fragmentsByTagId.get(tag.tagId);
            if (tmpFragment == null) {
                tmpFragment = new FakeFragment();
                fragmentsByTagId.put(tag.tagId, tmpFragment);
            }
        }
    }

    /**
     * onPageSelected only records the position and stops all videos. The real fragment is put in
     * place once scrolling goes idle, so pages passed during a swipe stay placeholders.
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if (viewCreated) {
                selectedPosition = position;
                
                JCVideoPlayer.releaseAllVideos();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // selectedPosition is -1 until a page has been selected, so an idle state before that
            // does nothing.
            if (ViewPager.SCROLL_STATE_IDLE == state && selectedPosition >= 0) {
                Tag tag = tags.get(selectedPosition);
                displayFragment(selectedPosition, tag);
            }
        }
    };

    /**
     * Selects the tab and the current tag, then takes the fragment the adapter has attached at
     * that position. If the map still holds a FakeFragment for the tag, the real fragment is
     * handed to it through replaceRealFragment, but only while the attached fragment has no child
     * fragments. In either case the map then points to the real fragment, so later calls skip the
     * swap.
     */
    private void displayFragment(int paramPos, Tag paramTag) {
        Logger.debug(TAG, "displayRealFragment -> " + paramPos + ", " + "tag: " + (paramTag != null ? paramTag.toString() : "NULL"));
        if (paramPos < 0 || paramTag == null) {
            return;
        }
        tabLayout.setCurrentTab(paramPos);
        setCurrentTag(paramPos);

        Fragment fragment = (Fragment) pagerAdapter.instantiateItem(viewPager, paramPos);
        List<Fragment> list1 = fragment.getChildFragmentManager().getFragments();

        int size = list1 != null ? list1.size() : 0;

        Fragment tmpFragment = fragmentsByTagId.get(paramTag.tagId);
        Logger.debug(TAG, "DisplayedFragments -> " + fragmentsByTagId.size());
        Logger.error(TAG, "DisplayedFragments -> " + "tmp fragment is null " + (tmpFragment == null));
        if (tmpFragment != null && tmpFragment instanceof FakeFragment) {
            FakeFragment tmpReplacement = (FakeFragment) tmpFragment;
            Fragment realFragment = getFragment(paramPos);
            if (size <= 0) {
                tmpReplacement.replaceRealFragment(realFragment);
            }
            fragmentsByTagId.put(paramTag.tagId, realFragment);
        }

        // For the HOME and VIDEO UI types, GuideStateManager decides whether a return-top refresh
        // is scheduled 800 ms later. Any exception from that check is printed and ignored.
        boolean scheduleUpdate = false;
        try {
            if ("HOME".equalsIgnoreCase(homeUiType)) {
                scheduleUpdate = GuideStateManager.getInstance().shouldShowHomeGuide(getClass().getName(), paramPos);
            } else if ("VIDEO".equalsIgnoreCase(homeUiType)) {
                scheduleUpdate = GuideStateManager.getInstance().shouldShowVideoGuide(getClass().getName(), paramPos);
            }
            if (scheduleUpdate) {
                scheduleRefresh();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private Fragment getFragment(int pos) {
        // Throws IndexOutOfBoundsException for a position outside fragments.
        return fragments.get(pos);
    }

    private void scheduleRefresh() {
        if (taskRunner != null) {
            // Posted on taskRunner, so onDestroyView cancels it, and the runnable also checks
            // viewCreated.
            taskRunner.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (viewCreated) {
                        onReturnTop(buildCacheKey(0L), true);
                    }
                }
            }, 800L);
        }
    }

    @Override
    public void onReturnTop(String cacheKey, boolean manual) {
        if (currentTag != null) {
            cacheKey = buildCacheKey(currentTag.tagId);
            if (listeners != null) {
                for (FeedStateListener listener : listeners) {
                    listener.onReturnTop(cacheKey, manual);
                }
            }
        }
    }

    @Override
    public void onReturnTopRefresh(String cacheKey, boolean manual) {
        if (currentTag != null) {
            cacheKey = buildCacheKey(currentTag.tagId);
            for (FeedStateListener listener : listeners) {
                listener.onReturnTopRefresh(cacheKey, manual);
            }
        }
    }

    public void addListener(FeedStateListener listener) {
        // Null listeners and ones already registered are ignored, so each listener is called at
        // most once per notification.
        if (listeners != null && listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(FeedStateListener listener) {
        if (listeners != null && listener != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * When tags has no entry at pos, for example 0 with no tags, the exception is printed and
     * currentTag keeps its previous value.
     */
    private void setCurrentTag(int pos) {
        try {
            currentTag = tags.get(pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * readFromParam is a format pattern in which %1$s stands for the tag name. With a current tag
     * named V, "hot-%1$s" becomes "hot-V" and is reported as Action_AllRead with the read type,
     * after which the stored read source and type are cleared. Without a current tag the
     * placeholder remains, and nothing is reported. Empty input is skipped.
     */
    public void reportReadFromStat(String readFromParam) {
        if (!TextUtils.isEmpty(readFromParam)) {
            if (currentTag != null) {
                readFromParam = String.format(readFromParam, currentTag.tagName);
            }
            if (!TextUtils.isEmpty(readFromParam) && !readFromParam.contains("%1$s")) {
                Logger.debug(TAG, "reportUmengReadFromStat");
                HashMap<String, String> params = new HashMap<String, String>();
                params.putAll(AnalyticsParams.readSourceParams(readFromParam));
                params.putAll(AnalyticsParams.contentCategoryParams(UmengReporter.getReadType()));
                UmengReporter.onEventWithParams("Action_AllRead", params);

                UmengReporter.setReadFrom(null);
                UmengReporter.setReadType(null);
            }
        }
    }

    /**
     * Turns fake bold on or off for the tab_title text inside the given tab view.
     */
    private void setTabTitleSelected(View fragment, boolean visible) {
        TextView titleTextView = (TextView) fragment.findViewById(R.id.tab_title);
        ViewUtils.setFakeBold(titleTextView, visible);
    }

    /**
     * Drops view references, removes the offset listener, cancels taskRunner work and detaches the
     * adapter. It then clears the tag-to-fragment map and resets pagerOpened and headerHeight.
     * tags and fragments are not cleared here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (isNotNull(appBarLayout)) {
            appBarLayout.removeOnOffsetChangedListener(offsetListener);
            appBarLayout = null;
        }
        if (isNotNull(offsetListener)) {
            offsetListener = null;
        }
        if (isNotNull(loadStatusContainer)) {
            loadStatusContainer.onRelease();
            loadStatusContainer = null;
        }
        if (isNotNull(headerView)) {
            headerView.releaseView();
            headerView = null;
        }
        if (isNotNull(taskRunner)) {
            // A null token removes every pending callback, including the delayed height update
            // from retry and any scheduled refresh.
            taskRunner.removeCallbacksAndMessages(null);
            taskRunner = null;
        }
        if (isNotNull(viewPager)) {
            viewPager.setAdapter(null);
            viewPager = null;
        }
        if (isNotNull(titleBarUpdate)) {
            titleBarUpdate = null;
        }
        if (isNotNull(currentTag)) {
            currentTag = null;
        }
        if (isNotNull(emptyView)) {
            emptyView = null;
        }
        if (isNotNull(errorView)) {
            errorView = null;
        }
        if (isNotNull(pagerAdapter)) {
            pagerAdapter = null;
        }
        if (isNotNull(fragmentsByTagId)) {
            fragmentsByTagId.clear();
        }
        pagerOpened = false;
        headerHeight = 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only logs and shows a toast, and only in debug builds.
     */
    public void onPagerClosed() {
        if (AppConfig.DEBUG) {
            Log.d(TAG, "onPagerClosed: ");
            ToastUtil.show("pager closed");
        }
    }

    public void onPagerOpened() {
        // Debug builds log and show a toast; updatePagerState then runs in every build.
        if (AppConfig.DEBUG) {
            Log.d(TAG, "onPagerOpened: ");
            ToastUtil.show("pager opened");
        }
        updatePagerState(false);
    }

    public boolean isPagerOpened() {
        return pagerOpened;
    }

    /**
     * 恢复headerview的方法
     */
    public void openPager() {
        if (!viewCreated || !isPagerOpened()) {
            return; // 未初始化完成或者pager未开通前，直接返回
        }
        // Clearing the flag lets the offset listener hide the header again on the next full
        // collapse.
        pagerOpened = false;
        // Scrolls every stored fragment that is a TransformUIFragment back to top with the cache
        // key of its own tag. Other entries are skipped.
        if (fragmentsByTagId != null) {
            Set<Long> keys = fragmentsByTagId.keySet();
            if (keys != null) {
                for (Long currTagId : keys) {
                    Fragment tmpTarget = fragmentsByTagId.get(currTagId);
                    if (tmpTarget != null && tmpTarget instanceof TransformUIFragment) {
                        ((TransformUIFragment) tmpTarget).onReturnTop(buildCacheKey(currTagId), true);
                    }
                }
            }
        }

        // Reverses the offset listener's change. The header is shown with its collapse scroll
        // flags, the compact title bar is hidden and the main tab bar is shown.
        headerScrollView.setVisibility(View.VISIBLE);
        titleBarUpdate.setVisibility(View.GONE);

        Log.d(TAG, "openPager invoked run: " + (emptyView == null));

        AppBarLayout.LayoutParams headerScrollViewParam = (AppBarLayout.LayoutParams) headerScrollView.getLayoutParams();
        headerScrollViewParam.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED | AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
        headerScrollView.setLayoutParams(headerScrollViewParam);

        updateTabBarVisible(true);
    }

    @Override
    public String buildCacheKey(long tagId) {
        // Example: tag id 42 gives HOT_RECMMD.42, and the built-in tags give HOT_RECMMD.-100 and
        // HOT_RECMMD.-101.
        return "HOT_RECMMD." + tagId;
    }

    private void updateTabBarVisible(boolean flag) {
        // Changes the main tab bar only while this view exists and MainFragment has an instance.
        if (viewCreated) {
            MainFragment mainFragment = MainFragment.getInstance();
            if (mainFragment != null) {
                mainFragment.setTabBarVisible(flag);
            }
        }
    }
}
