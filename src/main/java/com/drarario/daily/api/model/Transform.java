/*
 * Holds one list row as three optional parts plus display hints; the query methods only test which
 * parts are non-null.
 */
package com.drarario.daily.api.model;

import java.io.Serializable;

/**
 * One row of a feed list: a post, a topic, or an inserted module.
 */
public class Transform implements Serializable {

	private static final long serialVersionUID = 1L;

	public Post post;
	public Topic topic;
	public InsertTransform insertTransform;
	public String itemBorderColorName;
	public String itemBackgroundColorName;
	/**
	 * Defaults to true, so a row keeps its bottom space unless code sets this to false.
	 */
	public boolean itemViewSpaceBottomEnable = true;

	public boolean isPost() {
		return post != null;
	}

	public boolean hasPost() {
		return post != null;
	}

	public boolean isTopic() {
		return topic != null;
	}

	public boolean isInsert() {
		return insertTransform != null;
	}

	public boolean isInsertTransform() {
		return insertTransform != null;
	}

	public boolean hasInsertTransform() {
		return insertTransform != null;
	}

	public boolean isValid() {
		// A row with none of the three parts fails both this and isVisible; nothing here prevents
		// a row from carrying more than one part.
		return post != null || topic != null || insertTransform != null;
	}

	public boolean isVisible() {
		return isValid();
	}
}
