/*
 * Lazily built singleton holding the server-supplied Option, seeded from the copy cached by
 * AppConfigManager or, when none is cached, an empty Option. fetchOption requests fresh options
 * for the current channel; a response with an option replaces the held one and is written back to
 * the cache before the caller's callback runs. The getters read the held copy and fall back to
 * defaults when a section is missing.
 */
package com.drarario.daily;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.drarario.daily.api.DailyApi;
import com.drarario.daily.api.callback.ApiCallback;
import com.drarario.daily.api.model.Option;
import com.drarario.daily.api.model.OptionResult;
import com.drarario.daily.cache.AppConfigManager;
import com.drarario.daily.util.Logger;

public class OptionManager {
	
	private static final String TAG = OptionManager.class.getSimpleName();
	
	private static volatile OptionManager instance;
	
	private Option option;
	private String channel;
	
	/**
	 * Errors reach the caller as onResult(null); a response without an option still reaches the
	 * caller but keeps the old option.
	 */
	public void fetchOption(final ApiCallback<OptionResult> callback) {
		DailyApi.getOptions(getChannel(), new ApiCallback<OptionResult>() {
			@Override
			public void onResult(OptionResult result) {
				if (result != null && result.option != null) {
					option = result.option;
					saveOption(option);
				}
				if (callback != null) {
					callback.onResult(result);
				}
			}
			@Override
			public void onError(VolleyError error) {
				if (callback != null) {
					callback.onResult(null);
				}
			}
		});
	}
	
	public boolean hasOption() {
		return option != null;
	}
	
	public int getCreatePostLevel() {
		return option == null ? 10 : option.createPostLevel;
	}
	
	public void setChannel(String channel) {
		this.channel = channel;
	}
	public String getChannel() {
		// Never null: an unset or empty channel is sent as the empty string.
		return TextUtils.isEmpty(channel) ? "" : channel;
	}
	
	public boolean isSwitchOn() {
		return hasOption() && option.hasSwitchOption() && option.switchOption.isOn();
	}
	
	public void logSwitchOption() {
		String log = "NULL";
		if (hasOption() && option.hasSwitchOption()) {
			log = option.switchOption.toString();
		}
		Logger.d(TAG, log);
	}
	
	public boolean isXueyuanEnabled() {
		return hasOption() && option.hasXueyuanOption() && option.xueyuanOption.isEnabled();
	}
	
	public String getXueyuanValue() {
		if (hasOption() && option.hasXueyuanOption()) {
			return option.xueyuanOption.getValue();
		}
		return "";
	}
	
	public String getMainLandingTab() {
		if (hasOption()) {
			return option.mainLandingTab;
		}
		return "";
	}
	
	public static OptionManager getInstance() {
		// Double-checked locking; the volatile field lets other threads see the instance only once
		// it is fully built.
		if (instance == null) {
			synchronized (OptionManager.class) {
				if (instance == null) {
					instance = new OptionManager();
				}
			}
		}
		return instance;
	}
	
	private OptionManager() {
		if (option == null) {
			option = loadOption();
		}
	}
	
	private Option loadOption() {
		final Option cached = AppConfigManager.getInstance().getOption();
		return cached == null ? new Option() : cached;
	}
	
	private void saveOption(Option option) {
		AppConfigManager.getInstance().saveOption(option);
	}
}
