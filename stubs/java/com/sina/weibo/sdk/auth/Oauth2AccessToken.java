// Stand-in for the Weibo SDK 3.x (com.sina.weibo.sdk, not served here; the app calls its
// obfuscated member names, kept here): a sign-in token. a(Bundle) reads it from the
// sign-in result (access_token, uid, expires_in); d() is the token.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {
	private final String token;
	private final String uid;
	private final String expiresIn;

	public Oauth2AccessToken(String token, String uid, String expiresIn) {
		this.token = token;
		this.uid = uid;
		this.expiresIn = expiresIn;
	}

	public static Oauth2AccessToken a(Bundle values) {
		return new Oauth2AccessToken(values.getString("access_token", ""), values.getString("uid", ""),
				values.getString("expires_in", "0"));
	}

	public String d() {
		return token;
	}
}
