/*
 * A list of hot posts; the subclass carries HotPost as the element type for Gson.
 */
package com.drarario.daily.api.model;

import java.util.ArrayList;

public class HotPosts extends ArrayList<HotPost> {

	private static final long serialVersionUID = 1L;
}
