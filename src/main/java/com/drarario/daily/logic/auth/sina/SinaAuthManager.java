/*
 * Each login builds a new AuthInfo and runs SSO authorization from FSMain. The overload taking a
 * Bundle stores the token through SinaAuthStore and passes token.d() to the Callback.
 */
package com.drarario.daily.logic.auth.sina;

import android.os.Bundle;

import com.drarario.daily.AppContextHolder;
import com.drarario.daily.FSMain;
import com.drarario.daily.logic.auth.AuthProvider;
import com.drarario.daily.util.Logger;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Weibo sign-in through the Weibo SDK; the token is kept in SinaAuthStore and goes to onResult.
 */
public class SinaAuthManager extends AuthProvider {
	private static final String TAG = SinaAuthManager.class.getSimpleName();
	private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
	private static final String REDIRECT_URL = "http://share.example/api?f=callback";
	private static final String SCOPE = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write";

	private static SinaAuthManager instance;

	public static synchronized SinaAuthManager getInstance() {
		if (instance == null) {
			instance = new SinaAuthManager();
		}
		return instance;
	}

	@Override
	public void login(final Callback callback) {
		AuthInfo authInfo = new AuthInfo(AppContextHolder.getContext(), APP_KEY, REDIRECT_URL, SCOPE);
		new SsoHandler(FSMain.getInstance(), authInfo).authorize(new WeiboAuthListener() {
			@Override
			public void a(Bundle values) {
				Oauth2AccessToken token = Oauth2AccessToken.a(values);
				// Stored before the callback. apply updates the preferences in memory at once, so
				// readAccessToken already finds the token while onResult runs.
				SinaAuthStore.writeAccessToken(AppContextHolder.getContext(), token);
				if (callback != null) {
					callback.onResult(token.d());
				}
			}

			// This overload and the one taking an exception only log. The Callback is not called,
			// so the caller hears nothing.
			@Override
			public void a() {
				Logger.debug(TAG, "login cancelled");
			}

			@Override
			public void a(WeiboException e) {
				Logger.debug(TAG, "login failed: " + e.getMessage());
			}
		});
	}

	@Override
	public void logout() {
		// Clears the whole preferences file used by SinaAuthStore, not just the token key.
		SinaAuthStore.clear(AppContextHolder.getContext());
	}
}
