/*
 * Builds and posts one custom-layout notification per message group, cancels it on request, and
 * checks through AppOps whether the app may post notifications. GroupPushManager calls
 * showNotification with a title and the newest message text. The notification's click and delete
 * broadcasts, and the Next button on its RemoteViews, all carry the notify id back to
 * GroupPushManager's receiver. When asked to show immediately, applyNotificationOptions copies the
 * sound and default flags that the manager's stored UmengMessageHandler picks for the newest
 * message. Both this class and the manager are lazily created singletons holding the application
 * context.
 */
package com.drarario.daily.logic.push.group;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.widget.RemoteViews;

import com.drarario.daily.AppContextHolder;
import com.drarario.daily.R;
import com.drarario.daily.config.AppConfig;
import com.drarario.daily.util.DeviceUtils;
import com.drarario.daily.util.Logger;
import com.umeng.message.MessageSharedPrefs;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class GroupNotifier {

	/**
	 * Group notification ids are this base plus the message builder_id, e.g. builder_id 3 gives
	 * 2147482003; builder_id values above 1647 go past Integer.MAX_VALUE and wrap to negative ids.
	 */
	public static final int BASE_NOTIFY_ID = 2147482000;
	private static final String TAG = GroupNotifier.class.getSimpleName();

	/**
	 * Application context taken once at construction; cancelNotification and createBuilder use it
	 * instead of a caller's context.
	 */
	private Context appContext;
	private static GroupNotifier instance = null;

	/**
	 * Lazily creates the single instance; the second null check inside the lock stops two threads
	 * that both saw null from each building one.
	 */
	public static GroupNotifier getInstance() {
		if (instance == null) {
			synchronized (GroupNotifier.class) {
				if (instance == null) {
					instance = new GroupNotifier();
				}
			}
		}
		return instance;
	}

	// ----------------------------------------------------------------------------------------

	private GroupNotifier() {
		appContext = AppContextHolder.getContext();
	}

	/**
	 * Reads the last recorded message id from Umeng's shared preferences and records the current
	 * one, then sets the notification's defaults and sound from the handler; it only writes
	 * notification.sound and notification.defaults, so it must run after the notification is built
	 * and before it is posted.
	 */
	public void applyNotificationOptions(Context context, UMessage message, UmengMessageHandler handler, Notification notification) {
		boolean vibrate = message.play_vibrate;
		boolean sound = message.play_sound;
		boolean lights = message.play_lights;
		Logger.debug(TAG, "vibrate: " + vibrate + ", sound: " + sound + ", lights: " + lights);
		String lastMsgId = MessageSharedPrefs.getInstance(context).getLastMessageMsgID();
		String fileindex = FALLBACK_MSG_ID;
		String lastfileindex = "";
		if (!"".equals(lastMsgId)) {
			// Takes the 13 characters at indexes 7 to 19 of the stored id.
			lastfileindex = lastMsgId.substring(7, 20);
		}
		// Only a 22-character id starting with "u" is remembered as the last id and supplies the
		// index; any other id keeps FALLBACK_MSG_ID.
		if (message.msg_id != null && 22 == message.msg_id.length() && message.msg_id.startsWith("u")) {
			MessageSharedPrefs.getInstance(context).setLastMessageMsgID(message.msg_id);
			fileindex = message.msg_id.substring(7, 20);
		}
		// False when no earlier id was stored or when the current index sorts before the stored
		// one ignoring case; otherwise true.
		boolean canvibrate = "".equals(lastfileindex) || fileindex.compareToIgnoreCase(lastfileindex) < 0 ? false : true;
		// Drops Umeng's resource record for this message id.
		MessageSharedPrefs.getInstance(context).removeMessageResouceRecord(message.msg_id);
		int defaults = handler.getNotificationDefaults(context, message);
		// When the handler's defaults include the system sound and it also supplies a custom sound
		// URI, the URI is set and the DEFAULT_SOUND bit is cleared by XOR so the default sound
		// does not replace it, e.g. DEFAULT_ALL (-1) becomes -2; the XOR runs only when the bit is
		// known to be set, so it never turns the bit on.
		if ((defaults & Notification.DEFAULT_SOUND) != 0) {
			Uri noti_sound_uri = handler.getSound(context, message);
			if (noti_sound_uri != null) {
				notification.sound = handler.getSound(context, message);
			}
			if (noti_sound_uri != null) {
				defaults ^= Notification.DEFAULT_SOUND;
			}
		}
		notification.defaults = defaults;
	}

	/**
	 * 消除该button对应的通知栏通知
	 * 
	 * @param notifyId
	 */
	public void cancelNotification(int notifyId) {
		Logger.debug(TAG, "=================clearNotification================");
		// Cancelling an id that is not showing has no effect.
		NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(notifyId);
		Logger.debug(TAG, "clearNotification: " + "notifyId = " + notifyId);
	}

	/**
	 * 显示通知栏信息
	 * 
	 * @param context
	 * @param title
	 * @param content
	 * @param notifyId
	 * @param shownow
	 */
	public void showNotification(Context context, String title, String content, int notifyId, boolean shownow) {
		Notification notification = null;
		// Both branches produce the same custom-view notification; the branch only picks by
		// platform level.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			notification = buildNotificationApi11(context, title, content, notifyId);
		} else {
			notification = buildNotificationLegacy(context, title, content, notifyId);
		}
		GroupPushManager pushManager = GroupPushManager.getInstance();
		// Only when shown immediately, with a stored handler and a newest message in the group,
		// does the notification get sound and default flags; refreshes after a user action pass
		// false and are posted without them.
		if (shownow && pushManager.getHandler() != null && pushManager.peekMessage(notifyId) != null) {
			applyNotificationOptions(context, pushManager.peekMessage(notifyId), pushManager.getHandler(), notification);
		}
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting with the group id replaces any notification already shown for that group.
		manager.notify(notifyId, notification);
		Logger.debug(TAG, "showNotification: notifyId = " + notifyId + ", messages = " + pushManager.getMessageCount(notifyId));
	}

	/**
	 * 构建API 11及以上的Notification
	 * 
	 * @param context
	 * @param title
	 * @param content
	 * @param notifyId
	 * @return
	 */
	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private Notification buildNotificationApi11(Context context, String title, String content, int notifyId) {
		RemoteViews smallView = buildSmallView(context, title, content, notifyId);
		// The builder supplies the click, delete and auto-cancel behaviour; the layout's views
		// then replace the standard content.
		Notification notification = createBuilder(context, notifyId)//
				.setSmallIcon(R.drawable.ic_launcher)//
				.setContentTitle(title)//
				.build();

		// API 16 and above also get the expanded layout; both layouts carry the same title, text
		// and Next button.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			RemoteViews bigView = buildBigView(context, title, content, notifyId);
			notification.bigContentView = bigView;
			notification.contentView = smallView;
		} else {
			// 收缩
			notification.contentView = smallView;
		}
		return notification;
	}

	/**
	 * 构建API 11以下的Notification
	 * 
	 * @param context
	 * @param title
	 * @param content
	 * @param notifyId
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private Notification buildNotificationLegacy(Context context, String title, String content, int notifyId) {
		RemoteViews smallView = buildSmallView(context, title, content, notifyId);
		Notification notification = createBuilder(context, notifyId)//
				.setSmallIcon(R.drawable.ic_launcher)//
				.setContentTitle(title)//
				.build();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			RemoteViews bigView = buildBigView(context, title, content, notifyId);
			notification.bigContentView = bigView;
			notification.contentView = smallView;
		} else {
			// 收缩
			notification.contentView = smallView;
		}
		return notification;
	}

	/**
	 * 创建Notification Builder
	 * 
	 * @param context
	 * @param notifyId
	 * @return
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private NotificationCompat.Builder createBuilder(Context context, int notifyId) {
		// Click, delete and Next intents share notifyId as request code but differ by action, so
		// each group has three distinct PendingIntents and FLAG_UPDATE_CURRENT only refreshes the
		// extras of the matching one.
		Intent intentClick = new Intent(GroupPushManager.ACTION_CLICK);
		intentClick.putExtra(GroupPushManager.EXTRA_NOTIFY_ID, notifyId);
		PendingIntent contentIntent = PendingIntent.getBroadcast(context.getApplicationContext(), notifyId, intentClick, PendingIntent.FLAG_UPDATE_CURRENT);

		Intent intentDismiss = new Intent(GroupPushManager.ACTION_DISMISS);
		intentDismiss.putExtra(GroupPushManager.EXTRA_NOTIFY_ID, notifyId);
		PendingIntent deleteIntent = PendingIntent.getBroadcast(context.getApplicationContext(), notifyId, intentDismiss, PendingIntent.FLAG_UPDATE_CURRENT);

		// Built on the stored application context rather than the caller's context.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext.getApplicationContext());
		builder.setContentIntent(contentIntent).setDeleteIntent(deleteIntent).setOngoing(false).setAutoCancel(true);
		Logger.debug(TAG, "updateNotificationBuilder, notifyId: " + notifyId);

		return builder;
	}

	/**
	 * 构建RemoteViews
	 * 
	 * @param context
	 * @param title
	 * @param content
	 * @param notifyId
	 */
	public RemoteViews buildSmallView(Context context, String title, String content, int notifyId) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_notification_push_group_small);
		// Html.fromHtml renders the <b> markup the manager puts into the title and content; in
		// debug builds the notify id is prefixed to the title.
		remoteViews.setTextViewText(R.id.notification_title, Html.fromHtml(AppConfig.DEBUG ? notifyId + " " + title : title));
		remoteViews.setTextViewText(R.id.notification_desc, Html.fromHtml(content));

		bindNextButton(context, notifyId, remoteViews);
		return remoteViews;
	}

	/**
	 * 构建RemoteViews
	 * 
	 * @param context
	 * @param title
	 * @param content
	 * @param notifyId
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private RemoteViews buildBigView(Context context, String title, String content, int notifyId) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_notification_push_group_big);
		remoteViews.setTextViewText(R.id.notification_title, Html.fromHtml(AppConfig.DEBUG ? notifyId + " " + title : title));
		remoteViews.setTextViewText(R.id.notification_desc, Html.fromHtml(content));

		bindNextButton(context, notifyId, remoteViews);
		return remoteViews;
	}

	/**
	 * 绑定"下一条"按钮
	 * 
	 * @param context
	 * @param notifyID
	 * @param remoteViews
	 */
	private void bindNextButton(Context context, int notifyID, RemoteViews remoteViews) {
		// 点击后移到下一条
		Intent intentNext = new Intent(GroupPushManager.ACTION_NEXT);
		intentNext.putExtra(GroupPushManager.EXTRA_NOTIFY_ID, notifyID);
		// Tapping Next broadcasts ACTION_NEXT with the group id, which the manager handles by
		// popping the newest message and refreshing.
		PendingIntent next = PendingIntent.getBroadcast(context.getApplicationContext(), notifyID, intentNext, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.notification_next, next);
	}

	// --------------------------------------------------------------------------------------------
	private static final String OP_FIELD_NAME = "OP_POST_NOTIFICATION";
	private static final String OP_CHECK_METHOD = "checkOpNoThrow";
	/**
	 * Index compared when the incoming message id does not have the expected form.
	 */
	private static String FALLBACK_MSG_ID = "9999999999999";

	/**
	 * 通过反射查询AppOps，判断应用是否允许发送通知
	 */
	@SuppressLint("NewApi")
	public static boolean canPostNotifications() throws Exception {
		// Devices without AppOps support are treated as allowed.
		boolean result = true;
		if (DeviceUtils.isAppOpsSupported()) {
			Context context = AppContextHolder.getContext();
			AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
			ApplicationInfo appInfo = context.getApplicationInfo();
			String pkg = context.getApplicationContext().getPackageName();
			int uid = appInfo.uid;
			Class<?> appOpsClass = Class.forName(AppOpsManager.class.getName());
			// The operation constant and checkOpNoThrow are looked up by reflection; a missing
			// member or a failing call is thrown to the caller as the declared Exception.
			Method checkOpNoThrowMethod = appOpsClass.getMethod(OP_CHECK_METHOD, Integer.TYPE, Integer.TYPE, String.class);
			Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_FIELD_NAME);
			// The field is static, so the argument passed to get is ignored.
			int opPostNotification = (Integer) opPostNotificationValue.get(Integer.class);
			int mode = (Integer) checkOpNoThrowMethod.invoke(appOps, Integer.valueOf(opPostNotification), Integer.valueOf(uid), pkg);
			// Only MODE_ALLOWED counts as permitted; any other mode returns false.
			return mode == AppOpsManager.MODE_ALLOWED;
		}
		return result;
	}

}
