package com.drarario.daily.logic.camera.model;

import java.io.Serializable;

/**
 * An item of the editor's text tool strip. source is the drawable added as a text bubble; an
 * item marked as material entry opens a picker instead.
 */
public class CameraToolModel implements Serializable {

	private static final long serialVersionUID = 1L;

	public int iconResId;
	public int source;
	public boolean selected;
	public boolean materialEntry;

	public CameraToolModel(int iconResId) {
		this.iconResId = iconResId;
		this.source = iconResId;
	}

	public boolean isMaterialEntry() {
		return materialEntry;
	}
}
