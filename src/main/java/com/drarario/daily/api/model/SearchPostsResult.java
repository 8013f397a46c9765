/*
 * Wraps a Posts list inside a nested Data object.
 */
package com.drarario.daily.api.model;

public class SearchPostsResult {

	public Data data;

	public static class Data {
		public Posts posts;
	}
}
