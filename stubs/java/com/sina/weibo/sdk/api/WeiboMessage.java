// Stand-in for the Weibo SDK 3.x (com.sina.weibo.sdk, not served here; the app calls its
// obfuscated member names, kept here): a single-content message (a = the content).
package com.sina.weibo.sdk.api;

public class WeiboMessage {
	public BaseMediaObject a;
}
