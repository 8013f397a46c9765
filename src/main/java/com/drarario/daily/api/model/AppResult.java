/*
 * Response wrapper: the version info arrives under the "app" key.
 */
package com.drarario.daily.api.model;

public class AppResult {

	public AppVersion app;
}
