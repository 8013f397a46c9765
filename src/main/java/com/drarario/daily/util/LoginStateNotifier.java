package com.drarario.daily.util;

import android.content.Context;
import android.content.Intent;

import com.drarario.daily.AppContextHolder;

/**
 * Tells the rest of the app, through a broadcast limited to this package, that the user logged in
 * or out.
 */
public class LoginStateNotifier {

	public static final String ACTION_LOGIN_STATE = "com.drarario.daily.action.LOGIN_STATE";
	public static final String EXTRA_LOGGED_IN = "logged_in";

	public static void onLogin() {
		notify(true);
	}

	public static void onLogout() {
		notify(false);
	}

	private static void notify(boolean loggedIn) {
		Context context = AppContextHolder.getContext();
		if (context != null) {
			Intent intent = new Intent(ACTION_LOGIN_STATE);
			intent.setPackage(context.getPackageName());
			intent.putExtra(EXTRA_LOGGED_IN, loggedIn);
			context.sendBroadcast(intent);
		}
	}
}
