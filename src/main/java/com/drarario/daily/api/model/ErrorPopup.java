package com.drarario.daily.api.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A message the server asks the app to show in a dialog ("popup" beside a result).
 */
public class ErrorPopup implements Serializable {

	private static final long serialVersionUID = 1L;

	public String message;

	public boolean shouldShow() {
		return !TextUtils.isEmpty(message);
	}
}
