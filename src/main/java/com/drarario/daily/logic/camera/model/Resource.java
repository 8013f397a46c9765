package com.drarario.daily.logic.camera.model;

import com.drarario.daily.api.model.Material;

/**
 * A material bundled as a drawable of the app, e.g. a text bubble.
 */
public class Resource extends Material {

	private static final long serialVersionUID = 1L;

	public int drawableResId;
	public String drawableResName;

	public Resource(int drawableResId) {
		this.drawableResId = drawableResId;
		this.isOffline = true;
	}
}
