// Stand-in for Umeng push's MessageSharedPrefs (com.umeng.message): the push state kept in the
// app's shared preferences (enabled flag, last message id, downloaded-resource records).
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

public class MessageSharedPrefs {

	private static MessageSharedPrefs instance;
	private final SharedPreferences prefs;

	private MessageSharedPrefs(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("umeng_message_state", Context.MODE_PRIVATE);
	}

	public static synchronized MessageSharedPrefs getInstance(Context context) {
		if (instance == null) {
			instance = new MessageSharedPrefs(context);
		}
		return instance;
	}

	public boolean isEnabled() {
		return prefs.getBoolean("enabled", false);
	}

	public void setIsEnabled(boolean enabled) {
		prefs.edit().putBoolean("enabled", enabled).apply();
	}

	public String getLastMessageMsgID() {
		return prefs.getString("last_msg_id", "");
	}

	public void setLastMessageMsgID(String msgId) {
		prefs.edit().putString("last_msg_id", msgId).apply();
	}

	public boolean hasMessageResourceDownloaded(String msgId) {
		return prefs.getBoolean("res_" + msgId, false);
	}

	public void removeMessageResouceRecord(String msgId) {
		prefs.edit().remove("res_" + msgId).apply();
	}
}
