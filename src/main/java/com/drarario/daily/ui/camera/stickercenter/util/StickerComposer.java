package com.drarario.daily.ui.camera.stickercenter.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.drarario.daily.logic.camera.CameraPaths;
import com.drarario.daily.logic.image.ImageLoader2;
import com.drarario.daily.util.Logger;

import java.io.File;

/**
 * Saves a composed sticker picture into the pictures folder and tells the gallery about it.
 */
public class StickerComposer {

	private static final String TAG = StickerComposer.class.getSimpleName();

	/** Returns the saved file's path, or null when it could not be written. */
	public static String saveToFile(Bitmap bitmap, Context context) {
		try {
			File dir = CameraPaths.ensureDir(CameraPaths.getPicturesDir());
			String path = ImageLoader2.saveBitmap(dir.getAbsolutePath(), false, bitmap);
			ImageLoader2.refreshGallery(context, path, null);
			return path;
		} catch (Exception e) {
			Logger.debug(TAG, "saveToFile failed: " + e);
			return null;
		}
	}
}
