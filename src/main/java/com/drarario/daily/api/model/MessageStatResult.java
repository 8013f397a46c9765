/*
 * Response wrapper holding the unread stat and an extra pair of counts. hasProfit and hasExtra
 * treat zero and negative values as none.
 */
package com.drarario.daily.api.model;

public class MessageStatResult {

	public MessageStat stat;
	public Extra extra;

	public static class Extra {
		public int profit;
		public int extra;

		public boolean hasProfit() {
			return profit > 0;
		}

		public boolean hasExtra() {
			return extra > 0;
		}
	}
}
