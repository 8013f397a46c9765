/*
 * A lazily created singleton around one started RequestQueue. getInstance builds it from the
 * context on the first call, and cancelAll works through that same instance. Every request added
 * through addRequest shares its dispatcher threads and disk cache.
 */
package com.drarario.daily.api.callback;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The app's one Volley queue.
 */
public class RequestQueueHolder {

	/**
	 * Set once by the first getInstance call; guarded by the class lock together with cancelAll.
	 */
	private static RequestQueueHolder instance;

	private final RequestQueue queue;

	private RequestQueueHolder(Context context) {
		// Built as Volley.newRequestQueue does on current Android, without its legacy HttpClient branch.
		queue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
		// start launches the cache and network dispatcher threads; without it, added requests
		// would never run.
		queue.start();
	}

	public static synchronized RequestQueueHolder getInstance(Context context) {
		if (instance == null) {
			// Only the first context is used, to find the cache directory; contexts passed later
			// are ignored.
			instance = new RequestQueueHolder(context);
		}
		return instance;
	}

	public void addRequest(Request<?> request) {
		queue.add(request);
	}

	public static synchronized void cancelAll() {
		// Before any getInstance call there is no queue, so there is nothing to cancel.
		if (instance != null) {
			// The filter accepts everything, so every queued or running request is cancelled and
			// none of their responses are delivered.
			instance.queue.cancelAll(new RequestQueue.RequestFilter() {
				@Override
				public boolean apply(Request<?> request) {
					return true;
				}
			});
		}
	}
}
