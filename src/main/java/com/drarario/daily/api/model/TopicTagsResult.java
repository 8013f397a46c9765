/*
 * Holds a TopicTags list in one public field, which may be null.
 */
package com.drarario.daily.api.model;

public class TopicTagsResult {

	public TopicTags topicTags;
}
