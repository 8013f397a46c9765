package com.drarario.daily.logic.camera;

import com.drarario.daily.R;
import com.drarario.daily.logic.camera.filter.CameraFilterItem;
import com.drarario.daily.logic.camera.util.GPUImageFilterTools.FilterType;

import java.util.ArrayList;
import java.util.List;

/**
 * The filters offered by the camera and the editor, in strip order. Position 0 is the plain
 * picture and position 1 the manga (toon) filter that CameraActivity pairs with its base image.
 */
public class FilterManager {

	private static FilterManager instance;

	private final List<CameraFilterItem> filters = new ArrayList<CameraFilterItem>();

	public static FilterManager getInstance() {
		if (instance == null) {
			synchronized (FilterManager.class) {
				if (instance == null) {
					instance = new FilterManager();
				}
			}
		}
		return instance;
	}

	private FilterManager() {
		int icon = R.drawable.ic_filter_normal;
		filters.add(new CameraFilterItem("原图", icon, FilterType.NORMAL));
		filters.add(new CameraFilterItem("日漫", icon, FilterType.TOON));
		filters.add(new CameraFilterItem("素描", icon, FilterType.SKETCH));
		filters.add(new CameraFilterItem("怀旧", icon, FilterType.SEPIA));
		filters.add(new CameraFilterItem("黑白", icon, FilterType.GRAYSCALE));
		filters.add(new CameraFilterItem("对比", icon, FilterType.CONTRAST));
		filters.add(new CameraFilterItem("鲜艳", icon, FilterType.SATURATION));
		filters.add(new CameraFilterItem("明亮", icon, FilterType.BRIGHTNESS));
	}

	public List<CameraFilterItem> getFilters() {
		return filters;
	}
}
