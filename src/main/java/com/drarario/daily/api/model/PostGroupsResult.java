/*
 * Parses a grouped feed page and answers how to merge it, reusing the mode strings defined in
 * PostsResult.
 */
package com.drarario.daily.api.model;

import java.util.ArrayList;

/**
 * Recommended posts grouped by tag; data.append as in PostsResult.
 */
public class PostGroupsResult {

	public int respCode;
	public String message;
	public Data data;

	public static class Data {
		public ArrayList<PostGroup> groups;
		public InsertTransforms insertTransforms;
		public String append;
		public String cursor;
	}

	private boolean isAppendMode(String mode) {
		// The mode literal is the receiver, so a null append just gives false; a null data makes
		// every mode test false.
		return data != null && mode.equals(data.append);
	}

	public boolean hasInsertTransforms() {
		return data != null && data.insertTransforms != null && !data.insertTransforms.isEmpty();
	}

	public boolean isReplace() {
		return isAppendMode(PostsResult.APPEND_FLUSH);
	}

	public boolean isLoadNewer() {
		return isAppendMode(PostsResult.APPEND_PREPEND);
	}

	public boolean isLoadOlder() {
		return isAppendMode(PostsResult.APPEND_APPEND);
	}
}
