// Stand-in for the Weibo SDK 3.x (com.sina.weibo.sdk, not served here; the app calls its
// obfuscated member names, kept here): a(Context, appKey) makes the share API. Weibo is
// never reached: each request is recorded in sentRequests and answered with success (code 0),
// on the main thread, to the sending activity when it is an IWeiboHandler.Response. A request
// that needs sign-in without a token first signs in: the listener gets a token built from the
// app key and redirect URL.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class WeiboShareSDK {

	/** The API level the stand-in Weibo app reports (multi-message sharing needs 10351). */
	public static final int SUPPORTED_API = 10351;
	/** Extra of an Intent that carries an answer for a(Intent, Response). */
	public static final String EXTRA_ERR_CODE = "_weibo_resp_errcode";

	public static final List<BaseRequest> sentRequests = Collections.synchronizedList(new ArrayList<BaseRequest>());

	public static IWeiboShareAPI a(Context context, final String appKey) {
		return new IWeiboShareAPI() {
			private boolean registered;

			@Override
			public boolean d() {
				registered = true;
				return true;
			}

			@Override
			public boolean b() {
				return true;
			}

			@Override
			public int c() {
				return SUPPORTED_API;
			}

			@Override
			public boolean a(Intent intent, IWeiboHandler.Response handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				BaseResponse response = new BaseResponse();
				response.b = intent.getIntExtra(EXTRA_ERR_CODE, 0);
				handler.a(response);
				return true;
			}

			@Override
			public boolean a(Activity activity, SendMessageToWeiboRequest request) {
				return send(activity, request);
			}

			@Override
			public boolean a(Activity activity, SendMultiMessageToWeiboRequest request) {
				return send(activity, request);
			}

			@Override
			public boolean a(Activity activity, SendMultiMessageToWeiboRequest request, final AuthInfo authInfo,
					String token, final WeiboAuthListener listener) {
				if ((token == null || token.length() == 0) && listener != null) {
					main(new Runnable() {
						@Override
						public void run() {
							Bundle values = new Bundle();
							values.putString("access_token", "wb-" + authInfo.appKey + "-"
									+ Integer.toHexString(authInfo.redirectUrl.hashCode()));
							values.putString("uid", authInfo.appKey);
							values.putString("expires_in", "86400");
							listener.a(values);
						}
					});
				}
				return send(activity, request);
			}

			private boolean send(final Activity activity, final BaseRequest request) {
				sentRequests.add(request);
				if (activity instanceof IWeiboHandler.Response) {
					main(new Runnable() {
						@Override
						public void run() {
							BaseResponse response = new BaseResponse();
							response.a = request.a;
							response.b = 0;
							((IWeiboHandler.Response) activity).a(response);
						}
					});
				}
				return true;
			}
		};
	}

	private static void main(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
