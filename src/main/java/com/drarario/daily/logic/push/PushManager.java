/*
 * Creates and configures the push SDK agent once for the app and routes incoming messages. The
 * constructor runs init, which sets debug mode and a 10-second mute duration, installs a message
 * handler that picks a notification style by builder_id and sends nonzero ids to GroupPushManager,
 * and installs a click handler that forwards the message's extra map to AppNavigator after
 * launching the app. register asks the SDK for a device token; on success it logs state, binds the
 * user alias when logged in and starts group push, and on failure stops group push.
 */
package com.drarario.daily.logic.push;

import android.app.Notification;
import android.content.Context;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.drarario.daily.AppContextHolder;
import com.drarario.daily.AppNavigator;
import com.drarario.daily.R;
import com.drarario.daily.config.AppConfig;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.push.group.GroupPushManager;
import com.drarario.daily.util.Logger;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.common.UmLog;
import com.umeng.message.entity.UMessage;

/**
 * 推送
 */
public class PushManager {
	private Context context;
	private PushAgent pushAgent;

	private static PushManager instance;

	public static PushManager getInstance() {
		if (instance == null) {
			synchronized (PushManager.class) {
				if (instance == null) {
					instance = new PushManager();
				}
			}
		}
		return instance;
	}

	private PushManager() {
		init();
	}

	/**
	 * Public, so calling it again fetches the agent and installs fresh handlers in place of the
	 * old ones.
	 */
	public void init() {
		context = AppContextHolder.getContext();
		pushAgent = PushAgent.getInstance(context);
		pushAgent.setDebugMode(AppConfig.DEBUG);
		pushAgent.setMuteDurationSeconds(10);

		// sdk消息处理回调
		UmengMessageHandler messageHandler = new UmengMessageHandler() {
			@Override
			public void dealWithNotificationMessage(Context context, UMessage msg) {
				Logger.debug(PushHelper.TAG_UMENG, "PushNotificationManager.UmengMessageHandler.dealWithNotificationMessage, msg.builder_id = " + msg.builder_id);
				// Example: builder_id 0 takes the SDK's default path, while 1 or any other value
				// is handed to GroupPushManager together with this handler.
				switch (msg.builder_id) {
				case 0:
					// builder_id为0时使用SDK的默认样式。
					super.dealWithNotificationMessage(context, msg);
					break;
				default:
					// 将推送消息分发到自定义组的处理器中
					GroupPushManager.getInstance().dispatchMessage(context, msg, this);
					break;
				}
			}

			@Override
			public void dealWithCustomMessage(final Context context, final UMessage msg) {
				Logger.debug(PushHelper.TAG_UMENG, "PushNotificationManager.UmengMessageHandler.dealWithCustomMessage, msg.builder_id = " + msg.builder_id);
				// new Handler() binds to the calling thread's looper and throws if that thread has
				// none; custom messages show nothing, only the click is tracked.
				new Handler().post(new Runnable() {

					@Override
					public void run() {
						// 自定义消息的点击统计
						UTrack.getInstance(PushManager.this.context).trackMsgClick(msg);
					}
				});
			}

			/**
			 * 使用自定义的通知样式
			 */
			@Override
			public Notification getNotification(Context context, UMessage msg) {
				Logger.debug(PushHelper.TAG_UMENG, "PushNotificationManager.UmengMessageHandler.getNotification, msg.builder_id = " + msg.builder_id);
				// Only builder_id 1 gets the custom RemoteViews layout with title, text and both
				// icons; every other id uses the SDK's notification.
				switch (msg.builder_id) {
				case 1:
					NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
					RemoteViews myNotificationView = new RemoteViews(context.getPackageName(), R.layout.notification_view);
					myNotificationView.setTextViewText(R.id.notification_title, msg.title);
					myNotificationView.setTextViewText(R.id.notification_text, msg.text);
					myNotificationView.setImageViewBitmap(R.id.notification_large_icon, getLargeIcon(context, msg));
					myNotificationView.setImageViewResource(R.id.notification_small_icon, getSmallIconId(context, msg));
					builder.setContentTitle(msg.title).setContentText(msg.text).setTicker(msg.ticker).setAutoCancel(true);
					builder.setSmallIcon(getSmallIconId(context, msg));

					Notification notification = builder.build();
					// Assigning contentView after build swaps the built layout for the custom
					// view, while the builder's ticker and small icon still apply.
					notification.contentView = myNotificationView;
					return notification;
				default:
					// 默认为0，若填写的builder_id并不存在，也使用默认。
					return super.getNotification(context, msg);
				}
			}
		};
		pushAgent.setMessageHandler(messageHandler);

		/**
		 * sdk打开通知的回调处理
		 */
		UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
			@Override
			public void dealWithCustomAction(Context context, UMessage msg) {
				Logger.debug(PushHelper.TAG_UMENG, "UmengNotificationClickHandler.dealWithCustomAction, " + msg.custom);
			}

			@Override
			public void launchApp(Context context, UMessage msg) {
				// super runs first so the app is opened before the extra is dispatched; a message
				// without extra just opens the app.
				super.launchApp(context, msg);
				if (msg != null && msg.extra != null) {
					AppNavigator.dispatchPush(context, msg.extra);
				}
			}
		};
		pushAgent.setNotificationClickHandler(notificationClickHandler);

		Logger.debug(PushHelper.TAG_UMENG, "PushNotificationManager.init");
	}

	public PushAgent getPushAgent() {
		return pushAgent;
	}

	public void register() {
		if (getPushAgent() != null) {
			getPushAgent().register(new IUmengRegisterCallback() {

				@Override
				public void onSuccess(String deviceToken) {
					// 注册成功会返回device token
					Logger.debug(PushHelper.TAG_UMENG, "device token: " + deviceToken);
					UmLog.i(PushHelper.TAG_UMENG, "device token: " + deviceToken);

					PushHelper.getInstance().logPushInfo("Register.onSuccess ");

					// The alias is bound here only for a user already logged in.
					if (UserManager.getInstance().isLoggedIn()) {
						// 登录fanshu Server
						PushHelper.getInstance().bindUserAlias();
					}

					GroupPushManager.getInstance().start();
				}

				@Override
				public void onFailure(String s, String s1) {
					// Group push is stopped when registration fails and started only when it
					// succeeds.
					GroupPushManager.getInstance().stop();
				}
			});
		}
	}
}
