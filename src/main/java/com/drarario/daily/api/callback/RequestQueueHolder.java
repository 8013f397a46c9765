package com.drarario.daily.api.callback;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley queue.
 */
public class RequestQueueHolder {

	private static RequestQueueHolder instance;

	private final RequestQueue queue;

	private RequestQueueHolder(Context context) {
		queue = Volley.newRequestQueue(context.getApplicationContext());
	}

	public static synchronized RequestQueueHolder getInstance(Context context) {
		if (instance == null) {
			instance = new RequestQueueHolder(context);
		}
		return instance;
	}

	public void addRequest(Request<?> request) {
		queue.add(request);
	}

	public static synchronized void cancelAll() {
		if (instance != null) {
			instance.queue.cancelAll(new RequestQueue.RequestFilter() {
				@Override
				public boolean apply(Request<?> request) {
					return true;
				}
			});
		}
	}
}
