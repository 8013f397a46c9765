package com.drarario.daily.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

/**
 * The host's part of starting the app under Robolectric: the backend stand-in on 127.0.0.1, the
 * launcher intent as the system sends it (or FSMain with a tab, -Dstart.tab=N, or a push
 * notification click carrying an app link, -Dstart.link=drarario://fanshuapp.com?...), then each
 * activity the app starts by itself, until it waits for the user. Prints the visible texts of the
 * last screen and writes its screenshot to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartDriver {
	/** Simulated time the app gets after the last activity start before it counts as waiting. */
	private static final long QUIET_MILLIS = 15000;

	@Test
	public void start() throws Exception {
		BackendServer.startAsProxy();
		Application app = RuntimeEnvironment.getApplication();
		String tab = System.getProperty("start.tab", "");
		String link = System.getProperty("start.link", "");
		Intent intent;
		if (!link.isEmpty()) {
			// a notification click on a push whose extra carries the link
			JSONObject body = new JSONObject().put("display_type", "notification");
			JSONObject extra = new JSONObject().put("link", link);
			UMessage message = new UMessage(new JSONObject().put("msg_id", "start").put("body", body).put("extra", extra));
			PushAgent.getInstance(app).getNotificationClickHandler().launchApp(app, message);
			intent = shadowOf(app).getNextStartedActivity();
		} else if (!tab.isEmpty()) {
			intent = new Intent().setClassName(app, "com.drarario.daily.FSMain")
					.putExtra("index_tab", Integer.parseInt(tab));
		} else {
			intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		}
		Activity current = launch(intent);
		long quiet = 0;
		while (quiet < QUIET_MILLIS) {
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20); // lets requests on other threads answer
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				current = launch(next);
				quiet = 0;
			} else {
				quiet += 100;
			}
		}
		View root = current.getWindow().getDecorView();
		System.out.println("Screen: " + current.getClass().getName());
		printTexts(root);
		File out = new File(System.getProperty("start.out", "target"), "start-screen.png");
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream stream = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("Screenshot: " + out.getAbsolutePath());
		BackendServer.stop();
	}

	private static Activity launch(Intent intent) throws ClassNotFoundException {
		System.out.println("Start: " + intent);
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
