/*
 * Shows a material library screen with a list of material packages and a pager holding a sticker
 * panel and a frame panel for the selected package. loadData2 and load-more call loadPackageSets,
 * which fetches unlock and share options and, separately, the package sets. It then flattens the
 * sets into materialPackages, checks and selects the first package, and applies the unlock rules.
 * selectPackage fills the shared frames and pasters lists, either from downloaded files through
 * DownloadManager or from the package detail API, stamps package data onto every material, and
 * schedules updateTabsDelayed to rebuild tabFragments and the pager. A DownloadManager listener,
 * registered in onViewCreated and removed in onDestroyView, refreshes per-package download
 * progress in background tasks that post list refreshes back to the main looper.
 */
package com.drarario.daily.ui.material.set;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.drarario.daily.OptionManager;
import com.drarario.daily.R;
import com.drarario.daily.SlidingBackFragment;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.Frame;
import com.drarario.daily.api.model.Frames;
import com.drarario.daily.api.model.Material;
import com.drarario.daily.api.model.MaterialPackage;
import com.drarario.daily.api.model.MaterialPackageDetailResult;
import com.drarario.daily.api.model.MaterialPackageSet;
import com.drarario.daily.api.model.MaterialPackageSets;
import com.drarario.daily.api.model.MaterialPackageSetsResult;
import com.drarario.daily.api.model.MaterialPackages;
import com.drarario.daily.api.model.Materials;
import com.drarario.daily.api.model.OptionResult;
import com.drarario.daily.api.model.Paster;
import com.drarario.daily.api.model.Pasters;
import com.drarario.daily.cache.AppConfigManager;
import com.drarario.daily.jazzyviewpager.JazzyViewPager;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.download.manager.DownloadManager;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.logic.image.shape.ImageShapes;
import com.drarario.daily.logic.share.ShareHelper;
import com.drarario.daily.logic.task.BackgroundTask;
import com.drarario.daily.logic.task.TaskManager;
import com.drarario.daily.handler.MainThreadHandler;
import com.drarario.daily.ui.TransformUIParam;
import com.drarario.daily.ui.material.MaterialHeaderView;
import com.drarario.daily.ui.material.MaterialTabBarView;
import com.drarario.daily.ui.material.frame.FramesFragment;
import com.drarario.daily.ui.material.paster.PastersFragment;
import com.drarario.daily.util.DialogUtils;
import com.drarario.daily.util.Logger;
import com.drarario.daily.view.LoadStatusContainer;
import com.viewpagerindicator.UnderlinePageIndicator;

import in.srain.cube.image.ImageLoaderFactory;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Several members used here are inherited from SlidingBackFragment or its supertypes, since this
 * class does not declare them: context, layoutInflater, loadStatusContainer, titleBar,
 * viewCreated, transformUiParam, emptyResult and hasMore, plus the page index helpers. Most
 * asynchronous callbacks test viewCreated before touching views, because requests and background
 * tasks can finish after the view is gone.
 */
public class FramesetFragment extends SlidingBackFragment {

    private static final String TAG = FramesetFragment.class.getSimpleName();

    public static final String PACKAGE_ARG_KEY = "param_material_package_object";
    public static final String DEF_TAB_ARG_KEY = "param_material_def_tab"; // 默认面板

    /**
     * These are pager positions and tab bar indices. When both panels exist, updateTabsDelayed
     * adds the paster panel first, so page 0 is stickers and page 1 is frames, matching these
     * values.
     */
    public static final int TAB_PASTERS = 0; // 贴纸
    public static final int TAB_FRAMES = 1; // 相框

    /**
     * Package ids compared against MaterialPackage.idUK in autoDownloadPackages. Matching packages
     * that are not yet downloaded are downloaded without user action.
     */
    private static final ArrayList<String> AUTO_LOAD_PACKAGE_IDS = new ArrayList<String>();
    static {
        AUTO_LOAD_PACKAGE_IDS.add("34");
        AUTO_LOAD_PACKAGE_IDS.add("35");
    }

    /**
     * Both fields are static, so they are shared by every instance and outlive a single fragment.
     * selectPackage resets both to its tab argument, which is 0 at every call in this file.
     */
    public static int defaultTabIndex = TAB_FRAMES; // 默认打开的tab面板
    public static int currentTabIndex = defaultTabIndex; // 当前处于哪个面板

    private ListView packageListView;
    /**
     * Rebuilt as a new list on every package-set response and handed to the list adapter, so the
     * adapter and this field refer to the same list. It stays null until the first successful
     * response.
     */
    private MaterialPackages materialPackages; // 从packageSets里面拍平
    private PackageListAdapter packageAdapter;
    /**
     * Accumulates every set received so far. It is cleared only when a load passes clear=true,
     * which happens on the first load and on retry.
     */
    private MaterialPackageSets packageSets = new MaterialPackageSets(); // api返回的
    private in.srain.cube.image.ImageLoader imageLoader;
    private LoadMoreListViewContainer loadMoreContainer;
    private JazzyViewPager jazzyPager;
    private FramesetPagerAdapter tabPagerAdapter;
    private List<Fragment> tabFragments = new ArrayList<Fragment>();
    private FramesFragment frameFragment; // 相框面版
    private PastersFragment pasterFragment; // 贴纸面板
    private MaterialHeaderView headerView; // 素材包头
    private MaterialTabBarView tabBarView; // 面板栏
    private UnderlinePageIndicator tabIndicator; // 滑页面板指示器
    /**
     * The frames and pasters lists are shared by the offline and online load paths and passed to
     * the panels as arguments. onDestroyView sets them to null, and createContentView creates them
     * again.
     */
    private Frames frames = new Frames(); // 合并放入

    private Pasters pasters = new Pasters(); // 合并放入

    private MaterialPackage currentPackage; // 当前被选中的包
    /**
     * Stays empty until the option response supplies a non-empty value. "share" makes only the
     * first four packages free; any other non-empty value makes every package free.
     */
    private String unLockOption = "";
    private String shareAppUrl = "";
    private String shareImageUrl = "";
    /**
     * Re-read from AppConfigManager on every onResume. When true, applyFreeFlagToAll and
     * updateCurrentPackage mark packages free regardless of unLockOption.
     */
    private boolean freeMode = false; // 全放开

    /**
     * Set only by a list item click and never cleared, so only the automatic selection of the
     * first package after a list load runs without the full-screen loading dialog.
     */
    private boolean userTriggeredLoad = false;
    /**
     * Starts at 0 to match the first package, which is selected automatically, so tapping row 0
     * first does not load it a second time.
     */
    private int selectedPackagePosition = 0;
    /**
     * Created in onCreate, emptied of pending messages in onDestroyView, and set to null in
     * onDestroy. updateDownloadProgress copies it to a local and gives up when it is null.
     */
    private MainThreadHandler mainThreadHandler;

    /**
     * Standard factory. The Bundle is attached as fragment arguments before the fragment is added.
     */
    public static FramesetFragment newInstance(Bundle args) {
        FramesetFragment fragment = new FramesetFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before the fragment is shown so that the host calls the options-menu callbacks
        // for this fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);

        mainThreadHandler = new MainThreadHandler();
    }

    @Override
    public View createContentView(ViewGroup container, Bundle savedInstanceState) {
        super.createContentView(container, savedInstanceState);

        // The loader is tied to this fragment through tryToAttachToContainer and handed to each
        // list row in bindItemView. Its images are shaped by the handler registered under
        // "create120cover".
        imageLoader = ImageLoaderFactory.create(context).tryToAttachToContainer(this);
        imageLoader.setImageLoadHandler(ImageShapes.get("create120cover"));

        View mview = layoutInflater.inflate(R.layout.fragment_frameset, null);

        loadStatusContainer = (LoadStatusContainer) mview.findViewById(R.id.loadstatus);
        // After a failure, retry shows the loading state again and repeats the first-page load
        // with clear=true.
        loadStatusContainer.setOnRetryListener(new LoadStatusContainer.OnRetryListener() {
            @Override
            public void onRetry() { // 加载失败后点击重试
                showLoading();
                loadData2();
            }
        });

        loadMoreContainer = (LoadMoreListViewContainer) mview.findViewById(R.id.load_more_list_view_container);
        // Only scroll state changes matter here. Each state is forwarded to ImageLoader2 under
        // this fragment's TAG, so image loading can react to idle, touch scrolling and fling.
        loadMoreContainer.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    Logger.d(TAG, "SCROLL_STATE_IDLE");
                    ImageLoader2.onScrollIdle(context, TAG);
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    Logger.d(TAG, "SCROLL_STATE_TOUCH_SCROLL");
                    ImageLoader2.onTouchScroll(context, TAG);
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    Logger.d(TAG, "SCROLL_STATE_FLING");
                    ImageLoader2.onFling(context, TAG);
                    break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

        });
        // Arms load-more before any data arrives. Per the call in loadPackageSets, the arguments
        // are emptyResult and hasMore, so false and true mean "not empty, more available".
        loadMoreContainer.loadMoreFinish(false, true);
        // Load-more appends a page because clear is false. Afterwards the whole flattened list is
        // rebuilt from all accumulated sets and the first package is selected again.
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {

            @Override
            public void onLoadMore(in.srain.cube.views.loadmore.LoadMoreContainer container) {
                loadPackageSets(true, false);
            }

        });

        packageListView = (ListView) mview.findViewById(R.id.listview);
        packageAdapter = new PackageListAdapter(context);
        packageListView.setAdapter(packageAdapter);

        jazzyPager = (JazzyViewPager) mview.findViewById(R.id.material_jazzy_pager);
        jazzyPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
        jazzyPager.setPageMargin(0);
        jazzyPager.setOffscreenPageLimit(3);

        // The panels and the material lists are created fresh for each view. tabFragments is
        // emptied so the pager shows no pages until updateTabsDelayed fills the list.
        frameFragment = new FramesFragment();
        pasterFragment = new PastersFragment();
        frames = new Frames();
        pasters = new Pasters();
        
        tabFragments.clear();

        // The adapter keeps this same list object. updateTabsDelayed therefore changes
        // tabFragments in place and then calls notifyDataSetChanged, instead of giving the adapter
        // a new list.
        tabPagerAdapter = new FramesetPagerAdapter(getChildFragmentManager(), tabFragments);
        jazzyPager.setAdapter(tabPagerAdapter);

        headerView = (MaterialHeaderView) mview.findViewById(R.id.material_header_view);
        headerView.setOnMaterialOperatorListener(new MaterialHeaderView.OnMaterialOperatorListener() {
            @Override
            public void onOperate(MaterialPackage pkg) {
                // A locked package opens the share dialog with the package's imageUrl and
                // androidDownLoad. Under the "share" unlock option, applyUnlockOptions sets these
                // to the share image and app URLs. A free package is downloaded directly.
                if (!pkg.isFreePackage) {
                    ShareHelper.getInstance().showShareDialog(getActivity(), "晨光日报，年轻人最爱的资讯平台", pkg.imageUrl, pkg.androidDownLoad,
                            "material_unlock");
                } else {
                    DownloadManager.getInstance().download(pkg);
                }

            }
        });

        tabBarView = (MaterialTabBarView) mview.findViewById(R.id.material_tab_bar);
        tabBarView.setOnTabBarItemClickListener(new MaterialTabBarView.TabBarItemClickListener() {
            @Override
            public void onTabBarItemClick(int index) {
                // A tab tap moves the pager with animation. switchToIndexAndTab then corrects the
                // highlighted tab when only one kind of material exists.
                switchToIndexAndTab(index, true);
            }
        });

        tabIndicator = (UnderlinePageIndicator) mview.findViewById(R.id.indicator);
        tabIndicator.setFades(false);
        tabIndicator.setViewPager(jazzyPager);
        tabIndicator.setSelectedColor(getResources().getColor(R.color.color_main));
        // The listener is set on the indicator, which is bound to jazzyPager. Swipes therefore
        // keep currentTabIndex and the tab bar in step with the visible page.
        tabIndicator.setOnPageChangeListener(new PageChangeListener());

        packageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every click after this point shows the loading dialog in loadPackageDetail.
                userTriggeredLoad = true;

                // Exactly one package stays checked: all are cleared, then the clicked one is set,
                // even when it was already selected.
                for (MaterialPackage pkg : materialPackages) {
                    pkg.isChecked = false;
                }

                materialPackages.get(position).isChecked = true;
                // Selecting the already selected row does nothing more, which avoids a second load
                // of the same package.
                if (selectedPackagePosition != position) {
                    packageAdapter.notifyDataSetChanged();
                    // The unlock rules run before selectPackage, so the free flag and URLs on the
                    // clicked package are final before loadPackageDetail copies them onto the
                    // detail package through updateCurrentPackage.
                    applyUnlockOptions();
                    selectPackage(materialPackages.get(position), 0); // 重新装载列表
                    selectedPackagePosition = position;
                }
            }

        });
        return mview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The right title button is labelled with a resource-free string and runs
        // onBackPressedHandle.
        titleBar.setButtonEnable(transformUiParam.UIBack, false);
        titleBar.setTitle("素材库");
        titleBar.setRightButtonRes(-1, "无相框");
        titleBar.setRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressedHandle();
            }
        });

        // Paired with removeDownloadListener in onDestroyView, so download callbacks arrive only
        // while this view exists.
        DownloadManager.getInstance().addDownloadListener(downloadListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // On the first resume currentPackage may still be null. In that case updateCurrentPackage
        // is called with null and does nothing.
        freeMode = AppConfigManager.getInstance().isFreeMode();
        if (freeMode) {
            updateCurrentPackage(currentPackage);
        }
    }

    /**
     * Releases the view and its data so that a later createContentView starts from scratch.
     * tabFragments is kept until onDestroy but is cleared again in createContentView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        
        DownloadManager.getInstance().removeDownloadListener(downloadListener);
        
        jazzyPager = null;
        tabPagerAdapter = null;
        
        // Drops progress refreshes that updateDownloadProgress posted through this handler and
        // that are still pending.
        if(mainThreadHandler != null) {
            mainThreadHandler.removeCallbacksAndMessages(null);
        }
        
        if (isNotNull(packageListView)) {
            packageListView = null;
        }

        if (isNotNull(loadStatusContainer)) {
            loadStatusContainer.onRelease();
            loadStatusContainer = null;
        }

        if (isNotNull(loadMoreContainer)) {
            loadMoreContainer = null;
        }
        // The set list object is kept but emptied, so a recreated view reloads from an empty
        // state. onDestroy finally sets it to null.
        if (isNotNull(packageSets)) {
            packageSets.clear();
        }
        if (isNotNull(titleBar)) {
            titleBar = null;
        }

        frameFragment = null;
        pasterFragment = null;
        headerView = null;
        tabBarView = null;
        tabIndicator = null;
        currentPackage = null;
        
        if(isNotNull(frames)) {
            frames.clear();
            frames = null;
        }
        if(isNotNull(pasters)) {
            pasters.clear();
            pasters = null;
        }
        packageAdapter = null;
        imageLoader = null;
    }

    /**
     * Final teardown of the state that outlives the view: the handler, the accumulated sets and
     * the pager's fragment list.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        if(mainThreadHandler != null) {
            mainThreadHandler.removeCallbacksAndMessages(null);
            mainThreadHandler = null;
        }
        
        if(isNotNull(packageSets)) {
            packageSets.clear();
            packageSets = null;
        }
        
        if(isNotNull(tabFragments)) {
            tabFragments.clear();
            tabFragments = null;
        }
    }

    /**
     * Called for the initial load and on retry. It fetches the first page and replaces any earlier
     * sets.
     */
    @Override
    protected void loadData2() {
        loadPackageSets(false, true);
    }

    // 切换素材包
    private void selectPackage(MaterialPackage pkg, int tab) {
        defaultTabIndex = tab;
        currentTabIndex = defaultTabIndex;

        currentPackage = pkg;
        if (currentPackage != null) {
            // 如果此包是离线包，则展示离线包对应信息
            if (currentPackage.isOfflinePackage) {
                Logger.d(TAG, "load offline materials.");
                loadOfflineMaterials(true);
            } else {
                // 从接口获取素材包内容：包含frames和pasters
                Logger.d(TAG, "load online materials.");
                loadPackageDetail(true);
            }
        }
    }

    private void loadPackageDetail(final boolean clear) {
        String message = getString(R.string.s_status_tip_loading);
        // The dialog is always built but shown only after a user click. On the initial automatic
        // selection it stays hidden, and the isShowing checks below leave it alone.
        final Dialog loadingDialog = DialogUtils.createFullScreenLoadingDialog(getActivity(), message, true, true);
        if (userTriggeredLoad) {
            loadingDialog.show();
        }

        // Reads currentPackage when the request is built. Later clicks can change currentPackage
        // before this response arrives.
        DailyApi.getMaterialPackageDetail(UserManager.getInstance().getToken(), currentPackage.idUK,
                new ApiCallback<MaterialPackageDetailResult>() {

                    @Override
                    public void onResponse(MaterialPackageDetailResult response) {
                        if (viewCreated) {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }

                            // The success state is set whenever the view still exists, even if the
                            // response carries no data.
                            loadStatusContainer.onSuccess();
                            if (response != null && response.data != null) {
                                if (response.data.materialPackage != null) {
                                    // The md5 arrives on the result rather than on the package, so
                                    // it is copied onto the package object before that object
                                    // becomes currentPackage.
                                    response.data.materialPackage.md5 = response.data.md5;
                                }
                                if (response.data.materials != null) {
                                    // updateCurrentPackage copies idUK, the free flag and the URLs
                                    // from the list item onto the detail package and makes the
                                    // detail package current. The flags set by applyUnlockOptions
                                    // therefore survive. If materialPackage is null, the list item
                                    // stays current.
                                    updateCurrentPackage(response.data.materialPackage);

                                    // With clear the previous package's materials are dropped, so
                                    // the lists hold only this package's frames and pasters.
                                    if (clear) {
                                        frames.clear();
                                        pasters.clear();
                                    }

                                    if (response.data.materials.frames != null) {
                                        frames.addAll(response.data.materials.frames);
                                        applyPackageToFrames(frames, currentPackage);
                                    }

                                    if (response.data.materials.pasters != null) {
                                        pasters.addAll(response.data.materials.pasters);
                                        applyPackageToPasters(pasters, currentPackage);
                                    }

                                    // Panels are rebuilt after 100 ms on the main looper, not
                                    // inline inside this callback.
                                    updateTabsDelayed(100);
                                }
                            }

                            // Runs whether or not materials arrived, so the indicator padding
                            // follows the current list contents.
                            updateIndicatorPadding();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (viewCreated) {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    }
                });
    }

    /**
     * Picks the indicator's side padding from the list contents. Example: 3 frames and no pasters
     * gives padding_two; 3 frames and 5 pasters first sets padding_two and then overwrites it with
     * padding_three; with both lists empty the padding is left as it was.
     */
    private void updateIndicatorPadding() {
        int padding_two = getResources().getDimensionPixelOffset(R.dimen.dimen_ui_tab_indicator_padding_two_LR);
        int padding_three = getResources().getDimensionPixelOffset(R.dimen.dimen_ui_tab_indicator_padding_three_LR);
        if ((frames != null && frames.size() > 0) || (pasters != null && pasters.size() > 0)) {
            tabIndicator.setPadding(padding_two, 0, padding_two, 0);
        }
        if (frames != null && frames.size() > 0 && (pasters != null && pasters.size() > 0)) {
            tabIndicator.setPadding(padding_three, 0, padding_three, 0);
        }
    }

    /**
     * The materials are read on a background thread; frames, pasters and the UI are then updated
     * on the main looper, and only while the view still exists.
     */
    private void loadOfflineMaterials(final boolean clear) {
        TaskManager.submit(new BackgroundTask() {
            @Override
            protected void execute() {
                if (viewCreated) {
                    // Runs on the background thread and reads currentPackage when the task
                    // executes, not when it was submitted.
                    Materials allMaterials = DownloadManager.getInstance().loadMaterials(currentPackage);
                    final Frames newFrames = new Frames();
                    final Pasters newPasters = new Pasters();

                    // Splits the loaded materials by runtime type. Null elements and elements that
                    // are neither Paster nor Frame are dropped.
                    for (Material m : allMaterials) {
                        if (m != null && m instanceof Paster) {
                            newPasters.add((Paster) m);
                        } else if (m != null && m instanceof Frame) {
                            newFrames.add((Frame) m);
                        }
                    }

                    // The shared lists and views are touched only on the main looper. viewCreated
                    // is checked again there, because the view may be destroyed while the files
                    // are read.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (!viewCreated) {
                                return;
                            }
                            // Clearing happens here rather than earlier, so the old materials stay
                            // visible until the new ones are ready.
                            if (clear) {
                                frames.clear();
                                pasters.clear();
                            }
                            if (!newPasters.isEmpty()) {
                                pasters.addAll(newPasters);
                                applyPackageToPasters(pasters, currentPackage);
                            }
                            if (!newFrames.isEmpty()) {
                                frames.addAll(newFrames);
                                applyPackageToFrames(frames, currentPackage);
                            }
                            loadStatusContainer.onSuccess();
                            // Passing currentPackage to itself copies its fields onto itself. The
                            // real effect is applying freeMode and refreshing the header.
                            updateCurrentPackage(currentPackage);
                            updateTabsDelayed(100);
                        }
                    });
                }
            }
        });
    }

    /**
     * Points the field at the given list, then stamps each sticker with the package's download and
     * image URLs and marks it locked. If the package is free, every sticker is marked free again.
     * Example: a free package with 3 stickers ends with all 3 isFreeMaterial=true. currentPackage
     * must be non-null whenever the list has items.
     */
    private void applyPackageToPasters(Pasters pasterData, MaterialPackage currentPackage) {
        if (pasterData != null) {
            pasters = pasterData;
        }

        if (pasters != null) {
            for (Paster p : pasters) {
                p.isFreeMaterial = false;
                p.downloadDrararioUrl = currentPackage.androidDownLoad;
                p.imageUrl = currentPackage.imageUrl;
            }
        }

        if (currentPackage != null && currentPackage.isFreePackage) {
            for (int index = 0; index < pasters.size(); index++) {
                pasters.get(index).isFreeMaterial = true;
            }
        }
    }

    /**
     * Does the same stamping for frames: each frame takes the package URLs, and its isFreeMaterial
     * ends up equal to the package's isFreePackage.
     */
    private void applyPackageToFrames(Frames frameData, MaterialPackage currentPackage) {
        if (frameData != null) {
            frames = frameData;
        }

        if (pasters != null) {
            for (Frame f : frames) {
                f.isFreeMaterial = false;
                f.downloadDrararioUrl = currentPackage.androidDownLoad;
                f.imageUrl = currentPackage.imageUrl;
            }
        }

        if (currentPackage != null && currentPackage.isFreePackage) {
            for (int index = 0; index < frames.size(); index++) {
                frames.get(index).isFreeMaterial = true;
            }
        }
    }

    // 按解锁选项设置各素材包是否免费，分享解锁时前4个包免费
    private void applyUnlockOptions() {
        // Changes nothing while unLockOption is empty. Example: "share" with 6 packages leaves
        // indices 0 to 3 free and 4 and 5 locked, and all 6 point to shareAppUrl and
        // shareImageUrl. Any other non-empty value frees every package and leaves their URLs
        // untouched.
        for (int index = 0; index < materialPackages.size(); index++) {
            if (unLockOption != null && !unLockOption.equals("")) {
                if (unLockOption.equals("share")) {
                    materialPackages.get(index).isFreePackage = false;
                    materialPackages.get(index).androidDownLoad = shareAppUrl;
                    materialPackages.get(index).imageUrl = shareImageUrl;
                    if (index < 4) {
                        materialPackages.get(index).isFreePackage = true;
                    } else if (index < 4) {
                        materialPackages.get(index).isFreePackage = true;
                    }
                } else { // 不需要解锁
                    materialPackages.get(index).isFreePackage = true;
                }
            }
        }

        // Runs last, so in freeMode every package ends up free whatever the unlock option said.
        applyFreeFlagToAll();
    }

    // 用当前包的属性更新新包，并展示在素材包头
    private void updateCurrentPackage(MaterialPackage pkg) {
        // Requires currentPackage to be non-null whenever pkg is non-null, since its fields are
        // read. In freeMode currentPackage is marked free first, so pkg inherits true. The header
        // then shows pkg, and pkg becomes currentPackage.
        if (pkg != null) {
            if (freeMode) {
                currentPackage.isFreePackage = true; // 全局标识免费
            }
            pkg.idUK = currentPackage.idUK;
            pkg.isFreePackage = currentPackage.isFreePackage;
            pkg.androidDownLoad = currentPackage.androidDownLoad;
            pkg.imageUrl = currentPackage.imageUrl;
            headerView.setData(pkg);
            currentPackage = pkg;
        }
    }

    /**
     * Applies only in freeMode. It needs a non-empty materialPackages list, which both of its
     * callers guarantee.
     */
    private void applyFreeFlagToAll() {
        if (freeMode) {
            for (MaterialPackage pkg : materialPackages) {
                pkg.isFreePackage = freeMode;
            }
            materialPackages.get(0).isFreePackage = freeMode;
        }
    }

    // 延迟刷新素材面板和标签栏
    private void updateTabsDelayed(long delay) {
        // Runs on the main looper after delay. Both tabs are disabled first. If both lists are
        // empty, they stay disabled and the pager keeps its previous pages. Otherwise tabFragments
        // is refilled with pasters first and frames second. Example: frames only gives one page,
        // frames at position 0.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                if (viewCreated) {
                    tabBarView.enableTabFrame(false).enableTabPaster(false); // 默认关闭两个按钮
                    // 空数据不展现
                    if (!frames.isEmpty() || !pasters.isEmpty()) {
                        // 页面重新填充
                        tabFragments.clear();
                        // One argument bundle serves both panels: the UI parameters with the
                        // inner-page flag, both material lists and the current package.
                        Bundle args = new Bundle();
                        TransformUIParam param = new TransformUIParam();
                        param.UIInner = isInnerPage();
                        args.putSerializable("key_transform_param_ui_object", param);
                        args.putSerializable("param_frames", frames);
                        args.putSerializable("param_material_pkg", currentPackage);
                        args.putSerializable("param_pasters", pasters);
                        args.putSerializable("param_material_pkg", currentPackage);

                        if (!pasters.isEmpty()) {
                            tabBarView.enableTabPaster(true);
                            tabBarView.setPasterTabTitle(pasters.size());
                            if(frames == null && frames.size() == 0) {
                                tabFragments.remove(frameFragment);
                            }
                            
                            // Fragment arguments can be set only before the fragment is added, so
                            // a panel already attached receives the new data through updateData
                            // instead.
                            if(!pasterFragment.isAdded()) {
                                pasterFragment.setArguments(args);
                            } else {
                                pasterFragment.updateData(currentPackage, pasters);
                            }
                            
                            tabFragments.add(pasterFragment);
                        }

                        if (!frames.isEmpty()) {
                            tabBarView.enableTabFrame(true);
                            tabBarView.setFrameTabTitle(frames.size());
                            if(pasters == null && pasters.size() == 0) {
                                tabFragments.remove(pasterFragment);
                            }
                            
                            // Uses the same rule as the paster panel: set arguments before the
                            // first attach, and call updateData afterwards.
                            if(!frameFragment.isAdded()) {
                                frameFragment.setArguments(args);
                            } else {
                                frameFragment.updateData(currentPackage, frames);
                            }
                            
                            tabFragments.add(frameFragment);
                        }

                        // 页面内容发生变更，通知刷新
                        tabPagerAdapter.notifyDataSetChanged();

                        // These flags are read back only for logging.
                        boolean frameEnable = tabBarView.tabFrameEnable();
                        boolean pasterEnable = tabBarView.tabPasterEnable();

                        Logger.d(TAG, "updateUserTabsDelay -> " + frameEnable + ", " + pasterEnable);

                        // defaultTabIndex was set to 0 by selectPackage, so the pager opens on the
                        // first page present.
                        switchToIndexAndTab(defaultTabIndex, true);
                    }
                }
            }
        }, delay);
    }

    /**
     * Moves the pager to index, then corrects only the highlighted tab when one kind of material
     * is missing. Example: frames only and index 0 puts the pager on page 0 (the frame panel) and
     * highlights TAB_FRAMES (1). Both kinds and index 1 highlights 1 and shows frames.
     */
    private void switchToIndexAndTab(int index, boolean smoothscroll) {
        Logger.d(TAG, "switchToIndexAndTab -> " + index);

        currentTabIndex = index;
        if(jazzyPager != null) {
            jazzyPager.setCurrentItem(currentTabIndex, smoothscroll);
        }

        boolean hasPaster = false;
        if (pasters != null && pasters.size() > 0) {
            hasPaster = true;
        }

        boolean hasFrame = false;
        if (frames != null && frames.size() > 0) {
            hasFrame = true;
        }

        if ((!hasPaster || !hasFrame)) {
            if (hasPaster && !hasFrame) {
                currentTabIndex = TAB_PASTERS;
            } else if (!hasPaster && hasFrame) {
                currentTabIndex = TAB_FRAMES;
            }
        }

        if (tabBarView != null) {
            tabBarView.setTabSelected(currentTabIndex);
        }
    }

    /**
     * The option request and the set request run independently and are not chained. Unlock
     * settings reach the packages only through applyUnlockOptions calls made after the option
     * response has arrived.
     */
    private void loadPackageSets(boolean nextPage, final boolean clear) {
        // 获取解锁与分享配置
        OptionManager.getInstance().fetchOption(new ApiCallback<OptionResult>() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }

            @Override
            public void onResponse(OptionResult response) {
                if (viewCreated && response != null && response.option != null) {
                    // An empty unLock value leaves the previous option in place. shareData, when
                    // present, overwrites both share fields.
                    if (response.option.unLock != null && !response.option.unLock.equals("")) {
                        unLockOption = response.option.unLock;
                    }
                    if (response.option.shareData != null) {
                        shareAppUrl = response.option.shareData.shareAppUrl;
                        shareImageUrl = response.option.shareData.imageUrl;
                    }
                }
            }
        });

        // The page index is advanced before the request and rolled back in onErrorResponse, so a
        // failed page is not counted.
        increasePageIndex();
        DailyApi.getMaterialPackageSets(UserManager.getInstance().getToken(), new ApiCallback<MaterialPackageSetsResult>() {
            @Override
            public void onResponse(MaterialPackageSetsResult response) {
                if (viewCreated) {
                    loadStatusContainer.onSuccess();
                    if (response != null && response.packageSets != null) {
                        // updateLoadState derives emptyResult and hasMore from the returned count,
                        // and those values are passed to the load-more footer.
                        updateLoadState(response.packageSets.size());
                        loadMoreContainer.loadMoreFinish(emptyResult, hasMore);
                        loadMoreContainer.loadMoreFinish(false, false);

                        // clear is true for the first load and retry and false for load-more,
                        // which appends the new sets to those already held.
                        if (clear) {
                            packageSets.clear();
                        }
                        packageSets.addAll(response.packageSets);
                        // Rebuilds materialPackages from all accumulated sets, so each load-more
                        // produces a full new list rather than a page.
                        flattenPackageSets(packageSets);
                        // The first package is selected only when at least one set has a
                        // non-empty package list.
                        if (!materialPackages.isEmpty()) {
                            materialPackages.get(0).isChecked = true;
                        }
                        // setPackages does not notify the adapter. The list redraws when
                        // refreshOfflineStatus posts notifyDataSetChanged after its background
                        // pass.
                        packageAdapter.setPackages(materialPackages);
                        if (!materialPackages.isEmpty()) {
                            applyUnlockOptions();
                            selectPackage(materialPackages.get(0), 0);
                        }
                        refreshOfflineStatus();

                        // A new handler is used here rather than mainThreadHandler, so
                        // onDestroyView's removeCallbacksAndMessages does not cancel this 10
                        // second callback. autoDownloadPackages guards on packageAdapter, which
                        // onDestroyView sets to null.
                        new MainThreadHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                autoDownloadPackages();
                            }
                        }, 10000);
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Shows the retry state and undoes the page increment made before the request.
                if (viewCreated) {
                    loadStatusContainer.onError();
                    decreasePageIndex();
                    Logger.d(TAG, "fail: " + error.toString());
                }
            }
        });
    }

    /**
     * Builds a new list each call. Every set with a non-empty package list contributes its
     * packages in order; each package is stamped with the set title, and the set's first package
     * is flagged to show a header. Example: sets A [p1, p2], B [] and C [p3] give [p1 (header),
     * p2, p3 (header)].
     */
    private void flattenPackageSets(MaterialPackageSets ps) {
        materialPackages = new MaterialPackages();
        MaterialPackages packages = new MaterialPackages();
        for (MaterialPackageSet set : ps) {
            String title = set.title;
            if (set != null && set.packages != null && !set.packages.isEmpty()) {
                for (MaterialPackage pkg : set.packages) {
                    pkg.materialPackageTitle = title;
                }
                set.packages.get(0).showMaterialPackageHeader = true;
                packages.addAll(set.packages);
            }
        }
        materialPackages.addAll(packages);
    }

    // 初始化程序后，必须重新刷新某种素材包是否已经下载的信息
    private void refreshOfflineStatus() {
        // Works on the adapter's list reference taken now. Each package is checked for download
        // status, and for updates only when downloaded. progress becomes 100 or -3, then a list
        // refresh is posted to the main looper 10 ms later.
        if (packageAdapter != null) {
            final MaterialPackages packages = packageAdapter.getPackages();
            TaskManager.submit(new BackgroundTask() {
                @Override
                protected void execute() {
                    boolean offline;
                    boolean updated;
                    DownloadManager dManager = DownloadManager.getInstance();
                    for (MaterialPackage pkg : packages) {
                        offline = dManager.isDownloaded(pkg);
                        updated = false;
                        if (offline) {
                            updated = dManager.hasUpdate(pkg);
                        }

                        pkg.isOfflinePackage = offline;
                        pkg.hasUpdated = updated;
                        pkg.progress = offline ? 100d : -3d; // 100d代表已下载，-3d代表未下载
                    }

                    // 回到主线程刷新列表
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(viewCreated && packageAdapter != null) {
                                packageAdapter.notifyDataSetChanged();
                            }
                        }
                    }, 10);
                }
            });
        }
    }

    /**
     * Registered only between onViewCreated and onDestroyView. Each state becomes a progress value
     * passed to updateDownloadProgress, which rescans the list off the main thread.
     */
    private DownloadManager.DownloadListener downloadListener = new DownloadManager.DownloadListener() {

        @Override
        public void onDownloadWaiting(MaterialPackage pkg) { // 正在排队 -1d
            if (viewCreated) {
                updateDownloadProgress(pkg, -1d);
                Logger.d(TAG, "onDownloadWaiting");
            }
        }

        @Override
        public void onDownloadFailed(MaterialPackage pkg) { // 下载失败 -2d
            if (viewCreated) {
                updateDownloadProgress(pkg, -2d);
                Logger.d(TAG, "onDownloadFailed");
            }
        }

        @Override
        public void onDownloadSuccessed(MaterialPackage pkg) { // 下载完成 100d
            if (viewCreated) {
                updateDownloadProgress(pkg, 100d);
                Logger.d(TAG, "onDownloadSuccessed");
            }
        }

        @Override
        public void onDownloadUpdated(MaterialPackage pkg, double progress) { // 下载更新进度 0d ~ 100d
            if (viewCreated) {
                updateDownloadProgress(pkg, progress);
                Logger.d(TAG, "onDownloadUpdated -> " + progress);
            }
        }
    };

    // 根据下载回调更新列表中素材包的状态
    private void updateDownloadProgress(final MaterialPackage pkg, final double progress) {
        if (packageAdapter != null) {
            final MaterialPackages packages = packageAdapter.getPackages();
            TaskManager.submit(new BackgroundTask() {
                @Override
                protected void execute() {
                    boolean offline;
                    boolean updated = false;
                    DownloadManager dManager = DownloadManager.getInstance();

                    // 异步线程检测更新最耗时的操作，让主进程去通知
                    for (MaterialPackage item : packages) {
                        offline = dManager.isDownloaded(item);
                        if(offline) {
                            item.progress = 100d;
                            item.isOfflinePackage = offline;
                            // Only reached when offline is true, so this is effectively
                            // dManager.hasUpdate(item).
                            item.hasUpdated = offline ? dManager.hasUpdate(item) : false;
                        } else if (isSamePackage(item, pkg)) { // 回调状态修改
                            item.progress = progress;
                            item.isOfflinePackage = offline;
                            item.hasUpdated = offline ? dManager.hasUpdate(item) : updated;
                            break; // jump out item -> pkg
                        }
                    }
                    // Copied into a local because onDestroy can set the field to null on the main
                    // thread while this background task runs.
                    MainThreadHandler handler = mainThreadHandler;
                    if (handler == null) {
                        return;
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (viewCreated && packageAdapter != null) {
                                packageAdapter.notifyDataSetChanged();
                            }
                        }
                    }, 100);
                }
            });
        }
    }

    /**
     * Matches by idUK ignoring case. A null retPkg never matches, and retPkg.idUK must be
     * non-null.
     */
    private boolean isSamePackage(MaterialPackage andPkg, MaterialPackage retPkg) {
        return retPkg != null && retPkg.idUK.equalsIgnoreCase(andPkg.idUK);
    }

    private void autoDownloadPackages() {
        // Runs only when transformUiParam.UIBack is false. Progress for the started downloads
        // comes back through downloadListener.
        if (packageAdapter != null && !transformUiParam.UIBack) {
            Logger.d(TAG, "auto load packages.");
            MaterialPackages packages = packageAdapter.getPackages();
            if (packages != null && !packages.isEmpty()) {
                for (MaterialPackage pkg : packages) {
                    if (AUTO_LOAD_PACKAGE_IDS.contains(pkg.idUK)) {
                        if (!DownloadManager.getInstance().isDownloaded(pkg)) {
                            Logger.d(TAG, "auto load package name -> " + pkg.title);
                            DownloadManager.getInstance().download(pkg);
                        } else {
                            Logger.d(TAG, "already loaded package name -> " + pkg.title);
                        }
                    }
                }
            }
        }
    }

    private class PackageListAdapter extends BaseAdapter {
        private MaterialPackages packages;
        private LayoutInflater inflater = null;
        private Context context;

        @Override
        public Object getItem(int position) {
            return getPackageAt(position);
        }

        public PackageListAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return packages == null ? 0 : packages.size();
        }

        /**
         * Returns null for an empty or missing list. Otherwise index must be within 0 to size-1.
         */
        public MaterialPackage getPackageAt(int index) {
            if (packages == null || packages.size() == 0) {
                return null;
            }
            return packages.get(index);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return bindItemView(position, convertView, parent);
        }

        /**
         * Rows are FramesetItemView instances reused through convertView. The image loader is
         * attached only when a row is created, while the data and the click listener are rebound
         * on every call, so a recycled row downloads the package it currently shows.
         */
        private View bindItemView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            FramesetItemView holder = null;
            if (convertView == null) {
                view = new FramesetItemView(context);
                holder = (FramesetItemView) view;
                holder.setImageLoader(imageLoader);
            } else {
                holder = (FramesetItemView) view;
            }

            holder.setData(getPackageAt(position));
            holder.setOnOperateClickListener(new FramesetItemView.OnOperateClickListener() {

                @Override
                public void onOperateClick(MaterialPackage pkg) {
                    DownloadManager.getInstance().download(pkg);
                }
            });

            return view;
        }

        /**
         * Stores the reference without notifying. Callers must trigger notifyDataSetChanged
         * themselves.
         */
        public void setPackages(MaterialPackages packages) {
            this.packages = packages;
        }

        public MaterialPackages getPackages() {
            return packages;
        }
    }

    /**
     * The pager adapter reads the caller's fragment list directly. This file builds it with the
     * two-argument constructor, passing tabFragments.
     */
    public class FramesetPagerAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> fragments = null;

        public FramesetPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public FramesetPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * Reporting every page as gone makes notifyDataSetChanged rebuild all pages, so panels
         * added, removed or reordered in tabFragments are shown correctly.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            Logger.d(TAG, "onPageScrolled, position = " + position);
        }

        /**
         * Swipes copy the pager position straight into currentTabIndex and the tab bar, without
         * the single-panel correction in switchToIndexAndTab.
         */
        @Override
        public void onPageSelected(int position) {
            Logger.d(TAG, "onPageSelected, position = " + position);
            currentTabIndex = position;
            tabBarView.setTabSelected(position);
        }
    }

    /**
     * Only moves the pager to page 0 without animation and updates the tab bar. No data is
     * fetched.
     */
    public void reload() {
        switchToIndexAndTab(0, false);
    }

    @Override
    public void onReturnTop(String tag, boolean needRefresh) {
        // needRefresh jumps to the top at once; otherwise the package list scrolls there smoothly.
        if (packageListView != null) { 
            if(needRefresh) {
                packageListView.setSelection(0);
            } else {
                packageListView.smoothScrollToPositionFromTop(0, 0);
            }
        }
    }

    @Override
    public void onReturnTopRefresh(String tag, boolean needRefresh) {
    }
}
