/*
 * Holds the state of one photo-editing session in a single shared instance: the bitmap for each
 * stage (source, origin, cropped, edit, result), orientation and rotation flags, layout sizes and
 * a matrix, all stored in an inner config object. It also builds output folders under the pictures
 * and image-cache roots from CameraPaths, and names photos by timestamp. A ProcessListener is
 * called with the current result when the result is set, when the listener is replaced, and on
 * reset or release. reset clears the per-image state but keeps the config; release drops both the
 * config and the shared instance, so the next getInstance starts fresh.
 */
package com.drarario.daily.logic.camera;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;

import com.drarario.daily.util.DateUtils;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.ScreenUtils;
import com.drarario.daily.util.StringUtils;
import com.drarario.daily.logic.image.ImageLoader2;

import java.io.File;
import java.io.IOException;

public class ImageProcessor {
	
	public static final int ORIENTATION_UNKNOWN = -1;
	
	public static final int SOURCE_CAMERA = 0;
	public static final int SOURCE_ALBUM  = 1;
	public static final int MODE_EDIT = 1;
	public static final int MODE_PREVIEW = 2;
	private static final String TAG = ImageProcessor.class.getSimpleName();
	private ProcessListener listener;
	private static ImageProcessor instance;

	private String timestamp = "";
	/**
	 * The value is 0.75; it is the ratio of height to width in landscape and of width to height in
	 * portrait.
	 */
	private static final float ASPECT_RATIO = 3/4.0f;
	private ImageProcessConfig config = new ImageProcessConfig();

	private ImageProcessor() {
	}

	/**
	 * Double-checked locking: the lock is taken only while no instance exists yet.
	 */
	public static ImageProcessor getInstance() {
		if (instance == null) {
			synchronized (ImageProcessor.class) {
				if (instance == null) {
					instance = new ImageProcessor();
				}
			}
		}
		return instance;
	}

	/**
	 * A width of 1080 gives 810 in landscape (1080*0.75) and 1440 in portrait (1080/0.75); the
	 * cast truncates any fraction.
	 */
	public static int getScaledHeight(int width, boolean isLandscape) {
		int height;
		if (isLandscape) {
			height = (int) (width * ASPECT_RATIO);
		} else {
			height = (int) (width / ASPECT_RATIO);
		}
		Logger.debug(TAG, "getScaleResizeHeight w*h = " + width + "*" + height);
		return height;
	}

	/**
	 * The time is taken to the second, so two calls within the same second return the same name.
	 */
	public String newPhotoName() {
		return "IMG_" + DateUtils.formatTime(System.currentTimeMillis(), "yyyyMMddHHmmss") + ".jpg";
	}
	
	private String getCameraDir() {
		// <Pictures>/DrararioCamera, created on each call if it is missing.
		String cameraDir = getCameraRoot() + File.separator + getCameraFolderName();
		cameraDir = ensureDirectory(new File(cameraDir)).getAbsolutePath();
		return cameraDir;
	}

	/**
	 * Resolves to <image cache>/DrararioCamera and creates it if missing.
	 */
	private String getCacheCameraDir() {
		String cameraDir = getCacheRoot() + File.separator + getCameraFolderName();
		cameraDir = ensureDirectory(new File(cameraDir)).getAbsolutePath();
		return cameraDir;
	}

	private String getPhotosDir() {
		String photosDir = getCameraRoot() + File.separator + getPhotosFolderName();
		photosDir = ensureDirectory(new File(photosDir)).getAbsolutePath();
		return photosDir;
	}
	
	public String getCameraFilePath() {
		String cameraDir = getCameraDir();
		cameraDir = ensureDirectory(new File(cameraDir)).getAbsolutePath();
		return cameraDir;
	}

	public String getCacheFilePath() {
		String cacheDir = getCacheCameraDir();
		cacheDir = ensureDirectory(new File(cacheDir)).getAbsolutePath();
		return cacheDir;
	}

	public String getPhotosFilePath() {
		String photosDir = getPhotosDir();
		photosDir = ensureDirectory(new File(photosDir)).getAbsolutePath();
		return photosDir;
	}
	
	/**
	 * The origin and cropped folders sit inside the camera folder, so asking for either also
	 * creates the camera folder.
	 */
	public String getOriginFilePath() {
		String originDir = getCameraDir() + File.separator + "origin";
		originDir = ensureDirectory(new File(originDir)).getAbsolutePath();
		return originDir;
	}
	
	public String getCroppedFilePath() {
		String croppedDir = getCameraDir() + File.separator + "cropped";
		croppedDir = ensureDirectory(new File(croppedDir)).getAbsolutePath();
		return croppedDir;
	}
	
	public String getCameraFolderName() {
		return ImageProcessConfig.CAMERA_FOLDER;
	}

	public String getPhotosFolderName() {
		return ImageProcessConfig.PHOTOS_FOLDER;
	}

	private String getCameraRoot() {
		return CameraPaths.getPicturesDir().getAbsolutePath();
	}

	private String getCacheRoot() {
		return CameraPaths.getImageCacheDir().getAbsolutePath();
	}

	/**
	 * Computed on first use and then fixed until reset or release empties it, so every call within
	 * one session returns the same stamp.
	 */
	public String getSessionName() {
		if (StringUtils.isEmpty(timestamp)) {
			timestamp = "" + DateUtils.formatTime(System.currentTimeMillis(), "yyyyMMddHHmmss");
		}
		return timestamp;
	}

	/**
	 * The listener is notified first, while the config still holds the result. setLandscape must
	 * run before config is set to null because it writes into the config. Clearing the instance
	 * makes the next getInstance build a new processor.
	 */
	public void release() {
		notifyListener();
		timestamp = "";
		setLandscape("ImageProcessorConfig.onRelease", false);
		if (config != null) {
			config = null;
		}
		if (instance != null) {
			instance = null;
		}
	}

	/**
	 * Unlike release, reset keeps the config object, so sizes, imageFrom, stickerRotateDegree,
	 * previewOffset and extraBottomHeight survive; landscape is cleared here because config.reset
	 * does not touch it.
	 */
	public void reset() {
		notifyListener();
		timestamp = "";
		if (config != null) {
			config.reset();
		}
		setLandscape("ImageProcessorConfig.onReset", false);
	}

	/**
	 * An IOException is printed and swallowed; the File is returned even if it could not be
	 * created.
	 */
	public File ensureFile(File file) {
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	public File ensureDirectory(File directory) {
		if (!directory.exists()) {
			directory.mkdirs();
		}
		return directory;
	}



	public int getMaxProcessSize() {
		return config.maxProcessSize;
	}
	
	public void setSourceBitmap(Bitmap sourceBitmap) {
		this.config.sourceBitmap = sourceBitmap;
	}
	
	public Bitmap getSourceBitmap() {
		return config.sourceBitmap;
	}
	
	/**
	 * A bitmap that has been recycled counts as absent.
	 */
	public boolean hasSourceBitmap() {
		return config.sourceBitmap != null && !config.sourceBitmap.isRecycled();
	}

	public void setOriginBitmap(Bitmap originBitmap) {
		this.config.originBitmap = originBitmap;
	}
	
	public Bitmap getOriginBitmap() {
		return config.originBitmap;
	}
	
	public void setCroppedBitmap(Bitmap croppedBitmap) {
		this.config.croppedBitmap = croppedBitmap;
	}
	
	public Bitmap getCroppedBitmap() {
		return config.croppedBitmap;
	}
	
	public void setEditBitmap(Bitmap editBitmap) {
		this.config.editBitmap = editBitmap;
	}
	
	public Bitmap getEditBitmap() {
		return config.editBitmap;
	}
	
	/**
	 * Each call notifies the listener; passing null notifies it with success false and a null
	 * bitmap.
	 */
	public void setResultBitmap(Bitmap resultBitmap) {
		this.config.resultBitmap = resultBitmap;
		notifyListener();
	}
	
	public Bitmap getResultBitmap() {
		return config.resultBitmap;
	}

	public boolean hasResultBitmap() {
		return config.resultBitmap != null;
	}
	
	public void setStickerRotateDegree(int degree) {
		Logger.debug(TAG, "setStickerFrameImageRotateDegree -> " + degree);
		config.stickerRotateDegree = degree;
	}

	public int getStickerRotateDegree() {
		return config.stickerRotateDegree;
	}
	
	public void setLandscape(String method, boolean isLandscape) {
		Logger.debug(TAG, "setIsLandscapeConfig -> " + method + ", " + isLandscape);
		config.landscape = isLandscape;
	}

	public boolean isLandscape() {
		return config.landscape;
	}
	
	public void setRotated(String method, boolean isRotated) {
		Logger.debug(TAG, "setRotated -> " + method + ", " + isRotated);
		config.rotated = isRotated;
	}
	
	public boolean isRotated() {
		return config.rotated;
	}

	/**
	 * The result bitmap decides when there is one, and a sticker rotation of exactly 90 forces
	 * landscape whatever its shape. Without a result, the origin bitmap decides.
	 */
	public void forceUpdateLandscape() {
		boolean isLandscape = false;
		boolean exist = config.resultBitmap != null;
		if (exist) {
			isLandscape = ImageLoader2.isLandscape(config.resultBitmap);
			if (getStickerRotateDegree() == 90) {
				isLandscape = true;
			}
		} else {
			isLandscape = ImageLoader2.isLandscape(config.originBitmap);
		}
		setLandscape("forceUpdateLandscapeConfig", isLandscape);
	}

	public void setOrientation(int orientation) {
		Logger.debug(TAG, "setOrientationConfig -> " + orientation);
		config.orientation = orientation;
	}
	
	public int getOrientation() {
		return config.orientation;
	}
	
	public void setImageFrom(int from) {
		Logger.debug(TAG, "setImageFrom -> " + from);
		this.config.imageFrom = from;
	}

	public int getImageFrom() {
		return config.imageFrom;
	}

	/**
	 * For example, an extra bottom height of 200 gives 120; the cast truncates.
	 */
	public int getScaledExtraBottom() {
		return (int) (getExtraBottomHeight()*0.6f);
	}
	
	public void setExtraBottomHeight(int extraBottomHeight) {
		Logger.debug(TAG, "setExtraBottomHeight -> " + extraBottomHeight);
		config.extraBottomHeight = extraBottomHeight;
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
	 * Applies the same ratio as getScaledHeight to the processor width, using the current
	 * landscape flag: a width of 1080 gives 810 or 1440.
	 */
	public int getProcessorHeight() {
		int width = getProcessorWidth();
		int height;
		
		boolean isLandscape = isLandscape();
		if (isLandscape) {
			height = (int) (width * ASPECT_RATIO);
		} else {
			height = (int) (width / ASPECT_RATIO);
		}

		Logger.debug(TAG, "getProcessorHeight return w*h = " + width + "*" + height);
		
		return height;
	}
	
	public int getProcessorAreaWidth() {
		return config.processorAreaWidth;
	}

	public int getProcessorAreaHeight() {
		return config.processorAreaHeight;
	}

	public int getPreviewOffset() {
		return config.previewOffset;
	}

	public void setPreviewOffset(int previewOffset) {
		this.config.previewOffset = previewOffset;
	}

	public Matrix getMatrix() {
		return config.matrix;
	}
	
	public void setMatrix(Matrix matrix) {
		this.config.matrix = matrix;
	}

	public String getConfigString() {
		return config == null ? "NULL" : config.toString();
	}
	
	/**
	 * The old listener is notified once more before it is replaced, and the new one is called at
	 * once with the current state.
	 */
	public void setListener(ProcessListener listener) {
		notifyListener();
		this.listener = listener;
		notifyListener();
	}

	/**
	 * The URI passed is always null; success is true only when a result bitmap is set.
	 */
	private void notifyListener() {
		if (listener != null) {
            Bitmap bitmap = config.resultBitmap;
            Uri uri = null;
			listener.onProcessed(hasResultBitmap(), uri, bitmap);
		}
	}

	public interface ProcessListener {
		void onProcessed(boolean success, Uri imageUri, Bitmap imageBitmap);
	}

	/**
	 * A non-static inner class, so its reset can call the outer setRotated; a new one is built
	 * with each processor instance.
	 */
	private class ImageProcessConfig {

		public static final String CAMERA_FOLDER = "DrararioCamera";
		public static final String PHOTOS_FOLDER = "DrararioPhotos";
		
		public Bitmap sourceBitmap;
		public Bitmap originBitmap;
		public Bitmap croppedBitmap;
		public Bitmap editBitmap;
		public Bitmap resultBitmap;
		
		/**
		 * The screen width is read when the config is created and is not updated afterwards.
		 */
		public int processorWidth = ScreenUtils.getScreenWidth();
		public int processorAreaWidth = processorWidth;
		/**
		 * The area height is the width times 4/3, so 1080 gives 1440.
		 */
		public int processorAreaHeight = (int) (processorAreaWidth*1.3333334f);
		
		public final int maxProcessSize = 2000;
		
		public int extraBottomWidth  = processorWidth;
		public int extraBottomHeight;

		public int previewOffset = 0;
		
		public boolean landscape = false;
		public boolean rotated = false; 

		public int orientation = ORIENTATION_UNKNOWN; 
		public int stickerRotateDegree = 0; 
		
		public Matrix matrix;
		
		public int imageFrom;

		/**
		 * Clears only orientation, rotation, the five bitmaps and the matrix; the sizes and other
		 * fields keep their values.
		 */
		public void reset() {
			orientation = ORIENTATION_UNKNOWN;
			setRotated("onReset", false);
			originBitmap = null;
			croppedBitmap = null;
			editBitmap = null;
			resultBitmap = null;
			sourceBitmap = null;
			matrix = null;
		}

		/**
		 * Only the layout sizes are printed, not the bitmaps or flags.
		 */
		@Override
		public String toString() {
			return "ImageProcessConfig [processorWidth=" + processorWidth
					+ ", processorAreaWidth=" + processorAreaWidth
					+ ", processorAreaHeight=" + processorAreaHeight
					+ ", extraBottomWidth=" + extraBottomWidth
					+ ", extraBottomHeight=" + extraBottomHeight + "]";
		}
		
	}
	
}
