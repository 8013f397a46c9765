/*
 * Holds one shared set of image-editing state for the app: the source bitmap, a transform matrix,
 * orientation flags and sizes taken from the screen. This state lives in an inner config object
 * that is created with the singleton. The processor height is derived from the screen width and
 * the landscape flag. A single result listener is told the current processed-bitmap state whenever
 * it is replaced and again on release. Release resets the landscape flag, drops the config and
 * clears the singleton, so the next getInstance call builds fresh state.
 */
package com.drarario.daily.logic.account;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;

import com.drarario.daily.util.Logger;
import com.drarario.daily.util.ScreenUtils;

public class ImageProcessorConfig {

	/**
	 * Initial value of the config status field; reset puts the status back to this value.
	 */
	public static final int NONE = -1;
	private static ImageProcessorConfig instance;
	/**
	 * Width-to-height factor used both ways: landscape height is width * 0.75 and portrait height
	 * is width / 0.75.
	 */
	private static final float ASPECT_RATIO = 0.75f;
	private static final String TAG = ImageProcessorConfig.class.getSimpleName();
	/**
	 * Only one listener is held at a time; setCallback replaces it and release leaves it in place.
	 */
	private ProcessResultListener callback;

	public interface ProcessResultListener {
		void onResult(boolean succ, Uri uri, Bitmap bitmap);
	}

	private ImageProcessConfig config = new ImageProcessConfig();

	/**
	 * Lazily creates the singleton under a class lock; the second null check stops two threads
	 * that both saw null from each building an instance.
	 */
	public static ImageProcessorConfig getInstance() {
		if (instance == null) {
			synchronized (ImageProcessorConfig.class) {
				if (instance == null) {
					instance = new ImageProcessorConfig();
				}
			}
		}
		return instance;
	}

	private ImageProcessorConfig() {
	}

	/**
	 * The callback is notified and landscape is reset before config is nulled, because both steps
	 * read or write config; calling them afterwards would throw.
	 */
	public void release() {
		notifyCallback();
		setLandscape("ImageProcessorConfig.onRelease", false);
		if (config != null) {
			config = null;
		}
		if (instance != null) {
			instance = null;
		}
	}

	public void setBitmap(Bitmap bitmap) {
		config.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return config.bitmap;
	}

	public boolean hasProcessedBitmap() {
		return config.processedBitmap != null;
	}

	public void setLandscape(String from, boolean landscape) {
		Logger.debug(TAG, "setIsLandscapeConfig -> " + from + ", " + landscape);
		config.landscape = landscape;
	}

	public boolean isLandscape() {
		return config.landscape;
	}

	public void setRotated(String from, boolean isRotated) {
		Logger.debug(TAG, "setRotated -> " + from + ", " + isRotated);
		config.rotated = isRotated;
	}

	public void setExtraBottomHeight(int h) {
		Logger.debug(TAG, "setExtraBottomHeight -> " + h);
		config.extraBottomHeight = h;
	}

	public int getExtraBottomHeight() {
		return config.extraBottomHeight;
	}

	public int getExtraBottomWidth() {
		return config.extraBottomWidth;
	}

	public int getProcessorWidth() {
		return config.processorWidth;
	}

	/**
	 * Derived from the width on every call, e.g. width 1080 gives 1080 / 0.75 = 1440 in portrait
	 * and 1080 * 0.75 = 810 in landscape, truncated by the int cast.
	 */
	public int getProcessorHeight() {
		int w = getProcessorWidth();
		int h = (int) (isLandscape() ? (w * ASPECT_RATIO) : (w / ASPECT_RATIO));

		Logger.debug(TAG, "getProcessorHeight return w*h = " + w + "*" + h);

		return h;
	}

	public int getProcessorAreaHeight() {
		return config.processorAreaHeight;
	}

	public Matrix getMatrix() {
		return config.matrix;
	}

	public void setMatrix(Matrix matrix) {
		config.matrix = matrix;
	}

	/**
	 * The outgoing listener gets a final notice, then the new one is notified at once with the
	 * current state; passing null only notifies the old listener.
	 */
	public void setCallback(ProcessResultListener callback) {
		notifyCallback();
		this.callback = callback;
		notifyCallback();
	}

	/**
	 * Success means a processed bitmap is present; the uri argument is always null on this path.
	 */
	private void notifyCallback() {
		if (callback != null) {
			Bitmap bitmap = config.processedBitmap;
			callback.onResult(hasProcessedBitmap(), null, bitmap);
		}
	}

	/**
	 * A non-static inner class, so reset can call the outer setRotated and its logging; the field
	 * initialisers run once, when the singleton is created.
	 */
	private class ImageProcessConfig {
		public int processorWidth = ScreenUtils.getScreenWidth();
		public int processorAreaWidth = processorWidth;
		/**
		 * Portrait area height from the screen width, e.g. 1080 * (1 / 0.75) is about 1440.
		 */
		public int processorAreaHeight = (int) (processorWidth * (1 / ASPECT_RATIO));
		public int extraBottomWidth = processorWidth;
		/**
		 * Stays 0 until setExtraBottomHeight is called.
		 */
		public int extraBottomHeight;

		public boolean landscape = false;
		public boolean rotated = false;
		public Bitmap bitmap;
		public Bitmap processedBitmap;
		public Bitmap previewBitmap;
		public Bitmap cropBitmap;
		public Bitmap outputBitmap;
		public int status = NONE;
		public Matrix matrix;

		/**
		 * Clears every bitmap, the matrix, the status and the rotated flag, but leaves the
		 * landscape flag and all size fields as they are.
		 */
		public void reset() {
			status = NONE;
			setRotated("onReset", false);
			outputBitmap = null;
			cropBitmap = null;
			bitmap = null;
			processedBitmap = null;
			previewBitmap = null;
			matrix = null;
		}

		@Override
		public String toString() {
			return "ImageProcessConfig [processorWidth=" + processorWidth + ", processorAreaWidth=" + processorAreaWidth + ", processorAreaHeight="
					+ processorAreaHeight + ", extraBottomWidth=" + extraBottomWidth + ", extraBottomHeight=" + extraBottomHeight + "]";
		}

	}
}
