/*
 * Collects incoming Umeng push messages into per-group stacks keyed by notification id, which is
 * GroupNotifier.BASE_NOTIFY_ID plus builder_id, and keeps one notification per group showing the
 * count and the newest message. dispatchMessage stores each message and refreshes every group
 * through updateNotifications, which cancels and re-posts each notification through GroupNotifier.
 * The notification's click, Next and dismiss broadcasts reach the receiver registered by start().
 * The receiver pops or clears messages, reports clicks and dismissals to Umeng's
 * NotificationProxyBroadcastReceiver, and refreshes; before start() or after stop() those
 * broadcasts go unhandled. All state lives in one lazily created singleton.
 */
package com.drarario.daily.logic.push.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.SparseArray;

import com.drarario.daily.AppContextHolder;
import com.drarario.daily.R;
import com.drarario.daily.config.AppConfig;
import com.drarario.daily.util.Logger;
import com.umeng.message.MessageSharedPrefs;
import com.umeng.message.NotificationProxyBroadcastReceiver;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import java.util.Stack;

/**
 * 推送管理类
 * 
 */
public class GroupPushManager {

	private static final String TAG = GroupPushManager.class.getSimpleName();
	/**
	 * Actions carried by the notification's PendingIntents; the receiver's filter registers
	 * exactly these three.
	 */
	public static final String ACTION_NEXT = "com.drarario.umeng.push.group.next";
	public static final String ACTION_DISMISS = "com.drarario.umeng.push.group.dismiss";
	public static final String ACTION_CLICK = "com.drarario.umeng.push.group.click";
	/**
	 * Extra holding the group notify id in every action broadcast.
	 */
	public static final String EXTRA_NOTIFY_ID = "params_notify_id";
	// 友盟广播参数定义
	private static final String EXTRA_MESSAGE_ID = "MESSAGE_ID";
	private static final String EXTRA_TASK_ID = "TASK_ID";
	private static final String EXTRA_ACTION = "ACTION";
	private static final String EXTRA_MSG = "MSG";
	// action
	public static final int CODE_CLICK = 10;
	public static final int CODE_DISMISS = 11;

	/**
	 * Groups keyed by notify id; each stack holds that group's messages with the newest on top, so
	 * peek and pop always act on the latest one.
	 */
	private SparseArray<Stack<UMessage>> messageGroups = new SparseArray<Stack<UMessage>>();
	/**
	 * Handler from the most recent dispatchMessage call; null until then, in which case
	 * GroupNotifier posts without sound or default flags.
	 */
	private UmengMessageHandler handler;

	private Context appContext;
	private static GroupPushManager instance = null;

	public static GroupPushManager getInstance() {
		if (instance == null) {
			synchronized (GroupPushManager.class) {
				if (instance == null) {
					instance = new GroupPushManager();
				}
			}
		}
		return instance;
	}

	// ----------------------------------------------------------------------------------------

	private GroupPushManager() {
		appContext = AppContextHolder.getContext();
	}

	/**
	 * 初始化
	 */
	public void start() {
		// Must run before any notification action broadcast can be handled; stop() undoes it.
		registerReceiver();
	}

	public void stop() {
		unregisterReceiver();
	}

	/**
	 * 工作流程
	 * 
	 * @param context
	 * @param msg
	 * @param handler
	 */
	public void dispatchMessage(Context context, UMessage msg, UmengMessageHandler handler) {
		// A null message is ignored; otherwise the handler is kept for later sound and default
		// settings.
		if (msg != null) {
			this.handler = handler;

			// A message whose internet resource is not yet downloaded returns early when the
			// handler starts the download service, so it is neither grouped nor shown on this
			// call; if the service does not start, the message is shown without the resource.
			if (msg.hasResourceFromInternet()) {
				boolean filefound = MessageSharedPrefs.getInstance(context).hasMessageResourceDownloaded(msg.msg_id);
				if (!filefound) {
					boolean startservice = handler.startDownloadResourceService(context, msg);
					if (startservice) {
						return;
					}
				}
			}

			// 分组
			int notifyId = getNotifyId(msg);

			// ----------------------------------------------------------------------------------------------
			if (messageGroups.indexOfKey(notifyId) < 0) {
				messageGroups.put(notifyId, new Stack<UMessage>());
				Logger.debug(TAG, "add group: " + "notifyId = " + notifyId);
			}
			// Pushes onto the group's stack, then every group is refreshed with immediately true
			// so the newest message's sound and defaults apply.
			addMessage(msg);
			Logger.debug(TAG, "dealWithNotificationMessage: push messages");
			logState();
			// 显示通知
			updateNotifications(context, false, true);
		}
	}

	/**
	 * 将消息的builderId加上BASE_NOTIFY_ID, 作为分组的通知ID
	 * 
	 * @param msg
	 * @return
	 */
	private int getNotifyId(UMessage msg) {
		// For example, builder_id 0 maps to GroupNotifier.BASE_NOTIFY_ID itself.
		return GroupNotifier.BASE_NOTIFY_ID + msg.builder_id;
	}

	/**
	 * 根据组notifyId判断组内是否存在消息
	 * 
	 * @param notifyId
	 * @return
	 */
	private boolean hasMessages(int notifyId) {
		// True only for a present, non-null, non-empty stack.
		return messageGroups.indexOfKey(notifyId) >= 0 && messageGroups.get(notifyId) != null && !messageGroups.get(notifyId).isEmpty();
	}

	/**
	 * 添加推送消息
	 * 
	 * @param msg
	 */
	private void addMessage(UMessage msg) {
		if (messageGroups != null && msg != null) {
			// Assumes the group already exists: SparseArray.get returns null for an absent key, so
			// pushing onto a missing group throws NullPointerException.
			messageGroups.get(getNotifyId(msg)).push(msg);
		}
	}

	/**
	 * 弹出推送消息
	 * 
	 * @param notifyId
	 * @return
	 */
	private UMessage popMessage(int notifyId) {
		// Removes and returns the newest message, or null when the group is missing or empty.
		if (hasGroup(notifyId) && messageGroups.get(notifyId) != null && !messageGroups.get(notifyId).isEmpty()) {
			return messageGroups.get(notifyId).pop();
		} else {
			return null;
		}
	}

	/**
	 * 获取栈顶的消息，但是不弹出
	 * 
	 * @param notifyId
	 * @return
	 */
	public UMessage peekMessage(int notifyId) {
		if (hasGroup(notifyId) && messageGroups.get(notifyId) != null && !messageGroups.get(notifyId).isEmpty()) {
			return messageGroups.get(notifyId).peek();
		} else {
			return null;
		}
	}

	/**
	 * 消除该button对应的通知栏通知
	 * 
	 * @param notifyId
	 */
	private void cancelNotification(int notifyId) {
		Logger.debug(TAG, "clearNotification: " + notifyId);
		GroupNotifier.getInstance().cancelNotification(notifyId);
	}

	/**
	 * 消除该button对应的所有消息
	 * 
	 * @param notifyId
	 */
	private void removeGroup(int notifyId) {
		Logger.debug(TAG, "clearMessage: " + notifyId);
		// The stack is cleared and the key deleted; a missing group is left alone.
		if (hasGroup(notifyId)) {
			try {
				if (messageGroups.get(notifyId) != null) {
					messageGroups.get(notifyId).clear();
				}
				messageGroups.delete(notifyId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 判断是否存在指定组
	 * 
	 * @param notifyId
	 * @return
	 */
	public boolean hasGroup(int notifyId) {
		return messageGroups != null && messageGroups.indexOfKey(notifyId) >= 0;
	}

	/**
	 * 获取指定组的所有消息的数量
	 * 
	 * @param notifyId
	 * @return
	 */
	public int getMessageCount(int notifyId) {
		Stack<UMessage> groups = null;
		if (hasGroup(notifyId)) {
			groups = messageGroups.get(notifyId);
		}
		// Absent groups count as 0.
		return groups == null ? 0 : groups.size();
	}

	/**
	 * 动态更新每个组的推送通知
	 * 
	 * @param context
	 * @param performMessage
	 * @param immediately
	 */
	public void updateNotifications(Context context, boolean performMessage, boolean immediately) {
		if (messageGroups != null) {
			Logger.debug(TAG, "==============updateUmengMessage=============");
			// ----------------------------------------------
			for (int i = 0; i < messageGroups.size(); i++) {
				// Each group's notification is cancelled first, so every refresh re-posts from
				// scratch.
				int notifyId = messageGroups.keyAt(i);
				// 先取消该内容的Notification
				cancelNotification(notifyId);

				boolean hasMessages = hasMessages(notifyId);
				// Empty groups are deleted here, so they get no notification below.
				if (!hasMessages) {
					removeGroup(notifyId);
				}

				// 点击之后，决定是否绑定Notification
				if (performMessage && !hasMessages) {
					// 表面上已经没有Notification显示了，不需要重新绑定
					Logger.debug(TAG, "updateUmengMessage: " + notifyId + " break.");
					continue;
				}

				// Re-posted with the current count and the newest message; e.g. after Next on a
				// group of 3, the title shows 2 and the content shows what was the second newest
				// message.
				if (hasMessages(notifyId)) {
					Logger.debug(TAG, "updateUmengMessage: " + notifyId + ", showNotification.");
					GroupNotifier.getInstance().showNotification(context, buildTitle(notifyId), buildLatestContent(notifyId), notifyId, immediately);
				}
			}
		}
	}

	/**
	 * 创建Title
	 * 
	 * @param notifyId
	 * @return
	 */
	private String buildTitle(int notifyId) {
		StringBuilder title = new StringBuilder();
		// For example, a group of 3 gives "<b>" + app name + ": 3条新消息</b>"; the group must exist,
		// since get returns null for an absent key.
		String format = appContext.getString(R.string.app_name) + ": %1$s条新消息";
		title.append("<b>");
		title.append(String.format(format, "" + messageGroups.get(notifyId).size()));
		title.append("</b>");
		return title.toString();
	}

	/**
	 * 创建内容
	 * 
	 * @param notifyId
	 * @return
	 */
	private String buildLatestContent(int notifyId) {
		StringBuilder bd = new StringBuilder();
		try {
			// For an empty or missing group, peek returns null and the resulting
			// NullPointerException is caught, leaving an empty string.
			UMessage um = peekMessage(notifyId);
			bd.append("<b>" + um.title + ": </b>" + um.text).append("\n");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bd.toString();
	}

	/**
	 * 创建Title列表
	 * 
	 * @param notifyId
	 * @return
	 */
	private String buildTitleList(int notifyId) {
		StringBuilder bd = new StringBuilder();
		// Lists titles from the bottom of the stack, so the oldest message comes first.
		int listSize = messageGroups.get(notifyId).size();
		for (int i = 0; i < listSize; i++) {
			bd.append(messageGroups.get(notifyId).get(i).title).append("\n");
		}
		return bd.toString();
	}

	/**
	 * 日志信息：工作状态
	 */
	private void logState() {
		// Logs only in debug builds.
		if (AppConfig.DEBUG) {
			Logger.debug(TAG, "push messages: " + messageGroups.size() + "组");
			for (int i = 0; i < messageGroups.size(); i++) {
				int builder_id = messageGroups.keyAt(i);
				Stack<UMessage> stack = messageGroups.valueAt(i);
				if (stack != null) {
					Logger.debug(TAG, "builderNotifyId: " + builder_id + ", messages: " + stack.size() + "条");
				}
			}
		}
	}

	private void reportClick(Context context, UMessage msg) {
		try {
			// Explicit broadcast to Umeng's proxy receiver with the raw message, the action code
			// and the message and task ids, so the SDK can record the click; any failure, such as
			// a null raw payload, is caught and only printed.
			Intent intent = new Intent();
			intent.setClass(context, NotificationProxyBroadcastReceiver.class);
			intent.putExtra(EXTRA_MSG, msg.getRaw().toString());
			intent.putExtra(EXTRA_ACTION, CODE_CLICK);
			intent.putExtra(EXTRA_MESSAGE_ID, msg.message_id);
			intent.putExtra(EXTRA_TASK_ID, msg.task_id);
			context.sendBroadcast(intent);

			int notifyId = getNotifyId(msg);
			Logger.debug(TAG, "上报(click) " + " NotifyId = " + notifyId + ", " + msg.title);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void reportDismiss(Context context, UMessage msg) {
		try {
			// Same report as reportClick but with CODE_DISMISS.
			Intent intent = new Intent();
			intent.setClass(context, NotificationProxyBroadcastReceiver.class);
			intent.putExtra(EXTRA_MSG, msg.getRaw().toString());
			intent.putExtra(EXTRA_ACTION, CODE_DISMISS);
			intent.putExtra(EXTRA_MESSAGE_ID, msg.message_id);
			intent.putExtra(EXTRA_TASK_ID, msg.task_id);
			context.sendBroadcast(intent);

			int notifyId = getNotifyId(msg);
			Logger.debug(TAG, "上报(dismiss) " + " NotifyId = " + notifyId + ", " + msg.title);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Read by GroupNotifier.showNotification to decide whether to apply sound and default flags.
	 */
	public UmengMessageHandler getHandler() {
		return handler;
	}

	/**
	 * 广播接受者
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.debug(TAG, "*******************onReceive*******************");
			String action = intent.getAction();
			// A broadcast without the extra yields 0.
			int notifyId = intent.getIntExtra(EXTRA_NOTIFY_ID, 0);
			Logger.debug(TAG, "action = " + action + ", builderNotifyId = " + notifyId);

			// --------------------------------------------------------------------------------
			if (ACTION_NEXT.equals(action)) {
				Logger.debug(TAG, "ACTION_NEXT");
				// Next pops the newest message, reports it as dismissed and redraws the group
				// without sound; if that was the last message, the group is removed and no
				// notification returns.
				if (hasMessages(notifyId)) {
					UMessage jsmMessage = popMessage(notifyId);
					if (jsmMessage != null) {
						reportDismiss(context, jsmMessage);
					}
					updateNotifications(context, true, false);
				}
			} else if (ACTION_CLICK.equals(action)) {
				Logger.debug(TAG, "ACTION_CLICK");
				// A click pops the newest message without a prior check, since popMessage returns
				// null for an empty group; the notification auto-cancels on click, and the refresh
				// re-posts the group only if messages remain.
				UMessage jsmMessage = popMessage(notifyId);
				if (jsmMessage != null) {
					reportClick(context, jsmMessage);
				}

				// 点击消息，弹出一个，并消除该消息
				updateNotifications(context, true, false);
			} else if (ACTION_DISMISS.equals(action)) {
				Logger.debug(TAG, "ACTION_DISMISS");
				// Swiping the notification away reports every remaining message as dismissed and
				// drops the group; no refresh follows, since the notification is already gone.
				if (hasMessages(notifyId)) {
					Stack<UMessage> stacks = messageGroups.get(notifyId);
					for (UMessage jsmMessage : stacks) {
						if (jsmMessage != null) {
							reportDismiss(context, jsmMessage);
						}
					}
					removeGroup(notifyId);
				}
			} else {
				Logger.debug(TAG, "ACTION_UNKNOW");
			}
			Logger.debug(TAG, "operated complete onReceive: push messages");
			logState();

		}
	};

	/**
	 * 反注册广播
	 */
	private void unregisterReceiver() {
		try {
			if (appContext != null) {
				// Unregistering a receiver that was never registered throws
				// IllegalArgumentException, which is caught and printed.
				appContext.getApplicationContext().unregisterReceiver(receiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 注册广播
	 */
	private void registerReceiver() {
		try {
			if (appContext != null) {
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(ACTION_NEXT);
				intentFilter.addAction(ACTION_DISMISS);
				intentFilter.addAction(ACTION_CLICK);
				// Registered on the application context, the same context stop() unregisters from;
				// failures are caught and printed.
				appContext.getApplicationContext().registerReceiver(receiver, intentFilter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
