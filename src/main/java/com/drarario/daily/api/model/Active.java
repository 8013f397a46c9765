/*
 * A contest as read from JSON. hasMaterials is true only when a non-empty list of materials came
 * with it.
 */
package com.drarario.daily.api.model;

import java.io.Serializable;

/**
 * An activity (photo contest).
 */
public class Active implements Serializable {

	private static final long serialVersionUID = 1L;

	public long id;
	public String title;
	public String desc;
	public String img;
	public int postsnum;
	public ActiveMaterials activeMaterials;

	public boolean hasMaterials() {
		return activeMaterials != null && !activeMaterials.isEmpty();
	}
}
