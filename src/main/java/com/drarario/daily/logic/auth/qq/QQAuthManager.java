/*
 * Creates the Tencent client on first use with the application context and starts its login from
 * FSMain; only a completed login reaches the Callback.
 */
package com.drarario.daily.logic.auth.qq;

import com.drarario.daily.AppContextHolder;
import com.drarario.daily.FSMain;
import com.drarario.daily.logic.auth.AuthProvider;
import com.drarario.daily.logic.share.ShareHelper;
import com.drarario.daily.util.Logger;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ sign-in through the QQ open SDK; the access token goes to onResult.
 */
public class QQAuthManager extends AuthProvider {
	private static final String TAG = QQAuthManager.class.getSimpleName();

	private static QQAuthManager instance;

	private Tencent tencent;

	public static synchronized QQAuthManager getInstance() {
		if (instance == null) {
			instance = new QQAuthManager();
		}
		return instance;
	}

	private Tencent getTencent() {
		if (tencent == null) {
			tencent = Tencent.createInstance(ShareHelper.QQ_APP_ID, AppContextHolder.getContext());
		}
		return tencent;
	}

	@Override
	public void login(final Callback callback) {
		getTencent().login(FSMain.getInstance(), "all", new IUiListener() {
			@Override
			public void onComplete(Object response) {
				// Assumes the response is a JSONObject. optString yields an empty string when
				// access_token is absent, and that empty token is still passed on.
				String accessToken = ((JSONObject) response).optString("access_token");
				if (callback != null) {
					callback.onResult(accessToken);
				}
			}

			// Errors and cancellation are only logged. The Callback is not called for them, so the
			// caller gets no answer.
			@Override
			public void onError(UiError e) {
				Logger.debug(TAG, "login.onError: " + e);
			}

			@Override
			public void onCancel() {
				Logger.debug(TAG, "login.onCancel");
			}
		});
	}

	@Override
	public void logout() {
		getTencent().logout(AppContextHolder.getContext());
	}
}
