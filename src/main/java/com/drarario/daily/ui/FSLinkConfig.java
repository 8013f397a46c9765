/*
 * Configuration built from JSON, from a string of ids, or from H5 game JSON, holding the "paster"
 * value in ids, the "bg" value in content and an optional H5GameConfig. The has* methods tell
 * callers which part is filled. All three factories return null on empty input, and fromJson also
 * returns null on malformed JSON.
 */
package com.drarario.daily.ui;

import android.content.pm.ActivityInfo;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FSLinkConfig implements Serializable {

	private static final long serialVersionUID = -6483294067755499375L;

	@SerializedName("paster")
	public String ids;

	@SerializedName("bg")
	public String content;
	
	public H5GameConfig mH5GameConfig;

	public static class H5GameConfig {
		public static final String ORIENTATION_VERTICAL = "vertical";
		public static final String ORIENTATION_HORIZONTAL = "horizontal";
		public static final String ORIENTATION_AUTO = "auto";

		@SerializedName("name")
		public String name;
		@SerializedName("mode")
		public String mode;
		@SerializedName("url")
		public String url;

		/**
		 * Matches mode ignoring case: "horizontal" gives landscape, "vertical" portrait, "auto"
		 * sensor; null or any other text stays unspecified, and a null mode is logged as "null".
		 */
		public int getOrientation() {
			int _orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
			if (ORIENTATION_HORIZONTAL.equalsIgnoreCase(mode)) {
				_orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			} else if (ORIENTATION_VERTICAL.equalsIgnoreCase(mode)) {
				_orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			} else if (ORIENTATION_AUTO.equalsIgnoreCase(mode)) {
				_orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
			}
			Log.d(FSLinkConfig.class.getSimpleName(), String.valueOf(mode));
			return _orientation;
		}
	}

	public boolean hasContent() {
		return !TextUtils.isEmpty(content);
	}

	public boolean hasIds() {
		return !TextUtils.isEmpty(ids);
	}
	
	public boolean hasH5GameConfig() {
		return mH5GameConfig != null;
	}

	public static FSLinkConfig fromJson(String json) {
		FSLinkConfig config = null;
		try {
			Gson gson = new Gson();
			// Malformed JSON is caught and yields null, and Gson also returns null for null input.
			config = gson.fromJson(json, FSLinkConfig.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return config;
	}

	public static FSLinkConfig fromIds(String ids) {
		FSLinkConfig config = null;
		if (!TextUtils.isEmpty(ids)) {
			try {
				config = new FSLinkConfig();
				config.ids = ids;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return config;
	}

	public static FSLinkConfig fromH5Game(String json) {
		FSLinkConfig config = null;
		if (!TextUtils.isEmpty(json)) {
			config = new FSLinkConfig();
			try {
				Gson gson = new Gson();
				// A parse failure is caught, leaving a non-null config whose mH5GameConfig is
				// null, so hasH5GameConfig reports false.
				config.mH5GameConfig = gson.fromJson(json, H5GameConfig.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return config;
	}
}
