package com.drarario.daily.ui.camera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarario.daily.AppRunner;
import com.drarario.daily.R;
import com.drarario.daily.api.model.User;
import com.drarario.daily.cache.AppConfigManager;
import com.drarario.daily.ui.MainFragment;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test support for the camera, publishing, sharing and push tests: the phone's two cameras, FSMain
 * started as the seeded user 1 (or logged out), a tap on a push notification carrying an app link
 * (how these tests open the camera: the app's own push and link handling), taps by text the way a
 * finger lands (the nearest clickable parent), and reads of what the backend stand-in holds.
 */
public class CameraScreen {
	public final AppRunner app = new AppRunner();
	public final Application context = RuntimeEnvironment.getApplication();

	public CameraScreen start(boolean loggedIn) throws Exception {
		return start(loggedIn, 0);
	}

	/** FSMain on a tab (0 home, 2 me). */
	public CameraScreen start(boolean loggedIn, int tab) throws Exception {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(1, front);
		User me = null;
		if (loggedIn) {
			me = new User();
			me.id = 1;
			me.token = "demo-session-1";
		}
		// the app's singletons outlive a test: the stored user is set either way
		AppConfigManager.getInstance().saveUser(me);
		app.start(new Intent().setClassName(context, "com.drarario.daily.FSMain").putExtra("index_tab", tab), 2000);
		return this;
	}

	/** The push message Umeng would deliver, carrying an app link in its extra. */
	public static UMessage push(String title, String text, int builderId, String link) throws Exception {
		JSONObject body = new JSONObject().put("display_type", "notification").put("title", title)
				.put("text", text).put("ticker", title).put("builder_id", builderId);
		return new UMessage(new JSONObject().put("msg_id", "msg-" + title.hashCode()).put("body", body)
				.put("extra", new JSONObject().put("link", link)));
	}

	/** The user taps the notification of the message while the app runs: Umeng's click handler takes it. */
	public Activity tapNotification(UMessage message) throws Exception {
		PushAgent.getInstance(context).getNotificationClickHandler().launchApp(context, message);
		// the launcher intent brings the running task to the front; no new splash
		shadowOf(context).getNextStartedActivity();
		return app.settle(1500);
	}

	public Activity openCamera() throws Exception {
		return tapNotification(push("Show us your day", "Take a photo", 0, "drarario://fanshuapp.com?camera"));
	}

	/** From the camera: the shutter, then the editor with the shot. */
	public Activity shoot() throws Exception {
		app.current.findViewById(R.id.takepicture).performClick();
		return app.settle(1000);
	}

	/** Lets app time pass until the condition holds (requests on other threads answer meanwhile), 10 s at most. */
	public Activity waitFor(BooleanSupplier condition) throws Exception {
		for (int t = 0; t < 10000 && !condition.getAsBoolean(); t += 200) {
			app.settle(200);
		}
		return app.current;
	}

	/** The first shown view under root with this text. */
	public static View find(View root, String text) {
		if (root == null || root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public Activity tap(String text) throws Exception {
		View view = app.viewWithText(text);
		if (view == null) {
			throw new AssertionError("no \"" + text + "\" in " + app.texts());
		}
		return tap(view);
	}

	public Activity tap(View view) throws Exception {
		View v = view;
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
		return app.settle(1000);
	}

	/** The page on top of MainFragment's stack. */
	public static Fragment topPage() {
		List<Fragment> fragments = MainFragment.getInstance().getChildFragmentManager().getFragments();
		return fragments.get(fragments.size() - 1);
	}

	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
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

	/** Whether the answer to a GET on the backend stand-in holds the text (false when the GET fails). */
	public static boolean apiHas(String endpoint, String text) {
		try {
			return api(endpoint).contains(text);
		} catch (Exception e) {
			return false;
		}
	}

	/** A GET on the backend stand-in (through the proxy the test set). */
	public static String api(String endpoint) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://www.app.example/api/" + endpoint).openConnection();
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString("UTF-8");
		}
	}
}
