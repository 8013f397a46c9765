package com.drarario.daily.api.model;

import java.io.Serializable;

/**
 * A frame or a paster. isOffline and offlineUri describe one bundled with the app; the last three
 * fields are client state.
 */
public class Material implements Serializable {

	private static final long serialVersionUID = 1L;

	public long id;
	/** frame or paster */
	public String type;
	public String title;
	public String desc;
	public String url;
	public String urlOrgin;
	public long frameSetId;
	public int frameType;
	public String date;
	public int del;
	public boolean isOffline;
	public String offlineUri;
	public boolean isFreeMaterial;
	public String downloadDrararioUrl;
	public String imageUrl;

	public boolean isFrame() {
		return "frame".equals(type);
	}

	public boolean isPaster() {
		return "paster".equals(type);
	}
}
