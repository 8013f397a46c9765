/*
 * Release info for the app: its version name, its change log and the URL to download it from.
 */
package com.drarario.daily.api.model;

import java.io.Serializable;

public class AppVersion implements Serializable {

	private static final long serialVersionUID = 1L;

	public String versionName;
	public String changeLog;
	public String downloadUrl;
}
