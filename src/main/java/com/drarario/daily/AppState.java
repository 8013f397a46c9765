/*
 * Two static version strings, current and last, null until assigned.
 */
package com.drarario.daily;

public class AppState {
	public static String currentVersion;
	public static String lastVersion;
}
