// Stand-in for the Weibo SDK 3.x (com.sina.weibo.sdk, not served here; the app calls its
// obfuscated member names, kept here): a request to Weibo (a = transaction).
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
	public String a;
}
