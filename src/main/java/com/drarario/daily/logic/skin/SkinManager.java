/*
 * Tracks whether the app uses its default theme or an external night-mode skin, and switches
 * between them through the ThemeColors singleton. A lazily created singleton caches the flag
 * isDefaultSkin, which the constructor and refreshState read from ThemeColors. resetToDefault and
 * loadSkin check the flag so they skip work that has no effect. loadSkin takes the skin file from
 * a fixed path under the camera skins directory and clears the flag only in its success callback.
 */
package com.drarario.daily.logic.skin;

import skin.loader.lib.core.listener.SkinLoadCallback;
import skin.loader.lib.core.manager.ThemeColors;
import skin.loader.lib.core.util.Trace;

import com.drarario.daily.ToastUtil;
import com.drarario.daily.logic.camera.CameraPaths;
import com.drarario.daily.util.Logger;

import java.io.File;

public class SkinManager {

    /**
     * Volatile so that the double-checked locking in getInstance hands out a fully constructed
     * instance.
     */
    private static volatile SkinManager instance;

    // 夜间模式皮肤文件路径
    private static String skinPath =
            CameraPaths.getSkinsDir() + File.separator + "skin_night_mode.skin";

    private static final String TAG = SkinManager.class.getSimpleName();

    /**
     * Cached copy of the ThemeColors state; call refreshState to re-read it if the theme was
     * changed outside this class.
     */
    private boolean isDefaultSkin = true;

    public static SkinManager getInstance() {
        if (instance == null) {
            synchronized (SkinManager.class) {
                if (instance == null) {
                    instance = new SkinManager();
                }
            }
        }
        return instance;
    }

    private SkinManager() {
        refreshState();
    }

    public void refreshState() {
        isDefaultSkin = !ThemeColors.getInstance().isExternalSkin();
    }

    public boolean isDefaultSkin() {
        return isDefaultSkin;
    }

    public void resetToDefault() {
        // Does nothing when the default skin is already marked, so repeat calls are cheap.
        if (!isDefaultSkin) {
            ThemeColors.getInstance().restoreDefaultTheme();
            Logger.debug(TAG, "重置为默认皮肤");
            isDefaultSkin = true;
        }
    }

    public void loadSkin() {
        if (isDefaultSkin) {
            File targetFile = new File(skinPath);
            if (targetFile != null && targetFile.exists()) {
                // The flag changes only in onSuccess. On failure it stays true, so the next
                // loadSkin call tries the file again.
                ThemeColors.getInstance().load(targetFile.getAbsolutePath(), new SkinLoadCallback() {
                    @Override
                    public void onStart() {
                        Trace.d("startloadSkin");
                    }

                    @Override
                    public void onSuccess() {
                        Trace.d("loadSkinSuccess");
                        Logger.debug(TAG, "切换成功");
                        isDefaultSkin = false;
                    }

                    @Override
                    public void onFail() {
                        Trace.d("loadSkinFail");
                        ToastUtil.show("切换失败");
                    }
                });
            } else {
                // A missing skin file leaves both the flag and the theme as they were and only
                // shows a toast.
                ToastUtil.show("资源不存在");
            }
        }
    }

}
