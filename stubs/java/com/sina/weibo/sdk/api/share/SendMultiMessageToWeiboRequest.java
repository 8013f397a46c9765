// Stand-in for the Weibo SDK 3.x (com.sina.weibo.sdk, not served here; the app calls its
// obfuscated member names, kept here): share a WeiboMultiMessage (c).
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest extends BaseRequest {
	public WeiboMultiMessage c;
}
