/*
 * Holds one Topic in its topic field and nothing else.
 */
package com.drarario.daily.api.model;

public class TopicResult {

	public Topic topic;
}
