// Stand-in for Umeng push's UmengMessageService (com.umeng.message): the service the SDK starts
// with a pass-through message (extra "body"); each start is handed to onMessage.
package com.umeng.message;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class UmengMessageService extends Service {

	public abstract void onMessage(Context context, Intent intent);

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			onMessage(this, intent);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
