/*
 * A list of comments; the subclass carries Comment as the element type for Gson.
 */
package com.drarario.daily.api.model;

import java.util.ArrayList;

public class Comments extends ArrayList<Comment> {

	private static final long serialVersionUID = 1L;
}
