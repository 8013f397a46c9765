package com.drarario.daily.ui.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarario.daily.AppRunner;
import com.drarario.daily.R;
import com.drarario.daily.api.model.User;
import com.drarario.daily.cache.AppConfigManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Test support for the accounts-and-people tests: the app started on the Me tab (signed in as the
 * backend stand-in's seeded user 1, "Mia", or signed out), the screen on top of MainFragment's
 * stack, taps by visible text, and reads of what the stand-in now holds.
 */
public class AccountsDriver {
	public static final String MIA_SESSION = "demo-session-1";

	public final AppRunner app = new AppRunner();

	/**
	 * Starts FSMain on the Me tab; signedIn stores Mia's session as an earlier sign-in would, else
	 * no session is stored (the app's singletons outlive one test here, so it is cleared).
	 */
	public AccountsDriver startOnMe(boolean signedIn) throws Exception {
		User mia = null;
		if (signedIn) {
			mia = new User();
			mia.id = 1;
			mia.token = MIA_SESSION;
		}
		AppConfigManager.getInstance().saveUser(mia);
		app.start(new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.drarario.daily.FSMain")
				.putExtra("index_tab", 2), 3000);
		if (signedIn) {
			waitFor("Mia");
		}
		return this;
	}

	/** The device has this app installed (sign-in SDKs check for their app first). */
	public static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** The screen on top of MainFragment's stack, else the current activity's window. */
	public View top() {
		View root = app.current.getWindow().getDecorView();
		View frame = root.findViewById(R.id.main_frame);
		if (app.current.getClass().getSimpleName().equals("FSMain") && frame instanceof ViewGroup
				&& ((ViewGroup) frame).getChildCount() > 0) {
			return ((ViewGroup) frame).getChildAt(((ViewGroup) frame).getChildCount() - 1);
		}
		return root;
	}

	public List<String> texts() {
		return texts(top(), new ArrayList<String>());
	}

	public static List<String> texts(View view, List<String> out) {
		if (!view.isShown()) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
		return out;
	}

	/** Lets app time pass until the top screen shows text (at most 30 s of app time); its texts. */
	public List<String> waitFor(final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return texts().contains(text);
			}
		});
		return texts();
	}

	/** Lets app time pass until done holds, at most 30 s of app time (answers come on other threads). */
	public void waitUntil(Callable<Boolean> done) throws Exception {
		// 30 s of app time is at least 6 s of real time for work on the app's other threads
		for (int t = 0; t < 300 && !done.call(); t++) {
			app.settle(100);
		}
	}

	/** Taps the shown text on the top screen (its nearest clickable parent), then lets ms pass. */
	public void tap(String text, long ms) throws Exception {
		click(find(top(), text));
		app.settle(ms);
	}

	/** Taps the shown view with this id on the top screen, then lets ms pass. */
	public void tapId(int id, long ms) throws Exception {
		click(top().findViewById(id));
		app.settle(ms);
	}

	/** Taps the shown text in the latest dialog, then lets ms pass. */
	public void tapInDialog(String text, long ms) throws Exception {
		click(find(latestDialog().getWindow().getDecorView(), text));
		app.settle(ms);
	}

	public static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	public static List<String> dialogTexts() {
		Dialog dialog = latestDialog();
		return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView(), new ArrayList<String>())
				: new ArrayList<String>();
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

	private static void click(View view) {
		View target = view;
		while (target != null && !target.hasOnClickListeners()) {
			target = target.getParent() instanceof View ? (View) target.getParent() : null;
		}
		if (target == null) {
			throw new AssertionError("nothing to tap at " + view);
		}
		target.performClick();
	}

	/** GET on the backend stand-in's API (through the proxy the tests set), answer as JSON. */
	public static JsonObject api(String endpointAndQuery) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://www.app.example/api/" + endpointAndQuery).openConnection();
		try (InputStream in = connection.getInputStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	/** The stand-in's record of user uid as Mia sees it. */
	public static JsonObject user(long uid) throws Exception {
		return api("userinfo?s=" + MIA_SESSION + "&uid=" + uid).getAsJsonObject("user");
	}

	public Activity current() {
		return app.current;
	}
}
