// Stand-in for the Weibo SDK 3.x (com.sina.weibo.sdk, not served here; the app calls its
// obfuscated member names, kept here): Weibo's answer to a request (a = transaction,
// b = error code: 0 success, 1 cancel, 2 failure).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public String a;
	public int b;
}
