package com.drarario.daily.api;

/**
 * The host of the app's API and its web pages.
 */
public class ApiConfig {

	public static final String HOST = "www.app.example";

	public static String getHost() {
		return HOST;
	}
}
