/*
 * Works out, once at class load, the app's storage root and a fixed set of subdirectory paths
 * under it. When external storage is mounted, the root is <external
 * storage>/Android/data/<package> and is created if missing, and pictures go to the public
 * Pictures directory. Otherwise the root is the app's cache directory with a Pictures folder
 * inside it. The getters hand out File or String views of these paths; only some of them create
 * the directory through ensureDir. AppContextHolder must already hold a context when this class is
 * first touched, because the static block uses it.
 */
package com.drarario.daily.logic.camera;

import android.annotation.SuppressLint;
import android.os.Environment;

import com.drarario.daily.AppContextHolder;
import com.drarario.daily.util.AppInfo;
import com.drarario.daily.util.DeviceUtils;
import com.drarario.daily.util.HashUtils;
import com.drarario.daily.util.Logger;

import java.io.File;

/**
 * The API-19 call in the static block runs only behind a KitKat-or-later check, which is why the
 * lint warning is suppressed for the whole class.
 */
@SuppressLint("NewApi")
public class CameraPaths {
	public static final int    MODE_CAMERA   			= 0;
    public static final int    MODE_GALLERY  			= 1;
	/**
	 * MODE_NONE has the same value, 0, as MODE_CAMERA, so the two cannot be told apart.
	 */
	public static final int    MODE_NONE		 			= MODE_CAMERA;
	public static final float  MAX_IMAGE_WIDTH 			= 1242;

	public static final String PARAM_MAX_SIZE      		= "PARAM_MAX_SIZE";
	public static final String PARAM_EDIT_TEXT     		= "PARAM_EDIT_TEXT";

	public static final int    PORT_HTTP				= 8080;
	public static final int    PORT_SOCKET				= 9090;
	
	public static final String FEED_INFO				= "FEED_INFO";

	public static final int    REQUEST_CODE_CAMERA 		= 6709;
	public static final int    REQUEST_CODE_ALBUM  		= 9162;
	public static final int    RESULT_NOT_FOUND    	 	= 404;

	public static final int    REQUEST_CODE_CROP  		= 6710;

	private static final String TAG = CameraPaths.class.getSimpleName();

	/**
	 * Both are assigned once in the static block and never changed after that.
	 */
	private static String picturesPath;
	private static String rootPath;

	/**
	 * Each of these is the root path joined with a fixed relative path; thumbDir is the one
	 * exception and is nested under offlineDir.
	 */
	private static final String basePath;
	private static final String stickerDir;
	private static final String stickerTempDir;
	private static final String faceDir;
	private static final String imageCacheDir;
	private static final String imageCompressDir;
	private static final String gifCacheDir;
	private static final String extraMaterialDir;
	private static final String skinsDir;
	private static final String tempDir;
	private static final String apkCacheDir;
	private static final String offlineDir;
	private static final String thumbDir;

	static {
		if (DeviceUtils.isKitKatOrLater()) {
			// The returned array is discarded; only the side effects of the call matter here.
			AppContextHolder.getContext().getExternalFilesDirs(null);
		}

		String appPath = "Android/data/" + AppInfo.getPackageName();
		// Only a mounted state counts; any other state, such as read-only, takes the internal
		// cache fallback.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + appPath;
			File appFile = new File(rootPath);
			// The result of mkdirs is ignored, so a root that could not be created is still used
			// as the base path.
			if(!appFile.exists())
				appFile.mkdirs();
			picturesPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
		} else {
			// The fallback Pictures folder is not created here; nothing in this class creates it.
			rootPath = AppContextHolder.getContext().getCacheDir().getAbsolutePath();
			picturesPath = rootPath + File.separator + "Pictures";
		}
		basePath = rootPath;
		// For example, with root R the sticker directory is R/files/sticker and the image cache is
		// R/cache/imagecache.
		stickerDir = basePath + File.separator + "files/sticker" ;
		stickerTempDir = basePath + File.separator + "files/stickertemp" ;
		faceDir = basePath + File.separator + "files/face" ;
		imageCacheDir = basePath + File.separator + "cache/imagecache";
		imageCompressDir = basePath + File.separator + "cache/imagecompress";
		gifCacheDir = basePath + File.separator + "cache/gifcache";
		extraMaterialDir = basePath + File.separator + "cache/extramaterial";
		skinsDir = basePath + File.separator + "cache/skins";
		tempDir = basePath + File.separator + "files/temp";
		apkCacheDir = basePath + File.separator + "cache/apkcache";
		offlineDir = basePath + File.separator + "offline";
		thumbDir = offlineDir + File.separator + "thumb";

		Logger.debug(TAG, "root: " + rootPath);
		Logger.debug(TAG, "Environment.DCIM: " + Environment.DIRECTORY_DCIM);
		Logger.debug(TAG, "Environment.PICTURES: " + Environment.DIRECTORY_PICTURES);
		Logger.debug(TAG, "sticker: " + stickerDir);
		Logger.debug(TAG, "stickertemp: " + stickerTempDir);
		Logger.debug(TAG, "face: " + faceDir);
		Logger.debug(TAG, "imagecache: " + imageCacheDir);
		Logger.debug(TAG, "imagecompress: " + imageCompressDir);
		Logger.debug(TAG, "gifcache: " + gifCacheDir);
		Logger.debug(TAG, "apkcache: " + apkCacheDir);
		Logger.debug(TAG, "assets copy material: " + extraMaterialDir);
		Logger.debug(TAG, "assets copy skin: " + skinsDir);
		Logger.debug(TAG, "temp: " + tempDir);
	}

	public static File getPicturesDir() {
		return new File(picturesPath);
	}

	/**
	 * Returns the path without creating it, unlike getImageCompressDir just below; callers that
	 * write here must create the directory first.
	 */
	public static File getImageCacheDir() {
		File dir = new File(imageCacheDir);
		return dir;
	}

	public static File getImageCompressDir() {
		File dir = new File(imageCompressDir);
		ensureDir(dir);
		return dir;
	}

	public static File getGifCacheDir() {
		File dir = new File(gifCacheDir);
		return dir;
	}

	public static File getApkCacheDir() {
		File dir = new File(apkCacheDir);
		ensureDir(dir);
		return dir;
	}

	/**
	 * Creates the skins directory on each call if it is missing, so the asset copy in
	 * CameraMaterials has a place to write.
	 */
	public static File getSkinsDir() {
		File dir = new File(skinsDir);
		ensureDir(dir);
		return dir;
	}

	public static File getFaceDir() {
		File dir = new File(faceDir);
		ensureDir(dir);
		return dir;
	}

	/**
	 * Does not create the directory; CameraMaterials passes this path straight to the asset copy.
	 */
	public static File getExtraMaterialDir() {
		File dir = new File(extraMaterialDir);
		return dir;
	}

	/**
	 * No separator is added: "/a.jpg" gives R/a.jpg, but "a.jpg" gives Ra.jpg, so callers must
	 * pass a leading separator.
	 */
	public static File getFileInRoot(String filename) {
		File file = new File(rootPath + filename);
		return file;
	}

	public static File getOfflineDir() {
		File dir = new File(offlineDir);
		return dir;
	}

	public static File getTempDir() {
		File dir = new File(tempDir);
		return dir;
	}
	
	public static File getThumbDir() {
		File dir = new File(thumbDir);
		return dir;
	}

	public static String getStickerDir() {
		return stickerDir;
	}

	public static String getStickerTempDir() {
		return stickerTempDir;
	}

	public static String getFaceDirPath() {
		return faceDir;
	}

	/**
	 * Built from external storage on each call, whether or not the storage is mounted and
	 * whichever root was chosen at load.
	 */
	public static String getDcimDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Environment.DIRECTORY_DCIM;
	}

	/**
	 * The index is appended directly to the sticker path, so index 3 gives R/files/sticker3/
	 * rather than a subfolder of R/files/sticker.
	 */
	public static String getStickerDirByIndex(int index) {
		return stickerDir + index + "/";
	}

	/**
	 * The file name is the URL's hash with every "-" replaced by "mm", placed in the directory for
	 * the given index.
	 */
	private String getStickerFile(int index, String url) {
		String filename = HashUtils.hash(url).replace("-", "mm");
		return getStickerDirByIndex(index) + filename;
	}

	/**
	 * Returns the same File whether or not mkdirs succeeded.
	 */
	public static File ensureDir(File directory) {
		if (!directory.exists()) {
			directory.mkdirs();
		}
		return directory;
	}
}
