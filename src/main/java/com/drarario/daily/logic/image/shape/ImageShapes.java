package com.drarario.daily.logic.image.shape;

import android.content.Context;

import com.drarario.daily.AppContextHolder;
import com.drarario.daily.R;
import com.drarario.daily.logic.camera.CameraPaths;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import in.srain.cube.image.CubeImageView;
import in.srain.cube.image.ImageLoader;
import in.srain.cube.image.ImageLoaderFactory;
import in.srain.cube.image.iface.ImageLoadHandler;
import in.srain.cube.image.impl.DefaultImageLoadHandler;

/**
 * The cube image loaders of the lists: their caches, and the load handlers ("shapes") that give a
 * kind of list item its placeholder and fade-in, looked up by name.
 */
public class ImageShapes {
	/** post list items: post placeholder, fade-in */
	public static final String POST_ITEM = "createpostitemshape";
	/** 120dp covers: cover placeholder, fade-in */
	public static final String COVER_120 = "create120cover";

	private static final int MEMORY_CACHE_KB = 8 * 1024;
	private static final int DISK_CACHE_KB = 50 * 1024;

	private static final Map<String, ImageLoadHandler> shapes = new HashMap<String, ImageLoadHandler>();

	/** Puts cube's caches beside ImageCacheManager's, under the image cache dir. */
	public static void init() {
		File dir = new File(CameraPaths.getImageCacheDir(), "cube");
		ImageLoaderFactory.customizeCache(AppContextHolder.getContext(), MEMORY_CACHE_KB, dir.getAbsolutePath(),
				DISK_CACHE_KB);
	}

	public static void release() {
		synchronized (shapes) {
			shapes.clear();
		}
	}

	public static void clearMemory() {
		ImageLoaderFactory.getDefaultImageProvider(AppContextHolder.getContext()).clearMemoryCache();
	}

	public static void clearDisk() {
		ImageLoaderFactory.getDefaultImageProvider(AppContextHolder.getContext()).clearDiskCache();
	}

	/** The handler of the named shape; an unknown name gets the plain default handler. */
	public static ImageLoadHandler get(String name) {
		synchronized (shapes) {
			ImageLoadHandler handler = shapes.get(name);
			if (handler == null) {
				handler = create(AppContextHolder.getContext(), name);
				shapes.put(name, handler);
			}
			return handler;
		}
	}

	private static ImageLoadHandler create(Context context, String name) {
		DefaultImageLoadHandler handler = new DefaultImageLoadHandler(context);
		if (POST_ITEM.equals(name)) {
			handler.setLoadingResources(R.drawable.ic_loading_post);
			handler.setErrorResources(R.drawable.ic_loading_post);
			handler.setImageFadeIn(true);
		} else if (COVER_120.equals(name)) {
			handler.setLoadingResources(R.drawable.cover_default_120);
			handler.setErrorResources(R.drawable.cover_default_120);
			handler.setImageFadeIn(true);
		}
		return handler;
	}

	/** A loader that pauses and stops with the given fragment or activity. */
	public static ImageLoader createImageLoader(Context context, Object container) {
		return ImageLoaderFactory.create(context).tryToAttachToContainer(container);
	}

	public static void display(String url, CubeImageView imageView, ImageLoader loader) {
		imageView.loadImage(loader, url);
	}

	public static void display(String url, CubeImageView imageView, int width, int height, ImageLoader loader) {
		imageView.loadImage(loader, url, width, height);
	}
}
