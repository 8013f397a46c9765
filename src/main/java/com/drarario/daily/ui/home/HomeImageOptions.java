package com.drarario.daily.ui.home;

import android.graphics.Bitmap;

import com.drarario.daily.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Loader options of the home lists' adapters: post placeholder while loading and on failure,
 * cached in memory and on disk, decoded as RGB_565.
 */
public class HomeImageOptions {

	public static DisplayImageOptions defaultOptions() {
		return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_loading_post)
				.showImageForEmptyUri(R.drawable.ic_loading_post).showImageOnFail(R.drawable.ic_loading_post)
				.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}
}
