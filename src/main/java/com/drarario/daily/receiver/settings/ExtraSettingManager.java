/*
 * Lazily created singleton that caches one ExtraSetting in memory and passes settings, options and
 * a flag through to AppConfigManager storage. The constructor loads the stored setting, or a blank
 * one, and records its own creation time, which isIntervalElapsed measures from. fetchExtraOption
 * asks OptionManager for options only when none is stored, and saves the extra option from a
 * successful reply. Option reads go to AppConfigManager on every call, while the setting is served
 * from the cached field.
 */
package com.drarario.daily.receiver.settings;

import com.android.volley.VolleyError;
import com.drarario.daily.OptionManager;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.ExtraOption;
import com.drarario.daily.api.model.OptionResult;
import com.drarario.daily.cache.AppConfigManager;
import com.drarario.daily.util.Logger;

public class ExtraSettingManager {

	private static final String TAG = ExtraSettingManager.class.getSimpleName();

	/**
	 * volatile so the double-checked locking in getInstance publishes a fully built instance to
	 * other threads.
	 */
	private static volatile ExtraSettingManager instance;

	private ExtraSetting extraSetting;
	private long initTime;

	public static ExtraSettingManager getInstance() {
		if (instance == null) {
			synchronized (ExtraSettingManager.class) {
				if (instance == null) {
					instance = new ExtraSettingManager();
				}
			}
		}
		return instance;
	}

	private ExtraSettingManager() {
		// Falling back to a new ExtraSetting keeps getExtraSetting non-null right after
		// construction; a later saveExtraSetting(null) can still make it null.
		loadExtraSetting();
		initTime = System.currentTimeMillis();
	}

	private void loadExtraSetting() {
		ExtraSetting extra = AppConfigManager.getInstance().getExtraSetting();
		if (extra == null) {
			extra = new ExtraSetting();
		}
		extraSetting = extra;
	}

	/**
	 * Null is accepted: it skips the log but still replaces the cached field and is handed to
	 * storage.
	 */
	public void saveExtraSetting(ExtraSetting extra) {
		if (extra != null) {
			Logger.debug(TAG, "write extra setting:" + extra.toString());
		}

		extraSetting = extra;
		AppConfigManager.getInstance().saveExtraSetting(extra);
	}

	public void setExtraFlag(boolean flag) {
		AppConfigManager.getInstance().setExtraFlag(flag);
	}

	public void saveExtraOption(ExtraOption option) {
		if (option != null) {
			Logger.debug(TAG, "write extra option:" + option.toString());
		}

		AppConfigManager.getInstance().saveExtraOption(option);
	}

	public ExtraSetting getExtraSetting() {
		return extraSetting;
	}

	public ExtraOption getExtraOption() {
		return AppConfigManager.getInstance().getExtraOption();
	}

	public boolean hasExtraOption() {
		return getExtraOption() != null;
	}

	public boolean isIntervalElapsed() {
		// Measured from when this singleton was built, so the interval starts over in each new
		// process.
		return System.currentTimeMillis() - initTime > SettingsDefaults.getMinInitedInterval();
	}

	/**
	 * Does nothing when an option is already stored, so a stored option is never refreshed here;
	 * failures are ignored and the next call tries again.
	 */
	public void fetchExtraOption() {
		if (!hasExtraOption()) {
			OptionManager.getInstance().fetchOption(new ApiCallback<OptionResult>() {
				@Override
				public void onSuccess(OptionResult responseData) {
					// Any link of the reply may be null, and only a complete path down to
					// extraOption gets saved.
					if (responseData != null) {
						if (responseData.option != null) {
							if (responseData.option.extraOption != null) {
								saveExtraOption(responseData.option.extraOption);
							}
						}
					}
				}

				@Override
				public void onFailure(VolleyError error) {
				}
			});
		}
	}
}
