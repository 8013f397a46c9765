/*
 * Holds subscribed topics with a separate count next to the list.
 */
package com.drarario.daily.api.model;

public class SubscribeTopicsResult {

	public SubScribeTopics subScribeTopics;

	public static class SubScribeTopics {
		public int count;
		public Topics topics;
	}
}
