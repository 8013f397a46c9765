/*
 * Picks one of four string resources by the error's type, checked in order. Any other type,
 * including a parse error or a null error, falls through to the unknown message.
 */
package com.drarario.daily.api.callback;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.drarario.daily.R;

/**
 * The text shown to the user for a failed request.
 */
public class ErrorMessages {

	public static String getMessage(VolleyError error, Context context) {
		if (error instanceof NoConnectionError) {
			return context.getString(R.string.api_error_no_connection);
		} else if (error instanceof TimeoutError) {
			return context.getString(R.string.api_error_timeout);
		} else if (error instanceof ServerError || error instanceof AuthFailureError) {
			return context.getString(R.string.api_error_server);
		}
		return context.getString(R.string.api_error_unknown);
	}
}
