// Stand-in for Umeng push's UMessage (com.umeng.message.entity): a pushed message read from its
// JSON: msg_id, task_id, message_id and extra at the top, the display fields in "body" (or at the
// top when there is no body).
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UMessage {

	private final JSONObject raw;

	public String msg_id;
	public String message_id;
	public String task_id;
	public String title;
	public String text;
	public String ticker;
	public String custom;
	public String img;
	public int builder_id;
	public boolean play_vibrate;
	public boolean play_lights;
	public boolean play_sound;
	public Map<String, String> extra;

	public UMessage(JSONObject json) throws JSONException {
		this.raw = json;
		msg_id = json.getString("msg_id");
		message_id = json.optString("message_id", msg_id);
		task_id = json.optString("task_id", "");
		JSONObject body = json.has("body") ? json.getJSONObject("body") : json;
		title = body.optString("title", "");
		text = body.optString("text", "");
		ticker = body.optString("ticker", "");
		custom = body.optString("custom", "");
		img = body.optString("img", "");
		builder_id = body.optInt("builder_id", 0);
		play_vibrate = body.optBoolean("play_vibrate", true);
		play_lights = body.optBoolean("play_lights", true);
		play_sound = body.optBoolean("play_sound", true);
		JSONObject extraJson = json.optJSONObject("extra");
		if (extraJson != null) {
			extra = new HashMap<String, String>();
			for (Iterator<String> keys = extraJson.keys(); keys.hasNext();) {
				String key = keys.next();
				extra.put(key, extraJson.getString(key));
			}
		}
	}

	public JSONObject getRaw() {
		return raw;
	}

	/** True when the message names an image on the network, which the SDK fetches first. */
	public boolean hasResourceFromInternet() {
		return img != null && (img.startsWith("http://") || img.startsWith("https://"));
	}
}
