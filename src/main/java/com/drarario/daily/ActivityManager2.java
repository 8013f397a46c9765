package com.drarario.daily;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's live activities, so the whole app can be finished at once.
 */
public class ActivityManager2 {

	private static final List<Activity> activities = new ArrayList<Activity>();

	public static synchronized void add(Activity activity) {
		if (activity != null && !activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public static synchronized void remove(Activity activity) {
		activities.remove(activity);
	}

	/** Finishes every registered activity, newest first. */
	public static synchronized void finishAll() {
		List<Activity> copy = new ArrayList<Activity>(activities);
		activities.clear();
		for (int i = copy.size() - 1; i >= 0; i--) {
			Activity activity = copy.get(i);
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
