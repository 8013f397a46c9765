package com.drarario.daily.logic.setting;

import android.content.Context;

import com.drarario.daily.logic.skin.SkinManager;

/**
 * Keeps the skin in step with the night-mode setting while the app or the main screen is attached:
 * attaching applies the stored setting, and later changes are applied as they come.
 */
public class SettingManager2 {

	private static SettingManager2 instance;

	private boolean attached;

	private SettingManager.SettingListenerAdapter nightModeListener = new SettingManager.SettingListenerAdapter() {
		@Override
		public void onNightModeChanged(Setting setting) {
			applyNightMode();
		}
	};

	public static synchronized SettingManager2 getInstance() {
		if (instance == null) {
			instance = new SettingManager2();
		}
		return instance;
	}

	public void attach(Context context) {
		if (!attached) {
			attached = true;
			SettingManager.getInstance().addListener(nightModeListener);
		}
		applyNightMode();
	}

	public void detach() {
		attached = false;
		SettingManager.getInstance().removeListener(nightModeListener);
	}

	private void applyNightMode() {
		if (SettingManager.getInstance().isNightMode()) {
			SkinManager.getInstance().loadSkin();
		} else {
			SkinManager.getInstance().resetToDefault();
		}
	}
}
