/*
 * Keeps one process-wide Context in a static field; getContext returns null until setContext runs
 * or after clearContext.
 */
package com.drarario.daily;

import android.content.Context;

/**
 * AppContextHolder
 * 全局Context工具
 */
public class AppContextHolder {
	
	private static Context context;
	
	public static void setContext(Context context) {
		AppContextHolder.context = context;
	}
	public static Context getContext() {
		return context;
	}
	
	public static void clearContext() {
		if (context != null) {
			context = null;
		}
	}
}
