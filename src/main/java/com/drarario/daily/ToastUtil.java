/*
 * Every public method ends in the private show(text, duration). It looks up the context on each
 * call and drops the toast without error when the context or the text is null; the other method
 * names are aliases for the short or long duration.
 */
package com.drarario.daily;

import android.content.Context;
import android.widget.Toast;

import com.drarario.daily.config.AppConfig;

/**
 * Toasts on the application context (AppContextHolder); nothing is shown before it is set.
 */
public class ToastUtil {

	public static void show(CharSequence text) {
		show(text, Toast.LENGTH_SHORT);
	}

	public static void show(int resId) {
		// The resource id is resolved here, so with no context yet the call does nothing instead
		// of failing in getString.
		Context context = AppContextHolder.getContext();
		if (context != null) {
			show(context.getString(resId));
		}
	}

	private static void show(CharSequence text, int duration) {
		Context context = AppContextHolder.getContext();
		// A null text is dropped as well, so callers can pass a value straight from a response
		// without checking it.
		if (context != null && text != null) {
			Toast.makeText(context, text, duration).show();
		}
	}

	public static void showToast(CharSequence text) {
		show(text);
	}

	public static void showToast(int resId) {
		show(resId);
	}

	public static void showShort(CharSequence text) {
		show(text);
	}

	public static void showShort(int resId) {
		show(resId);
	}

	public static void showRes(int resId) {
		show(resId);
	}

	public static void showText(CharSequence text) {
		show(text);
	}

	public static void showLong(CharSequence text) {
		show(text, Toast.LENGTH_LONG);
	}

	/** Shown only in debug mode. */
	public static void showDebugText(CharSequence text) {
		if (AppConfig.debugMode) {
			show(text);
		}
	}
}
