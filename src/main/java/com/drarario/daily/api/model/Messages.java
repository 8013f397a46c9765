/*
 * A list of messages; the subclass carries Message as the element type for Gson.
 */
package com.drarario.daily.api.model;

import java.util.ArrayList;

public class Messages extends ArrayList<Message> {

	private static final long serialVersionUID = 1L;
}
