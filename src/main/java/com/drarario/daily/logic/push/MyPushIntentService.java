/*
 * Handles a push payload delivered to this service: it parses the intent's "body" extra as a JSON
 * message, logs its fields, records a click with UTrack, then reads a "topic" from the message's
 * custom JSON to start or stop NotificationService. Starting happens only when the service is not
 * already running, and stopping only when it is; any other topic does nothing. A parse or lookup
 * failure, such as a missing "body" or "topic", is caught and logged rather than thrown.
 */
package com.drarario.daily.logic.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.drarario.daily.util.Logger;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageService;
import com.umeng.message.common.UmLog;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

public class MyPushIntentService extends UmengMessageService {

	private static final String logTag = MyPushIntentService.class.getName();

	public MyPushIntentService() {
		super();
	}

	@Override
	public void onMessage(Context context, Intent intent) {
		try {
			String message = intent.getStringExtra("body");
			// new JSONObject throws if the body is not valid JSON, which lands in the catch block
			// before anything is tracked.
			UMessage msg = new UMessage(new JSONObject(message));

			Logger.debug(logTag, "message=" + message); // 消息体
			Logger.debug(logTag, "custom=" + msg.custom); // 自定义消息的内容
			Logger.debug(logTag, "title=" + msg.title); // 通知标题
			Logger.debug(logTag, "text=" + msg.text); // 通知内容

			UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);

			// msg.custom字段为开发者自定义消息，这里按JSON解析
			JSONObject object = new JSONObject(msg.custom);
			// getString throws JSONException when "topic" is absent, so such a payload ends in the
			// catch block and neither service action runs.
			String topic = object.getString("topic");
			Logger.debug(logTag, "topic=" + topic);
			UmLog.d(logTag, "topic=" + topic);

			if (topic != null && topic.equals("appName:startService")) {
				// 如果没有打开则打开
				if (!ServiceUtil.isServiceRunning(context, NotificationService.class.getName())) {
					Intent startIntent = new Intent();
					startIntent.setClass(context, NotificationService.class);
					context.startService(startIntent);
				}
			} else if (topic != null && topic.equals("appName:stopService")) {
				// 如果打开则关闭掉
				if (ServiceUtil.isServiceRunning(context, NotificationService.class.getName())) {
					Intent stopIntent = new Intent();
					stopIntent.setClass(context, NotificationService.class);
					context.stopService(stopIntent);
				}
			}
		} catch (Exception e) {
			Log.e(logTag, e.getMessage());
			UmLog.e(logTag, e.getMessage());
		}
	}

}
