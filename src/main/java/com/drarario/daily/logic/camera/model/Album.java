package com.drarario.daily.logic.camera.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One folder of device photos. Albums sort by ascending sortOrder, then by descending sortWeight.
 */
public class Album implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private int sortOrder;
	private int sortWeight;
	private ArrayList<PhotoItem> photos = new ArrayList<PhotoItem>();

	public Album(String name, int sortOrder) {
		this.name = name;
		this.sortOrder = sortOrder;
	}

	public String getName() {
		return name;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	/** The photo count, so fuller albums come first among equals. */
	public int getSortWeight() {
		return sortWeight;
	}

	public ArrayList<PhotoItem> getPhotos() {
		return photos;
	}

	public void addPhoto(PhotoItem photo) {
		photos.add(photo);
		sortWeight = photos.size();
	}
}
