package com.drarario.daily.logic;

import android.content.Intent;
import android.util.SparseArray;

/**
 * Routes the main activity's results to whoever started the request: a part of the app registers
 * a callback for its request code, and FSMain hands each result to the callback of its code.
 */
public class InvokerManager {

	public interface InvokerCallback {
		void onInvokeSuccess(int requestCode, int resultCode, Intent data);

		void onInvokeFailure(int requestCode, int resultCode, Intent data);
	}

	private static InvokerManager instance;

	private final SparseArray<InvokerCallback> callbacks = new SparseArray<InvokerCallback>();

	public static synchronized InvokerManager getInstance() {
		if (instance == null) {
			instance = new InvokerManager();
		}
		return instance;
	}

	/** Replaces any callback registered for the same code. */
	public void registerCallback(int requestCode, InvokerCallback callback) {
		callbacks.put(requestCode, callback);
	}

	public void unregisterCallback(int requestCode) {
		callbacks.remove(requestCode);
	}

	public InvokerCallback getCallback(int requestCode) {
		return callbacks.get(requestCode);
	}
}
