package com.drarario.daily.logic.camera.filter;

import com.drarario.daily.logic.camera.util.GPUImageFilterTools;

/**
 * One entry of the filter strip: label, icon and the filter type it creates.
 */
public class CameraFilterItem {

	private final String name;
	private final int iconResId;
	private final GPUImageFilterTools.FilterType filterType;

	public CameraFilterItem(String name, int iconResId, GPUImageFilterTools.FilterType filterType) {
		this.name = name;
		this.iconResId = iconResId;
		this.filterType = filterType;
	}

	public String getName() {
		return name;
	}

	public int getIconResId() {
		return iconResId;
	}

	public GPUImageFilterTools.FilterType getFilterType() {
		return filterType;
	}
}
