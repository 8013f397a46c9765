/*
 * Stores only the string from token.d() under one key and rebuilds an Oauth2AccessToken from it on
 * read.
 */
package com.drarario.daily.logic.auth.sina;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo access token in the app's preferences.
 */
public class SinaAuthStore {
	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";
	private static final String KEY_ACCESS_TOKEN = "access_token";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		if (context == null || token == null) {
			return;
		}
		prefs(context).edit().putString(KEY_ACCESS_TOKEN, token.d()).apply();
	}

	/**
	 * Null when no token is stored.
	 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		if (context == null) {
			return null;
		}
		String token = prefs(context).getString(KEY_ACCESS_TOKEN, "");
		// The written token's other fields are not kept; the rebuilt one gets fixed values for
		// them. An empty stored string reads as no token.
		return token.length() == 0 ? null : new Oauth2AccessToken(token, "", "0");
	}

	public static void clear(Context context) {
		if (context != null) {
			// Removes every key in the file.
			prefs(context).edit().clear().apply();
		}
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
}
