// Stand-in for Umeng push's UmengMessageHandler (com.umeng.message): what happens to a pushed
// message. By default a notification message is shown as a plain notification built from its
// title, text and ticker, and a custom message is ignored.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

	public void dealWithNotificationMessage(Context context, UMessage msg) {
		Notification notification = getNotification(context, msg);
		notification.defaults = getNotificationDefaults(context, msg);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(msg.msg_id == null ? 0 : msg.msg_id.hashCode(), notification);
	}

	public void dealWithCustomMessage(Context context, UMessage msg) {
	}

	public Notification getNotification(Context context, UMessage msg) {
		return new NotificationCompat.Builder(context).setContentTitle(msg.title).setContentText(msg.text)
				.setTicker(msg.ticker).setSmallIcon(getSmallIconId(context, msg)).setAutoCancel(true).build();
	}

	/** The app's icon, drawn as the notification's large icon. */
	public Bitmap getLargeIcon(Context context, UMessage msg) {
		Drawable icon = context.getApplicationInfo().loadIcon(context.getPackageManager());
		int size = Math.max(1, Math.max(icon.getIntrinsicWidth(), icon.getIntrinsicHeight()));
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		icon.setBounds(0, 0, size, size);
		icon.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** The app's icon resource. */
	public int getSmallIconId(Context context, UMessage msg) {
		return context.getApplicationInfo().icon;
	}

	public int getNotificationDefaults(Context context, UMessage msg) {
		int defaults = 0;
		if (msg.play_vibrate) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		if (msg.play_lights) {
			defaults |= Notification.DEFAULT_LIGHTS;
		}
		if (msg.play_sound) {
			defaults |= Notification.DEFAULT_SOUND;
		}
		return defaults;
	}

	/** The message names no sound of its own here, so the default sound is used. */
	public Uri getSound(Context context, UMessage msg) {
		return null;
	}

	/** Nothing is downloaded here: false, so the message is shown at once. */
	public boolean startDownloadResourceService(Context context, UMessage msg) {
		return false;
	}
}
