/*
 * Response wrapper: the next page of posts arrives under the "posts" key.
 */
package com.drarario.daily.api.model;

public class MorePostsResult {

	public Posts posts;
}
