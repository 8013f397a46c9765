/*
 * One hot post entry: a title, a cover and a link.
 */
package com.drarario.daily.api.model;

import java.io.Serializable;

public class HotPost implements Serializable {

	private static final long serialVersionUID = 1L;

	public String title;
	public String cover;
	public String link;
}
