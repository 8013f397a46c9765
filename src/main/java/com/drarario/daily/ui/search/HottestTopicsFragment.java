/*
 * Hosts a tabbed pager of topic categories. loadData2, which is also the retry action, fetches the
 * category tags. On success it gives two special tag types their own termId, then resetAndSetup
 * rebuilds the placeholder and real fragments, the pager and the tab strip, and shortly afterwards
 * selects the tab whose termId matches the initialTabIndex argument. The pager first hands out
 * FakeFragment placeholders for pages other than the current one. When scrolling settles, showTab
 * swaps the selected page's placeholder for its real fragment. tags, fragments and fakeFragments
 * share positions and termId keys, and resetAndSetup rebuilds all three together.
 */
package com.drarario.daily.ui.search;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.drarario.daily.BaseFragment;
import com.drarario.daily.R;
import com.drarario.daily.SlidingBackFragment;
import com.drarario.daily.handler.MainThreadHandler;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.TopicTag;
import com.drarario.daily.api.model.TopicTags;
import com.drarario.daily.api.model.TopicTagsResult;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.ui.FakeFragment;
import com.drarario.daily.ui.TransformUIParam;
import com.drarario.daily.ui.header.RootHeaderConfig;
import com.drarario.daily.ui.home.FeedStateListener;
import com.drarario.daily.ui.home.HotVerticalBannerFragment;
import com.drarario.daily.util.Logger;
import com.drarario.daily.view.LoadStatusContainer;
import com.flyco.tablayout.SlidingTabLayout;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HottestTopicsFragment extends SlidingBackFragment {

    private static final String TAG = HottestTopicsFragment.class.getSimpleName();

    public static final String TAB_INDEX_KEY = "tab_index";
    public static final int ANIMATION_DURATION = 350;
    public static final int AUTO_SCROLL_INTERVAL = 5 * 1000;

    /**
     * Static, so it is shared by every instance; the add and remove methods keep it free of nulls
     * and duplicates, and nothing in this class clears it.
     */
    private static ArrayList<FeedStateListener> fragmentListeners = new ArrayList<FeedStateListener>();

    /**
     * Starts empty so the setup methods can run before any response; a successful load replaces it
     * wholesale.
     */
    private TopicTags tags = new TopicTags();
    private TopicTag currentTag;
    /**
     * -1 means no page chosen yet, and onPageScrollStateChanged skips showTab until onPageSelected
     * or selectInitialTab sets a real index.
     */
    private int currentIndex = -1;

    private SlidingTabLayout tabLayout = null;
    private ViewPager viewPager;

    /**
     * Used only to post the delayed initial tab selection.
     */
    private MainThreadHandler backgroundHandler;

    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Maps a tag's termId to the fragment the pager holds for that tab: a FakeFragment placeholder
     * until showTab or getItem stores the real fragment.
     */
    private Map<String, Fragment> fakeFragments = new HashMap<String, Fragment>();

    private TopicPagerAdapter pagerAdapter;

    /**
     * Compared as text against each tag's termId, not used as a position: an argument of 5 selects
     * whichever tab has termId "5".
     */
    private int initialTabIndex = 0;//初始要加载的tab下标

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);

        backgroundHandler = new MainThreadHandler();
        Bundle args = getArguments();
        if (args != null) {
            // Bundle.getInt returns 0 when the key is absent, matching the field's default.
            initialTabIndex = args.getInt(TAB_INDEX_KEY);
        }
    }

    @Override
    public View createContentView(ViewGroup container, Bundle savedInstanceState) {
        super.createContentView(container, savedInstanceState);

        View v = layoutInflater.inflate(R.layout.fragment_hottest_topics, null);

        loadStatusContainer = (LoadStatusContainer) v.findViewById(R.id.loadstatus);
        // Retry re-runs the tag request and, on success, rebuilds every tab.
        loadStatusContainer.setOnRetryListener(new LoadStatusContainer.OnRetryListener() {
            @Override
            public void onRetry() {
                HottestTopicsFragment.this.loadData2();
            }
        });

        tabLayout = (SlidingTabLayout) v.findViewById(R.id.home_navigation);
        viewPager = (ViewPager) v.findViewById(R.id.mViewPager);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleBar.setTitle("\u5168\u90e8\u8bdd\u9898");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (isNotNull(loadStatusContainer)) {
            loadStatusContainer.onRelease();
            loadStatusContainer = null;
        }

        if (isNotNull(pagerAdapter)) {
            pagerAdapter = null;
        }

        if (isNotNull(currentTag)) {
            currentTag = null;
        }

        if (isNotNull(fakeFragments)) {
            fakeFragments.clear();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void loadData2() {
        loadTags();
    }

    private void loadTags() {
        DailyApi.getTagCategories(UserManager.getInstance().getToken(), new ApiCallback<TopicTagsResult>() {
            @Override
            public void onSuccess(TopicTagsResult data) {
                if (!viewCreated) {
                    return;
                }

                if (data != null && data.topicTags != null) {

                    HottestTopicsFragment.this.tags = data.topicTags;

                    // Tags of these two types get their type string as termId, which then keys
                    // their placeholders in fakeFragments and is what the child fragment receives
                    // with the tag.
                    for (TopicTag tag : HottestTopicsFragment.this.tags) {
                        if (tag.type.equals("dongmanxiangji")) {
                            tag.termId = "dongmanxiangji";
                        }
                        if (tag.type.equals("mingxingxiangji")) {
                            tag.termId = "mingxingxiangji";
                        }
                    }

                    // Tabs are rebuilt and the success state shown first; an empty list then
                    // replaces that with the empty state.
                    setupTabs(true, HottestTopicsFragment.this.tags);

                    if (HottestTopicsFragment.this.tags.size() == 0) {
                        showEmpty(getString(R.string.s_status_tip_empty_follow));
                    }
                } else {
                    // A null response keeps the previous tags and shows the error state, which
                    // offers a retry.
                    applyTags(false, HottestTopicsFragment.this.tags);
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                if (!viewCreated) {
                    return;
                }

                // On a network error the tabs already built stay in place behind the error view.
                showError();
            }
        });
    }

    private void applyTags(boolean success, TopicTags tags) {
        // Content is shown only when the caller reports success and there are tags; every other
        // case shows the error view with its retry.
        if (success && tags != null) {
            showSuccess();
        } else {
            showError();
        }
    }

    private void setupTabs(boolean success, TopicTags tags) {
        resetAndSetup();

        applyTags(success, tags);
    }

    private void resetAndSetup() {
        // Order matters: placeholders must exist before the pager asks getItem for pages,
        // fragments before the pager because getCount reads their size, and the pager before the
        // tab strip, which binds to it.
        clearFakeFragments();
        createFakeFragments();

        clearFragments();
        buildFragments();

        setupViewPager();                                // setup pagers

        setupTabLayout();

        selectInitialTab();
    }

    /**
     * Selects the tab whose term id matches the initial tab index, shortly after setup.
     */
    private void selectInitialTab() {
        // Posted 10 ms later so it runs after the current setup pass returns; if no termId
        // matches, no tab is forced and currentIndex stays unchanged.
        backgroundHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tags != null && tags.size() > 0) {
                    for (int i = 0; i < tags.size(); i++) {
                        if (String.valueOf(initialTabIndex).equals(tags.get(i).termId)) {
                            currentIndex = i;
                            tabLayout.setCurrentTab(currentIndex);
                            setCurrentTag(currentIndex);
                            break;
                        }
                    }
                }
            }
        }, 10L);
    }

    private void setupTabLayout() {
        int size = tags.size();
        String[] title = new String[size];
        for (int index = 0; index < size; index++) {
            // A null tag leaves its title entry null; the strip is bound only when there is at
            // least one tag.
            if (tags.get(index) != null) {
                title[index] = tags.get(index).name;
            }
        }
        if (title != null && title.length > 0) {
            tabLayout.setViewPager(viewPager, title);
        }
    }

    private void setupViewPager() {
        pagerAdapter = new TopicPagerAdapter(getChildFragmentManager());
        // Keeps up to two pages on each side of the current one alive, so those pages also pass
        // through getItem early and receive placeholders.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // The real fragment is attached only when the pager comes to rest, not while a swipe
            // is still moving.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                Logger.debug(TAG, "onPageScrollStateChanged.SCROLL_STATE_IDLE");
                if (currentIndex >= 0) {
                    showTab(currentIndex, tags.get(currentIndex));
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (!viewCreated) {
                return;
            }
            // Selection only records the index and stops every playing video; the fragment swap
            // waits for the idle state.
            currentIndex = position;
            JCVideoPlayer.releaseAllVideos();
        }
    };

    public void refresh(boolean enable) {
    }

    private void releaseFragments() {

    }

    private void clearFragments() {
        if (fragments != null) {
            fragments.clear();
        }
    }

    private void buildFragments() {
        // One fragment per tag: topic tags and unknown types get HotTopicListFragment, link tags
        // HotLinkFragment, and banner tags HotVerticalBannerFragment with a vertical banner header
        // at order 1.
        int size = tags.size();
        for (int index = 0; index < size; index++) {
            TopicTag t = tags.get(index);
            String type = t.type;
            BaseFragment fragment = null;

            Bundle bundle = new Bundle();

            TransformUIParam transformUI = new TransformUIParam();
            // Child pages are shown without back handling, sliding back or a title bar of their
            // own, since this fragment supplies the tabs and title.
            transformUI.UIBack = false;
            transformUI.UISlidingBack = false;
            transformUI.UIWithTitlebar = false;

            bundle.putString("key_topic_tag_type", type);
            bundle.putString("param_home_ui_type", homeUiType);
            bundle.putString("param_home_subscribe_from", subscribeFrom);
            RootHeaderConfig headerConfig = new RootHeaderConfig();
            headerConfig.reset();
            headerConfig.setHeaderViewEnable(true);
            if (t.isTopicType()) {
                fragment = new HotTopicListFragment();
            } else if (t.isLinkType()) {
                fragment = new HotLinkFragment();
            } else if (t.isBannerType()) {
                headerConfig.setTypeViewBannerVerticalEnable(true).putTypeViewOrder(1, RootHeaderConfig.TYPE_VIEW_BANNER_VERTICAL);
                fragment = new HotVerticalBannerFragment();
            } else {
                fragment = new HotTopicListFragment();
            }
            bundle.putSerializable("key_transform_param_ui_object", transformUI);
            bundle.putSerializable("key_topic_tag_object", t);
            bundle.putSerializable("param_list_header_config", headerConfig);

            fragment.setArguments(bundle);
            fragments.add(fragment);
        }

        // With no tags, tags.get(0) throws and setCurrentTag swallows it, leaving currentTag
        // unchanged.
        setCurrentTag(0);
    }

    private void clearFakeFragments() {
        if (fakeFragments != null) {
            fakeFragments.clear();
        }
    }

    private void createFakeFragments() {
        Logger.debug(TAG, (tags != null ? tags.toString() : "NULL"));
        int size = tags.size();
        // After clearFakeFragments the map is empty, so each distinct termId gets a new
        // FakeFragment; tags that share a termId share one placeholder.
        for (int index = 0; index < size; index++) {
            TopicTag tag = tags.get(index);
            // Placeholders are keyed by tag.termId, one per tab.
            Fragment tmp = fakeFragments.get(tag.termId);
            if (tmp == null) {
                tmp = new FakeFragment();
                fakeFragments.put(tag.termId, tmp);
            }
        }
    }

    private void showTab(int position, TopicTag tag) {
        String tagInfo = "tag: " + (tag != null ? tag.toString() : "NULL");
        Logger.debug(TAG, "displayRealFragment -> " + position + ", " + tagInfo);

        // A negative position or a null tag stops here, before the tab strip or the adapter is
        // touched.
        if (position < 0 || tag == null) {
            return;
        }

        // update position and tag
        tabLayout.setCurrentTab(position);
        setCurrentTag(position);

        // only a page without child fragments gets its real fragment attached
        FragmentPagerAdapter adapter = pagerAdapter;
        // instantiateItem returns the fragment the pager already holds at this position; when that
        // fragment has no child fragments yet, the real fragment has not been attached inside it.
        Fragment fragment = (Fragment) adapter.instantiateItem(viewPager, position);
        List<Fragment> subFragments = fragment.getChildFragmentManager().getFragments();
        int size = subFragments != null ? subFragments.size() : 0;

        Fragment tmpFragment = fakeFragments.get(tag.termId);
        Logger.debug(TAG, "DisplayedFragments -> " + fakeFragments.size());
        Logger.error(TAG, "DisplayedFragments -> tmp fragment is null " + (tmpFragment == null));
        // Once the map entry holds the real fragment it is no longer a FakeFragment, so the swap
        // runs at most once per termId until the tabs are rebuilt.
        if (tmpFragment != null && tmpFragment instanceof FakeFragment) {
            FakeFragment fakeFragment = (FakeFragment) tmpFragment;
            Fragment realFragment = getFragmentAt(position);
            if (size <= 0) {
                fakeFragment.replaceRealFragment(realFragment);
            }
            // After this, getItem returns the real fragment for this tab even when it is not the
            // current page.
            fakeFragments.put(tag.termId, realFragment);
        }
    }

    @Override
    public void onReturnTop(String cacheKey, boolean isTop) {

    }

    @Override
    public void onSelectedChanged(String cacheKey, boolean isTop) {

    }

    private Fragment getFragmentAt(int index) {
        // No bounds check: an index of fragments.size() or more throws.
        Fragment fragment = fragments.get(index);
        return fragment;
    }

    public void addFeedStateListener(FeedStateListener l) {
        if (fragmentListeners != null) {
            if (l != null && !fragmentListeners.contains(l)) {
                fragmentListeners.add(l);
            }
        }
    }

    public void removeFeedStateListener(FeedStateListener l) {
        if (fragmentListeners != null) {
            if (l != null && fragmentListeners.contains(l)) {
                fragmentListeners.remove(l);
            }
        }
    }

    class TopicPagerAdapter extends FragmentPagerAdapter {

        public TopicPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Equals the tag count, since buildFragments makes exactly one fragment per tag.
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // find real fragment
            TopicTag tag = tags.get(position);
            Fragment tmpFragment = null;
            // For example, if the current item is 0, page 0 gets its real fragment while pages 1
            // and 2, kept alive by the offscreen limit, get placeholders that showTab later fills.
            if (viewPager.getCurrentItem() == position) {
                tmpFragment = getFragmentAt(position);
                fakeFragments.put(tag.termId, tmpFragment);
            } else {
                tmpFragment = fakeFragments.get(tag.termId);
                if (tmpFragment == null) {
                    tmpFragment = new FakeFragment();
                    fakeFragments.put(tag.termId, tmpFragment);
                }
            }

            return tmpFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tags.get(position).name;
        }
    }

    private void setCurrentTag(int position) {
        try {
            // An out-of-range position is caught and logged, leaving the previous currentTag in
            // place.
            currentTag = tags.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
