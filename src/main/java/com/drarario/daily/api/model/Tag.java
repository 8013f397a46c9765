package com.drarario.daily.api.model;

import java.io.Serializable;

/**
 * A home channel tab. A major tag carries its sub tags in tags. redotEnable and selectEnable are
 * client state.
 */
public class Tag implements Serializable {

	private static final long serialVersionUID = 1L;

	public long tagId;
	public String tagName;
	public Tags tags;
	public boolean redotEnable;
	public boolean selectEnable;

	public boolean hasMajorTag() {
		return tags != null && !tags.isEmpty();
	}

	public boolean hasTag() {
		return tagId > 0;
	}
}
