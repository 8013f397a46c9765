/*
 * A link with a title, read from JSON with Gson.
 */
package com.drarario.daily.api.model;

import java.io.Serializable;

public class DownloadLink implements Serializable {

	private static final long serialVersionUID = 1L;

	public String title;
	public String link;
}
