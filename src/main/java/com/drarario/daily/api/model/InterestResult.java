/*
 * Response wrapper: two topic lists, males and females, arrive under the "data" key.
 */
package com.drarario.daily.api.model;

public class InterestResult {

	public Data data;

	public static class Data {
		public Topics males;
		public Topics females;
	}
}
