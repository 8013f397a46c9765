/*
 * Response wrapper: exp, rexp and a User.Level arrive together under the "expExchange" key.
 */
package com.drarario.daily.api.model;

public class ExpExchangeResult {

	public ExpExchange expExchange;

	public static class ExpExchange {
		public int exp;
		public int rexp;
		public User.Level level;
	}
}
