/*
 * Response wrapper: the coin items sit one level down, under the path data.golds.
 */
package com.drarario.daily.api.model;

public class GoldsResult {

	public Data data;

	public static class Data {
		public Golds golds;
	}
}
