/*
 * Holds one process-wide Setting of feature flags, read from and written to AppConfigManager. The
 * private constructor starts with an all-false Setting and swaps in the saved one if there is one;
 * if nothing was saved, it saves the defaults. Getters read the in-memory copy, which is never
 * reloaded after construction. Each setter changes one flag and then saves the whole Setting.
 */
package com.drarario.daily;

import com.drarario.daily.cache.AppConfigManager;
import com.drarario.daily.util.Logger;

import java.io.Serializable;

public class MarkSettingManager {
	private static final String TAG = MarkSettingManager.class.getSimpleName();

	public static class Setting implements Serializable {

		/**
		 * A fixed serialization UID keeps Java serialization of this class compatible when the
		 * declared fields change.
		 */
		private static final long serialVersionUID = -5703020387403663585L;

		public boolean isKaiCheUsed = false; // 是否使用开车功能
		public boolean isSexSetUsed = false; // 是否使用性别设置
		public boolean isVideoUsed = false; // 是否使用视频
		public boolean isSexAndInterestSetUsed = false; // 是否使用性别和兴趣设置
		public boolean isSubscribeTopicUsed = false; // 是否使用订阅话题
		public boolean isVideoShow = false; // 是否显示视频

		@Deprecated
		public boolean isXueYuanV2Used = false; // 是否已经使用学苑2.0
		@Deprecated
		public boolean isXueYuanUsed = false; // 是否使用学苑
		@Deprecated
		public boolean isXueYuanInnerUsed = false;

		/**
		 * Prints only the first three flags, each on its own line, between a rule line and blank
		 * lines.
		 */
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("\n");
			sb.append("=============================================").append("\n");
			sb.append("isKaiCheUsed -> " + isKaiCheUsed).append("\n");
			sb.append("isSexSetUsed -> " + isSexSetUsed).append("\n");
			sb.append("isVideoUsed -> " + isVideoUsed).append("\n");

			sb.append("\n").append("\n");
			return sb.toString();
		}
	}

	private Setting setting;

	/**
	 * volatile together with the double-checked lock in getInstance makes the constructor, and so
	 * the load from AppConfigManager, run once and lets every thread see the finished object.
	 */
	private static volatile MarkSettingManager instance;
    
    public static MarkSettingManager getInstance() {
        if (instance == null) {
            synchronized (MarkSettingManager.class) {
                if (instance == null) {
                    instance = new MarkSettingManager();
                }
            }
        }
        return instance;
    }

	/**
	 * 是否使用开车功能
	 */
	public void setKaiCheUsed(boolean used) {
		// Each setter writes one flag and then saves the whole Setting, so every call persists all
		// the flags at once.
		this.setting.isKaiCheUsed = used;
		saveSetting(this.setting);
	}

	public boolean isKaiCheUsed() {
		return this.setting.isKaiCheUsed;
	}

	/**
	 * 是否使用性别设置
	 */
	public void setSexSetUsed(boolean used) {
		this.setting.isSexSetUsed = used;
		saveSetting(this.setting);
	}

	public boolean isSexSetUsed() {
		return this.setting.isSexSetUsed;
	}

	/**
	 * 是否使用性别和兴趣设置
	 */
	public void setSexAndInterestSetUsed(boolean used) {
		this.setting.isSexAndInterestSetUsed = used;
		saveSetting(this.setting);
	}

	public boolean isSexAndInterestSetUsed() {
		return this.setting.isSexAndInterestSetUsed;
	}

	/**
	 * 是否使用订阅话题
	 */
	public void setSubscribeTopicUsed(boolean used) {
		this.setting.isSubscribeTopicUsed = used;
		saveSetting(this.setting);
	}

	public boolean isSubscribeTopicUsed() {
		return this.setting.isSubscribeTopicUsed;
	}

	/**
	 * 是否显示视频
	 */
	public void setVideoShow(boolean used) {
		this.setting.isVideoShow = used;
		saveSetting(this.setting);
	}

	public boolean isVideoShow() {
		return this.setting.isVideoShow;
	}

	/**
	 * 是否使用视频
	 */
	public void setVideoUsed(boolean used) {
		this.setting.isVideoUsed = used;
		saveSetting(this.setting);
	}

	public boolean isVideoUsed() {
		return this.setting.isVideoUsed;
	}

	/**
	 * 是否使用学苑2.0
	 */
	@Deprecated
	public void setXueYuanV2Used(boolean used) {
		this.setting.isXueYuanV2Used = used;
		saveSetting(this.setting);
	}

	@Deprecated
	public boolean isXueYuanV2Used() {
		return this.setting.isXueYuanV2Used;
	}

	/**
	 * 是否使用学苑
	 */
	@Deprecated
	public void setXueYuanUsed(boolean used) {
		this.setting.isXueYuanUsed = used;
		saveSetting(this.setting);
	}

	@Deprecated
	public boolean isXueYuanUsed() {
		return this.setting.isXueYuanUsed;
	}

	@Deprecated
	public void setXueYuanInnerUsed(boolean used) {
		this.setting.isXueYuanInnerUsed = used;
		saveSetting(this.setting);
	}

	@Deprecated
	public boolean isXueYuanInnerUsed() {
		return this.setting.isXueYuanInnerUsed;
	}
	
	public void logSetting() {
		Logger.debug(TAG, setting == null ? "NULL" : setting.toString());
	}

	private MarkSettingManager() {
		// setting is still null at this point, so an all-false default is always created first.
		if (this.setting == null) {
			this.setting = new Setting();
		}

		Setting savedSetting = loadSetting();
		if (savedSetting != null) {
			this.setting = savedSetting;
		}

		// Saving the defaults when nothing was stored means the next start loads them instead of
		// creating them again.
		if (savedSetting == null) {
			saveSetting(this.setting);
		}
	}

	private Setting loadSetting() {
		Setting setting = AppConfigManager.getInstance().getMarkSetting();
		return setting;
	}

	private void saveSetting(Setting setting) {
		AppConfigManager.getInstance().saveMarkSetting(setting);
	}
}
