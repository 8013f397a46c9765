package com.drarario.daily.api.model;

import java.io.Serializable;

/**
 * News from followed users: who did something in which topic.
 */
public class NewDynamic implements Serializable {

	private static final long serialVersionUID = 1L;

	public User user;
	public TopicTag topicTag;
}
