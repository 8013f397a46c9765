/*
 * Shows a tabbed, horizontally paged feed. It fetches the home categories from the API, puts a
 * recommend tag (id -100) and a video tag (id -101) in front, and builds one list fragment per
 * tag. When the pager asks for a page, the adapter returns the real list fragment only if that
 * page is the current one; every other page gets a placeholder stored in a map keyed by tag id.
 * displayFragment later swaps the placeholder for the real fragment once scrolling settles on that
 * page. A static soft reference exposes the attached instance, and a static listener list receives
 * return-to-top and refresh requests keyed by the current tag.
 */
package com.drarario.daily.ui.post.feedlist;

import skin.loader.lib.core.attr.AttributeEntry;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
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
import com.drarario.daily.BaseFragment;
import com.drarario.daily.R;
import com.drarario.daily.SlidingBackFragment;
import com.drarario.daily.ToastUtil;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.Tag;
import com.drarario.daily.api.model.Tags;
import com.drarario.daily.api.model.TagsResult;
import com.drarario.daily.handler.MainThreadHandler;
import com.drarario.daily.config.AppConfig;
import com.drarario.daily.logic.analytics.AnalyticsParams;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.logic.guide.GuideStateManager;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.ui.FakeFragment;
import com.drarario.daily.ui.TransformParam;
import com.drarario.daily.ui.TransformUIParam;
import com.drarario.daily.ui.ViewUtils;
import com.drarario.daily.ui.header.HeaderParam;
import com.drarario.daily.ui.header.RootHeaderConfig;
import com.drarario.daily.ui.header.RootHeaderView;
import com.drarario.daily.ui.home.TransformListFragment;
import com.drarario.daily.ui.home.FeedStateListener;
import com.drarario.daily.ui.home.TransformUIFragment;
import com.drarario.daily.ui.post.HotRecommendFragment;
import com.drarario.daily.ui.post.feedlist.behavior.UcNewsHeaderPagerBehavior;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.ScreenUtils;
import com.drarario.daily.view.LoadStatusContainer;
import com.drarario.daily.view.TitleBar;
import com.flyco.tablayout.SlidingTabLayout;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the header pager listener so the coordinator behavior can report when the header
 * pager opens or closes. Fields used here but not declared here (titleBar, loadStatusContainer,
 * headerConfig, homeUiType, viewCreated and others) are inherited from the superclass chain.
 */
public class TransformFeedlistFragment extends SlidingBackFragment
        implements UcNewsHeaderPagerBehavior.PagerListener {

    private static final String TAG = HotRecommendFragment.class.getSimpleName();

    private View topView;
    private View contentView;
    private RootHeaderView rootHeaderView;//悬浮头部区域
    private SlidingTabLayout tabLayout;

    private ViewPager viewPager;
    private UcNewsHeaderPagerBehavior headerPagerBehavior;
    private FeedlistPagerAdapter pagerAdapter;

    /**
     * Set in onAttach and cleared in onDetach, so getInstance returns null while no instance is
     * attached, or after the referent has been collected.
     */
    private static SoftReference<TransformFeedlistFragment> instanceRef = null;

    /**
     * Static, so the list is shared by every instance and outlives any one fragment; a listener
     * stays registered until it calls removeListener.
     */
    private static ArrayList<FeedStateListener> listeners = new ArrayList<FeedStateListener>();

    private TitleBar titleBarUpdate;
    private NestedScrollView nestedScrollView;

    /**
     * Starts empty and is replaced by the API result. The indices of tags, fragments, tab titles
     * and pager positions all line up, so position i always refers to tags.get(i).
     */
    private Tags tags = new Tags();

    private Tag currentTag;                 // 当前正在浏览的tag
    /**
     * Stays -1 until the first page selection, so an idle scroll state before any selection
     * displays nothing.
     */
    private int selectedIndex = -1;

    public int currentPosition;

    // 频道fragment

    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Maps a tag id to either its FakeFragment placeholder or, once that page has been displayed,
     * the real list fragment.
     */
    private Map<Long, Fragment> fragmentsByTagId = new HashMap<Long, Fragment>();
    /**
     * Handler used only by refreshAfterDelay to post the delayed return-to-top request.
     */
    private MainThreadHandler delayedTaskRunner;

    public static TransformFeedlistFragment getInstance() {
        return instanceRef != null ? instanceRef.get() : null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Overwrites any previous reference, so getInstance reports the most recently attached
        // instance.
        instanceRef = new SoftReference<TransformFeedlistFragment>(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (isNotNull(instanceRef)) {
            // Clearing before nulling drops the referent even if another holder has read the same
            // SoftReference.
            instanceRef.clear();
            instanceRef = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true); // 必须加, 否则action bar 的选项菜单显示不了
        super.onCreate(savedInstanceState);
        delayedTaskRunner = new MainThreadHandler();
        if (getArguments() != null) {
        }
    }

    @Override
    public View createContentView(ViewGroup container, Bundle savedInstanceState) {
        super.createContentView(container, savedInstanceState);
        View rootView = layoutInflater.inflate(R.layout.fragment_transform_feedlist, null);

        loadStatusContainer = (LoadStatusContainer) rootView.findViewById(R.id.loadstatus);
        // A retry reloads the tags from the API, which rebuilds every page and tab.
        loadStatusContainer.setOnRetryListener(new LoadStatusContainer.OnRetryListener() {
            @Override
            public void onRetry() {
                loadData2();
            }
        });

        tabLayout = (SlidingTabLayout) rootView.findViewById(R.id.id_uc_news_tab);
        viewPager = (ViewPager) rootView.findViewById(R.id.id_uc_news_content);

        rootHeaderView = (RootHeaderView) rootView.findViewById(R.id.root_header);
        // The behavior is read from the CoordinatorLayout params of the header pager view. The
        // cast throws ClassCastException if the layout declares a behavior of a different type.
        headerPagerBehavior = (UcNewsHeaderPagerBehavior) ((CoordinatorLayout.LayoutParams) rootView.findViewById(R.id.id_uc_news_header_pager).getLayoutParams()).getBehavior();
        headerPagerBehavior.setPagerListener(this);

        titleBarUpdate = (TitleBar) rootView.findViewById(R.id.title_bar_update);
        nestedScrollView = (NestedScrollView) rootView.findViewById(R.id.vocabulary_nested_scroll);
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY,
                                       int oldScrollX, int oldScrollY) {
                if (v != null) {
                    // Bottom test: with a view height of 800 and a scroll range of 1200, atBottom
                    // becomes true once scrollY reaches 400; every other offset sets it false.
                    if (v.getHeight() + scrollY >= v.computeVerticalScrollRange()) {
                        Log.d(TAG, "onScrollChange onBottom.");
                        atBottom = true;
                    } else if (scrollY == 0) {
                        Log.d(TAG, "onScrollChange onTop.");
                        atBottom = false;
                    } else {
                        atBottom = false;
                    }
                    // The header pager may scroll only while the nested scroll view is at its
                    // bottom.
                    setPagerScrollable(atBottom);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (titleBar != null) {
            titleBar.setTitle("");
            // The left button's visibility follows the UIBack flag from the transform UI param;
            // the right button is always enabled.
            titleBar.setButtonEnable(transformUiParam.UIBack, true);// 显示左图标
            titleBar.setButtonEnable(true, true);// 显示右图标
            titleBar.setLeftImageRes(R.drawable.ic_article_list);
            ArrayList<AttributeEntry> attrs = new ArrayList<AttributeEntry>();
            attrs.add(new AttributeEntry("src",
                    R.drawable.ic_article_list));
            applyDynamicViews(titleBar.leftImageView(), attrs);
            titleBar.setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each title bar click logs an analytics event before navigating, tagged with
                    // the current UI type and a fixed label.
                    UmengReporter.onEventWithParams("Action_Click", AnalyticsParams.pvParams(AnalyticsParams.sourceAndTitleKey(homeUiType, "话题分类")));
                    AppNavigator.showDiscoverTab(0);
                }
            });

            titleBar.setRightImageRes(R.drawable.search_icon);
            titleBar.setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UmengReporter.onEventWithParams("Action_Click", AnalyticsParams.pvParams(AnalyticsParams.sourceAndTitleKey(homeUiType, "搜索")));
                    AppNavigator.showDiscoverSearch();
                }
            });

        }
        if (titleBarUpdate != null) {
            titleBarUpdate.setTitle("热门推荐");
            titleBarUpdate.setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressedHandle();
                }
            });
            // Sizes the status bar spacer inside the second title bar to the real status bar
            // height. Any exception, such as a missing spacer view, is printed and ignored.
            if (statusBarEnabled) {
                int statusH = getStatusBarHeight();
                try {
                    View statusView = titleBarUpdate.findViewById(R.id.status_bar_view);
                    statusView.setBackgroundColor(getStatusBarColor());
                    statusView.setVisibility(statusBarEnabled ? View.VISIBLE : View.GONE);
                    ViewGroup.LayoutParams layoutParams = statusView.getLayoutParams();
                    if (statusBarEnabled) {
                        layoutParams.height = statusH;
                        statusView.setLayoutParams(layoutParams);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        // The root header is built only when an enabled header config exists. The header param
        // copies the UI type, read source, topic and list title settings into the header before it
        // loads.
        if (rootHeaderView != null && headerConfig != null && headerConfig.isHeaderViewEnable()) {
            rootHeaderView.setHeaderConfig(headerConfig);
            rootHeaderView.setImageLoader(null);
            rootHeaderView.buildView();
            HeaderParam hparam = new HeaderParam();
            hparam.mUIType = homeUiType;
            hparam.mReadFrom = readFrom;
            hparam.topic = transformParam.topic;
            hparam.UIListTitleEnable = transformUiParam.UIListTitleEnable;
            hparam.UIListTitle = transformUiParam.UIListTitle;
            rootHeaderView.load(hparam);
        }
    }

    @Override
    protected int getStatusBarColor() {
        return getResources().getColor(R.color.color_gray_no_3_all_background);
    }

    /**
     * Null-guarded because scroll callbacks can arrive before the behavior is resolved.
     */
    private void setPagerScrollable(boolean enable) {
        if (headerPagerBehavior != null) {
            headerPagerBehavior.setScrollable(enable);
        }
    }

    /**
     * Recomputed on every scroll change of the nested scroll view and then pushed into the header
     * pager behavior.
     */
    boolean atBottom = false;

    @Override
    protected void loadData2() {
        loadTags();
    }

    private void loadTags() {
        DailyApi.getHomeCategories(UserManager.getInstance().getToken(),
                new ApiCallback<TagsResult>() {
                    @Override
                    public void onSuccess(TagsResult result) {
                        // The callback may arrive after the view is destroyed; returning early
                        // avoids touching released views and containers.
                        if (!viewCreated) {
                            return;
                        }
                        if (result != null && result.tags != null) {
                            // The result list itself is modified: the two special tags are
                            // inserted into it before the pages are built.
                            tags = result.tags;
                            addSpecialTags();
                            // refresh
                            refreshTags(true, tags);
                            if (tags.size() == 0) {
                                showEmpty(getString(R.string.s_status_tip_empty_follow));
                            }
                        } else {
                            // update load status
                            updateLoadStatus(false, tags);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (!viewCreated) {
                            return;
                        }
                        showError();
                    }
                });
    }

    /**
     * add sider tags for "Recommend" & "Video" section
     */
    private void addSpecialTags() {
        // "推荐" add to head
        Tag recommend = new Tag();
        recommend.tagId = -100L;
        recommend.tagName = "推荐";
        recommend.tags = new Tags();
        // With server tags [A, B] the list becomes [recommend, A, B] here, and [recommend, video,
        // A, B] after the next insert.
        tags.add(0, recommend);
        // "视频" add to second
        Tag video = new Tag();
        video.tagId = -101L;
        video.tagName = "视频";
        video.tags = new Tags();
        tags.add(1, video);
    }

    /**
     * Success is shown only when the flag is true and tags is non-null; every other case shows the
     * error state.
     */
    private void updateLoadStatus(boolean success, Tags tags) {
        if (success && tags != null) {
            showSuccess();
        } else {
            showError();
        }
    }

    private void refreshTags(boolean force, Tags tags) {
        // Called with force true after a successful load, so the success state shows once the
        // pages are rebuilt.
        rebuildPages();
        updateLoadStatus(force, tags);
    }

    private void rebuildPages() {
        // Order matters. The map is cleared first so that createPlaceholders makes a fresh
        // placeholder for every tag. Fragments are rebuilt before the adapter because getCount
        // reads fragments.size(), and the tabs come last because setViewPager needs the adapter in
        // place.
        clearFragmentMap();  //clear fragment map

        createPlaceholders();// crate placeholder fragment

        clearFragments();
        buildFragments();     //rebuild ui
        setupAdapter();
        setupTabs();
    }

    private void setupAdapter() {
        pagerAdapter = new FeedlistPagerAdapter(getChildFragmentManager());
        // The offscreen limit equals the tag count, so every page stays alive. For example, four
        // tags give a limit of 4; a null list falls back to 2.
        viewPager.setOffscreenPageLimit(tags == null ? 2 : tags.size());
        viewPager.setAdapter(pagerAdapter);
        // setOnPageChangeListener replaces any listener set on an earlier rebuild rather than
        // adding another.
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    private void setupTabs() {
        // Tab titles are the tag names in list order, matching the pager positions.
        String[] titles = new String[tags.size()];
        for (int i = 0; i < tags.size(); i++) {
            titles[i] = tags.get(i).tagName;
        }
        if (titles != null && titles.length > 0) {
            tabLayout.setViewPager(viewPager, titles);
        }
        if (titles.length > 0) {
            tabLayout.setCurrentTab(0);
        }
        int count = 4;
        tabLayout.setTabCount(count);
    }

    /**
     * 刷新推荐流
     */
    public void refreshFeed(boolean refresh) {
        // onReturnTop ignores its tabId argument and derives the cache key from currentTag, so the
        // key built here from 0 does not choose the feed.
        onReturnTop(buildCacheKey(0), refresh);
    }

    private void clearFragments() {
        if (fragments != null) {
            fragments.clear();
        }
    }

    /**
     * Builds one list fragment per tag, in tag order, with shared arguments for read source and UI
     * type. It then selects tag 0, so currentTag is the first tag before any page is displayed.
     */
    private void buildFragments() {
        int count = tags.size();
        for (int i = 0; i < count; i++) {
            Tag tag = tags.get(i);
            long tagId = tag.tagId;
            Bundle args = new Bundle();
            TransformUIParam uiParam = new TransformUIParam();// ui jump param
            uiParam.UIBack = false;
            uiParam.UISlidingBack = false;
            uiParam.UIWithTitlebar = false;
            TransformParam transformParam = new TransformParam();
            transformParam.majorTag = tag;
            transformParam.tag = tag;
            transformParam.subTagEnable = true;
            transformParam.transformInsertEnable = true;
            transformParam.useRecommendEngine = true;
            transformParam.offlineEnable = true;
            transformParam.loadMoreEnable = true;
            BaseFragment fragment;
            args.putSerializable("key_transform_param_ui_object", uiParam);
            args.putSerializable("key_topic_tag_object", tag);
            args.putString("key_topic_tag_type", "");
            args.putString("param_home_read_from", "FROM_HOT_RECOMMEND");
            args.putString("param_home_subscribe_from", "热门推荐");
            args.putString("param_home_subscribe_anchor_from",
                    "feed流");
            //热门推荐
            args.putString("param_home_ui_type", "HOT_RECMMD");
            RootHeaderConfig headerConfig = new RootHeaderConfig();
            headerConfig.reset();// 设置header配置
            headerConfig.setHeaderViewEnable(true);//是否可用
            // Recommend tag: sub-tags are off and the feed uses the recommend-index request code.
            if (-100L == tagId) {
                headerConfig.setTypeViewHeaderTopEnable(true).putTypeViewOrder(0, RootHeaderConfig.TYPE_VIEW_HEADER_TOP);// order 顺序
                transformParam.subTagEnable = false;
                transformParam.interfaceCode = TransformUIFragment.REQUEST_RECOMMENDINDEX_CODE;
                fragment = new TransformListFragment(); //推荐
            } else if (-101L == tagId) {
                headerConfig.setTypeViewHeaderTopEnable(true).putTypeViewOrder(0, RootHeaderConfig.TYPE_VIEW_HEADER_TOP);
                args.putString("param_home_ui_type", "VIDEO");
                transformParam.subTagEnable = false;
                transformParam.interfaceCode = TransformUIFragment.REQUEST_RECOMMENDINDEX_CODE;
                fragment = new TransformListFragment(); //视频
            } else {
                headerConfig.setTypeViewHeaderTopEnable(true).putTypeViewOrder(0, RootHeaderConfig.TYPE_VIEW_HEADER_TOP);
                transformParam.interfaceCode = TransformUIFragment.REQUEST_RECOMMEND_CODE;
                fragment = new TransformListFragment();
            }
            args.putSerializable("key_transform_param_ui_object", uiParam);
            args.putSerializable("key_transform_param_object", transformParam);
            args.putSerializable("param_list_header_config", headerConfig);
            // All arguments are attached before the fragment is added, so each page reads its own
            // tag, params and header config when it is created.
            fragment.setArguments(args);
            fragments.add(fragment);
        }

        // select first tag
        selectTag(0);
    }

    private void clearFragmentMap() {
        if (fragmentsByTagId != null) {
            fragmentsByTagId.clear();
        }
    }

    /**
     * Ensures every tag id has an entry in the map, adding a FakeFragment only where none exists.
     * After clearFragmentMap, this means a new placeholder for each tag.
     */
    private void createPlaceholders() {
        Logger.debug(TAG, tags != null ? tags.toString() : "NULL");

        int count = tags.size();
        for (int i = 0; i < count; i++) {
            Tag tag = tags.get(i);
            Fragment tmp = fragmentsByTagId.get(Long.valueOf(tag.tagId));
            if (tmp == null) {
                tmp = new FakeFragment();
                fragmentsByTagId.put(Long.valueOf(tag.tagId), tmp);
            }
        }
    }

    /**
     * Runs when paging settles. It syncs the tab and currentTag, and if the map still holds a
     * placeholder for the tag, it installs the real list fragment into it and records the real one
     * in the map.
     */
    private void displayFragment(int position, Tag tag) {
        String tagStr = "tag: " + (tag != null ? tag.toString() : "NULL");
        Logger.debug(TAG, "displayRealFragment -> " + position + ", " + tagStr);

        // Skips the pre-selection index -1 and a null tag.
        if (position >= 0 && tag != null) {
            // display tab
            tabLayout.setCurrentTab(position);
            selectTag(position);

            // instantiateItem returns the fragment the pager already holds at this position (a
            // placeholder or the real fragment), calling getItem only if none exists.
            Fragment tmpFragment = (Fragment) pagerAdapter.instantiateItem(viewPager, position);
            List<Fragment> subFragments = tmpFragment.getChildFragmentManager().getFragments();
            // The placeholder's child fragment count. The real fragment is installed only into an
            // empty placeholder, so a second visit does not add it again.
            int refCount = subFragments != null ? subFragments.size() : 0;
            Fragment previous = fragmentsByTagId.get(Long.valueOf(tag.tagId));
            Logger.debug(TAG, "DisplayedFragments -> " + (fragmentsByTagId.size()));
            Logger.error(TAG, "DisplayedFragments -> tmp fragment is null " + (previous == null));
            if (previous != null) {
                if (previous instanceof FakeFragment) {
                    FakeFragment placeholder = (FakeFragment) previous;
                    Fragment fragment = getFragment(position);
                    if (refCount <= 0) {
                        placeholder.replaceRealFragment(fragment);
                    }
                    // The map is switched to the real fragment even when the placeholder already
                    // had children, so later visits skip the placeholder branch.
                    fragmentsByTagId.put(Long.valueOf(tag.tagId), fragment);
                }
            }
            //Guide page
            try {
                // For HOME or VIDEO UI types, the guide state for this class and position decides
                // whether to trigger a delayed return-to-top refresh. Any exception is printed and
                // swallowed.
                boolean showHomeGuide = false;
                if ("HOME".equalsIgnoreCase(homeUiType)) {
                    showHomeGuide = GuideStateManager.getInstance().
                            shouldShowHomeGuide(getClass().getName(), position);
                } else if ("VIDEO".equalsIgnoreCase(homeUiType)) {
                    showHomeGuide = GuideStateManager.getInstance().
                            shouldShowVideoGuide(getClass().getName(), position);
                }
                if (showHomeGuide) {
                    refreshAfterDelay();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Relies on fragments sharing indices with tags and pager positions.
     */
    private Fragment getFragment(int position) {
        return fragments.get(position);
    }

    /**
     * A selection only records the index and stops videos. The page is displayed when the scroll
     * state returns to idle, so swapping a placeholder never happens mid-swipe.
     */
    public ViewPager.OnPageChangeListener pageChangeListener =
            new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float v, int le) {
                }

                @Override
                public void onPageSelected(int position) {
                    if (viewCreated) {
                        selectedIndex = position;
                        // Stops any playing video when the user switches pages.
                        JCVideoPlayer.releaseAllVideos();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    if (state == ViewPager.SCROLL_STATE_IDLE && selectedIndex >= 0) {
                        displayFragment(selectedIndex, tags.get(selectedIndex));
                    }
                }
            };

    /**
     * After 800 ms, sends a return-to-top request with toTop true to all listeners for the current
     * tag.
     */
    private void refreshAfterDelay() {
        if (delayedTaskRunner != null) {
            delayedTaskRunner.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onReturnTop(buildCacheKey(0), true);
                }
            }, 800);
        }
    }

    @Override
    public void onReturnTop(String tabId, boolean toTop) {
        if (currentTag != null) {
            String cacheKey = buildCacheKey(currentTag.tagId);
            if (listeners != null) {
                for (FeedStateListener listener : listeners) {
                    listener.onReturnTop(cacheKey, toTop);
                }
            }
        }
    }

    @Override
    public void onReturnTopRefresh(String tabId, boolean showLoading) {
        if (currentTag != null) {
            String cacheKey = buildCacheKey(currentTag.tagId);
            for (FeedStateListener listener : listeners) {
                listener.onReturnTopRefresh(cacheKey, showLoading);
            }
        }

    }

    /**
     * Null listeners are ignored, and a listener already in the list is not added twice.
     */
    public void addListener(FeedStateListener listener) {
        if (listeners == null || listener == null) {
            return;
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(FeedStateListener listener) {
        if (listeners == null || listener == null) {
            return;
        }
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * An out-of-range position is caught and printed, leaving currentTag unchanged.
     */
    private void selectTag(int position) {
        try {
            currentTag = tags.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pages are placeholders by default; only the page that is current when the pager asks gets
     * its real fragment here, and the rest become real later in displayFragment.
     */
    class FeedlistPagerAdapter extends FragmentPagerAdapter {
        public FeedlistPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Counts built fragments, not tags; both have the same length after buildFragments.
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            Tag tag = tags.get(position);
            // FragmentPagerAdapter calls getItem only when the fragment manager has no fragment
            // for the position. On first setup, usually only position 0 is current and gets its
            // real fragment.
            if (viewPager.getCurrentItem() == position) {
                fragment = getFragment(position);
                fragmentsByTagId.put(tag.tagId, fragment);
            } else {
                // Reuses the placeholder made by createPlaceholders, creating one if the map lacks
                // an entry for this tag id.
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

    /**
     * Fills the first format argument of the read source with the current tag name. For
     * "feed-%1$s" and tag "A", this reports "feed-A".
     */
    public void reportReadFrom(String readFrom) {
        if (!TextUtils.isEmpty(readFrom)) {
            if (currentTag != null) {
                readFrom = String.format(readFrom, currentTag.tagName);
            }
            // If the placeholder is still present (no current tag, so no formatting happened),
            // nothing is reported.
            if (!TextUtils.isEmpty(readFrom) && !readFrom.contains("%1$s")) {
                Logger.debug(TAG, "reportUmengReadFromStat");
                HashMap<String, String> params = new HashMap<String, String>();
                params.putAll(AnalyticsParams.readSourceParams(readFrom));
                params.putAll(AnalyticsParams.contentCategoryParams(UmengReporter.getReadType()));
                UmengReporter.onEventWithParams("Action_AllRead", params);
                // Clears the stored read source and type after reporting, so the next read starts
                // without them.
                UmengReporter.setReadFrom(null);
                UmengReporter.setReadType(null);
            }
        }
    }

    /**
     * Toggles a fake-bold title on a tab view that contains a tab_title TextView.
     */
    private void setTabTitleSelected(View view, boolean selected) {
        TextView title = (TextView) view.findViewById(R.id.tab_title);
        ViewUtils.setFakeBold(title, selected);
    }

    @Override
    public void onDestroyView() {
        // Releases header and load-status views and clears the tag-to-fragment map. The tags and
        // fragments lists are kept, so a rebuild starts with fresh placeholders.
        super.onDestroyView();
        if (isNotNull(loadStatusContainer)) {
            loadStatusContainer.onRelease();
            loadStatusContainer = null;
        }
        if (isNotNull(rootHeaderView)) {
            rootHeaderView.releaseView();
            rootHeaderView = null;
        }
        if (isNotNull(titleBarUpdate)) {
            titleBarUpdate = null;
        }
        if (isNotNull(currentTag)) {
            currentTag = null;
        }
        if (isNotNull(topView)) {
            topView = null;
        }
        if (isNotNull(contentView)) {
            contentView = null;
        }
        if (isNotNull(pagerAdapter)) {
            pagerAdapter = null;
        }
        if (isNotNull(fragmentsByTagId)) {
            fragmentsByTagId.clear();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only logs and shows a toast in debug builds; no other state changes.
     */
    @Override
    public void onPagerClosed() {
        if (AppConfig.DEBUG) {
            Log.d(TAG, "onPagerClosed: ");
            ToastUtil.show("pager closed");
        }
    }

    @Override
    public void onPagerOpened() {
        if (AppConfig.DEBUG) {
            Log.d(TAG, "onPagerOpened: ");
            ToastUtil.show("pager opened");
        }
        setPagerScrollable(false);
        if (nestedScrollView != null) {
            nestedScrollView.scrollTo(0, ScreenUtils.getViewHeight(nestedScrollView) / 2);
        }
    }

    /**
     * False when the behavior has not been resolved yet.
     */
    public boolean isHeaderPagerOpen() {
        return (headerPagerBehavior != null && headerPagerBehavior.isOpen());
    }

    /**
     * Does nothing before the behavior has been resolved in createContentView.
     */
    public void collapseHeaderPager() {
        if (headerPagerBehavior != null) {
            headerPagerBehavior.collapse();
        }
    }
}
