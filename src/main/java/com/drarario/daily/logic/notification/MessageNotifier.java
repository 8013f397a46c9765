package com.drarario.daily.logic.notification;

import android.content.Context;
import android.content.Intent;

import com.drarario.daily.AppContextHolder;

/**
 * Tells the app's own components that the message state may have changed, by a broadcast limited
 * to this package.
 */
public class MessageNotifier {

	public static final String ACTION_MESSAGE_UPDATE = "com.drarario.daily.action.MESSAGE_UPDATE";

	/** Does nothing before the application has set its context. */
	public static void notifyUpdate() {
		Context context = AppContextHolder.getContext();
		if (context != null) {
			Intent intent = new Intent(ACTION_MESSAGE_UPDATE);
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
		}
	}
}
