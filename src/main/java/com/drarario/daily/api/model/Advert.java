package com.drarario.daily.api.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * The splash advert: img shown for time seconds, shulink opened on a tap.
 */
public class Advert implements Serializable {

	private static final long serialVersionUID = 1L;

	public String img;
	public String shulink;
	public String statisticsKey;
	public int time;

	public boolean isValid() {
		return !TextUtils.isEmpty(img);
	}
}
