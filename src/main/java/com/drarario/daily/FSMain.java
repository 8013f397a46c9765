/*
 * Single host activity that swaps top-level fragments into R.id.main_container and routes back
 * presses. onCreate wires startup work: user reload, push notices, listeners on SettingManager and
 * PublishDispatcher, the main fragment, a watchdog subprocess, an optional touch overlay and ads.
 * onDestroy unwinds these. The static instance field is shared state: showMain, showSplash,
 * showFragment and removeFragment do nothing while it is null, so they act only between onCreate
 * and onDestroy. A back press goes first to MainFragment's children, then to the activity back
 * stack, then to a two-press exit.
 */
package com.drarario.daily;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.droidwolf.nativesubprocess.Subprocess;
import com.droidwolf.nativesubprocess.impl.WatchDog;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.model.User;
import com.drarario.daily.config.AppConfig;
import com.drarario.daily.handler.MainThreadHandler;
import com.drarario.daily.logic.InvokerManager;
import com.drarario.daily.logic.ads.NativeAdManager;
import com.drarario.daily.logic.ads.YumiAdsManager;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.logic.auth.wechat.WeChatAuthManager;
import com.drarario.daily.logic.camera.PublishDispatcher;
import com.drarario.daily.logic.download.queue.DownloadQueueManager;
import com.drarario.daily.logic.image.ImageCacheManager;
import com.drarario.daily.logic.image.shape.ImageShapes;
import com.drarario.daily.logic.message.FixRateMessageManager;
import com.drarario.daily.logic.cache.PostCacheManager;
import com.drarario.daily.logic.push.PushHelper;
import com.drarario.daily.logic.setting.Setting;
import com.drarario.daily.logic.setting.SettingManager;
import com.drarario.daily.logic.setting.SettingManager2;
import com.drarario.daily.logic.task.BackgroundTask;
import com.drarario.daily.logic.task.TaskManager;
import com.drarario.daily.receiver.TouchOverlay;
import com.drarario.daily.receiver.settings.ExtraSettingManager;
import com.drarario.daily.ui.MainFragment;
import com.drarario.daily.ui.SplashFragment;
import com.drarario.daily.ui.UpgradeHelper;
import com.drarario.daily.ui.camera.Configuration;
import com.drarario.daily.ui.comment.CommentFragment;
import com.drarario.daily.ui.comment.EmoticonKeyBoardInputFragment;
import com.drarario.daily.ui.home.VideoFragment;
import com.drarario.daily.ui.post.feedlist.TransformFeedlistAppBarFragment;
import com.drarario.daily.ui.videoplayer.VideoParser;
import com.drarario.daily.ui.web.WebViewBrowserFragment;
import com.drarario.daily.ui.web.WebViewFragment;
import com.drarario.daily.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Main Entry<br>
 * take FragmentActivity as root container, dispatch fragment operation here.
 */
public class FSMain extends BaseFragmentActivity implements AppNavigator.FragmentLauncher {

    private static final String TAG = FSMain.class.getSimpleName();

    /**
     * Read from the launching intent in onCreate. It is also the argument key under which
     * showFragment passes currentTabIndex to every fragment it shows.
     */
    public static final String EXTRA_INDEX_TAB = "index_tab";

    /**
     * Back-stack name of the main fragment's entry; onBackPressed and the pop helpers look for it.
     */
    private static final String TAG_MAIN = "MainFragment";
    /**
     * Child entry name that popChildFragmentsExceptAcademy leaves out of its pop count; TAG_TOPIC
     * plays the same role for popChildFragmentsExceptTopic.
     */
    private static final String TAG_ACADEMY = "AcademyFragment";
    private static final String TAG_TOPIC = "TopicFragment";
    private static final String TAG_GOOD_ADD_CURRENT = "GoodAddCurrentFragment";

    private MainThreadHandler handler;
    /**
     * True from the first exit-eligible back press until the 2000 ms timer clears it; a second
     * press in that window leaves or exits.
     */
    private boolean exitPending = false;
    /**
     * Set by the settings listener and consumed by scheduleUserSettingRefresh, which clears it
     * after rebuilding the main screen.
     */
    private boolean settingsChanged = false;

    private MainFragment mainFragment;

    private TouchOverlay touchOverlay;

    /**
     * Static so the static showFragment can read it; it keeps the last tab index taken from an
     * intent in onCreate.
     */
    private static int currentTabIndex = 0;
    /**
     * Set in onCreate and cleared in onDestroy; the static fragment helpers depend on it being
     * non-null.
     */
    private static FSMain instance;

    public static FSMain getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (translucentStatus) {
			setTranslucentStatus();
		}

        // Defaults to tab 0 when the intent carries no EXTRA_INDEX_TAB.
        currentTabIndex = getIntent().getIntExtra(EXTRA_INDEX_TAB, 0);
        setContentView(R.layout.activity_main);
        // instance must be assigned before showMain at the end of onCreate; otherwise
        // setupMainFragment would return without showing anything.
        instance = this;
        // Used by the back-press exit timer and scheduleUserSettingRefresh; onDestroy clears its
        // callbacks and nulls it.
        handler = new MainThreadHandler();
        UpgradeHelper.runUpgrade();
        UserManager.getInstance().reloadUser();
        PushHelper.getInstance().notifyAppStart();
        PushHelper.getInstance().sendPushInformation("open");
        SettingManager2.getInstance().attach(this);
        trackLoginState();
        initOptional();

        WeChatAuthManager.getInstance().register();

        FixRateMessageManager.getInstance().startFixRateMessage();

        // Both listeners registered here are removed in onDestroy through the same field
        // references.
        SettingManager.getInstance().addListener(settingListener);

        PublishDispatcher.getInstance().addListener(cameraListener);

        showMain();
        
        // 后台服务进程
        Subprocess.create(this, WatchDog.class);

        // The overlay exists only when AppConfig.touchOverlayEnabled is set, so onDestroy checks
        // it for null before hiding.
        if (AppConfig.touchOverlayEnabled) {
            touchOverlay = new TouchOverlay();
            touchOverlay.show();
        }
        
        YumiAdsManager.getInstance().init(this);
        
        NativeAdManager.getInstance().init(this);
        // The native ad manager is initialized with this activity before loadAd is requested.
        NativeAdManager.getInstance().loadAd();
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		Logger.debug(TAG, "onNewIntent");
	}

	@Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        DailyApi.cancelRequests();

        SettingManager2.getInstance().detach();

        YumiAdsManager.getInstance().destroy();

        SettingManager.getInstance().removeListener(settingListener);
        // The field is nulled only after removeListener, so the manager gets back the same
        // reference it registered.
        if (isNotNull(settingListener)) {
            settingListener = null;
        }

        PublishDispatcher.getInstance().removeListener(cameraListener);
        if (isNotNull(cameraListener)) {
            cameraListener = null;
        }

        DownloadQueueManager.getInstance().release();

        FixRateMessageManager.getInstance().stopFixRateMessage();

        PostCacheManager.getInstance().clear();

        VideoParser.getInstance().release();

        ImageCacheManager.release();

        ImageShapes.release();

        // Dropping every pending callback stops the 2000 ms exit reset and the 100 ms settings
        // refresh from running after destruction.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        // removeFragment returns early once instance is null, so this must run before the
        // singleton is cleared below.
        if (mainFragment != null) {
            removeFragment(mainFragment);
            mainFragment = null;
        }

        if (touchOverlay != null) {
            touchOverlay.hide();
            touchOverlay = null;
        }

        if (appContext != null) {
            appContext = null;
        }

        if (activity != null) {
            activity = null;
        }

        // singleton
        if (instance != null) {
            if (instance.mainFragment != null) {
                instance.mainFragment = null;
            }
            instance = null;
        }
    }

    private void trackLoginState() {

        // Runs on a background task. debugAuthorize(false) is called before the login check, the
        // event name is chosen by isLoggedIn, and the extra options are fetched last.
        TaskManager.submit(new BackgroundTask() {

            @Override
            protected void execute() {
                UserManager.getInstance().debugAuthorize(false);

                if (UserManager.getInstance().isLoggedIn()) {
                    UmengReporter.onEvent("User_State_Login");
                } else {
                    UmengReporter.onEvent("User_State_Notlogin");
                }

                ExtraSettingManager.getInstance().fetchExtraOption();
            }

        });
    }

    private void initOptional() {
    }

    public static void showErrorEntrance() {
        // Replaces the container without a back-stack entry or tag, so back does not return to the
        // replaced screen.
        showFragment(new ErrorEntranceFragment(), false, false, null);
    }

    public static void showMain() {
        setupMainFragment(null);
    }

    public static void showSplash() {
        showFragment(new SplashFragment(), false, false, null);
    }

    /**
     * Builds a new MainFragment on each call, stores it in instance.mainFragment and pushes it
     * under TAG_MAIN; nothing happens while instance is null.
     */
    private static void setupMainFragment(Bundle bundle) {
        if (instance != null) {
            instance.mainFragment = new MainFragment();
            showFragment(instance.mainFragment, true, false, TAG_MAIN);
        }
    }

    /**
     * Replaces the container's content with fragment and pushes a back-stack entry under
     * fragmentTag only when addToBackStack is true. When detachMain is set, the current main
     * fragment is detached in the same transaction.
     */
    private static void showFragment(Fragment fragment, boolean addToBackStack, boolean detachMain,
            String fragmentTag) {

        if (instance == null) {
            return;
        }

        FragmentTransaction localFragmentTransaction = instance.getSupportFragmentManager().beginTransaction();
        localFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

        if (detachMain && instance != null && instance.mainFragment != null) {
            localFragmentTransaction.detach(instance.mainFragment);
        }

        // setArguments installs a fresh Bundle holding only EXTRA_INDEX_TAB, so any arguments set
        // on the fragment before this call are replaced.
        Bundle child = new Bundle();
        child.putInt(EXTRA_INDEX_TAB, currentTabIndex);
        fragment.setArguments(child);
        localFragmentTransaction.replace(R.id.main_container, fragment);
        if (addToBackStack) {
            localFragmentTransaction.addToBackStack(fragmentTag);
        }
        try {
            // commitAllowingStateLoss lets the switch happen even after the activity state is
            // saved, at the price of the transaction not being restored; commit errors are logged,
            // not thrown.
            localFragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    private static void removeFragment(Fragment fragment) {
        if (instance == null) {
            return;
        }
        // Removal is committed with state loss allowed, like showFragment, and is skipped when
        // instance is null.
        FragmentTransaction fragmentTransaction = instance.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.remove(fragment);
        try {
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    public static void onUserUpdated(User user) {
    }

    /**
     * Order: if the top entry is TAG_MAIN and has child entries, the browser, when it is the top
     * child, goes back first, otherwise a child is popped. If the top entry is another screen and
     * count > 1, the default pop runs. Otherwise the pager or double-press exit applies.
     */
    @Override
    public void onBackPressed() {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            int count = fragmentManager.getBackStackEntryCount();
            Logger.debug(TAG, "fragment count: " + count);
            // With no entries, the platform default handles the press.
            if (count < 1) {
                super.onBackPressed();
            } else {
                FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(count - 1);
                Logger.debug(TAG, "entry: " + entry.getName());
                if (TAG_MAIN.equals(entry.getName())) {
                    // Example: the top entry is TAG_MAIN and the child stack ends with
                    // "WebViewBrowserFragment". If tryGoBack returns true, the web page went back
                    // and nothing is popped.
                    if (mainFragment != null && mainFragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
                        FragmentManager childFragmentManager = mainFragment.getChildFragmentManager();
                        Fragment fragment = childFragmentManager.findFragmentByTag(WebViewBrowserFragment.class
                                .getSimpleName());
                        // The browser gets the press only when it is both found by tag and named
                        // by the top child entry.
                        String topName = childFragmentManager
                                .getBackStackEntryAt(childFragmentManager.getBackStackEntryCount() - 1).getName();
                        if (fragment != null && WebViewBrowserFragment.class.getSimpleName().equals(topName)) {
                            WebViewBrowserFragment browserFragment = (WebViewBrowserFragment) fragment;
                            boolean back = browserFragment.tryGoBack();
                            if (back) {
                                Logger.debug(TAG, "dispatchInnerBackPressed: " + fragment.getClass().getSimpleName());
                                return;
                            }
                        }
                        // When dispatchInnerBackPressed returns true the press is consumed without
                        // a pop; otherwise the top child entry is popped synchronously.
                        if (!dispatchInnerBackPressed(childFragmentManager)) {
                            Logger.debug(TAG, "popBackStackImmediate");
                            mainFragment.getChildFragmentManager().popBackStackImmediate();
                        }
                        // Whenever the child stack was non-empty, the press ends here and never
                        // reaches the exit logic.
                        return;
                    }
                } else if (count > 1) {
                    try {
                        super.onBackPressed();
                        return;
                    } catch (Exception e) {
                        Logger.logException(TAG, e);
                        return;
                    }
                }

                // Reached when the top is TAG_MAIN with an empty child stack, or when a non-main
                // entry is the only one left.
                TransformFeedlistAppBarFragment transformFeedlistAppBarFragment = TransformFeedlistAppBarFragment
                        .getInstance();
                // If the feed pager reports itself opened, openPager is called and the press does
                // not count toward exit.
                if (transformFeedlistAppBarFragment != null && transformFeedlistAppBarFragment.isPagerOpened()) {
                    transformFeedlistAppBarFragment.openPager();
                } else {
                    // First press: a toast built from R.string.s_exit_sure and the app name is
                    // shown, and the reset is scheduled 2000 ms later.
                    if (!exitPending) {
                        exitPending = true;
                        String appName = getString(R.string.app_name);
                        ToastUtil.show(String.format(getString(R.string.s_exit_sure), appName));
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // If the activity is not active when the timer fires, exitPending
                                // stays true, so the next eligible press goes straight to the exit
                                // branch.
                                if (isActive) {
                                    exitPending = false;
                                }
                            }
                        }, 2000L);
                    } else {
                        // Second press: videos are released, then debug mode runs exitApp and any
                        // other mode sends the task to the back.
                        VideoParser.getInstance().releaseAllVideos();
                        if (AppConfig.debugMode) {
                            FSApplication.exitApp();
                            Logger.debug(TAG, "FSApplication.exit() callback.");
                        } else {
                            moveAppToBack();
                            Logger.debug(TAG, "moveToBack() callback.");
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * moveTaskToBack is tried first; if it throws, the error is logged and exitApp tears the app
     * down instead.
     */
    private void moveAppToBack() {
        try {
            moveTaskToBack(true);
        } catch (Exception e) {
            String errorMsg = "moveToBack: " + e;
            Logger.error(TAG, errorMsg);
            FSApplication.exitApp();
        }
    }

    /**
     * Needs at least one entry, since getBackStackEntryAt(count - 1) fails on an empty stack;
     * onBackPressed checks the child count first.
     */
    private boolean dispatchInnerBackPressed(FragmentManager fragmentManager) {
        int count = fragmentManager.getBackStackEntryCount();

        FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(count - 1);

        List<String> backStackNames = new ArrayList<String>();
        backStackNames.add(WebViewFragment.class.getSimpleName());
        backStackNames.add(CommentFragment.class.getSimpleName());
        backStackNames.add(VideoFragment.class.getSimpleName());

        boolean dispatchInnerBackPressed = false;
        if (entry != null) {
            // Only entries named after the three listed classes are examined. The fragment is
            // found by using the entry name as its tag.
            if (entry.getName() != null && backStackNames.contains(entry.getName())) {
                Fragment fragment = fragmentManager.findFragmentByTag(entry.getName());
                // Example: top entry "CommentFragment" whose fragment is an
                // EmoticonKeyBoardInputFragment returns isInputBarHidden(). Any other name, a
                // missing fragment or another type returns false.
                if (fragment != null && fragment instanceof EmoticonKeyBoardInputFragment) {
                    EmoticonKeyBoardInputFragment commentFragment = (EmoticonKeyBoardInputFragment) fragment;
                    Logger.debug(TAG, "dispatchInnerBackPressed: " + fragment.getClass().getSimpleName());
                    dispatchInnerBackPressed = commentFragment.isInputBarHidden();
                }
            }
        }

        return dispatchInnerBackPressed;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The callback is looked up by requestCode. RESULT_OK goes to onInvokeSuccess, and every
        // other result code, including cancel, goes to onInvokeFailure. Without a callback nothing
        // runs.
        InvokerManager.InvokerCallback callback = InvokerManager.getInstance().getCallback(requestCode);

        if (RESULT_OK == resultCode) {
            if (callback != null) {
                callback.onInvokeSuccess(requestCode, resultCode, data);
            }
        } else {
            if (callback != null) {
                callback.onInvokeFailure(requestCode, resultCode, data);
            }
        }

    }

    @Override
    public void showFragmentWithArgs(Fragment fragment, Bundle data) {
    }

    @Override
    public void showFragmentWithOptions(Fragment fragment, boolean addToBackStack, Bundle data) {
        // The main fragment is always detached, and the class's simple name becomes the back-stack
        // name. The new top entry is therefore not TAG_MAIN, and a later back press takes the
        // count > 1 path.
        showFragment(fragment, addToBackStack, true, fragment.getClass().getSimpleName());
    }

    @Override
    public void showFragmentPlain(Fragment fragment) {
    }

    public void popAllChildFragments() {
        if (mainFragment != null) {
            try {
                FragmentManager fragmentManager = getSupportFragmentManager();
                int count = fragmentManager.getBackStackEntryCount();

                // For each activity-level entry named TAG_MAIN, one asynchronous pop per child
                // entry is queued; the child count is read once per matching entry.
                for (int i = 0; i < count; i++) {
                    FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(i);

                    if (TAG_MAIN.equals(entry.getName()) && mainFragment != null) {

                        int childFragmentNum = mainFragment.getChildFragmentManager().getBackStackEntryCount();

                        for (int j = 0; j < childFragmentNum; j++) {
                            mainFragment.getChildFragmentManager().popBackStack();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public void popChildFragmentsExceptAcademy() {
        if (mainFragment != null) {
            try {
                FragmentManager fragmentManager = getSupportFragmentManager();
                int count = fragmentManager.getBackStackEntryCount();

                for (int i = 0; i < count; i++) {
                    FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(i);

                    if (TAG_MAIN.equals(entry.getName()) && mainFragment != null) {

                        int childFragmentNum = mainFragment.getChildFragmentManager().getBackStackEntryCount();

                        // popBackStack removes the top entry and runs later, so indices here still
                        // describe the stack before any pop. Example: children [TAG_ACADEMY, A, B]
                        // give two queued pops, which remove B and then A.
                        for (int j = 0; j < childFragmentNum; j++) {
                        	if (!TAG_ACADEMY.equals(mainFragment.getChildFragmentManager().getBackStackEntryAt(j).getName())) {
                                mainFragment.getChildFragmentManager().popBackStack();
                        	}
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public void popChildFragmentsExceptTopic() {
        if (mainFragment != null) {
            try {
                FragmentManager fragmentManager = getSupportFragmentManager();
                int count = fragmentManager.getBackStackEntryCount();

                for (int i = 0; i < count; i++) {
                    FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(i);

                    if (TAG_MAIN.equals(entry.getName()) && mainFragment != null) {

                        int childFragmentNum = mainFragment.getChildFragmentManager().getBackStackEntryCount();

                        // Same scheme as the academy variant: each child index whose name is not
                        // TAG_TOPIC queues one pop of the top entry.
                        for (int j = 0; j < childFragmentNum; j++) {
                        	if (!TAG_TOPIC.equals(mainFragment.getChildFragmentManager().getBackStackEntryAt(j).getName())) {
                                mainFragment.getChildFragmentManager().popBackStack();
                        	}
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void onUserSettingChanged() {
        // showMain pushes a new MainFragment under TAG_MAIN, so each refresh adds another main
        // back-stack entry.
        showMain();
        if (AppConfig.debugMode) {
            ToastUtil.show(TAG + ".onUserSettingInfoChanged");
        }
    }

    private SettingManager.SettingListenerAdapter settingListener = new SettingManager.SettingListenerAdapter() {

        @Override
        public void onSexChanged(Setting setting) {
            if (isActive) {
                Logger.debug(TAG, "onSexSettingChanged, setting: " + setting.toString());
                settingsChanged = true;
            }
        }

        @Override
        public void onSettingChanged(Setting setting) {
            if (isActive) {
            }
        }

    };

    public void scheduleUserSettingRefresh() {
        // Does nothing unless a change was recorded. Otherwise the main screen is rebuilt 100 ms
        // later and the flag is cleared after the rebuild.
        if (settingsChanged) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    onUserSettingChanged();
                    settingsChanged = false;
                }

            }, 100L);
        }
    }

    /**
     * Acts only on publish events whose configuration matches TAG through isMatchingKey, and only
     * while active. It reaches the main screen through MainFragment.getInstance rather than the
     * mainFragment field.
     */
    private PublishDispatcher.PublishListener cameraListener = new PublishDispatcher.PublishListener() {

        @Override
        public void onImageChooseFinished(String tag) {
            if (isActive) {
            }
        }

        @Override
        public void onPublishRequest(String tag, Configuration configuration) {
            if (isActive && PublishDispatcher.getInstance().isMatchingKey(configuration, TAG)) {
                Logger.debug(PublishDispatcher.TAG, "callback.onPublishRequest：" + TAG);

                MainFragment mainFragment = MainFragment.getInstance();
                if (mainFragment != null) {
                    // A matching publish request restarts the main fragment's countdown; a
                    // matching finish or failure hides its load toast.
                    mainFragment.restartCountdown();
                }

            }
        }

        @Override
        public void onPublishStarted(String tag, Configuration configuration) {
            if (isActive) {
            }
        }

        @Override
        public void onPublishFinished(String tag, Configuration configuration) {
            if (isActive && PublishDispatcher.getInstance().isMatchingKey(configuration, TAG)) {
                Logger.debug(PublishDispatcher.TAG, "callback.onPublishFinished：" + TAG);
                MainFragment mainFragment = MainFragment.getInstance();
                if (mainFragment != null) {
                    mainFragment.hideLoadToast();
                }

            }
        }

        @Override
        public void onPublishFailed(String tag, Configuration configuration) {
            if (isActive && PublishDispatcher.getInstance().isMatchingKey(configuration, TAG)) {
                Logger.debug(PublishDispatcher.TAG, "callback.onPublishFaild：" + TAG);

                MainFragment mainFragment = MainFragment.getInstance();
                if (mainFragment != null) {
                    mainFragment.hideLoadToast();
                }

            }
        }
    };
}
