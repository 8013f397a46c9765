/*
 * A plain ArrayList of Post with no added behaviour or fields.
 */
package com.drarario.daily.api.model;

import java.util.ArrayList;

public class Posts extends ArrayList<Post> {

	private static final long serialVersionUID = 1L;
}
