/*
 * Holds a PostMetas list in one public field, which may be null.
 */
package com.drarario.daily.api.model;

public class PostMetasResult {

	public PostMetas postMetas;
}
