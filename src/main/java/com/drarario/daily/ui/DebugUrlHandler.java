package com.drarario.daily.ui;

import com.drarario.daily.AppNavigator;

public class DebugUrlHandler {

	public static final String INST_RUN = "InstRun";

	public static final String SETTINGS_URL = "exampleapp://settings";
	public static final String DEBUG_URL = "exampleapp://settings/ui.debug";

	/**
	 * Case-insensitive exact match; a null url gives false.
	 */
	private static boolean isDebugUrl(String url) {
		return DEBUG_URL.equalsIgnoreCase(url);
	}

	// Opens the test page for the debug settings URL; returns whether the URL was handled
	public static boolean handleUrl(String url) {
		boolean urlHandled = isDebugUrl(url);
		if (urlHandled) {
			if (DEBUG_URL.equalsIgnoreCase(url)) {
				AppNavigator.showTestPage();
			}
		}
		return urlHandled;
	}
}
