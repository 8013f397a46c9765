/*
 * A game entry read from JSON: its id, name, description, icon and a link.
 */
package com.drarario.daily.api.model;

import java.io.Serializable;

public class H5Game implements Serializable {

	private static final long serialVersionUID = 1L;

	public long id;
	public String name;
	public String desc;
	public String icon;
	public String link;
}
