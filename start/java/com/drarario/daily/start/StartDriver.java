package com.drarario.daily.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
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
import com.drarario.daily.AppRunner;

/**
 * The host's part of starting the app under Robolectric: the backend stand-in on 127.0.0.1, the
 * launcher intent as the system sends it (or FSMain with a tab, -Dstart.tab=N; with
 * -Dstart.link=drarario://fanshuapp.com?... FSMain and then a click on a push notification carrying
 * that link), then each activity the app starts by itself, drawing its frames, until it waits for the
 * user. Prints the visible texts of the last screen and writes its screenshot to target/start-screen.png.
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
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (!tab.isEmpty() || !link.isEmpty()) {
			intent = new Intent().setClassName(app, "com.drarario.daily.FSMain")
					.putExtra("index_tab", tab.isEmpty() ? -1 : Integer.parseInt(tab));
		}
		Activity current = run(launch(intent));
		if (!link.isEmpty()) {
			// the app at its main screen, then a click on a push notification whose extra carries the link
			JSONObject body = new JSONObject().put("display_type", "notification");
			JSONObject extra = new JSONObject().put("link", link);
			UMessage message = new UMessage(new JSONObject().put("msg_id", "start").put("body", body).put("extra", extra));
			PushAgent.getInstance(app).getNotificationClickHandler().launchApp(app, message);
			current = run(current);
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

	/** Lets the app run, drawing its frames and starting the activities it starts, until it waits for the user. */
	private static Activity run(Activity current) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		DisplayMetrics screen = app.getResources().getDisplayMetrics();
		Canvas display = new Canvas(Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888));
		long quiet = 0;
		while (quiet < QUIET_MILLIS) {
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			Thread.sleep(20); // lets requests on other threads answer
			current.getWindow().getDecorView().draw(display); // a frame, as the device's display draws one
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null && next.hasCategory(Intent.CATEGORY_LAUNCHER) && !current.isFinishing()) {
				// the launcher's intent while the app's task is up brings that task to the front
				quiet = 0;
			} else if (next != null) {
				current = launch(next);
				quiet = 0;
			} else {
				quiet += 100;
			}
		}
		return current;
	}

	private static Activity launch(Intent intent) throws ClassNotFoundException {
		System.out.println("Start: " + intent);
		AppRunner.warmNativeGraphics();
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
