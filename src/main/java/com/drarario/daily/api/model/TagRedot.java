package com.drarario.daily.api.model;

import java.io.Serializable;

/**
 * A red dot of a home tab. Two dots are equal when they belong to the same tag.
 */
public class TagRedot implements Serializable {

	private static final long serialVersionUID = 1L;

	public long tagId;
	public long timestamp;
	public boolean redotEnable;

	@Override
	public boolean equals(Object o) {
		return o instanceof TagRedot && ((TagRedot) o).tagId == tagId;
	}

	@Override
	public int hashCode() {
		return (int) (tagId ^ (tagId >>> 32));
	}

	@Override
	public String toString() {
		return "TagRedot{tagId=" + tagId + ", timestamp=" + timestamp + ", redotEnable=" + redotEnable + "}";
	}
}
