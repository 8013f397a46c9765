/*
 * Gson fills the server fields from JSON. The client fields keep their Java defaults after parsing
 * (false, 0 and null) until the client sets them.
 */
package com.drarario.daily.api.model;

import java.io.Serializable;

/**
 * A downloadable package of frames and pasters. The fields after isFreePackage are client state.
 */
public class MaterialPackage implements Serializable {

	private static final long serialVersionUID = 1L;

	public String idUK;
	public String title;
	public String desc;
	public String author;
	public String cover;
	public String imageUrl;
	public String androidDownLoad;
	/**
	 * Kept as the string the server sends; nothing here checks it against a download.
	 */
	public String md5;
	public boolean isFreePackage;
	public boolean isOfflinePackage;
	public boolean isDrawablePackage;
	public int drawablePackageResId;
	public boolean isRecommendPackage;
	public boolean isChecked;
	public boolean hasUpdated;
	public String materialPackageTitle;
	public boolean showMaterialPackageHeader;
	/**
	 * A plain double; no range is enforced here.
	 */
	public double progress;
}
