package com.drarario.daily.api.model;

public class LoginResult {

	public Data data;

	public static class Data {
		/** The app session token, sent as "s" afterwards. */
		public String token;
	}
}
