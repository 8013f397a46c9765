/*
 * Response wrapper: the comments arrive under the "comments" key.
 */
package com.drarario.daily.api.model;

public class CommentsResult {

	public Comments comments;
}
