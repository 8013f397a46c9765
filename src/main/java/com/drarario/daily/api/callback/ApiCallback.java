package com.drarario.daily.api.callback;

import com.android.volley.VolleyError;

/**
 * Result of one API request, delivered on the main thread. Callers override one success method
 * (onResponse, onSuccess or onResult) and one failure method (onErrorResponse, onError or
 * onFailure). Each default forwards to the next name of its ring, so a call under any name
 * reaches the one the caller overrides.
 */
public abstract class ApiCallback<T> {

	private boolean forwardingResult;
	private boolean forwardingError;

	public void onResponse(T result) {
		onSuccess(result);
	}

	public void onSuccess(T result) {
		onResult(result);
	}

	public void onResult(T result) {
		if (!forwardingResult) {
			forwardingResult = true;
			try {
				onResponse(result);
			} finally {
				forwardingResult = false;
			}
		}
	}

	public void onErrorResponse(VolleyError error) {
		onError(error);
	}

	public void onError(VolleyError error) {
		onFailure(error);
	}

	public void onFailure(VolleyError error) {
		if (!forwardingError) {
			forwardingError = true;
			try {
				onErrorResponse(error);
			} finally {
				forwardingError = false;
			}
		}
	}
}
