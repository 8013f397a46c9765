package com.drarario.daily.logic.share.wechat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Encodes share thumbnails for WeChat, whose message thumbnails must stay under 32 KB.
 */
public class ThumbnailCompressor {

	private static final float MAX_THUMB_KB = 32f;

	/** JPEG bytes of the thumbnail, at most 32 KB. recycle frees the bitmap afterwards. */
	public static byte[] compressThumbnail(Bitmap bitmap, boolean recycle) {
		return compressThumbnailScaled(bitmap, MAX_THUMB_KB, recycle);
	}

	/**
	 * JPEG bytes of the bitmap, lowering the quality in steps of 10 until they fit in maxKb
	 * kilobytes (or the quality reaches 10).
	 */
	public static byte[] compressThumbnailScaled(Bitmap bitmap, float maxKb, boolean recycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		while (out.size() / 1024f > maxKb && quality > 10) {
			quality -= 10;
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		if (recycle) {
			bitmap.recycle();
		}
		return out.toByteArray();
	}

	/** The bitmap re-encoded as JPEG at the given quality, decoded again. */
	public static Bitmap compressThumbnailQuality(Bitmap bitmap, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		byte[] data = out.toByteArray();
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
