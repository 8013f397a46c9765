// Stand-in for the Weibo SDK 3.x (com.sina.weibo.sdk, not served here; the app calls its
// obfuscated member names, kept here): a message of text a, image b and media c.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject a;
	public ImageObject b;
	public BaseMediaObject c;
}
