// Stand-in for Umeng analytics' MobclickAgent (com.umeng.analytics; the served SDK is a heavy
// native one): keeps what it is given in memory, nothing leaves the device.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

	/** One recorded event: its id and attributes (empty when none were given). */
	public static class Event {
		public final String id;
		public final Map<String, String> attributes;

		Event(String id, Map<String, String> attributes) {
			this.id = id;
			this.attributes = attributes;
		}
	}

	public static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
	public static final List<String> errors = Collections.synchronizedList(new ArrayList<String>());
	/** Contexts resumed and not paused yet, in order. */
	public static final List<String> resumed = Collections.synchronizedList(new ArrayList<String>());

	public static void onResume(Context context) {
		resumed.add(context.getClass().getName());
	}

	public static void onPause(Context context) {
		resumed.remove(context.getClass().getName());
	}

	public static void onEvent(Context context, String eventId) {
		events.add(new Event(eventId, new HashMap<String, String>()));
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		events.add(new Event(eventId, new HashMap<String, String>(map)));
	}

	public static void reportError(Context context, String error) {
		errors.add(error);
	}

	public static void reportError(Context context, Throwable e) {
		errors.add(String.valueOf(e));
	}

	public static void onKillProcess(Context context) {
		resumed.clear();
	}
}
