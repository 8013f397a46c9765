// Stand-in for the Weibo SDK 3.x (com.sina.weibo.sdk, not served here; the app calls its
// obfuscated member names, kept here): the sign-in result: a(Bundle) done, a() cancelled,
// a(WeiboException) failed.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {
	void a(Bundle values);

	void a();

	void a(WeiboException e);
}
