/*
 * Keeps the app's persistent state in two stores behind a lazily built singleton. Boolean flags,
 * times and one string go to a private SharedPreferences file named app_config and are written
 * with apply. Objects go through Java serialization to one .ser file per name under files/config;
 * reading gives null for a missing or unreadable file, and writing null deletes the file. Each
 * public getter and setter uses a fixed key or file name, so any two methods sharing a key read
 * and write the same value.
 */
package com.drarario.daily.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarario.daily.AppContextHolder;
import com.drarario.daily.MarkSettingManager;
import com.drarario.daily.api.model.ExtraOption;
import com.drarario.daily.api.model.Option;
import com.drarario.daily.api.model.Tags;
import com.drarario.daily.api.model.User;
import com.drarario.daily.logic.setting.Setting;
import com.drarario.daily.receiver.settings.ExtraSetting;
import com.drarario.daily.ui.camera.Config;
import com.drarario.daily.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The app's stored state: flags and times in SharedPreferences, settings and objects serialized
 * into files under files/config (so their serialVersionUIDs keep old copies readable).
 */
public class AppConfigManager {
	private static final String TAG = "AppConfigManager";
	private static final String PREFS = "app_config";
	/**
	 * Built on the first getInstance call and kept for the life of the process.
	 */
	private static AppConfigManager instance;

	private final Context context;
	private final SharedPreferences prefs;

	/**
	 * Synchronized so two threads calling at once can't each build an instance.
	 */
	public static synchronized AppConfigManager getInstance() {
		if (instance == null) {
			instance = new AppConfigManager(AppContextHolder.getContext());
		}
		return instance;
	}

	private AppConfigManager(Context context) {
		// Prefers the application context so the long-lived singleton holds no activity; falls
		// back to the given context when that is null.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private File configFile(String name) {
		File dir = new File(context.getFilesDir(), "config");
		// Runs on every lookup so the folder exists before a write; its result is ignored, since
		// it returns false when the folder already exists.
		dir.mkdirs();
		return new File(dir, name + ".ser");
	}

	/**
	 * The cast is unchecked: a file holding another type fails with ClassCastException at the
	 * caller's assignment, not inside this method.
	 */
	@SuppressWarnings("unchecked")
	private <T> T read(File file) {
		if (!file.exists()) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return (T) in.readObject();
		} catch (Exception e) {
			Logger.error(TAG, e);
			return null;
		}
	}

	private <T> T read(String name) {
		return read(configFile(name));
	}

	/** Writes the object, or removes the stored copy for null. */
	private void write(String name, Serializable value) {
		File file = configFile(name);
		if (value == null) {
			// The result of delete is ignored, so clearing a value that was never saved is
			// harmless.
			file.delete();
			return;
		}
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(value);
		} catch (Exception e) {
			// A failed write is only logged; the caller gets no sign of it.
			Logger.error(TAG, e);
		}
	}

	private boolean flag(String key) {
		// A key never written reads as false.
		return prefs.getBoolean(key, false);
	}

	private void setFlag(String key, boolean value) {
		// apply returns before the disk write, but later reads through prefs already see the new
		// value.
		prefs.edit().putBoolean(key, value).apply();
	}

	/** The saved config, or before anything is saved a fresh one: the camera opens with flash off. */
	public Config getConfig() {
		// A fresh Config made here is not saved, so it is rebuilt on each call until saveConfig
		// stores one.
		Config config = read("config");
		if (config == null) {
			config = new Config();
			config.configFlashMode = "off";
		}
		return config;
	}

	public void saveConfig(Config config) {
		write("config", config);
	}

	public Option getOption() {
		// Null until an Option is first saved, or when the stored copy can't be read.
		return read("option");
	}

	public void saveOption(Option option) {
		write("option", option);
	}

	public ExtraSetting getExtraSetting() {
		return read("extra_setting");
	}

	public void saveExtraSetting(ExtraSetting extra) {
		write("extra_setting", extra);
	}

	public ExtraOption getExtraOption() {
		return read("extra_option");
	}

	public void saveExtraOption(ExtraOption option) {
		write("extra_option", option);
	}

	public void setExtraFlag(boolean flag) {
		setFlag("extra_flag", flag);
	}

	public Setting getSetting() {
		return read("setting");
	}

	public void saveSetting(Setting setting) {
		write("setting", setting);
	}

	public MarkSettingManager.Setting getMarkSetting() {
		return read("mark_setting");
	}

	public void saveMarkSetting(MarkSettingManager.Setting setting) {
		write("mark_setting", setting);
	}

	public User loadUser() {
		return read("user");
	}

	public void saveUser(User user) {
		write("user", user);
	}

	public void setLoginState(boolean login) {
		setFlag("login_state", login);
	}

	/** Whether the user (or this device) follows any topic. */
	public boolean isFlagSet() {
		return flag("has_followed_topics");
	}

	public void setHasFollowedTopics(Boolean hasFollowed) {
		// A null Boolean stores false, since only Boolean.TRUE matches.
		setFlag("has_followed_topics", Boolean.TRUE.equals(hasFollowed));
	}

	public boolean isInterestSelected() {
		return flag("interest_selected");
	}

	public void setInterestSelected(boolean selected) {
		setFlag("interest_selected", selected);
	}

	public void setUserInterestSubmitted(boolean submitted) {
		// Uses the interest_selected key, so the value reads back through isInterestSelected.
		setInterestSelected(submitted);
	}

	public boolean isStartTipViewShow() {
		return flag("start_tip_view_show");
	}

	public boolean isFreeMode() {
		// Written by setMaterialUnlocked under the same free_mode key.
		return flag("free_mode");
	}

	public boolean isDevelopment() {
		return flag("development");
	}

	public boolean isConfigEnabled() {
		return flag("config_enabled");
	}

	public void setConfigEnabled(boolean enabled) {
		setFlag("config_enabled", enabled);
	}

	public boolean isWechatChecked() {
		return flag("share_wechat");
	}

	public void setWechatChecked(boolean checked) {
		setFlag("share_wechat", checked);
	}

	public boolean isWechatCircleChecked() {
		return flag("share_wechat_circle");
	}

	public void setWechatCircleChecked(boolean checked) {
		setFlag("share_wechat_circle", checked);
	}

	public boolean isQqChecked() {
		return flag("share_qq");
	}

	public void setQqChecked(boolean checked) {
		setFlag("share_qq", checked);
	}

	public boolean isQqZoneChecked() {
		return flag("share_qzone");
	}

	public void setQqZoneChecked(boolean checked) {
		setFlag("share_qzone", checked);
	}

	public boolean isSinaChecked() {
		return flag("share_sina");
	}

	public void setSinaChecked(boolean checked) {
		setFlag("share_sina", checked);
	}

	/** The material-unlock argument of the share in progress, read back when its result comes. */
	public String getShareMaterialUnlock() {
		// Gives "" when nothing is stored.
		return prefs.getString("share_material_unlock", "");
	}

	public void setShareMaterialUnlock(String materialUnlock) {
		prefs.edit().putString("share_material_unlock", materialUnlock).apply();
	}

	public void setMaterialUnlock(String materialUnlock) {
		// Writes the same key as setShareMaterialUnlock.
		setShareMaterialUnlock(materialUnlock);
	}

	public void setMaterialUnlocked(boolean unlocked) {
		setFlag("free_mode", unlocked);
	}

	public long getLastReminderTime() {
		// Gives 0 until a time is first stored; the same holds for the other two times.
		return prefs.getLong("last_reminder_time", 0);
	}

	public void setLastReminderTime(long time) {
		prefs.edit().putLong("last_reminder_time", time).apply();
	}

	public long getLastShareTipTime() {
		return prefs.getLong("last_share_tip_time", 0);
	}

	public void setLastShareTipTime(long time) {
		prefs.edit().putLong("last_share_tip_time", time).apply();
	}

	public long getLastCheckTime() {
		return prefs.getLong("last_check_time", 0);
	}

	public void setLastCheckTime(long time) {
		prefs.edit().putLong("last_check_time", time).apply();
	}

	/** Tags cached by versions before the keyed post cache (files/tags.ser). */
	public Tags getLegacyTags() {
		// Reads straight from the files folder, not files/config, and gives null when the file is
		// missing or unreadable.
		return read(new File(context.getFilesDir(), "tags.ser"));
	}

	/** The cache files of older versions in the files folder. */
	public File[] listCacheFiles() {
		// Lists only plain files at the top of the files folder, so the config directory is left
		// out; listFiles gives null if the folder can't be listed.
		return context.getFilesDir().listFiles(File::isFile);
	}

	public void log(String message) {
		Logger.debug(TAG, message);
	}
}
