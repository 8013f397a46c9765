// Stand-in for the Weibo SDK 3.x (com.sina.weibo.sdk, not served here; the app calls its
// obfuscated member names, kept here): the share API. d() registers the app, b() tells
// whether the Weibo app supports the API, c() its API level, a(Intent, Response) hands an answer
// to the handler, the a(Activity, ...) methods send a request.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public interface IWeiboShareAPI {
	boolean d();

	boolean b();

	int c();

	boolean a(Intent intent, IWeiboHandler.Response handler);

	boolean a(Activity activity, SendMessageToWeiboRequest request);

	boolean a(Activity activity, SendMultiMessageToWeiboRequest request);

	boolean a(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo, String token,
			WeiboAuthListener listener);
}
