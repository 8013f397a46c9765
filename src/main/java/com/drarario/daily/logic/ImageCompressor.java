/*
 * Runs the batch on a BackgroundTask. execute scales and writes each file in turn through
 * compressFile, and keeps the output paths only when every file succeeds. onComplete then hands
 * the success flag and the array to the FileBatchCallback. init should run first so output goes
 * under the cache folder; without it, compressFile falls back to the CameraPaths folder. Output
 * names come from the source path and its modification time, so compressing an unchanged file
 * again overwrites its earlier output.
 */
package com.drarario.daily.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.drarario.daily.logic.camera.CameraPaths;
import com.drarario.daily.logic.task.BackgroundTask;
import com.drarario.daily.logic.task.TaskManager;
import com.drarario.daily.util.HashUtils;
import com.drarario.daily.util.Logger;
import com.zxy.tiny.callback.FileBatchCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Shrinks images before upload: each file is scaled down to at most MAX_IMAGE_WIDTH on its longer
 * side and written as a new file into a folder of the app's cache. The batch answers on the main
 * thread with the new paths, in the order given, or with failure if any image cannot be read.
 */
public class ImageCompressor {

	private static final String TAG = ImageCompressor.class.getSimpleName();
	private static final int QUALITY = 85;

	private static ImageCompressor instance;

	private File outDir;

	public static synchronized ImageCompressor getInstance() {
		if (instance == null) {
			instance = new ImageCompressor();
		}
		return instance;
	}

	public void init(Context context) {
		outDir = new File(context.getCacheDir(), "imagecompress");
	}

	/** A null format writes JPEG. */
	public void compress(final List<String> paths, final Bitmap.CompressFormat format, final FileBatchCallback callback) {
		TaskManager.submit(new BackgroundTask() {
			// Set by execute only when all files succeed; onComplete reads it, so null here means
			// failure.
			private String[] outFiles;

			@Override
			protected void execute() {
				Bitmap.CompressFormat f = format == null ? Bitmap.CompressFormat.JPEG : format;
				String[] out = new String[paths.size()];
				for (int i = 0; i < out.length; i++) {
					out[i] = compressFile(paths.get(i), f);
					// The first unreadable or unwritable file ends the batch: later files are
					// skipped, and outputs already written stay on disk.
					if (out[i] == null) {
						return;
					}
				}
				outFiles = out;
			}

			@Override
			protected void onComplete() {
				if (callback != null) {
					callback.callback(outFiles != null, outFiles);
				}
			}
		});
	}

	private String compressFile(String path, Bitmap.CompressFormat format) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only decode fills outWidth and outHeight without allocating pixels; they are not
		// positive when the file can't be decoded.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int longer = Math.max(options.outWidth, options.outHeight);
		if (longer <= 0) {
			Logger.error(TAG, "not an image: " + path);
			return null;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		// Doubles the sample size while half the current size still reaches the limit, so the
		// decoded longer side stays at or above it. With a limit of 1000 and a 4500 side, 2250 and
		// 1125 pass but 562 does not, so the size ends at 4.
		while (longer / (options.inSampleSize * 2) >= CameraPaths.MAX_IMAGE_WIDTH) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		float scale = CameraPaths.MAX_IMAGE_WIDTH / Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (scale < 1f) {
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
			bitmap.recycle();
			bitmap = scaled;
		}
		if (outDir == null) {
			outDir = CameraPaths.getImageCompressDir();
		}
		outDir.mkdirs();
		String suffix = format == Bitmap.CompressFormat.PNG ? ".png" : format == Bitmap.CompressFormat.JPEG ? ".jpg" : ".webp";
		File target = new File(outDir, HashUtils.hash(path + new File(path).lastModified()).replace("-", "mm") + suffix);
		try (OutputStream out = new FileOutputStream(target)) {
			bitmap.compress(format, QUALITY, out);
			return target.getAbsolutePath();
		} catch (Exception e) {
			Logger.error(TAG, "compress " + path, e);
			return null;
		} finally {
			// Runs after the return value is computed, so the bitmap is freed on success and
			// failure alike.
			bitmap.recycle();
		}
	}
}
