// Stand-in for the Weibo SDK 3.x (com.sina.weibo.sdk, not served here; the app calls its
// obfuscated member names, kept here): a shared web page (o = default text); a(Bitmap)
// keeps the thumbnail as JPEG bytes.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject extends BaseMediaObject {
	public String o;
	public byte[] thumbData;

	public void a(Bitmap bitmap) {
		thumbData = toBytes(bitmap);
	}
}
