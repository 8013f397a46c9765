/*
 * A titled group of hot posts, read from JSON.
 */
package com.drarario.daily.api.model;

import java.io.Serializable;

public class HotPostBox implements Serializable {

	private static final long serialVersionUID = 1L;

	public String title;
	public HotPosts posts;
}
