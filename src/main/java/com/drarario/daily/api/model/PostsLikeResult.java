/*
 * Holds a Posts list in one public field, which may be null.
 */
package com.drarario.daily.api.model;

public class PostsLikeResult {

	public Posts posts;
}
