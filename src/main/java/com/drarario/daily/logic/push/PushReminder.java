/*
 * Checks whether the app may post notifications, reports the on or off state as an analytics
 * event, and when they are off shows a dialog on the main screen offering to open the system
 * notification settings. The dialog is rate-limited by shouldShowReminder, which compares now
 * against a last-reminder time kept in AppConfigManager. A lazily created singleton holds the
 * application context and a main-thread handler used to post the dialog.
 */
package com.drarario.daily.logic.push;

import android.app.Dialog;
import android.content.Context;

import com.drarario.daily.AppContextHolder;
import com.drarario.daily.FSMain;
import com.drarario.daily.R;
import com.drarario.daily.handler.MainThreadHandler;
import com.drarario.daily.cache.AppConfigManager;
import com.drarario.daily.config.AppConfig;
import com.drarario.daily.logic.analytics.UmengReporter;
import com.drarario.daily.logic.push.group.GroupNotifier;
import com.drarario.daily.util.DeviceUtils;
import com.drarario.daily.util.DialogUtils;

/**
 * 通知被关闭时，提醒用户打开通知
 */
public class PushReminder {

	/**
	 * One minute in debug builds, three days otherwise: 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms,
	 * which still fits in int arithmetic before widening to long.
	 */
	public static final long REMINDER_INTERVAL_MS = AppConfig.DEBUG ? 60 * 1000 : 3 * 24 * 60 * 60 * 1000;

	private Context context;
	private MainThreadHandler dialogHelper;

	private static PushReminder instance;

	public static PushReminder getInstance() {
		if (instance == null) {
			synchronized (PushReminder.class) {
				if (instance == null) {
					instance = new PushReminder();
				}
			}
		}
		return instance;
	}

	private PushReminder() {
		context = AppContextHolder.getContext();
		dialogHelper = new MainThreadHandler();
	}

	public void checkPushEnabled() {
		// check notification
		if (dialogHelper != null) {
			boolean enable = false;
			// If the check throws, enable stays false and the reminder path still runs.
			try {
				enable = GroupNotifier.getInstance().canPostNotifications();
				if (enable) {
					UmengReporter.onEvent("User_State_PushOn");
				} else {
					UmengReporter.onEvent("User_State_PushOff");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (!enable) {
				if (!shouldShowReminder()) {
					return;
				}

				// The dialog is posted 600 ms later and needs FSMain's instance at that moment;
				// only the positive button acts, opening the notification settings.
				dialogHelper.postDelayed(new Runnable() {

					@Override
					public void run() {
						String title = context.getString(R.string.s_notification_disable);
						String negative = context.getString(R.string.s_notification_disable_close);
						String neutral = "";
						String positive = context.getString(R.string.s_notification_disable_open);
						DialogUtils.showAlertDialogWithButtons(FSMain.getInstance(), 2, title, negative, neutral, positive, false, true, new DialogUtils.DialogButtonListener() {

							@Override
							public void onPositiveClick(Dialog dialog) {
								DeviceUtils.openNotificationSettings(context);
								dialog.dismiss();
							}

							@Override
							public void onNeutralClick(Dialog dialog) {
								
							}

							@Override
							public void onNegativeClick(Dialog dialog) {
								
							}
						});
					}
				}, 600);
			}
		}
	}

	/**
	 * 是否要显示 push reminder
	 * 
	 * 1.限制显示的时间间隔
	 */
	private boolean shouldShowReminder() {
		long currentTime = System.currentTimeMillis();
		boolean canShow = false;
		// Example: in a release build, last time 0 and now 259,200,000 meets the interval. The
		// time is saved as soon as this returns true, before the dialog is posted, so the next
		// interval starts even if no dialog appears.
		if (currentTime - AppConfigManager.getInstance().getLastReminderTime() >= REMINDER_INTERVAL_MS) {
			canShow = true;
			AppConfigManager.getInstance().setLastReminderTime(currentTime);
		}

		return canShow;
	}
}
