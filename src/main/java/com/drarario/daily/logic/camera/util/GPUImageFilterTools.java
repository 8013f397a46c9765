/*
 * Creates a new GPUImage filter for each FilterType and lets a 0..100 slider set the single
 * parameter of the filters that have one. createFilterForType picks the filter by enum.
 * FilterWrapper.isAdjustable and FilterAdjuster.adjust both decide by the filter's runtime class,
 * so the classes listed in the two must stay the same.
 */
package com.drarario.daily.logic.camera.util;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToonFilter;

/**
 * Builds GPUImage filters by type and adjusts the one adjustable parameter a filter has.
 */
public class GPUImageFilterTools {

	/**
	 * FilterManager lists one strip item for each constant, in this order.
	 */
	public enum FilterType {
		NORMAL, TOON, SKETCH, SEPIA, GRAYSCALE, CONTRAST, SATURATION, BRIGHTNESS
	}

	public static GPUImageFilter createFilterForType(Context context, FilterType type) {
		if (type == null) {
			return null;
		}
		switch (type) {
		case NORMAL:
			return new GPUImageFilter();
		case TOON:
			return new GPUImageToonFilter();
		case SKETCH:
			return new GPUImageSketchFilter();
		case SEPIA:
			return new GPUImageSepiaFilter();
		case GRAYSCALE:
			return new GPUImageGrayscaleFilter();
		case CONTRAST:
			// Contrast, saturation and brightness start from a visible change rather than from
			// their neutral value.
			return new GPUImageContrastFilter(1.5f);
		case SATURATION:
			return new GPUImageSaturationFilter(1.5f);
		case BRIGHTNESS:
			return new GPUImageBrightnessFilter(0.15f);
		default:
			return null;
		}
	}

	/**
	 * Maps a percentage 0..100 onto the filter's parameter range. Filters without a parameter
	 * ignore it.
	 */
	public static class FilterAdjuster {

		private final GPUImageFilter filter;

		public FilterAdjuster(GPUImageFilter filter) {
			this.filter = filter;
		}

		public boolean canAdjust() {
			// A throwaway wrapper is built only to reuse its class test.
			return new FilterWrapper(filter).isAdjustable();
		}

		public void adjust(int percentage) {
			// The instanceof chain tests the concrete class; a plain GPUImageFilter or any other
			// class is left unchanged.
			if (filter instanceof GPUImageToonFilter) {
				((GPUImageToonFilter) filter).setThreshold(range(percentage, 0.0f, 1.0f));
			} else if (filter instanceof GPUImageSepiaFilter) {
				((GPUImageSepiaFilter) filter).setIntensity(range(percentage, 0.0f, 2.0f));
			} else if (filter instanceof GPUImageContrastFilter) {
				((GPUImageContrastFilter) filter).setContrast(range(percentage, 0.0f, 2.0f));
			} else if (filter instanceof GPUImageSaturationFilter) {
				((GPUImageSaturationFilter) filter).setSaturation(range(percentage, 0.0f, 2.0f));
			} else if (filter instanceof GPUImageBrightnessFilter) {
				((GPUImageBrightnessFilter) filter).setBrightness(range(percentage, -1.0f, 1.0f));
			}
		}

		private static float range(int percentage, float start, float end) {
			// The mapping is linear: 50% of -1..1 gives 2 * 50 / 100 - 1 = 0, and 100% gives 1.
			// Percentages outside 0..100 are not clamped.
			return (end - start) * percentage / 100.0f + start;
		}
	}

	public static class FilterWrapper {

		private final GPUImageFilter filter;

		public FilterWrapper(GPUImageFilter filter) {
			this.filter = filter;
		}

		public GPUImageFilter getFilter() {
			return filter;
		}

		public boolean isAdjustable() {
			return filter instanceof GPUImageToonFilter || filter instanceof GPUImageSepiaFilter
					|| filter instanceof GPUImageContrastFilter || filter instanceof GPUImageSaturationFilter
					|| filter instanceof GPUImageBrightnessFilter;
		}
	}
}
