package com.drarario.daily.logic.camera.model;

import android.net.Uri;

/**
 * Where a sticker's bitmap comes from: a uri (remote or offline file) or a drawable resource.
 */
public class StickerModel {

	public boolean offline;
	public Uri uri;
	public int resId;
	public String resName;
}
