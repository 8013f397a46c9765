/*
 * Posts, updates and removes download notices on one low-importance channel, keyed by an int id
 * that the caller supplies. A download calls showProgress repeatedly, then showDone or showFailed
 * under the same id, which replaces the progress notice in place; cancel removes it. Each call
 * gets the NotificationManager through manager, which creates the channel when it is missing on
 * Android 8 and later.
 */
package com.drarario.daily.logic.download.file;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.drarario.daily.R;

/**
 * The status-bar notices of file downloads, one per download id: progress with a cancel button,
 * then done (tapping opens the file) or failed.
 */
public class DownloadNotifications {

	public static final String ACTION_CLEAR = "com.drarario.daily.download.action.CLEAR_NOTIFICATION";
	public static final String EXTRA_NOTIFY_ID = "key_notify_id";

	private static final String CHANNEL_ID = "download";

	public static void showProgress(Context context, int notifyId, String title, int percent) {
		Intent clear = new Intent(ACTION_CLEAR);
		// The broadcast is limited to this app's package, so only its own receivers get the cancel
		// action.
		clear.setPackage(context.getPackageName());
		clear.putExtra(EXTRA_NOTIFY_ID, notifyId);
		// The id doubles as the request code, so each id gets its own pending intent, and
		// FLAG_UPDATE_CURRENT only refreshes the extras for the same id.
		PendingIntent cancel = PendingIntent.getBroadcast(context, notifyId, clear,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// The notice is ongoing, so it cannot be swiped away while the download runs.
		NotificationCompat.Builder builder = builder(context, title)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentText(context.getString(R.string.s_download_running, percent))
				.setProgress(100, percent, false)
				.setOngoing(true)
				.addAction(0, context.getString(R.string.s_download_cancel), cancel);
		manager(context).notify(notifyId, builder.build());
	}

	/** The finished notice; open may be null when there is nothing to open. */
	public static void showDone(Context context, int notifyId, String title, Intent open) {
		NotificationCompat.Builder builder = builder(context, title)
				.setSmallIcon(android.R.drawable.stat_sys_download_done)
				.setContentText(context.getString(R.string.s_download_done))
				.setAutoCancel(true);
		// Without an intent, the done notice has no tap action.
		if (open != null) {
			builder.setContentIntent(PendingIntent.getActivity(context, notifyId, open,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		manager(context).notify(notifyId, builder.build());
	}

	public static void showFailed(Context context, int notifyId, String title) {
		NotificationCompat.Builder builder = builder(context, title)
				.setSmallIcon(android.R.drawable.stat_notify_error)
				.setContentText(context.getString(R.string.s_download_failed))
				.setAutoCancel(true);
		manager(context).notify(notifyId, builder.build());
	}

	public static void cancel(Context context, int notifyId) {
		manager(context).cancel(notifyId);
	}

	private static NotificationCompat.Builder builder(Context context, String title) {
		// setOnlyAlertOnce keeps the many progress updates of one id from alerting again.
		return new NotificationCompat.Builder(context, CHANNEL_ID)
				.setContentTitle(title == null ? context.getString(R.string.app_name) : title)
				.setOnlyAlertOnce(true);
	}

	private static NotificationManager manager(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist only from API 26; the lookup creates the channel once, and later calls
		// reuse it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm.getNotificationChannel(CHANNEL_ID) == null) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.s_download_channel), NotificationManager.IMPORTANCE_LOW));
		}
		return nm;
	}
}
