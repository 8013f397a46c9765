package com.drarario.daily;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Test support: runs the app as the system would under Robolectric, against the backend
 * stand-in (started by the caller with backend.BackendServer.startAsProxy()).
 */
public class AppRunner {
	public Activity current;
	private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

	/** Starts the activity of the intent and then each activity the app starts, for ms of app time. */
	public Activity start(Intent intent, long ms) throws Exception {
		current = launch(intent);
		return settle(ms);
	}

	/** Lets the app run for ms of its time (requests on other threads answer meanwhile). */
	public Activity settle(long ms) throws Exception {
		for (long t = 0; t < ms; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				current = launch(next);
			}
		}
		return current;
	}

	private Activity launch(Intent intent) throws ClassNotFoundException {
		warmNativeGraphics();
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		controllers.put(controller.get(), controller);
		return controller.get();
	}

	/** The system's part once an activity has finished: it is paused, stopped and destroyed. */
	public void destroy(Activity finished) {
		controllers.remove(finished).close();
	}

	/**
	 * The host's part under native graphics: Robolectric's native runtime sets its JNI constants
	 * (the NIO buffer classes) up on first use, and set up first from an image-loading thread it
	 * can abort the JVM ("JniConstants: Class not found: java/nio/DoubleBuffer"). A buffer copy on
	 * the main thread sets them up before the app starts; in legacy graphics it costs nothing.
	 */
	public static void warmNativeGraphics() {
		Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		bitmap.copyPixelsToBuffer(ByteBuffer.allocate(4));
		bitmap.recycle();
	}

	/** The texts of the shown text views under the current activity's window. */
	public List<String> texts() {
		List<String> texts = new ArrayList<String>();
		collect(current.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** The first shown view with this text. */
	public View viewWithText(String text) {
		return find(current.getWindow().getDecorView(), text);
	}

	private static View find(View view, String text) {
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
