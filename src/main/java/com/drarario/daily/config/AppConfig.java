package com.drarario.daily.config;

import com.drarario.daily.BuildConfig;

/**
 * Build-time switches of the app (release values) and the debug modes FSApplication sets at start.
 */
public class AppConfig {
	public static final boolean DEBUG = BuildConfig.DEBUG;
	public static final boolean debug = DEBUG;
	public static final boolean isDebug = DEBUG;
	public static final boolean DEBUG_INFO = DEBUG;
	public static final boolean SHOW_DEBUG_INFO = DEBUG;
	public static final boolean showDebugInfo = DEBUG;
	public static final boolean TRACE_SCROLL = DEBUG;
	public static final boolean userDebugMode = DEBUG;
	public static final boolean testEntryEnabled = DEBUG;
	public static final boolean animationTestEnabled = DEBUG;
	public static final boolean touchOverlayEnabled = DEBUG;
	public static final boolean showAdTag = DEBUG;
	/** Toasts after likes, votes and other actions. */
	public static final boolean SHOW_ACTION_TOAST = true;
	public static final boolean UPDATE_ENABLED = true;
	public static final boolean enabled = true;
	public static final boolean exitProcessOnQuit = true;
	/** The extra background services of ESSHelper; this build has none. */
	public static final boolean serviceEnabled = false;

	public static boolean debugMode = DEBUG;
	public static boolean uiDebugMode = DEBUG;

	public static void setDebugMode(boolean mode) {
		debugMode = mode;
	}

	public static void setUiDebugMode(boolean mode) {
		uiDebugMode = mode;
	}
}
