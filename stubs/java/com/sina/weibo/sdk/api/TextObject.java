// Stand-in for the Weibo SDK 3.x (com.sina.weibo.sdk, not served here; the app calls its
// obfuscated member names, kept here): shared text (n = the text).
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {
	public String n;
}
