package com.drarario.daily.logic.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.drarario.daily.AppContextHolder;
import com.drarario.daily.logic.camera.model.Album;
import com.drarario.daily.logic.camera.model.PhotoItem;
import com.drarario.daily.util.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import in.srain.cube.image.CubeImageView;
import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;

/**
 * Shows images described by a DisplayConfig, pauses loading while lists scroll, and loads, saves
 * and rotates bitmaps. Network and file images go through ImageCacheManager's loader; a
 * CubeImageView goes through cube, with the config's cube ImageLoader or a new one.
 */
public class ImageLoader2 {
	private static final String TAG = "ImageLoader2";

	/** shape value that draws the image as a circle */
	public static final int SHAPE_CIRCLE = 1;

	/**
	 * One display request. Views keep one config and overwrite its fields before each call, so a
	 * field not set again keeps the previous request's value.
	 */
	public static class DisplayConfig {
		public int type;
		public int shape;
		public String tag;
		public String url;
		public ImageView imageView;
		public int width;
		public int height;
		public float scale = 1.0f;
		public ImageLoader imageLoader;
		public DisplayOptions options;
		public int loadingResId;
		public int failResId;
		/** when set, used for both loading and failure instead of the ids given at construction */
		public int placeholderResId;

		public DisplayConfig() {
		}

		public DisplayConfig(int type, int loadingResId, int failResId) {
			this.type = type;
			this.loadingResId = loadingResId;
			this.failResId = failResId;
		}
	}

	public interface ImageLoadCallback {
		/** On the main thread; null when the image could not be loaded. */
		void onLoaded(Bitmap bitmap);
	}

	public static void display(Context context, DisplayConfig config) {
		int width = (int) (config.width * config.scale);
		int height = (int) (config.height * config.scale);
		if (config.imageView instanceof CubeImageView) {
			// A CubeImageView clears on layout any image that it did not load itself.
			CubeImageView view = (CubeImageView) config.imageView;
			ImageLoader loader = config.imageLoader != null ? config.imageLoader : ImageLoaderFactory.create(context);
			if (width > 0 && height > 0) {
				view.loadImage(loader, config.url, width, height);
			} else {
				view.loadImage(loader, config.url);
			}
			return;
		}
		DisplayOptions options = config.options;
		if (options == null || config.placeholderResId != 0) {
			int loading = config.placeholderResId != 0 ? config.placeholderResId : config.loadingResId;
			int fail = config.placeholderResId != 0 ? config.placeholderResId : config.failResId;
			options = new DisplayOptions.OptionsBuilder().setLoadingResId(loading).setFailResId(fail).build();
		}
		if (config.shape == SHAPE_CIRCLE) {
			DisplayOptions circle = new DisplayOptions.OptionsBuilder().build();
			circle.options = new DisplayImageOptions.Builder().cloneFrom(options.options)
					.displayer(new CircleBitmapDisplayer()).build();
			options = circle;
		}
		ImageCacheManager.displayImage(config.url, config.imageView, options);
	}

	/** Tags of the lists that are scrolling; loading waits while any of them is. */
	private static final Set<String> scrollingTags = new HashSet<String>();

	public static void onScrollIdle(Context context, String tag) {
		synchronized (scrollingTags) {
			scrollingTags.remove(tag);
			if (scrollingTags.isEmpty()) {
				ImageCacheManager.getImageLoader().resume();
			}
		}
	}

	public static void onTouchScroll(Context context, String tag) {
		pause(tag);
	}

	public static void onFling(Context context, String tag) {
		pause(tag);
	}

	private static void pause(String tag) {
		synchronized (scrollingTags) {
			scrollingTags.add(tag);
			ImageCacheManager.getImageLoader().pause();
		}
	}

	/** Frees the decoded images held in memory. */
	public static void clear() {
		ImageCacheManager.clearMemoryCache();
	}

	public static void loadBitmap(Context context, Uri uri, ImageLoadCallback callback) {
		loadBitmap(context, uri, 0, 0, callback, 0);
	}

	public static void loadBitmap(Context context, Uri uri, ImageLoadCallback callback, long delayMillis) {
		loadBitmap(context, uri, 0, 0, callback, delayMillis);
	}

	public static void loadBitmap(Context context, Uri uri, int width, int height, ImageLoadCallback callback) {
		loadBitmap(context, uri, width, height, callback, 0);
	}

	/**
	 * Decodes at full quality (ARGB_8888, EXIF orientation applied) without keeping the bitmap in
	 * the memory cache. A size of 0 loads at the screen size.
	 */
	private static void loadBitmap(Context context, Uri uri, int width, int height, final ImageLoadCallback callback,
			long delayMillis) {
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_8888).delayBeforeLoading((int) delayMillis)
				.build();
		ImageSize size = width > 0 && height > 0 ? new ImageSize(width, height) : null;
		ImageCacheManager.getImageLoader().loadImage(String.valueOf(uri), size, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				callback.onLoaded(loadedImage);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				Logger.error(TAG, "load failed: " + imageUri);
				callback.onLoaded(null);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				callback.onLoaded(null);
			}
		});
	}

	public static boolean isGif(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		return "image/gif".equals(opts.outMimeType) || (path != null && path.toLowerCase().endsWith(".gif"));
	}

	public static boolean isLandscape(Bitmap bitmap) {
		return bitmap != null && bitmap.getWidth() > bitmap.getHeight();
	}

	/** Reads only the image bounds of a file: or content: uri. */
	public static boolean isLandscape(Uri uri) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		try {
			InputStream in = AppContextHolder.getContext().getContentResolver().openInputStream(uri);
			try {
				BitmapFactory.decodeStream(in, null, opts);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Logger.error(TAG, e);
		}
		return opts.outWidth > opts.outHeight;
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** A new file name in dir for the bitmap, named by the current time. */
	public static String buildFilePath(String dir, boolean recycle, Bitmap bitmap) {
		return new File(dir, System.currentTimeMillis() + ".jpg").getAbsolutePath();
	}

	public static String saveBitmap(String dirOrPath, boolean recycle, Bitmap bitmap) throws IOException {
		return saveBitmap(dirOrPath, recycle, bitmap, 100);
	}

	/**
	 * Writes the bitmap as JPEG to dirOrPath when its name has an extension ("x/IMG_1.jpg"), else
	 * into a new file inside that directory. Returns the path written. recycle frees the bitmap
	 * afterwards.
	 */
	public static String saveBitmap(String dirOrPath, boolean recycle, Bitmap bitmap, int quality) throws IOException {
		boolean isFile = new File(dirOrPath).getName().contains(".");
		String path = isFile ? dirOrPath : buildFilePath(dirOrPath, recycle, bitmap);
		path = saveBitmap(path, bitmap, quality);
		if (recycle) {
			bitmap.recycle();
		}
		return path;
	}

	public static String saveBitmap(String path, Bitmap bitmap, int quality) throws IOException {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		OutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} finally {
			out.close();
		}
		return file.getAbsolutePath();
	}

	/**
	 * The device's photos from the media store, grouped by folder, newest first. The camera
	 * folders sort before the others.
	 */
	public static Map<String, Album> loadAlbums(Context context) {
		Map<String, Album> albums = new LinkedHashMap<String, Album>();
		String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
				null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor == null) {
			return albums;
		}
		try {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (path == null || !new File(path).exists()) {
					continue;
				}
				String name = cursor.getString(1);
				if (name == null) {
					name = new File(path).getParentFile().getName();
				}
				Album album = albums.get(name);
				if (album == null) {
					boolean camera = "Camera".equalsIgnoreCase(name) || "DrararioCamera".equalsIgnoreCase(name);
					album = new Album(name, camera ? 0 : 1);
					albums.put(name, album);
				}
				album.addPhoto(new PhotoItem(path));
			}
		} finally {
			cursor.close();
		}
		return albums;
	}

	/** Tells the media store about a new file so galleries show it. */
	public static void refreshGallery(Context context, String path, String mimeType) {
		MediaScannerConnection.scanFile(context, new String[] { path },
				mimeType == null ? null : new String[] { mimeType }, null);
	}
}
