/*
 * Starts process-wide services when the Application is created and offers a static teardown.
 * onCreate runs a fixed main-thread sequence: crash reporting, the context holder, debug flags and
 * logging, push, analytics, settings, image compression, channel state, the data module and the
 * skin. It then hands slower work to TaskManager: the option fetch, read history, the debug-mode
 * log, frame extraction and an extra service. exitApp is static; it finishes all activities and
 * releases shared managers.
 */
package com.drarario.daily;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.crash.report.CrashReporter;
import com.drarario.daily.cache.AppConfigManager;
import com.drarario.daily.config.AppConfig;
import com.drarario.daily.logic.ImageCompressor;
import com.drarario.daily.logic.camera.CameraMaterials;
import com.drarario.daily.logic.camera.PublishDispatcher;
import com.drarario.daily.logic.download.manager.DownloadManager;
import com.drarario.daily.logic.image.ImageCacheManager;
import com.drarario.daily.logic.image.shape.ImageShapes;
import com.drarario.daily.logic.history.read.ReadHistoryManager;
import com.drarario.daily.logic.push.PushManager;
import com.drarario.daily.logic.push.group.GroupPushManager;
import com.drarario.daily.logic.setting.SettingManager2;
import com.drarario.daily.logic.task.BackgroundTask;
import com.drarario.daily.logic.task.TaskManager;
import com.drarario.daily.util.Logger;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import in.srain.cube.Cube;
import skin.loader.lib.core.manager.ThemeColors;

import java.util.Iterator;
import java.util.List;

public class FSApplication extends Application {

    public static final String TAG = FSApplication.class.getSimpleName();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install belongs in attachBaseContext, which runs before onCreate and before
        // classes from secondary dex files are loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // CrashReporter runs before every other step in onCreate, so it is already set up while
        // the later initializers execute.
        CrashReporter.init(this);

        // The context holder is filled before any manager below is touched; exitApp later reads
        // this context back for MobclickAgent.
        AppContextHolder.setContext(this);

        // Both debug flags are forced off first, and Logger is enabled from AppConfig.debugMode
        // only after that, so Logger output is off on this path.
        AppConfig.setDebugMode(false);
        AppConfig.setUiDebugMode(false);
        Logger.setEnabled(AppConfig.debugMode);
        // Called only to create the singleton at startup; the returned instance is discarded.
        AppConfigManager.getInstance();

        PushManager.getInstance().register();

        TCAgent.init(getApplicationContext());
        TCAgent.setReportUncaughtExceptions(false);

        SettingManager2.getInstance().attach(this);

        ImageCompressor.getInstance().init(this);

        // Fixed AppState version strings are set before the data module and skin start.
        initChannelInfo();

        initDataModule();
        
        // The night skin file is extracted before initSkin, which loads the skin through
        // ThemeColors.
        preloadNightSkin();
        
        // The skin is loaded after preloadNightSkin has extracted the night skin file.
        initSkin();

        initBackgroundTasks();
    }

    private void initBackgroundTasks() {

        // These steps run off the main thread in the order written; a failure thrown by an early
        // step would skip the later ones in this task.
        TaskManager.submit(new BackgroundTask() {

            @Override
            protected void execute() {

                // null is passed to fetchOption, so no caller-side handler receives its result
                // here.
                OptionManager.getInstance().fetchOption(null);

                ReadHistoryManager.getInstance().load();

                logDebugModes();

                preloadFrameAsset();

                initCrashReport();

            }

        });

    }

    private void preloadFrameAsset() {
        CameraMaterials.extractFrame("frame_base.png");
    }
    
    private void preloadNightSkin() {
        CameraMaterials.extractSkin("skin_night_mode.skin");
    }
    
    private void initSkin() {
    	// ThemeColors must be initialized with the application before loadSkin is called.
    	ThemeColors.getInstance().init(this);
    	ThemeColors.getInstance().loadSkin();
    }

    private void initChannelInfo() {
    	AppState.currentVersion = "from_major";
    	AppState.lastVersion = "";
    }

    /**
     * Writes through Log.e directly rather than Logger, so the three flags appear in the log even
     * though Logger was disabled in onCreate.
     */
    private void logDebugModes() {
        StringBuilder sb = new StringBuilder();
        sb.append("\n");
        sb.append("=================================================").append("\n");
        sb.append("DEBUG_MODE -> " + AppConfig.debugMode).append("\n");
        sb.append("UI_DEBUG_MODE -> " + AppConfig.uiDebugMode).append("\n");
        sb.append("USER_DEBUG_MODE -> " + AppConfig.userDebugMode).append("\n");
        sb.append("=================================================").append("\n");
        Log.e(TAG, sb.toString());
    }

    private void initDataModule() {
        Cube.onCreate(this);
        ImageShapes.init();
    }

    private void initCrashReport() {
        ESSHelper.startESService(this, TAG);
    }

    /**
     * Scans the running app processes and returns the name of the first one whose pid matches. It
     * returns null when none matches. It also returns null when anything in the scan throws, for
     * example a null list from getRunningAppProcesses, because the catch takes Throwable.
     */
    private String getProcessName(int pid) {
        try {
            ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
            List processList = am.getRunningAppProcesses();
            Iterator processIterator = processList.iterator();
            while (processIterator.hasNext()) {
                ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (processIterator.next());

                if (info.pid == pid) {
                    return info.processName;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Static teardown. Activities are finished first. MobclickAgent is then notified with the held
     * context. After that the publish dispatcher, image cache, download manager and group push are
     * released. ConfigurationFragment's save and FSMain's exit paths call it.
     */
    public static void exitApp() {
        ActivityManager2.finishAll();

        MobclickAgent.onKillProcess(AppContextHolder.getContext());

        PublishDispatcher.getInstance().release();

        ImageCacheManager.release();

        DownloadManager.getInstance().release();

        GroupPushManager.getInstance().stop();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Sleeps 600 ms on the calling thread, then exits the process only when
     * AppConfig.exitProcessOnQuit is set. If the sleep is interrupted or anything else throws, it
     * exits unconditionally.
     */
    private static void exitProcessDelayed() {
        try {
            Thread.sleep(600);
            if (AppConfig.exitProcessOnQuit) {
                System.exit(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(0);
        }
    }
}
