/*
 * Holds one Post in its post field and nothing else.
 */
package com.drarario.daily.api.model;

public class PostResult {

	public Post post;
}
