package com.drarario.daily.receiver.settings;

/**
 * Limits for the extra services: how often a day and how far apart they may be started, how long
 * one run lasts, and how long after start-up the first may come.
 */
public class SettingsDefaults {

	private static final long MINUTE = 60 * 1000L;

	public static int getActiveMax() {
		return 3;
	}

	public static long getMinInterval() {
		return 60 * MINUTE;
	}

	public static long getActiveDuration() {
		return 5 * MINUTE;
	}

	public static long getMinInitedInterval() {
		return 10 * MINUTE;
	}
}
