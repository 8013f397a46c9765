/*
 * Chooses a camera preview or picture size from the sizes a camera reports, through a lazily
 * created single instance. getPreviewSize and getPictureSize run the same steps. Each sorts the
 * list in place by ascending width, then takes the first size wider than minWidth whose
 * width-to-height ratio is within 0.2 of rate. If no size matches, each falls back to the widest
 * size.
 */
package com.drarario.daily.ui.camera;

import android.hardware.Camera.Size;
import android.util.Log;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraSizeChooser {

	private static final String TAG = CameraSizeChooser.class.getSimpleName();
	private static CameraSizeChooser instance = null;
	private SizeComparator sizeComparator = new SizeComparator();

	private CameraSizeChooser() {

	}

	public static CameraSizeChooser getInstance() {
		if (null == instance) {
			synchronized (CameraSizeChooser.class) {
				// The inner check stops a thread that waited on the lock from creating a second
				// instance.
				if (null == instance) {
					instance = new CameraSizeChooser();
				}
			}
		}
		return instance;
	}

	/**
	 * 获取预览尺寸
	 */
	public Size getPreviewSize(List<Size> sizes, int minWidth, float rate) {
		// Sorting reorders the caller's own list. Example: widths 640x480, 1280x720 and 1920x1080
		// with minWidth 1000 and rate 1.78 give 1280x720, since 1280/720 is about 1.78.
		Collections.sort(sizes, sizeComparator);
		int i = 0;
		int lastIndex = 0;
		for (i = 0; i < sizes.size(); i++) {
			Size s = sizes.get(i);
			if (s.width > minWidth && isAspectMatch(s, rate)) {
				Log.i(TAG, "\u6700\u7ec8\u8bbe\u7f6e\u9884\u89c8\u5c3a\u5bf8:w = " + s.width + "h = " + s.height);
				break;
			}
			lastIndex = i;
		}
		// A full pass without a match leaves lastIndex at size-1, the widest entry. The list must
		// hold at least one size, because get is always called.
		if (i == sizes.size()) {
			i = lastIndex;// 如果没找到，选择尺寸最大的size
		}
		return sizes.get(i);
	}

	/**
	 * 获取拍摄尺寸
	 */
	public Size getPictureSize(List<Size> sizes, int minWidth, float rate) {
		Collections.sort(sizes, sizeComparator);
		int i = 0;
		int lastIndex = 0;
		for (i = 0; i < sizes.size(); i++) {
			Size s = sizes.get(i);
			if (s.width > minWidth && isAspectMatch(s, rate)) {
				Log.i(TAG, "\u6700\u7ec8\u8bbe\u7f6e\u9884\u89c8\u5c3a\u5bf8:w = " + s.width + "h = " + s.height);
				break;
			}
			lastIndex = i;
		}
		if (i == sizes.size()) {
			i = lastIndex;// 如果没找到，选择尺寸最大的size
		}
		return sizes.get(i);
	}

	/**
	 * 判断宽高比是否匹配
	 */
	public boolean isAspectMatch(Size size, float rate) {
		float aspectRatio = (float) size.width / size.height;

		return (Math.abs(aspectRatio - rate) <= 0.2) ? true : false;
	}

	public class SizeComparator implements Comparator<Size> {

		@Override
		public int compare(Size lhs, Size rhs) {
			return compareWidth(lhs, rhs);
		}

		public int compareWidth(Size lhs, Size rhs) {
			return lhs.width == rhs.width ? 0 : (lhs.width > rhs.width ? 1 : -1);
		}
	}
}
