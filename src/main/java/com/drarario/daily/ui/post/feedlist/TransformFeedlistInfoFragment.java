/*
 * A sliding-back fragment that puts a collapsible header pager above a tabbed ViewPager of four
 * TestFragment pages, with a title bar and an optional header view. createContentView inflates the
 * layout, takes the UcNewsHeaderPagerBehavior from the header pager's layout params, registers
 * itself for its open and close callbacks, and links tabs and pages in both directions.
 * onViewCreated sets up the title bar buttons, which report analytics and then navigate, and loads
 * the header view. A static soft reference, set on attach and cleared on detach, lets other code
 * reach the attached instance, for example to call isPagerOpen or closePager.
 */
package com.drarario.daily.ui.post.feedlist;

import skin.loader.lib.core.attr.AttributeEntry;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.drarario.daily.AppNavigator;
import com.drarario.daily.R;
import com.drarario.daily.SlidingBackFragment;
import com.drarario.daily.TestFragment;
import com.drarario.daily.config.AppConfig;
import com.drarario.daily.logic.analytics.AnalyticsParams;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.ui.TransformParam;
import com.drarario.daily.ui.TransformUIParam;
import com.drarario.daily.ui.header.HeaderParam;
import com.drarario.daily.ui.header.RootHeaderView;
import com.drarario.daily.ui.home.TransformUIFragment;
import com.drarario.daily.ui.post.HotRecommendFragment;
import com.drarario.daily.ui.post.feedlist.behavior.UcNewsHeaderPagerBehavior;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class TransformFeedlistInfoFragment extends SlidingBackFragment implements TabLayout.OnTabSelectedListener, UcNewsHeaderPagerBehavior.PagerListener {
    private static final String TAG = TransformFeedlistInfoFragment.class.getSimpleName();
    /**
     * A SoftReference does not keep the fragment alive on its own, and the garbage collector may
     * clear it when memory runs low.
     */
    private static SoftReference<TransformFeedlistInfoFragment> instanceRef;

    /**
     * Returns null before the first attach, after detach, or once the soft reference has been
     * cleared.
     */
    public static TransformFeedlistInfoFragment getInstance() {
        if (null != instanceRef) {
            return instanceRef.get();
        }
        return null;
    }

    private HotRecommendFragment recommendFragment;

    private RootHeaderView headerView;//顶部视图

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Each attach replaces the slot, so the most recently attached instance is the one
        // returned.
        instanceRef = new SoftReference<>(this);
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
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
        }
    }

    @Override
    public View createContentView(final ViewGroup container, Bundle savedInstanceState) {
        super.createContentView(container, savedInstanceState);

        View contentView = layoutInflater.inflate(R.layout.fragment_transform_feedlist_info, null);
        headerView = (RootHeaderView) contentView.findViewById(R.id.root_header);

        // Reads the behavior declared on the header pager in the layout; the fragment needs it for
        // the pager callbacks and for isPagerOpen and closePager.
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) contentView.findViewById(R.id.id_uc_news_header_pager).getLayoutParams();
        headerBehavior = (UcNewsHeaderPagerBehavior) lp.getBehavior();
        headerBehavior.setPagerListener(TransformFeedlistInfoFragment.this);

        viewPager = (ViewPager) contentView.findViewById(R.id.id_uc_news_content);
        tabLayout = (TabLayout) contentView.findViewById(R.id.id_uc_news_tab);

        // Tabs and pages are added in the same loop, so tab i always matches page i, which
        // onTabSelected relies on.
        fragments = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            fragments.add(new TestFragment());
            tabLayout.addTab(tabLayout.newTab().setText("Tab" + i));
        }

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setOnTabSelectedListener(TransformFeedlistInfoFragment.this);
        // Swiping pages moves the tab selection, and onTabSelected moves the page, so the two stay
        // in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // The child fragment manager makes the pages children of this fragment, tied to its
        // lifecycle.
        viewPager.setAdapter(new TabFragmentAdapter(fragments, getChildFragmentManager()));

        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title bar setup runs only when titleBar is non-null.
        if (titleBar != null) {//title bar
            titleBar.setTitle("");
            // Whether the back button shows follows the UIBack flag of transformUiParam.
            titleBar.setButtonEnable(transformUiParam.UIBack, true);
            titleBar.setButtonEnable(true, true);

            titleBar.setLeftImageRes(R.drawable.ic_article_list);
            ArrayList<AttributeEntry> tagLefts = new ArrayList<>();
            tagLefts.add(new AttributeEntry("src", R.drawable.ic_article_list));
            // Passes the left image and its src attribute, set to the same drawable as above, to
            // applyDynamicViews.
            applyDynamicViews(titleBar.leftImageView(), tagLefts);
            titleBar.setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the click event keyed by homeUiType and a fixed label, then opens
                    // the discover tab at index 0.
                    UmengReporter.onEventWithParams("Action_Click", AnalyticsParams.pvParams(AnalyticsParams.sourceAndTitleKey(homeUiType, "\u8bdd\u9898\u5206\u7c7b")));
                    AppNavigator.showDiscoverTab(0);
                }
            });

            titleBar.setRightImageRes(R.drawable.search_icon);//搜索
            titleBar.setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the click the same way as the left button, but with a different
                    // fixed label, then opens discover search.
                    UmengReporter.onEventWithParams("Action_Click", AnalyticsParams.pvParams(AnalyticsParams.sourceAndTitleKey(homeUiType, "\u641c\u7d22")));
                    AppNavigator.showDiscoverSearch();
                }
            });
        }

        // The header loads only if the view exists, a config is present, and the config enables
        // the header.
        if (headerView != null && headerConfig != null && headerConfig.isHeaderViewEnable()) {//init head view
            headerView.setHeaderConfig(headerConfig);
            headerView.setImageLoader(null);
            headerView.buildView();

            // The header gets the UI type, read source, topic and list title settings taken from
            // the fragment's own parameters.
            HeaderParam headerParam = new HeaderParam();
            headerParam.mUIType = homeUiType;
            headerParam.mReadFrom = readFrom;
            headerParam.topic = transformParam.topic;
            headerParam.UIListTitleEnable = transformUiParam.UIListTitleEnable;
            headerParam.UIListTitle = transformUiParam.UIListTitle;

            headerView.load(headerParam);
        }

        //话题数据
        Bundle bundle = new Bundle();
        if (getArguments() != null) {
            bundle.putAll(getArguments());
        }

        // The param object is put first and the arguments are added after it, so an argument with
        // the key key_transform_param_object would replace it.
        TransformParam transformParam = new TransformParam();
        transformParam.interfaceCode = TransformUIFragment.REQUEST_TAGMORELIST_CODE;
        transformParam.topicItemType = "item_with_subscribe_big";
        Bundle paramBundle = new Bundle();
        paramBundle.putSerializable("key_transform_param_object", transformParam);
        paramBundle.putAll(bundle);

        // The settings turn off the back button, sliding back and the title bar, and turn on a
        // list title drawn from the s_topic_more string.
        TransformUIParam transformUIParam = new TransformUIParam();
        transformUIParam.UIBack = false;//不要title bar back
        transformUIParam.UISlidingBack = false;//不要滑动返回
        transformUIParam.UIWithTitlebar = false;//不要标题栏
        transformUIParam.UIListTitleEnable = true;//绘制标题
        transformUIParam.UIListTitle = getString(R.string.s_topic_more);
        paramBundle.putSerializable("key_transform_param_ui_object", transformUIParam);

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases and drops the views tied to the destroyed view hierarchy so they are not held
        // until the fragment itself is destroyed.
        if (isNotNull(loadStatusContainer)) {
            loadStatusContainer.onRelease();
            loadStatusContainer = null;
        }
        if (isNotNull(headerView)) {
            headerView.releaseView();
            headerView = null;
        }
        if (isNotNull(recommendFragment)) {
            recommendFragment = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void loadData2() {
        // Nothing is loaded here; the fragment goes straight to the success state.
        showSuccess();
    }

    @Override
    public void onReturnTop(String latestId, boolean firstLoad) {
        // Forwarded only when recommendFragment is set; otherwise the call does nothing.
        if (recommendFragment != null) {
            recommendFragment.onReturnTop(latestId, firstLoad);
        }
    }

    @Override
    public void onReturnTopRefresh(String latestId, boolean firstLoad) {
        if (recommendFragment != null) {
            recommendFragment.onReturnTopRefresh(latestId, firstLoad);
        }
    }


    private UcNewsHeaderPagerBehavior headerBehavior;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private List<TestFragment> fragments;

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab positions map one-to-one onto page indices, as built in createContentView.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onPagerClosed() {
        // The log line is written only in debug builds; the Snackbar is shown every time.
        if (AppConfig.DEBUG) Log.d(TAG, "onPagerClosed: ");
        Snackbar.make(viewPager, "pager closed", Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onPagerOpened() {
        Snackbar.make(viewPager, "pager opened", Snackbar.LENGTH_SHORT).show();
    }

    public boolean isPagerOpen() {
        // Returns false until createContentView has taken the behavior from the layout.
        return (headerBehavior != null) && headerBehavior.isOpen();
    }

    public void closePager() {
        if (headerBehavior != null) {
            // Does nothing if the behavior has not been taken from the layout yet.
            headerBehavior.collapse();
        }
    }

}
