package com.drarario.daily.handler;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler on the main thread, for posting work and delayed work back to the UI.
 */
public class MainThreadHandler extends Handler {

	public MainThreadHandler() {
		super(Looper.getMainLooper());
	}

	public MainThreadHandler(Looper looper) {
		super(looper);
	}

	public MainThreadHandler(Handler.Callback callback) {
		super(Looper.getMainLooper(), callback);
	}

	public boolean runDelayed(Runnable task, long delayMillis) {
		return postDelayed(task, delayMillis);
	}

	public boolean postDelayedTask(Runnable task, long delayMillis) {
		return postDelayed(task, delayMillis);
	}

	public boolean postTaskDelayed(Runnable task, long delayMillis) {
		return postDelayed(task, delayMillis);
	}

	public boolean postRunnableDelayed(Runnable task, long delayMillis) {
		return postDelayed(task, delayMillis);
	}

	/** An empty message to the callback after delayMillis. */
	public boolean sendDelayed(long delayMillis) {
		return sendEmptyMessageDelayed(0, delayMillis);
	}

	/** Drops the pending callbacks and messages with this token, all of them for null. */
	public void clear(Object token) {
		removeCallbacksAndMessages(token);
	}

	public void cancel(Object token) {
		clear(token);
	}

	public void cancelAll(Object token) {
		clear(token);
	}

	public void removeAll(Object token) {
		clear(token);
	}

	public void release(Object token) {
		clear(token);
	}
}
