// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi, not served here): a shared emoji (GIF) file.
package com.tencent.mm.sdk.openapi;

public class WXEmojiObject implements IMediaObject {
	public String emojiPath;
}
