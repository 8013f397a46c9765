/*
 * Answers how a page of posts joins the shown list by comparing data.append with the three mode
 * constants. Every query goes through isFlush, isPrepend or isAppend; the other methods are
 * aliases of those three.
 */
package com.drarario.daily.api.model;

/**
 * A page of posts. data.append tells how it joins the list already shown: "flush" replaces it,
 * "prepend" puts newer posts on top, "append" adds older posts at the bottom.
 */
public class PostsResult {

	public static final String APPEND_FLUSH = "flush";
	public static final String APPEND_PREPEND = "prepend";
	public static final String APPEND_APPEND = "append";

	public int respCode;
	public String message;
	public PostsData data;

	/**
	 * A non-static inner class, so each instance is bound to an enclosing PostsResult.
	 */
	public class PostsData {
		public Posts posts;
		public InsertTransforms insertTransforms;
		public String append;
		public String cursor;
	}

	private boolean isAppendMode(String mode) {
		// Calls equals on the constant, so a null append gives false; an unknown value such as
		// "reload" matches none of the three modes.
		return data != null && mode.equals(data.append);
	}

	public boolean hasInsertTransforms() {
		// True only with data, a non-null list and at least one entry.
		return data != null && data.insertTransforms != null && !data.insertTransforms.isEmpty();
	}

	public boolean isFlush() {
		return isAppendMode(APPEND_FLUSH);
	}

	public boolean isReplace() {
		return isFlush();
	}

	public boolean isReset() {
		return isFlush();
	}

	public boolean isRefreshResult() {
		return isFlush();
	}

	public boolean isFirstLoad() {
		return isFlush();
	}

	public boolean isPrepend() {
		return isAppendMode(APPEND_PREPEND);
	}

	public boolean isInsertTop() {
		return isPrepend();
	}

	public boolean isLoadNewer() {
		return isPrepend();
	}

	public boolean isPrependResult() {
		return isPrepend();
	}

	public boolean isAppend() {
		return isAppendMode(APPEND_APPEND);
	}

	public boolean isAppendBottom() {
		return isAppend();
	}

	public boolean isLoadOlder() {
		return isAppend();
	}

	public boolean isAppendResult() {
		return isAppend();
	}
}
