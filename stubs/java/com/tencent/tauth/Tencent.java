// Stand-in for the QQ open SDK's Tencent (com.tencent.tauth, not served here): QQ is never
// reached. A share records the bundle it was handed (in sharedToQQ / sharedToQzone) and reports
// success to the listener on the main thread. A sign-in (login) is answered the same way, as if
// the user agreed, with a token and open id built from the app id and scope.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.tencent.open.utils.ThreadManager;

public class Tencent {

	public static final List<Bundle> sharedToQQ = Collections.synchronizedList(new ArrayList<Bundle>());
	public static final List<Bundle> sharedToQzone = Collections.synchronizedList(new ArrayList<Bundle>());

	private final String appId;
	private boolean released;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		sharedToQQ.add(new Bundle(params));
		complete(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		sharedToQzone.add(new Bundle(params));
		complete(listener);
	}

	public int login(Activity activity, final String scope, final IUiListener listener) {
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				JSONObject response = new JSONObject();
				try {
					response.put("ret", 0);
					response.put("openid", "qq-" + appId);
					response.put("access_token", "qq-" + appId + "-" + Integer.toHexString(String.valueOf(scope).hashCode()));
					response.put("expires_in", "7776000");
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				listener.onComplete(response);
			}
		});
		return 0;
	}

	public void logout(Context context) {
	}

	private void complete(final IUiListener listener) {
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				JSONObject response = new JSONObject();
				try {
					response.put("ret", 0);
					response.put("appid", appId);
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
				listener.onComplete(response);
			}
		});
	}

	/** Shares complete without a QQ activity, so no result ever comes back this way. */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}

	public void releaseResource() {
		released = true;
	}
}
