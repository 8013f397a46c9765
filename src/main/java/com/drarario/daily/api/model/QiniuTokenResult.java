package com.drarario.daily.api.model;

public class QiniuTokenResult {

	public Token token;

	public static class Token {
		/** Upload token for the image store. */
		public String value;
	}
}
