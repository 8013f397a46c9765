/*
 * Keeps the user's settings (auto danmaku, sex, night mode) in one shared Setting object, loaded
 * from AppConfigManager when the singleton is first built. Each setter writes a 1/0 int flag into
 * that object, then notifyListeners calls the matching callback on every registered listener and
 * saves the whole object back through AppConfigManager. The readers treat a null setting
 * differently: isAutoDanmaku reports true, while isNightMode and isMale report false.
 */
package com.drarario.daily.logic.setting;

import com.drarario.daily.cache.AppConfigManager;
import com.drarario.daily.util.Logger;

import java.util.ArrayList;

public class SettingManager {
	private static final String TAG = SettingManager.class.getSimpleName();

	private static final String MALE = "male";
	private static final String FEMALE = "female";

	/**
	 * These codes pick which listener callback notifyListeners calls; CHANGE_ALL routes to
	 * onSettingChanged, but none of the setters here pass it.
	 */
	private static final int CHANGE_ALL = -1;
	private static final int CHANGE_AUTO_DANMAKU = 1;
	private static final int CHANGE_SEX = 2;
	private static final int CHANGE_NIGHT_MODE = 3;

	private ArrayList<SettingListener> listeners = new ArrayList<SettingListener>();

	public interface SettingListener {
		void onSettingChanged(Setting setting);

		void onAutoDanmakuChanged(Setting setting);

		void onSexChanged(Setting setting);

		void onNightModeChanged(Setting setting);
	}

	/**
	 * Every callback is empty, so a listener can extend this and override only the changes it
	 * cares about.
	 */
	public static class SettingListenerAdapter implements SettingListener {
		@Override
		public void onSettingChanged(Setting setting) {
		}

		@Override
		public void onAutoDanmakuChanged(Setting setting) {
		}

		@Override
		public void onSexChanged(Setting setting) {
		}

		@Override
		public void onNightModeChanged(Setting setting) {
		}
	}

	/**
	 * Static, so it is shared by all callers of the singleton; it is filled by loadSetting in the
	 * constructor.
	 */
	private static Setting setting;

	private void loadSetting() {
		setting = AppConfigManager.getInstance().getSetting();
		// When the store has nothing, a fresh Setting is used, so setting is non-null once
		// construction finishes.
		if (setting == null) {
			setting = new Setting();
		}
	}

	private void saveSetting(final Setting setting) {
		Logger.d(TAG, "write setting:" + setting.toString());
		AppConfigManager.getInstance().saveSetting(setting);
	}

	public boolean isAutoDanmaku() {
		// A null setting counts as on; otherwise only a stored 1 means on, and any other value
		// means off.
		return setting == null || 1 == setting.autoDanmaku;
	}

	public void setAutoDanmaku(boolean autoDanmaku) {
		// Booleans are stored as 1 or 0; notifyListeners both informs listeners and persists the
		// change.
		setting.autoDanmaku = autoDanmaku ? 1 : 0;
		notifyListeners(CHANGE_AUTO_DANMAKU, setting);
	}

	public boolean isNightMode() {
		boolean nightMode = setting != null && 1 == setting.nightMode;
		return nightMode;
	}

	public int getNightModeFlag() {
		return isNightMode() ? 1 : 0;
	}

	public void setNightMode(boolean nightMode) {
		setting.nightMode = nightMode ? 1 : 0;
		notifyListeners(CHANGE_NIGHT_MODE, setting);
	}

	public boolean isMale() {
		return setting != null && 1 == setting.sex;
	}

	public void setSex(boolean male) {
		final int s = male ? 1 : 0;
		setting.sex = s;
		notifyListeners(CHANGE_SEX, setting);
	}

	public String getSexText() {
		return isMale() ? MALE : FEMALE;
	}

	/**
	 * Maps a raw stored value: 1 gives "male", and anything else, such as 0 or 2, gives "female".
	 */
	public String sexTextOf(int sex) {
		return 1 == sex ? MALE : FEMALE;
	}

	private SettingManager() {
		loadSetting();
	}

	public void addListener(SettingListener listener) {
		if (listener != null) {
			// contains compares with equals, so registering the same listener twice keeps a single
			// entry.
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public void removeListener(SettingListener listener) {
		if (listener != null) {
			if (listeners.contains(listener)) {
				listeners.remove(listener);
			}
		}
	}

	/**
	 * Listeners run in registration order before the save. A null setting skips both the callbacks
	 * and the save, while an unknown type skips only the callbacks.
	 */
	private void notifyListeners(int type, Setting setting) {
		if (setting == null) {
			return;
		}
		if (listeners != null) {
			for (SettingListener listener : listeners) {
				switch (type) {
				case CHANGE_ALL:
					listener.onSettingChanged(setting);
					break;
				case CHANGE_AUTO_DANMAKU:
					listener.onAutoDanmakuChanged(setting);
					break;
				case CHANGE_SEX:
					listener.onSexChanged(setting);
					break;
				case CHANGE_NIGHT_MODE:
					listener.onNightModeChanged(setting);
					break;
				default:
					break;
				}
			}
		}
		saveSetting(setting);
	}

	/**
	 * volatile makes the double-checked lock in getInstance publish a fully constructed instance
	 * to other threads.
	 */
	private static volatile SettingManager instance;

	public static SettingManager getInstance() {
		if (instance == null) {
			synchronized (SettingManager.class) {
				if (instance == null) {
					instance = new SettingManager();
				}
			}
		}
		return instance;
	}

}
