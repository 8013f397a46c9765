/*
 * Starts two background services by intent, but only while AppConfig.serviceEnabled is true;
 * startESService logs the caller's tag and the flag before starting both. Each intent carries one
 * action, is limited to this app's package and holds the caller's tag under the "from" extra. A
 * null context makes each start do nothing.
 */
package com.drarario.daily;

import android.content.Context;
import android.content.Intent;

import com.drarario.daily.config.AppConfig;
import com.drarario.daily.util.Logger;

public class ESSHelper {
	
	private static final String TAG = "ESSHelper";
	
	public static final String FROM_KEY = "from";
	
	private static void startERMService(Context context, String from) {
		if (null != context) {
			Logger.d(TAG, "startExtraERMService");
			Intent it = new Intent();
			it.setAction("com.drarario.daily.receiver.extra.fserm.START");
			// Setting the package lets startService accept this action-only intent, since Android
			// rejects implicit service intents.
			it.setPackage(context.getPackageName());
			it.putExtra(FROM_KEY, from);
			context.getApplicationContext().startService(it);
		}
	}
	
	private static void startERSService(Context context, String from) {
		if (null != context) {
			Logger.d(TAG, "startExtraERSService");
			Intent it = new Intent();
			it.setAction("com.drarario.daily.receiver.extra.fsers.START");
			it.setPackage(context.getPackageName());
			it.putExtra(FROM_KEY, from);
			context.getApplicationContext().startService(it);
		}
	}
	
	public static void startESService(Context context, String from) {
		Logger.d(TAG, "startESService, from = " + from + ", enable = " + AppConfig.serviceEnabled);
		if (AppConfig.serviceEnabled) {
			startERMService(context, from);
			startERSService(context, from);
		}
	}
	
}
