package com.drarario.daily.logic.camera.model;

import java.io.Serializable;

/**
 * One photo on the device: its file path and whether the picker has it selected.
 */
public class PhotoItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String imagePath;
	private boolean selected;

	public PhotoItem(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getImagePath() {
		return imagePath;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
