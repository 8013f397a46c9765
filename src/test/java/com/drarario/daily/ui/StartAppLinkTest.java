/*
 * Starts FSMain through AppRunner with BackendServer running, then passes a push message whose
 * extra carries a post link to the notification click handler's launchApp. After the app settles,
 * the last child of the main_frame container must hold a WebView whose last loaded URL is the post
 * page for the linked id.
 */
package com.drarario.daily.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.drarario.daily.AppRunner;
import com.drarario.daily.R;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.BackendServer;

/** An app link in a push notification, clicked while the app shows its main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppLinkTest {
	private final AppRunner app = new AppRunner();

	@Before
	public void setUp() throws Exception {
		BackendServer.startAsProxy();
	}

	@After
	public void tearDown() {
		BackendServer.stop();
	}

	@Test
	public void pushLinkOpensThePostPage() throws Exception {
		Application context = RuntimeEnvironment.getApplication();
		app.start(new Intent().setClassName(context, "com.drarario.daily.FSMain"), 2000);
		JSONObject extra = new JSONObject().put("link", "drarario://fanshuapp.com?openpostdetail#26");
		// A minimal message: a msg_id, a body whose display_type is notification, and the link
		// under extra.
		UMessage message = new UMessage(new JSONObject().put("msg_id", "1")
				.put("body", new JSONObject().put("display_type", "notification")).put("extra", extra));
		PushAgent.getInstance(context).getNotificationClickHandler().launchApp(context, message);
		shadowOf(context).getNextStartedActivity(); // the launcher's intent: the running task comes to the front
		app.settle(2000);

		// The page the link opened is taken to be the last child of main_frame.
		ViewGroup frame = (ViewGroup) app.current.findViewById(R.id.main_frame);
		WebView page = webView(frame.getChildAt(frame.getChildCount() - 1));
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://www.app.example/post/26"));
	}

	/**
	 * Depth-first search that returns the first WebView under view in child order, or null when
	 * there is none.
	 */
	private static WebView webView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = webView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
