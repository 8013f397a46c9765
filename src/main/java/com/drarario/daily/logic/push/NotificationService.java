package com.drarario.daily.logic.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.drarario.daily.util.Logger;

/**
 * Background service that a pass-through push starts ("appName:startService") and stops
 * ("appName:stopService"); while it runs the system keeps the app's process, and so its push
 * connection, alive. It is restarted if the system kills it.
 */
public class NotificationService extends Service {

	private static final String TAG = NotificationService.class.getSimpleName();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.debug(TAG, "onStartCommand");
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
