/*
 * Keeps a lazily created Universal Image Loader instance in static fields, so each public loader
 * method first checks isInitialized() and calls initImageLoader() while the loader is null.
 * initImageLoader builds the default DisplayOptions, the fade-in listener and a loader
 * configuration with size-limited memory and disk caches. The load, preload and display methods
 * then pass the work to the loader, using either the caller's DisplayOptions or those defaults.
 * release() clears the memory cache and nulls the static state, so the next call builds it again.
 * loadBitmapAsync does not use the loader; it decodes a local file on a given Handler.
 */
package com.drarario.daily.logic.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.drarario.daily.AppContextHolder;
import com.drarario.daily.logic.camera.CameraPaths;
import com.drarario.daily.logic.task.BackgroundTask;
import com.drarario.daily.logic.task.TaskManager;
import com.drarario.daily.util.Logger;
import com.drarario.daily.util.StringUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 图片加载缓存
 *
 */
public class ImageCacheManager {
    private static final String TAG = "ImageCacheManager";
    /** 最大Cache在10M **/
    private static final int MAX_MEMORY_CACHE_SIZE = 1024 * 1024 * 10;
    /** 最大Disk Cache在50M **/
    private static final int MAX_DISK_CACHE_SIZE = 1024 * 1024 * 50;
    /**
     * Number of loader threads that run load tasks at the same time.
     */
    private static final int THREAD_POOL_SIZE = 3;
    /**
     * Java thread priority on the 1 to 10 scale, so these threads run below the normal priority of
     * 5.
     */
    private static final int THREAD_PRIORITY = 3;
    /**
     * Both timeouts are in milliseconds: 5 s to connect and 30 s to read before a network download
     * fails.
     */
    private static final int CONNECT_TIMEOUT = 5 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;

    /**
     * Null means not initialized; each entry point that uses the loader checks this first, and
     * release() sets it back to null.
     */
    private static ImageLoader imageLoader;
    private static ImageLoaderConfiguration config;
    /**
     * Used whenever a caller passes null options; initImageLoader builds it with both caches on.
     */
    private static DisplayOptions defaultOptions = null;
    /**
     * Shared by every displayImage call that attaches a listener, so its record of URIs already
     * seen covers the whole app until release().
     */
    private static FadeInListener loadingListener;

    private static Context getContext() {
        return AppContextHolder.getContext();
    }

    private static boolean isInitialized() {
        return imageLoader != null;
    }

    public static ImageLoader getImageLoader() {
        if (!isInitialized()) {
            initImageLoader();
        }
        return imageLoader;
    }

    private static void initImageLoader() {
        // Reused if it already exists; after release() it is null and a new one is made.
        if (null == loadingListener) {
            loadingListener = new FadeInListener();
        }

        Logger.debug(TAG, "initImageLoader");

        DisplayOptions.OptionsBuilder builder = new DisplayOptions.OptionsBuilder();
        builder.setCacheInMemory(true);
        builder.setCacheOnDisk(true);
        defaultOptions = builder.build();

        // These become the loader-wide defaults and apply when a call passes no options, as
        // loadBitmap(String) and preloadImage do: no scaling, RGB_565 and a 200 ms wait before
        // each load.
        DisplayImageOptions.Builder displayOptionBuilder = new DisplayImageOptions.Builder();
        displayOptionBuilder.cacheInMemory(true);// 设置下载的图片是否缓存在内存中
        displayOptionBuilder.cacheOnDisk(true);// 设置下载的图片是否缓存在SD卡中

        displayOptionBuilder.imageScaleType(ImageScaleType.NONE);
        displayOptionBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        displayOptionBuilder.delayBeforeLoading(200);
        DisplayImageOptions displayConfig = displayOptionBuilder.build();


        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(getContext());
        configBuilder.threadPoolSize(THREAD_POOL_SIZE);
        configBuilder.threadPriority(THREAD_PRIORITY);
        configBuilder.imageDownloader(new BaseImageDownloader(getContext(), CONNECT_TIMEOUT, READ_TIMEOUT));
        configBuilder.defaultDisplayImageOptions(displayConfig);

        // 内存缓存
        {
            // Caps the memory cache at 3.5% of the heap limit or 10 MB, whichever is smaller. For
            // example, a maxMemory of 268435456 bytes (256 MB) gives 9395241 bytes, which is under
            // the cap, while 512 MB gives about 18.8 MB and is cut to 10485760.
            long roundedSize = Math.round(0.035 * (double) Runtime.getRuntime().maxMemory());
            int maxSize = MAX_MEMORY_CACHE_SIZE;
            int memoryCacheSize = (int) Math.min(roundedSize, maxSize);

            Logger.debug(TAG, "mem cacheSize: " + memoryCacheSize);
            configBuilder.memoryCache(new LruMemoryCache(memoryCacheSize));
            configBuilder.memoryCacheSize(memoryCacheSize);
            // Decoded images kept in memory are limited to 480 by 800 pixels, and only one size is
            // cached for each URI.
            configBuilder.memoryCacheExtraOptions(480, 800);
            configBuilder.denyCacheImageMultipleSizesInMemory();
        }

        // 文件缓存
        {
            configBuilder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
            File cacheFile = CameraPaths.getImageCacheDir();
            Logger.debug(TAG, "cache: " + cacheFile.getAbsolutePath());
            try {
                // LruDiskCache evicts the least recently used files once the cache passes 50 MB.
                // If opening it throws, an unlimited cache is used in the same directory, with no
                // size cap.
                configBuilder.diskCache(new LruDiskCache(cacheFile, new Md5FileNameGenerator(), MAX_DISK_CACHE_SIZE));
            } catch (IOException e) {
                Logger.debug(TAG, "lru disk cache init failed: " + e.getMessage());
                configBuilder.diskCache(new UnlimitedDiskCache(cacheFile));
            }

            int diskSize = MAX_DISK_CACHE_SIZE;

            configBuilder.diskCacheSize(diskSize);
            configBuilder.tasksProcessingOrder(QueueProcessingType.FIFO);
        }

        config = configBuilder.build();

        // getInstance() returns the library's single shared loader, so init configures it for the
        // whole process.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    public static void clearMemoryCache() {
        if (!isInitialized()) {
            initImageLoader();
        }
        imageLoader.clearMemoryCache();
    }

    public static void clearDiskCache() {
        if (!isInitialized()) {
            initImageLoader();
        }
        imageLoader.clearDiskCache();
    }

    /**
     * Nulls every static field so that the next public call rebuilds everything through
     * initImageLoader; files in the disk cache stay in place.
     */
    public static void release() {
        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
            imageLoader = null;
        }
        if (config != null) {
            config = null;
        }
        if (defaultOptions != null) {
            defaultOptions = null;
        }
        if (loadingListener != null) {
            // Empties the shared list of URIs that have already faded in, so images shown after
            // the next init fade in again.
            loadingListener.reset();
            loadingListener = null;
        }
    }

    public static Bitmap loadBitmap(String imageUri) {
        if (!isInitialized()) {
            initImageLoader();
        }

        // Blocks the calling thread until the image comes from a cache or is downloaded; the
        // result is null if loading fails.
        Bitmap rst = imageLoader.loadImageSync(imageUri);

        return rst;
    }

    public static void preloadImage(final String uri) {
        if (!isInitialized()) {
            initImageLoader();
        }

        // The bitmap is discarded; this synchronous load on a background task only fills the
        // memory and disk caches, so a later display finds the image there.
        TaskManager.submit(new BackgroundTask() {

            @Override
            protected void execute() {
                // Checked again because release() may have nulled the loader before the task runs.
                if (imageLoader != null) {
                    imageLoader.loadImageSync(uri);
                }
            }
        });

    }

    public static Bitmap loadBitmap(String imageUri, int width, int height) {
        if (!isInitialized()) {
            initImageLoader();
        }

        return loadBitmap(imageUri, width, height, null);
    }

    public static Bitmap loadBitmap(String imageUri, int width, int height, DisplayOptions options) {
        if (!isInitialized()) {
            initImageLoader();
        }

        ImageSize size = new ImageSize(width, height);
        if (options == null) {
            return imageLoader.loadImageSync(imageUri, size, defaultOptions.options);
        } else {
            return imageLoader.loadImageSync(imageUri, size, options.options);
        }
    }


    public static void displayImage(String uri, ImageView imageView) {
        if (!isInitialized()) {
            initImageLoader();
        }

        displayImage(uri, imageView, defaultOptions);
    }

    /**
     * 显示图片
     * 
     * @param uri
     * @param imageView
     * @param options
     */
    public static void displayImage(final String uri, final ImageView imageView, final DisplayOptions options) {
        if (!isInitialized()) {
            initImageLoader();
        }

        // Null options fall back to defaultOptions, the same options displayImage(uri, imageView)
        // passes in.
        DisplayOptions opts = (options == null) ? defaultOptions : options;

        ImageViewAware aware = new ImageViewAware(imageView);
        // The target size comes from the view, with 400 by 800 given to the library as the maximum
        // size.
        ImageSize size = ImageSizeUtils.defineTargetSizeForView(aware, new ImageSize(400, 800));

        // Only a positive size gets the fade-in listener. Otherwise the display is posted so it
        // runs after the view's pending work, and it is shown without a fade.
        if (size.getWidth() > 0 && size.getHeight() > 0) {
            imageLoader.displayImage(uri, aware, opts.options, loadingListener);
        } else {
            imageView.post(new Runnable() {

                @Override
                public void run() {
                    int width = size.getWidth();
                    int height = size.getHeight();

                    imageLoader.displayImage(uri, aware, opts.options);
                }
            });
        }
    }

    /**
     * Fades an image in only the first time its URI finishes loading; later loads of the same URI
     * show the image at once.
     */
    private static class FadeInListener extends SimpleImageLoadingListener {

        /**
         * A synchronized list shared by all instances. It gains one entry per distinct URI until
         * reset(), and contains() scans it from the start.
         */
        static final List<String> loadedImageUris = Collections.synchronizedList(new LinkedList<String>());

        public void reset() {
            loadedImageUris.clear();
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null && view != null) {
                // The cast relies on the view being an ImageView, which holds for the
                // ImageViewAware targets that displayImage passes.
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !loadedImageUris.contains(imageUri);
                if (firstDisplay) {
                    loadedImageUris.add(imageUri);
                    fadeIn(imageView, 500);
                }
            }
        }
    }

    /**
     * 渐渐显示
     * 
     * @param view
     * @param durationMillis
     */
    public static void fadeIn(View view, int durationMillis) {
        if (view != null) {
            // Stops any running animation so that a second fade on the same view starts again from
            // 0.4.
            view.clearAnimation();
            // Starts at 40% opacity, so the image is partly visible from the first frame. The
            // decelerate interpolator puts most of the change near the start.
            AlphaAnimation fadeImage = new AlphaAnimation(0.4f, 1.0f);
            fadeImage.setDuration(durationMillis);
            fadeImage.setInterpolator(new DecelerateInterpolator());
            view.startAnimation(fadeImage);
        }
    }

    /**
     * 本地图片解码完成回调
     */
    public interface BitmapCallback {

        public void onBitmapLoaded(String uri, Bitmap bitmap);
    }

    public static void loadBitmapAsync(final String uri, Handler handler, final BitmapCallback callback) {
        // An empty uri, as StringUtils judges it, returns without ever calling the callback.
        if (StringUtils.isEmpty(uri)) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Here uri is a plain file path with no scheme. decodeFile runs on the handler's
                // thread and returns null if the file cannot be decoded, and the callback receives
                // that null as it is.
                Bitmap bitmap = BitmapFactory.decodeFile(uri);
                callback.onBitmapLoaded(uri, bitmap);
            }
        });
    }

    public static void displayFile(String file, final ImageView imageView, DisplayOptions options) {
        if (!isInitialized()) {
            initImageLoader();
        }

        DisplayOptions opts = (options == null) ? defaultOptions : options;

        ImageViewAware aware = new ImageViewAware(imageView);
        imageLoader.displayImage("file://" + file, aware, opts.options, null, null);
    }

    /**
     * Takes the library's own options, whereas displayDrawable unwraps a DisplayOptions.
     */
    private static void displayDrawableWithOptions(String drawable, ImageView imageView, DisplayImageOptions options){
        if (!isInitialized()) {
            initImageLoader();
        }
        
        ImageViewAware aware = new ImageViewAware(imageView);
        imageLoader.displayImage("drawable://" + drawable, aware, options, null, null);
    }
    
    public static void displayDrawable(String drawable, ImageView imageView, DisplayOptions options) {
        if (!isInitialized()) {
            initImageLoader();
        }

        ImageViewAware aware = new ImageViewAware(imageView);
        imageLoader.displayImage("drawable://" + drawable, aware, options.options, null, null);
    }

    
}
