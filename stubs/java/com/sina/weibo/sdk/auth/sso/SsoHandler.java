// Stand-in for the Weibo SDK 3.x sign-in handler (com.sina.weibo.sdk.auth.sso, not served here).
// Weibo is never reached: authorize answers on the main thread as if the user agreed, with a
// token built from the app key and scope (access_token, uid, expires_in).
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
	private final AuthInfo authInfo;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
		this.authInfo = authInfo;
	}

	public void authorize(final WeiboAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Bundle values = new Bundle();
				values.putString("access_token", "wb-" + authInfo.appKey + "-" + Integer.toHexString(String.valueOf(authInfo.scope).hashCode()));
				values.putString("uid", authInfo.appKey);
				values.putString("expires_in", "86400");
				listener.a(values);
			}
		});
	}
}
