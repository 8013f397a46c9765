/*
 * Wraps a Topics list inside a nested Data object.
 */
package com.drarario.daily.api.model;

public class SearchTopicsResult {

	public Data data;

	public static class Data {
		public Topics topics;
	}
}
