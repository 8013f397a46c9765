/*
 * Thin wrapper over android.util.Log with one static switch: debug and info calls and their short
 * aliases go through the enabled flag, while the error family always writes. The aliases only
 * forward, so the check lives in one place.
 */
package com.drarario.daily.util;

import android.util.Log;

/**
 * The app's log: debug output goes to logcat while enabled (FSApplication sets it from
 * AppConfig.debugMode); errors are always written.
 */
public class Logger {
	/**
	 * Starts on, so messages logged before setEnabled is called still reach logcat.
	 */
	private static boolean enabled = true;

	public static void setEnabled(boolean enable) {
		enabled = enable;
	}

	public static void debug(String tag, String msg) {
		if (enabled) {
			// String.valueOf makes a null message print as "null".
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		debug(tag, msg);
	}

	public static void log(String tag, String msg) {
		debug(tag, msg);
	}

	public static void logDebug(String tag, String msg) {
		debug(tag, msg);
	}

	public static void info(String tag, String msg) {
		if (enabled) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		info(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void error(String tag, Throwable e) {
		Log.e(tag, String.valueOf(e), e);
	}

	public static void error(String tag, String msg, Throwable e) {
		Log.e(tag, String.valueOf(msg), e);
	}

	public static void e(String tag, String msg) {
		error(tag, msg);
	}

	public static void e(String tag, Throwable e) {
		error(tag, e);
	}

	public static void logException(String tag, Throwable e) {
		error(tag, e);
	}
}
