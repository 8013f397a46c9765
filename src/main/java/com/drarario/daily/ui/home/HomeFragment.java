/*
 * Shows a row of category tabs above a ViewPager that holds one feed page per tag, choosing its
 * layout from the inherited homeUiType ("HOME" or "VIDEO"). A load starts at loadData2 and goes
 * through loadHomeCategories, which reads cached tags and then requests the channel list.
 * applyTags passes the result to fetchRedots, which merges red-dot state from an options request.
 * renderTags then rebuilds tabs, placeholder and real fragments and the adapter, and selects tab
 * 0. Each page starts as a FakeFragment placeholder, and the real fragment for a position is
 * swapped in when its tab is clicked or the pager comes to rest on it. The static instance and
 * listener list let other code reach the fragment and receive return-to-top events keyed by the
 * current tag.
 */
package com.drarario.daily.ui.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.drarario.daily.AppNavigator;
import com.drarario.daily.OptionManager;
import com.drarario.daily.R;
import com.drarario.daily.SlidingBackFragment;
import com.drarario.daily.handler.MainThreadHandler;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.OptionResult;
import com.drarario.daily.api.model.Tag;
import com.drarario.daily.api.model.TagRedot;
import com.drarario.daily.api.model.TagRedots;
import com.drarario.daily.api.model.Tags;
import com.drarario.daily.api.model.TagsResult;
import com.drarario.daily.config.AppConfig;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.analytics.AnalyticsParams;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.logic.guide.GuideStateManager;
import com.drarario.daily.logic.cache.PostCacheManager;
import com.drarario.daily.logic.task.BackgroundTask;
import com.drarario.daily.logic.task.TaskManager;
import com.drarario.daily.ui.FakeFragment;
import com.drarario.daily.ui.TransformParam;
import com.drarario.daily.ui.TransformUIParam;
import com.drarario.daily.ui.game.H5GameFragment;
import com.drarario.daily.ui.header.RootHeaderConfig;
import com.drarario.daily.util.Logger;
import com.drarario.daily.view.LoadStatusContainer;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends SlidingBackFragment {
    private static final String TAG = HomeFragment.class.getSimpleName();

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null before creation and
     * after destruction. If two instances exist, the last one created is returned, and whichever
     * instance is destroyed first clears it.
     */
    private static HomeFragment instance = null;
    /**
     * Static, so it is shared by every instance. Any instance that runs onDestroy empties it.
     */
    private static ArrayList<FeedStateListener> listeners = new ArrayList<FeedStateListener>();

    /**
     * Tags in tab order. Index i is the same tag as realFragments index i and pager position i.
     * The list is replaced by the cache read, by the network result, or by an empty Tags on
     * onDestroyView.
     */
    private Tags tags = new Tags();
    /**
     * Last page reported by onPageSelected. It stays -1 until a page is selected, which keeps
     * onPageScrollStateChanged from indexing tags before then.
     */
    private int selectedPosition = -1;

    /**
     * One real feed fragment per tag, in tag order, built with arguments but not attached until
     * displayRealFragment or the adapter hands it out. The adapter's page count is this list's
     * size.
     */
    private ArrayList<Fragment> realFragments = new ArrayList<Fragment>();
    /**
     * Keyed by tagId. Each value is either a FakeFragment placeholder or, once swapped, the real
     * fragment for that tag. Two tags with the same id would share one entry.
     */
    private Map<Long, Fragment> displayedFragments = new HashMap<Long, Fragment>();

    private HomeNavigationView navigationView;
    private ViewPager viewPager;
    private HomePagerAdapter pagerAdapter;
    private Tag currentTag;

    private MainThreadHandler handler;
    private TagsCallback callback;
    /**
     * Posted 800 ms after a guide check succeeds. onReturnTop replaces the key it receives with
     * one built from currentTag, so the tag-0 key passed here does not decide which key the
     * listeners get.
     */
    private final Runnable delayedSelectRunnable = new Runnable() {
        @Override
        public void run() {
            onReturnTop(buildCacheKey(0L), true);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        handler = new MainThreadHandler();
    }

    @Override
    public View createContentView(ViewGroup container, Bundle savedInstanceState) {
        super.createContentView(container, savedInstanceState);
        // Inflated without a parent, so the layout's root layout params are not applied against
        // the container.
        View v = LayoutInflater.from(getHostContext()).inflate(R.layout.fragment_home, null);
        loadStatusContainer = (LoadStatusContainer) v.findViewById(R.id.loadstatus);
        // A retry reruns the whole category load, cache read and network request included.
        loadStatusContainer.setOnRetryListener(new LoadStatusContainer.OnRetryListener() {
            @Override
            public void onRetry() {
                loadData2();
            }
        });

        navigationView = (HomeNavigationView) v.findViewById(R.id.home_navigation);
        navigationView.enableLeftRightShadow(false);
        // A tab click moves the pager without animation and records currentTag, then swaps the
        // real fragment into that page, then clears the tag's red dot both in memory and in the
        // stored red-dot list.
        navigationView.setHomeNavigationTagClickedListener(new HomeNavigationView.OnTagClickedListener() {
            @Override
            public void onTagClicked(int position, Tag tag) {
                selectTab(position);

                displayRealFragment(position, tag);

                markTagRead(tag);
            }
        });

        viewPager = (ViewPager) v.findViewById(R.id.mViewPager);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Compared case-insensitively. "VIDEO" turns on the left module image in the navigation
        // bar, "HOME" shows the top bar and wires its search box, and any other value leaves both
        // off.
        boolean tp_video_home = "VIDEO".equalsIgnoreCase(homeUiType);
        boolean tp_user_home = "HOME".equalsIgnoreCase(homeUiType);

        if (null != navigationView) {
            navigationView.enableModuleLeft(tp_video_home)
                    .moduleLeftImage(R.drawable.ic_module_video);
        }

        if (null != view) {
            view.findViewById(R.id.home_top_bar_box).setVisibility(tp_user_home ? View.VISIBLE : View.GONE);
            if (tp_user_home) {
                view.findViewById(R.id.home_top_search).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppNavigator.showDiscoverSearch();
                    }
                });
            }
        }
    }

    @Override
    protected int getStatusBarColor() {
        // The "HOME" layout shows its own top bar, so the status bar takes the main color to
        // match. Other types keep the base class color.
        if ("HOME".equalsIgnoreCase(homeUiType)) {
            return getResources().getColor(R.color.color_main);
        }
        return super.getStatusBarColor();
    }

    public static HomeFragment getInstance() {
        return instance;
    }

    /**
     * Resets view-bound state so that a later createContentView starts from empty tags and empty
     * fragment maps. The callback is dropped so later loads are not reported. The pending delayed
     * select is removed so it cannot run against a torn-down pager. The network callbacks check
     * viewCreated before they touch any of these fields.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != callback) {
            callback = null;
        }
        if (null != handler) {
            handler.removeCallbacks(delayedSelectRunnable);
        }
        if (isNotNull(currentTag)) {
            currentTag = null;
        }
        if (isNotNull(tags)) {
            // Replaced with an empty list rather than null, so the size() and get() calls
            // elsewhere keep working.
            tags = new Tags();
        }
        if (isNotNull(viewPager)) {
            viewPager = null;
        }
        if (isNotNull(pagerAdapter)) {
            pagerAdapter = null;
        }
        if (isNotNull(realFragments)) {
            realFragments.clear();
        }
        if (isNotNull(displayedFragments)) {
            displayedFragments.clear();
        }
    }

    @Override
    public void onDestroy() {
        // Unlike onDestroyView, this sets the fragment lists and the handler to null, so only the
        // null-checked helpers may touch them afterwards.
        super.onDestroy();
        if (isNotNull(realFragments)) {
            realFragments.clear();
            realFragments = null;
        }
        if (isNotNull(displayedFragments)) {
            displayedFragments.clear();
            displayedFragments = null;
        }
        if (isNotNull(handler)) {
            handler.removeCallbacks(null);
            handler = null;
        }
        if (isNotNull(listeners)) {
            listeners.clear();
            listeners = new ArrayList<FeedStateListener>();
        }
        if (isNotNull(instance)) {
            instance = null;
        }
        context = null;
        activity = null;
    }

    private void refresh() {
        this.loadHomeCategories();
    }

    /**
     * Any exception from get, such as an out-of-range position, is printed and swallowed, and
     * currentTag keeps its previous value.
     */
    private void setCurrentTag(int position) {
        try {
            this.currentTag = this.tags.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes only the first tag whose id is 8; any later tag with the same id stays. It runs
     * after the id -100 tag has been inserted at index 0, so it scans the list as it will be
     * rendered.
     */
    private void removeHomeTag(){
        int targetIndex = -1;
        for (int i = 0; i < this.tags.size(); i++) {
            if( 8 == this.tags.get(i).tagId ){
                targetIndex = i;
                break;
            }
        }

        if( -1 != targetIndex ){
            this.tags.remove(targetIndex);
        }
    }

    /**
     * Rendering waits for fetchRedots, so tabs appear only after the options request has answered
     * or failed.
     */
    private void applyTags(boolean success, Tags tag) {
        fetchRedots(success, tag);
    }

    private void renderTags(boolean success, Tags tag) {
        initTabsAndFragments();
        notifyTagsChanged(success, tag);
    }

    /**
     * The loaded or error state depends only on whether the list is null, not on the success flag.
     * A failed request that still has cached tags shows content and reports (true, true, tags) to
     * the callback. Only non-null lists are written back to the cache.
     */
    private void notifyTagsChanged(boolean success, Tags tag) {
        if (null != tag) {
            showSuccess();
        } else {
            showError();
        }

        if (null != tag) {
            saveTags(homeUiType, tag);
        }

        if (null != callback) {
            callback.onTagsLoaded(tag != null, !success, tag);
        }
    }

    /**
     * Stored under homeUiType, the same key loadHomeCategories reads, so "HOME" and "VIDEO" keep
     * separate cached tag lists. The write runs on a background task.
     */
    private void saveTags(final String key, final Tags mTags) {
        TaskManager.submit(new BackgroundTask() {
            @Override
            protected void execute() {
                PostCacheManager.getInstance().saveTags(key, mTags);
            }
        });
    }

    /**
     * Runs on a background task. The stored list is read back by markTagRead and fetchRedots.
     */
    private void saveRedots(final TagRedots tagRedots) {
        TaskManager.submit(new BackgroundTask() {
            @Override
            protected void execute() {
                Logger.debug(TAG, "\noption 持久化到本地的红点配置\n:  " + tagRedots);
                PostCacheManager.getInstance().saveRedots(tagRedots);
            }
        });
    }

    /**
     * Matches by tagId and clears only the first match, both in the in-memory tags and in a fresh
     * read of the stored red dots. The stored list is saved only if one exists, so an empty cache
     * leaves storage untouched.
     */
    private void markTagRead(Tag tag) {
        if (null != tag) {
            if (AppConfig.DEBUG) {
                Logger.debug(TAG, null != tag ? tag.toString() : "NULL");
            }

            if (null != tags) {
                for (Tag t : tags) {
                    if (t.tagId == tag.tagId) {
                        t.redotEnable = false;
                        break;
                    }
                }
            }

            TagRedots tagRedots = PostCacheManager.getInstance().readRedots();
            if (null != tagRedots) {
                for (TagRedot t : tagRedots) {
                    if (t.tagId == tag.tagId) {
                        t.redotEnable = false;
                        break;
                    }
                }

                saveRedots(tagRedots);
            }
        }
    }

    /**
     * The order matters. The placeholders must exist before the adapter is set, because getItem
     * serves them for pages other than the current one. realFragments must be filled before
     * setupPager, because getCount reads its size. selectTab(0) needs the adapter in place.
     */
    private void initTabsAndFragments() {
        navigationView.clearRealCategoryTabsUI();
        navigationView.setTags(tags);
        navigationView.initCategoryTabsUI(activity);

        Logger.debug(TAG, "initCategoryTabsUIAndFragmentsUI -> initCategoryTabsUI End.");

        clearDisplayedFragments();
        createDisplayedFragments();

        Logger.debug(TAG, "initCategoryTabsUIAndFragmentsUI -> initDisplayedFragmentsUI End.");

        clearRealFragments();
        createRealFragments();

        Logger.debug(TAG, "initCategoryTabsUIAndFragmentsUI -> initRealFragmentsUI End.");

        setupPager();

        Logger.debug(TAG, "initCategoryTabsUIAndFragmentsUI -> initFragmentsPagerAdapter End.");

        if (null != this.tags && this.tags.size() > 0) {
            selectTab(0);

            Logger.debug(TAG, "initCategoryTabsUIAndFragmentsUI -> setCurrentItem(0) End.");
        }

        if (AppConfig.DEBUG) {
            String log = "Real = " + realFragments.size() + ", Displayed = " + displayedFragments.size();
            Logger.debug(TAG, "initCategoryTabsUIAndFragmentsUI: " + log);
        }
    }

    /**
     * Builds one fragment per tag with a bundle holding the UI param (no back, no sliding back, no
     * title bar), a TransformParam and a header config. The fragment class is chosen by tagId.
     * Example: id -100 gives a TransformListFragment with banner, top and entrance headers at
     * orders 0, 1 and 2. Ids -1000 and -1001 give an expand-more fragment with a follow header. Id
     * 626 gives an H5GameFragment. Any other id gives a TransformReplaceFragment with a top header
     * and sub-tags enabled.
     */
    private void createRealFragments() {
        final int size = this.tags.size();
        Logger.debug(TAG, null != this.tags ? this.tags.toString() : "NULL");

        for (int i = 0; i < size; i++) {
            Tag curTag = this.tags.get(i);

            final long tagId = curTag.tagId;

            // Replaces null sub-tags with an empty list, so the fragment that receives this tag in
            // its params gets a list and not null.
            if (null == curTag.tags) {
                curTag.tags = new Tags();
            }

            Fragment fragment;

            Bundle bundle = new Bundle();
            TransformUIParam pUI = new TransformUIParam();
            pUI.UIBack = false;
            pUI.UISlidingBack = false;
            pUI.UIWithTitlebar = false;
            bundle.putString("param_home_ui_type", homeUiType);
            TransformParam param = new TransformParam();
            param.majorTag = curTag;
            param.tag = curTag;
            param.subTagEnable = true;
            param.transformInsertEnable = true;
            param.useRecommendEngine = true;
            param.offlineEnable = true;
            param.loadMoreEnable = true;
            param.unInterestReportEnable = true;
            
            RootHeaderConfig headerConfig = new RootHeaderConfig();
            headerConfig.reset();
            headerConfig.setHeaderViewEnable(true);
            headerConfig.setConfigFrom(TAG + ".initRealFragmentsUI -> " + curTag.tagName);
            if( -1000 == tagId || -1001 == tagId ){
                headerConfig.setTypeViewHeaderFollowEnable(true)
                        .putTypeViewOrder(0, RootHeaderConfig.TYPE_VIEW_HEADER_FOLLOW);
                param.subTagEnable = false;
                param.interfaceCode = TransformUIFragment.REQUEST_RECOMMENDFOLLOW_CODE;
                fragment = new TransformReplaceExpandMoreFragment();
            } else if( 626 == tagId ){
                headerConfig.setTypeViewHeaderH5GameEnable(true)
                    .putTypeViewOrder(0, RootHeaderConfig.TYPE_VIEW_HEADER_H5_GAME);
                param.subTagEnable = false;
                // No interfaceCode is set on this branch, so the param keeps whatever default
                // TransformParam has.
                fragment = new H5GameFragment();
            } else if( -100 == tagId ){
                headerConfig.setTypeViewBannerEnable(true)
                        .putTypeViewOrder(0, RootHeaderConfig.TYPE_VIEW_BANNER);
                headerConfig.setTypeViewHeaderTopEnable(true)
                        .putTypeViewOrder(1, RootHeaderConfig.TYPE_VIEW_HEADER_TOP);
                headerConfig.setTypeViewHeaderEntranceEnable(true)
                        .putTypeViewOrder(2, RootHeaderConfig.TYPE_VIEW_HEADER_ENTRANCE);
                param.subTagEnable = false;
                param.interfaceCode = TransformUIFragment.REQUEST_RECOMMENDINDEX_CODE;
                fragment = new TransformListFragment();
            } else {
                headerConfig.setTypeViewHeaderTopEnable(true)
                        .putTypeViewOrder(0, RootHeaderConfig.TYPE_VIEW_HEADER_TOP);
                param.interfaceCode = TransformUIFragment.REQUEST_RECOMMEND_CODE;
                fragment = new TransformReplaceFragment();
            }

            bundle.putSerializable("key_transform_param_ui_object", pUI);
            bundle.putSerializable("key_transform_param_object", param);
            bundle.putSerializable("param_list_header_config", headerConfig);

            // Arguments have to be set before the fragment is attached to a manager, which happens
            // later through the adapter or FakeFragment.
            fragment.setArguments(bundle);

            realFragments.add(fragment);
        }
    }

    /**
     * Adds one FakeFragment per tag id that has no entry yet. initTabsAndFragments clears the map
     * first, so each render starts with fresh placeholders.
     */
    private void createDisplayedFragments() {
        Logger.debug(TAG, null != this.tags ? this.tags.toString() : "NULL");

        Fragment fragment;

        final int size = this.tags.size();
        for (int i = 0; i < size; i++) {
            Tag curTag = this.tags.get(i);

            fragment = displayedFragments.get(curTag.tagId);
            if (null == fragment) {
                fragment = new FakeFragment();
                displayedFragments.put(curTag.tagId, fragment);
            }
        }
    }


    /**
     * The offscreen limit equals the tag count, so every page stays alive once created. For
     * example, 6 tags give a limit of 6. ViewPager raises values below 1, such as 0 for an empty
     * list, to 1.
     */
    private void setupPager() {
        pagerAdapter = new HomePagerAdapter(getChildFragmentManager());
        int limit = null == this.tags ? 2 : this.tags.size();
        viewPager.setOffscreenPageLimit(limit);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    /**
     * Jumps without animation. Any exception, such as viewPager being null after onDestroyView, is
     * printed and swallowed.
     */
    private void selectTab(int position) {
        try {
            viewPager.setCurrentItem(position, false);
            setCurrentTag(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearRealFragments() {
        if (null != realFragments) {
            realFragments.clear();
        }
    }

    private void clearDisplayedFragments() {
        if (null != displayedFragments) {
            displayedFragments.clear();
        }
    }

    /**
     * No bounds check, so position must be below realFragments.size(); tags and realFragments
     * share indices.
     */
    private Fragment getRealFragment(int position) {
        return realFragments.get(position);
    }

    /**
     * Asks the adapter for the fragment at this position, which is the one already in the child
     * manager if present, and counts that fragment's children. If the map still holds a
     * FakeFragment for the tag, the real fragment goes into it, but only when it has no children
     * yet. The map entry is replaced in either case, so later calls for the same tag skip the swap
     * because the entry is no longer a FakeFragment.
     */
    private void displayRealFragment(int position, Tag tag) {
        String tagName = "tag: " + (null != tag ? tag.toString() : "NULL");
        Logger.debug(TAG, "displayRealFragment -> " + position + ", " + tagName);

        if (position >= 0 && null != tag) {
            navigationView.selectTab(position);
            setCurrentTag(position);

            Fragment outerFragment = (Fragment) pagerAdapter.instantiateItem(viewPager, position);
            List<Fragment> fs = outerFragment.getChildFragmentManager().getFragments();
            int num = 0;
            if (null != fs) {
                num = fs.size();
            }

            Fragment fragment = displayedFragments.get(tag.tagId);

            Logger.debug(TAG, "DisplayedFragments -> " + displayedFragments.size());
            Logger.error(TAG, "DisplayedFragments -> tmp fragment is null " + (fragment == null));
            if (null != fragment && fragment instanceof FakeFragment) {
                FakeFragment fake = (FakeFragment) fragment;
                Fragment tempFragment = getRealFragment(position);
                if (num <= 0) {
                    fake.replaceRealFragment(tempFragment);
                }
                displayedFragments.put(tag.tagId, tempFragment);
            }

            // The guide check is keyed by this class name and position, with separate checks for
            // "HOME" and "VIDEO". Other UI types never schedule the delayed return to top. Errors
            // are printed and swallowed.
            try {
                boolean showFollowAndRecommon = false;
                if ("HOME".equalsIgnoreCase(homeUiType)) {
                    showFollowAndRecommon = GuideStateManager.getInstance().shouldShowHomeGuide(getClass().getName(), position);
                } else if ("VIDEO".equalsIgnoreCase(homeUiType)) {
                    showFollowAndRecommon = GuideStateManager.getInstance().shouldShowVideoGuide(getClass().getName(), position);
                }
                if (showFollowAndRecommon) {
                    scheduleDelayedSelect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * onPageSelected only records the position, and only once the view is created. It also stops
     * all playing videos. The swap into the real fragment waits for the scroll to reach IDLE, so a
     * swipe loads the page after it settles, not during the drag.
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if (viewCreated) {

                selectedPosition = position;
                Logger.debug(TAG, "onPageSelected, position = " + position);

                //切换页面的时候释放所有的播放内容
                JCVideoPlayer.releaseAllVideos();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                Logger.debug(TAG, "onPageScrollStateChanged, state = SCROLL_STATE_IDLE");
                if (selectedPosition >= 0) {
                    // The tag is taken by the same index as the page, relying on tags and pages
                    // sharing order.
                    Tag to = tags.get(selectedPosition);
                    displayRealFragment(selectedPosition, to);
                }
                closeExpandMoreViews();
            }
        }
    };

    /**
     * Collapses expanded views in every tracked fragment, not only the visible one. Placeholders
     * and any other fragment types are skipped.
     */
    private void closeExpandMoreViews() {
        if (null != displayedFragments) {
            for (Fragment fragment : displayedFragments.values()) {
                if (null != fragment) {
                    if (fragment instanceof TransformReplaceFragment) {
                        TransformReplaceFragment transformReplaceFragment = ((TransformReplaceFragment) fragment);
                        transformReplaceFragment.closeExpandMoreView();
                    } else if (fragment instanceof TransformReplaceExpandMoreFragment) {
                        TransformReplaceExpandMoreFragment transformReplaceFragment = ((TransformReplaceExpandMoreFragment) fragment);
                        transformReplaceFragment.closeExpandMoreView();
                    }
                }
            }
        }
    }

    @Override
    protected void loadData2() {
        this.refresh();
    }

    /**
     * Handler does not merge posts, so calling this again while one is pending queues a second
     * run.
     */
    private void scheduleDelayedSelect() {
        if (null != handler) {
            handler.postDelayed(delayedSelectRunnable, 800L);
        }
    }

    /**
     * Only the two exact templates are filled with the current tag's name. For example, "视频-%1$s"
     * with tag name "Sports" becomes "视频-Sports". A stat that still contains "%1$s" is not
     * reported, which covers a template with no current tag. After reporting, the stored read
     * source and read type are reset to null, so the next report starts without them.
     */
    public void reportReadStat(String stat) {
        if (!TextUtils.isEmpty(stat)) {
            boolean formattedable = false;
            if ("资讯-%1$s".equalsIgnoreCase(stat) || "视频-%1$s".equalsIgnoreCase(stat)) {
                formattedable = true;
            }
            if (formattedable && null != this.currentTag) {
                stat = String.format(stat, this.currentTag.tagName);
            }
            if (!TextUtils.isEmpty(stat) && !stat.contains("%1$s")) {
                Logger.debug(TAG, "reportUmengReadFromStat");
                HashMap<String, String> param = new HashMap<String, String>();
                param.putAll(AnalyticsParams.readSourceParams(stat));
                param.putAll(AnalyticsParams.readTypeParams(UmengReporter.getReadType()));

                UmengReporter.onEventWithParams("Action_AllRead", param);
                UmengReporter.setReadFrom(null);
                UmengReporter.setReadType(null);
            }
        }
    }

    @Override
    public void onReturnTop(String key, boolean animated) {
        if (null != this.currentTag) {
            key = buildCacheKey(this.currentTag.tagId);

            if (null != listeners) {
                for (FeedStateListener listener : listeners) {
                    listener.onReturnTop(key, animated);
                }
            }
        }
    }

    @Override
    public void onReturnTopRefresh(String key, boolean animated) {
        if (null != this.currentTag) {
            key = buildCacheKey(this.currentTag.tagId);

            if (null != listeners) {
                for (FeedStateListener listener : listeners) {
                    listener.onReturnTopRefresh(key, animated);
                }
            }
        }
    }

    /**
     * Ignores null and duplicate listeners. Because the list is static, a registration outlives
     * this instance until some instance runs onDestroy.
     */
    public void addListener(FeedStateListener listener) {
        if (null != listeners && null != listener) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    /**
     * Removes the listener if present; null or unknown listeners are ignored.
     */
    public void removeListener(FeedStateListener listener) {
        if (null != listeners && null != listener) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * getCount follows realFragments. FragmentPagerAdapter calls getItem only for a position with
     * no fragment in the manager yet, so getItem decides what first gets attached. The current
     * page gets its real fragment, and every other page gets its placeholder.
     */
    class HomePagerAdapter extends FragmentPagerAdapter {
        private FragmentManager fragmentManager;

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public int getCount() {
            return HomeFragment.this.realFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Requires tags to have at least as many entries as realFragments, since both are
            // indexed by the same position.
            Tag tag = HomeFragment.this.tags.get(position);
            Fragment fragment;
            // On the first layout the current item is 0, so page 0 is attached as its real
            // fragment directly. For example, with 4 tags page 0 is real and pages 1 to 3 start as
            // placeholders.
            if (HomeFragment.this.viewPager.getCurrentItem() == position) {
                fragment = HomeFragment.this.getRealFragment(position);
                HomeFragment.this.displayedFragments.put(tag.tagId, fragment);
            } else {
                fragment = HomeFragment.this.displayedFragments.get(tag.tagId);
                if (null == fragment) {
                    fragment = new FakeFragment();
                    HomeFragment.this.displayedFragments.put(tag.tagId, fragment);
                }
            }

            return fragment;
        }
    }

    /*
     * Public api
     */

    public void setTagsCallback(TagsCallback callback) {
        // Only one callback is kept: a later call replaces it, and onDestroyView clears it.
        this.callback = callback;
    }

    /**
     * success is true when a non-null list was rendered. canRefresh is the negation of whether the
     * network request returned tags.
     */
    public interface TagsCallback {
        void onTagsLoaded(boolean success, boolean canRefresh, Tags tags);
    }

    /**
     * Cached tags are assigned first but not rendered until the request answers. On success the
     * server list replaces them, a tag with id -100 is inserted at index 0, and the id 8 tag is
     * removed. On failure or an empty result, the cached or previous list is rendered with success
     * false.
     */
    private void loadHomeCategories() {
        Tags localTags = PostCacheManager.getInstance().readTags(homeUiType);

        if (null != localTags) {
            this.tags = localTags;
            Logger.debug(TAG, "loadHomeCategorys, readTagsFromCache size ->  " + localTags.size());
        }

        DailyApi.getChannelList(UserManager.getInstance().getToken(), getFilterType(), new ApiCallback<TagsResult>() {
            @Override
            public void onSuccess(final TagsResult result) {
                // Results that arrive after the view is gone are dropped, so the nulled pager and
                // adapter are never touched.
                if( !viewCreated ) return;
                if (null != result && null != result.tags) {
                    final Tags tag = result.tags;
                    // tag and this.tags are the same list, so the inserted tag and the removal
                    // below also show up in the list passed to applyTags.
                    HomeFragment.this.tags = tag;

                    Tag follow = new Tag();
                    follow.tagId = -100;
                    follow.tagName = "推荐";
                    follow.tags = new Tags();
                    HomeFragment.this.tags.add(0, follow);

                    HomeFragment.this.removeHomeTag();
                    HomeFragment.this.applyTags(true, tag);
                } else {
                    HomeFragment.this.applyTags(false, HomeFragment.this.tags);
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                if( !viewCreated ) return;
                HomeFragment.this.applyTags(false, HomeFragment.this.tags);
            }
        });
    }

    /**
     * Reads the stored red dots on the calling thread, then requests the options. Each online dot
     * is matched against the stored list with contains. If a stored dot has a different timestamp,
     * it takes the online timestamp and is re-enabled; with the same timestamp its state is kept.
     * Example: stored {id 5, ts 100, off} with online ts 120 becomes ts 120, on, while online ts
     * 100 leaves it off. Unmatched online dots are enabled and appended.
     */
    public void fetchRedots(final boolean success, final Tags tags) {
        TagRedots localReddots = PostCacheManager.getInstance().readRedots();
        Logger.debug(TAG, "\noption 读取本地存储的红点配置\n:  " + localReddots);
        if (null == localReddots) {
            localReddots = new TagRedots();
        }
        final TagRedots formatReddots = localReddots;

        OptionManager.getInstance().fetchOption(new ApiCallback<OptionResult>() {
            @Override
            public void onSuccess(final OptionResult result) {
                if( !viewCreated ) return;
                // A missing or empty online list, like a failed request, renders without touching
                // red-dot flags, so the tags keep the flags they arrived with.
                if (null != result && null != result.option && null != result.option.redotTags && !result.option.redotTags.isEmpty()) {
                    final TagRedots onlineReddots = result.option.redotTags;
                    Logger.debug(TAG, "\noption 在线读取的红点配置\n:  " + onlineReddots);
                    //对比红点时间戳，判断红点是否展现
                    for (TagRedot curOnlineRedot : onlineReddots) {
                        Logger.debug(TAG, "\noption -----------------------------------------------");
                        if (formatReddots.contains(curOnlineRedot)) {
                            // indexOf finds the first stored entry that equals the online one,
                            // which is the same entry contains matched.
                            TagRedot curLocalReddot = formatReddots.get(formatReddots.indexOf(curOnlineRedot));
                            Logger.debug(TAG, "\noption LOCAL\n:  " + curLocalReddot);
                            if (curLocalReddot.timestamp != curOnlineRedot.timestamp) {
                                curLocalReddot.timestamp = curOnlineRedot.timestamp;
                                curLocalReddot.redotEnable = true;
                            }
                            Logger.debug(TAG, "\noption After LOCAL\n:  " + curLocalReddot);
                        } else {
                            curOnlineRedot.redotEnable = true;
                            formatReddots.add(curOnlineRedot);
                        }
                    }

                    Logger.debug(TAG, "\noption 投入使用的红点配置\n:  " + formatReddots);
                    //把红点状态同步到对应的Tag上
                    for (TagRedot curLocalReddot : formatReddots) {
                        // Copies the flag to every tag with a matching id, not only the first.
                        for (Tag curTag : tags) {
                            if (curLocalReddot.tagId == curTag.tagId) {
                                curTag.redotEnable = curLocalReddot.redotEnable;
                            }
                        }
                    }

                    // The merged list is saved before rendering, so markTagRead reads back the
                    // merged state.
                    saveRedots(formatReddots);

                    renderTags(success, tags);
                } else {
                    renderTags(success, tags);
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                if( !viewCreated ) return;
                renderTags(success, tags);
            }
        });
    }
}
