/*
 * Loads a list of tags from the server and shows one feed page per tag in a ViewPager with a
 * sliding tab strip. loadTags puts two built-in tags in front of the server's tags, then
 * rebuildAll builds fresh placeholders, one TransformListFragment per tag, the pager adapter and
 * the tab titles, in that order. Pages that are not current are served as FakeFragment
 * placeholders keyed by tag id. When a swipe settles, displayFragment swaps the real fragment into
 * the placeholder and may schedule an automatic refresh. Return-to-top events go through a static
 * listener list with a cache key derived from the selected tag.
 */
package com.drarario.daily.ui.post;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.drarario.daily.BaseFragment;
import com.drarario.daily.R;
import com.drarario.daily.SlidingBackFragment;
import com.drarario.daily.handler.MainThreadHandler;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.Tag;
import com.drarario.daily.api.model.Tags;
import com.drarario.daily.api.model.TagsResult;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.analytics.AnalyticsParams;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.logic.guide.GuideStateManager;
import com.drarario.daily.ui.FakeFragment;
import com.drarario.daily.ui.TransformParam;
import com.drarario.daily.ui.TransformUIParam;
import com.drarario.daily.ui.ViewUtils;
import com.drarario.daily.ui.header.RootHeaderConfig;
import com.drarario.daily.ui.home.FeedStateListener;
import com.drarario.daily.ui.home.TransformListFragment;
import com.drarario.daily.ui.home.TransformUIFragment;
import com.drarario.daily.util.Logger;
import com.drarario.daily.view.LoadStatusContainer;
import com.flyco.tablayout.SlidingTabLayout;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotRecommendFragment extends SlidingBackFragment {

    private static final String TAG = HotRecommendFragment.class.getSimpleName();

    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;

    private TagPagerAdapter pagerAdapter;

    /**
     * Static, so it is shared by every instance of this fragment; listeners stay registered until
     * removeListener is called for them.
     */
    private static ArrayList<FeedStateListener> feedStateListeners = new ArrayList<FeedStateListener>();

    private View loadingView;

    private View errorView;

    /**
     * Index of the page most recently selected by the pager; -1 until the first onPageSelected,
     * which keeps onPageScrollStateChanged from displaying anything before that.
     */
    private int selectedIndex = -1;

    private Tags tags = new Tags();
    private Tag selectedTag; // tag selected

    private ArrayList<Fragment> tabFragments = new ArrayList<Fragment>();

    /**
     * Maps tag id to the fragment the adapter hands out for that tag: a FakeFragment until the
     * page is shown, then the real tab fragment.
     */
    private Map<Long, Fragment> placeholders = new HashMap<Long, Fragment>();

    private MainThreadHandler handler;

    /**
     * Soft reference, so getInstance can return null even while the fragment is attached if the
     * reference has been collected.
     */
    private static SoftReference<HotRecommendFragment> instanceRef;

    public static HotRecommendFragment getInstance() {
        return instanceRef != null ? instanceRef.get() : null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Each attach replaces the published reference, so getInstance returns the most recently
        // attached instance.
        instanceRef = new SoftReference<HotRecommendFragment>(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Clearing the reference makes getInstance return null once this fragment is detached.
        if (isNotNull(instanceRef)) {
            instanceRef.clear();
            instanceRef = null;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Options-menu support is enabled before super.onCreate runs.
        super.setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);

        // scheduleRefresh posts its delayed refresh through this handler; it stays null if
        // onCreate has not run.
        this.handler = new MainThreadHandler();

        Bundle bundle = this.getArguments();
        if (bundle != null) {

        }
    }

    @Override
    public View createContentView(ViewGroup container, Bundle savedInstanceState) {
        View entryView = super.createContentView(container, savedInstanceState);
        View view = layoutInflater.inflate(R.layout.fragment_hot_recommend, null);

        loadStatusContainer = (LoadStatusContainer) view.findViewById(R.id.loadstatus);
        // Retry calls loadData2, which runs loadTags again.
        loadStatusContainer.setOnRetryListener(new LoadStatusContainer.OnRetryListener() {
            @Override
            public void onRetry() {
                loadData2();
            }
        });

        tabLayout = (SlidingTabLayout) view.findViewById(R.id.home_navigation);
        viewPager = (ViewPager) view.findViewById(R.id.mViewPager);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleBar.setTitle("热门推荐");

    }

    @Override
    protected void loadData2() {
        loadTags();
    }

    private void loadTags() {
        DailyApi.getHomeCategories(UserManager.getInstance().getToken(), new ApiCallback<TagsResult>() {

            @Override
            public void onSuccess(TagsResult tagsResult) {
                // Only acts if viewCreated is set, so a response that arrives after the view is
                // gone touches no views.
                if (viewCreated) {
                    if (tagsResult != null && tagsResult.tags != null) {
                        // The server's list replaces the current tags before the built-in tags are
                        // inserted, so a repeated load does not pile up duplicate built-in tabs.
                        tags = tagsResult.tags;

                        addBuiltinTags();

                        refreshTabs(true, tags);

                        if (tags.size() == 0) {

                            String tipMessage = getString(R.string.s_status_tip_empty_follow);
                            showEmpty(tipMessage);
                        }
                    } else {

                        // A null result or null tag list is passed as null tags, which
                        // updateLoadStatus shows as an error.
                        updateLoadStatus(false, null);
                    }
                }
            }

            @Override
            public void onFailure(VolleyError error) {
                if (viewCreated) {

                    showError();
                }
            }
        });
    }

    /**
     * 插入「推荐」
     */
    private void addBuiltinTags() {
        // Ids -100 and -101 are the values buildTabFragments checks to choose the recommend and
        // video setups. With server tags [A, B], the list becomes [推荐, 视频, A, B].
        Tag tag = new Tag();
        tag.tagId = -100;
        tag.tagName = "推荐";
        tag.tags = new Tags();
        tags.add(0, tag);

        Tag tag_video = new Tag();
        tag_video.tagId = -101;
        tag_video.tagName = "视频";
        tag_video.tags = new Tags();
        tags.add(1, tag_video);
    }

    private void updateLoadStatus(boolean isUserLogined, Tags tags) {
        // Only null versus non-null matters here; isUserLogined is not read.
        if (tags != null) {
            showSuccess();
        } else {
            showError();
        }
    }

    private void refreshTabs(boolean isUserLogined, Tags tags) {
        rebuildAll();

        updateLoadStatus(isUserLogined, tags);
    }

    private void rebuildAll() {
        // Placeholders must exist before the adapter is set, because getItem reads them for every
        // page that is not current.
        clearPlaceholders();
        createPlaceholders();

        // tabFragments has to be filled before setupViewPager, because the adapter's getCount
        // returns its size.
        clearTabFragments();
        buildTabFragments();

        setupViewPager();
        setupTabLayout();
    }

    private void setupViewPager() {
        pagerAdapter = new TagPagerAdapter(getChildFragmentManager());

        // The offscreen limit equals the number of tabs, so every page stays loaded once it has
        // been created.
        viewPager.setOffscreenPageLimit(tags == null ? 2 : tags.size());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    private void setupTabLayout() {
        String[] titles = new String[tags.size()];
        for (int i = 0; i < tags.size(); i++) {
            titles[i] = tags.get(i).tagName;
        }
        if (titles != null && titles.length > 0) {
            // Titles are bound in tag order, so tab i, tags.get(i) and tabFragments.get(i) refer
            // to the same tag.
            tabLayout.setViewPager(viewPager, titles);
        }
        if (titles.length > 0) {
            tabLayout.setCurrentTab(0);
        }
        tabLayout.setTabCount(4);
    }

    /**
     * 刷新当前界面
     */
    public void refreshCurrent(boolean isToast) {
        // onReturnTop does not use its header argument; the key sent to listeners comes from
        // selectedTag.
        this.onReturnTop(buildCacheKey(0), isToast);
    }

    private void clearTabFragments() {
        if (tabFragments != null) {
            tabFragments.clear();
        }
    }

    /**
     * Builds one fragment per tag, in tag order. Each gets an argument bundle with a UI param (no
     * back button, no sliding back, no title bar), the tag, read-source strings and a list header
     * config. The transform param enables sub tags, inserts, the recommend engine and load-more,
     * and disables offline use.
     */
    private void buildTabFragments() {
        int size = tags.size();

        for (int i = 0; i < size; i++) {
            Tag tag = tags.get(i);
            long tagId = tag.tagId;

            BaseFragment tabFragment;

            Bundle data = new Bundle();

            TransformUIParam taUIParam = new TransformUIParam();
            taUIParam.UIBack = false;
            taUIParam.UISlidingBack = false;
            taUIParam.UIWithTitlebar = false;

            TransformParam transformParam = new TransformParam();
            transformParam.majorTag = tag;
            transformParam.tag = tag;
            transformParam.subTagEnable = true;
            transformParam.transformInsertEnable = true;
            transformParam.useRecommendEngine = true;
            transformParam.offlineEnable = false;
            transformParam.loadMoreEnable = true;
            data.putSerializable("key_transform_param_ui_object", taUIParam);

            data.putSerializable("key_topic_tag_object", tag);
            data.putString("key_topic_tag_type", "");
            data.putString("param_home_read_from", "FROM_HOT_RECOMMEND");
            data.putString("param_home_subscribe_from", "热门推荐");
            data.putString("param_home_subscribe_anchor_from", "feed流");
            data.putString("param_home_ui_type", "HOT_RECMMD");

            RootHeaderConfig config = new RootHeaderConfig();
            config.reset();
            config.setHeaderViewEnable(true);

            // The two built-in tags turn sub tags off and use the recommend-index request code;
            // the video tag also overwrites the UI type with "VIDEO". Server tags keep sub tags on
            // and use the recommend request code.
            if (-100 == tagId) {
                config.setTypeViewHeaderTopEnable(true).putTypeViewOrder(0, RootHeaderConfig.TYPE_VIEW_HEADER_TOP);

                transformParam.subTagEnable = false;
                transformParam.interfaceCode = TransformUIFragment.REQUEST_RECOMMENDINDEX_CODE;
                tabFragment = new TransformListFragment();
            } else if (-101 == tagId) {// 视频
                config.setTypeViewHeaderTopEnable(true).putTypeViewOrder(0, RootHeaderConfig.TYPE_VIEW_HEADER_TOP);
                data.putString("param_home_ui_type", "VIDEO");

                transformParam.subTagEnable = false;
                transformParam.interfaceCode = TransformUIFragment.REQUEST_RECOMMENDINDEX_CODE;
                tabFragment = new TransformListFragment();
            } else {
                config.setTypeViewHeaderTopEnable(true).putTypeViewOrder(0, RootHeaderConfig.TYPE_VIEW_HEADER_TOP);
                transformParam.interfaceCode = TransformUIFragment.REQUEST_RECOMMEND_CODE;
                tabFragment = new TransformListFragment();
            }

            data.putSerializable("key_transform_param_ui_object", taUIParam);
            // The transform param is stored after the branch above, so the serialized bundle
            // includes the branch's subTagEnable and interfaceCode changes.
            data.putSerializable("key_transform_param_object", transformParam);
            data.putSerializable("param_list_header_config", config);

            tabFragment.setArguments(data);

            tabFragments.add(tabFragment);
        }

        // Makes the first tag the selected one, so onReturnTop has a key as soon as the tabs are
        // built.
        selectTab(0); // 默认选择第一个
    }

    private void clearPlaceholders() {
        if (placeholders != null) {
            placeholders.clear();
        }
    }

    private void createPlaceholders() {

        Logger.debug(TAG, tags != null ? tags.toString() : "NULL");

        int size = tags.size();

        for (int i = 0; i < size; i++) {
            Tag tag = tags.get(i);

            // A placeholder is created only if none exists for that tag id, so tags that share an
            // id share one entry. rebuildAll clears the map first, so each rebuild starts fresh.
            Fragment tmp = placeholders.get(tag.tagId);

            if (tmp == null) {
                tmp = new FakeFragment();// 设置为空

                placeholders.put(tag.tagId, tmp);
            }
        }
    }

    /**
     * Called when paging settles. It moves the tab strip and selectedTag to the index, then gets
     * the fragment the pager holds for that page. If that page still has a FakeFragment, the real
     * tab fragment is put into it, but only when the page item has no child fragments yet. The map
     * entry is then set to the real fragment, so later calls skip the swap.
     */
    private void displayFragment(int index, Tag tag) {
        String tagText = "tag: " + (tag != null ? tag.toString() : "NULL");
        Logger.debug(TAG, "displayRealFragment -> " + index + ", " + tagText);

        if (index < 0 || tag == null) return;

        tabLayout.setCurrentTab(index);

        selectTab(index);

        TagPagerAdapter itemAdapter = pagerAdapter;

        // instantiateItem returns the fragment the pager already holds for this position, or gets
        // one from the adapter's getItem.
        Fragment pageItem = (Fragment) itemAdapter.instantiateItem(viewPager, index);

        List<Fragment> fragments = pageItem.getChildFragmentManager().getFragments();
        int fragmentSize = fragments != null ? fragments.size() : 0;

        Fragment tmpFragment = placeholders.get(tag.tagId);

        {// TEST
            Logger.debug(TAG, "DisplayedFragments -> " + placeholders.size());

            Logger.error(TAG, "DisplayedFragments -> tmp fragment is null " + (tmpFragment == null));
        }

        boolean needRefresh = false;
        if (tmpFragment != null) {
            if (tmpFragment instanceof FakeFragment) {// 为占位
                FakeFragment fakeFragment = (FakeFragment) tmpFragment;

                Fragment realFragment = getTabFragment(index);

                if (fragmentSize <= 0) {
                    fakeFragment.replaceRealFragment(realFragment);
                }
                placeholders.put(tag.tagId, realFragment);
            }
        }

        // The automatic refresh depends on the inherited homeUiType: "HOME" and "VIDEO" ask the
        // guide manager whether this index should show its guide. Any other value never refreshes.
        // Exceptions here are printed and swallowed, so a failure never stops the page from being
        // displayed.
        try {// 自动刷新
            if ("HOME".equalsIgnoreCase(homeUiType)) {
                needRefresh = GuideStateManager.getInstance().shouldShowHomeGuide(
                        getClass().getName(),
                        index);
            } else if ("VIDEO".equalsIgnoreCase(homeUiType)) {
                needRefresh = GuideStateManager.getInstance().shouldShowVideoGuide(
                        getClass().getName(),
                        index);
            }
            if (needRefresh) {
                scheduleRefresh();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Fragment getTabFragment(int index) {
        return tabFragments.get(index);
    }

    private void scheduleRefresh() {
        if (handler != null) {
            handler.runDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 800 ms after scheduling, with the tip shown.
                    HotRecommendFragment.this.onReturnTop(buildCacheKey(0), true);
                }
            }, 800);
        }
    }

    @Override
    public void onReturnTop(String header, boolean isShowTip) {
        // Does nothing until a tag is selected, for example before the tags have loaded or after
        // onDestroyView clears selectedTag.
        if (selectedTag == null) {
            return;
        }

        String tag = buildCacheKey(selectedTag.tagId);

        if (feedStateListeners != null) {
            for (FeedStateListener feedStateListener : feedStateListeners) {
                feedStateListener.onReturnTop(tag, isShowTip);
            }
        }
    }

    @Override
    public void onReturnTopRefresh(String header, boolean isNeedLoadData) {
        if (selectedTag == null) {
            return;
        }

        String tag = buildCacheKey(selectedTag.tagId);

        for (FeedStateListener feedStateListener : feedStateListeners) {
            feedStateListener.onReturnTopRefresh(tag, isNeedLoadData);
        }
    }

    public void addListener(FeedStateListener feedStateListener) {
        // Null listeners and duplicates are ignored, so each listener is notified at most once per
        // event.
        if (feedStateListeners != null && feedStateListener != null && !feedStateListeners.contains(feedStateListener)) {
            feedStateListeners.add(feedStateListener);
        }
    }

    public void removeListener(FeedStateListener feedStateListener) {
        if (feedStateListeners != null && feedStateListener != null && feedStateListeners.contains(feedStateListener)) {
            feedStateListeners.remove(feedStateListener);
        }
    }

    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            if (viewCreated) {
                selectedIndex = position;
                // Each page change stops all playing videos, so a video does not keep playing on a
                // page that is off screen.
                JCVideoPlayer.releaseAllVideos();
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // The real fragment is swapped in only once scrolling has stopped, not while pages are
            // still moving.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                if (selectedIndex >= 0) {
                    displayFragment(selectedIndex, tags.get(selectedIndex));
                }
            }
        }
    };

    /**
     * If the index is out of range, for example with an empty tag list, the exception is printed
     * and selectedTag keeps its previous value.
     */
    private void selectTab(int index) {
        try {
            selectedTag = tags.get(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * from is a format string whose %1$s is filled with the selected tag's name. For example,
     * "hot_%1$s" with the tag 视频 gives "hot_视频". If no tag is selected, the placeholder stays in
     * the string and nothing is reported. After a report, the stored read-from and read-type
     * values are reset to null.
     */
    public void reportReadFrom(String from) {
        if (TextUtils.isEmpty(from)) {
            return;
        }
        if (selectedTag != null) {
            from = String.format(from, selectedTag.tagName);
        }
        if (TextUtils.isEmpty(from) || from.contains("%1$s")) {// 不报

        } else {
            Logger.debug(TAG, "reportUmengReadFromStat");
            HashMap<String, String> jsonParams = new HashMap<String, String>();
            jsonParams.putAll(AnalyticsParams.readSourceParams(from));
            jsonParams.putAll(AnalyticsParams.contentCategoryParams(UmengReporter.getReadType()));
            UmengReporter.onEventWithParams("Action_AllRead", jsonParams);

            UmengReporter.setReadFrom(null);
            UmengReporter.setReadType(null);
        }
    }

    private void setTabTitleSelected(View view, boolean selected) {
        TextView tabTitleView = (TextView) view.findViewById(R.id.tab_title);
        ViewUtils.setFakeBold(tabTitleView, selected);
    }

    class TagPagerAdapter extends FragmentPagerAdapter {
        public TagPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // The current pager item gets the real fragment right away, and that fragment is
            // recorded as the placeholder. Because the current item is 0 when the adapter is first
            // set, page 0 needs no swap. Every other page gets its existing placeholder, or a new
            // FakeFragment when none exists.
            Tag tag = tags.get(position);
            int selectedPosition = viewPager.getCurrentItem();

            Fragment fragment = null;
            if (selectedPosition == position) {// 当前选择

                fragment = getTabFragment(position);

                placeholders.put(tag.tagId, fragment);
            } else {
                fragment = placeholders.get(tag.tagId);

                if (fragment == null) {
                    fragment = new FakeFragment();

                    placeholders.put(tag.tagId, fragment);
                }
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tags.get(position).tagName;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Releases the view-bound objects and clears the placeholder map. tags and tabFragments
        // are kept, so the next rebuildAll starts from an empty map.
        if (isNotNull(loadStatusContainer)) {
            loadStatusContainer.onRelease();
            loadStatusContainer = null;
        }

        if (isNotNull(selectedTag)) {
            selectedTag = null;
        }

        if (isNotNull(loadingView)) {
            loadingView = null;
        }
        if (isNotNull(errorView)) {
            errorView = null;
        }

        if (isNotNull(pagerAdapter)) {
            pagerAdapter = null;
        }

        if (isNotNull(placeholders)) {
            placeholders.clear();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
