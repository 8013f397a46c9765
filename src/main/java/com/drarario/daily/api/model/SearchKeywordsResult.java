/*
 * Wraps keyword suggestions; getKeyWords gives null when data or its list is missing.
 */
package com.drarario.daily.api.model;

public class SearchKeywordsResult {

	public Data data;

	public static class Data {
		public SearchKeyWords list;
	}

	public SearchKeyWords getKeyWords() {
		return data == null ? null : data.list;
	}
}
