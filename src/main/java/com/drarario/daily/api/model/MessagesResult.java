/*
 * Response wrapper: the messages sit one level down, under the path data.messages.
 */
package com.drarario.daily.api.model;

public class MessagesResult {

	public Data data;

	public static class Data {
		public Messages messages;
	}
}
