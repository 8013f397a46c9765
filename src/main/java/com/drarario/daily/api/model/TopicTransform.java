/*
 * Pairs a topic with an inserted module; isValid accepts either being set, while hasTopic checks
 * only the topic.
 */
package com.drarario.daily.api.model;

import java.io.Serializable;

public class TopicTransform implements Serializable {

	private static final long serialVersionUID = 1L;

	public Topic topic;
	public InsertTransform insertTransform;

	public boolean hasTopic() {
		return topic != null;
	}

	public boolean isValid() {
		return topic != null || insertTransform != null;
	}
}
