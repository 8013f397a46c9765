// Stand-in for Umeng push's NotificationProxyBroadcastReceiver (com.umeng.message): receives the
// click and dismiss reports of notifications and keeps them in memory.
package com.umeng.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NotificationProxyBroadcastReceiver extends BroadcastReceiver {

	public static final List<Intent> received = Collections.synchronizedList(new ArrayList<Intent>());

	@Override
	public void onReceive(Context context, Intent intent) {
		received.add(intent);
	}
}
