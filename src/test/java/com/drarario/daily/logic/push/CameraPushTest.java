/*
 * Drives the app through CameraScreen, with BackendServer started before each test and stopped
 * after it, and covers three push paths. A notification message goes to the push agent's handler;
 * its layout must show the title and text, and tapping it must open a WebViewFragment that loads
 * the post. With notification posting ignored in AppOpsManager, following a tag raises a reminder
 * whose two buttons differ in whether the settings screen starts. Lastly, the registration id is
 * stored on the server with uid 0, then rebound to the user's id on login.
 */
package com.drarario.daily.logic.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.ui.camera.CameraScreen;
import com.drarario.daily.ui.web.WebViewFragment;
import com.google.gson.JsonObject;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

/** A push notification and its tap; this device's push token on the app server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CameraPushTest {
	/**
	 * JUnit creates a new instance for each test, so every test gets its own CameraScreen.
	 */
	private final CameraScreen screen = new CameraScreen();

	@Before
	public void setUp() throws Exception {
		BackendServer.startAsProxy();
	}

	@After
	public void tearDown() {
		BackendServer.stop();
	}

	/**
	 * Depth-first search that returns the first WebView under v in child order, or null when there
	 * is none.
	 */
	private static WebView webView(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView found = webView(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void aNotificationShowsTheMessageAndItsTapOpensThePost() throws Exception {
		screen.start(true);
		UMessage message = CameraScreen.push("New from Mia", "A sleepy cat", 2, "drarario://fanshuapp.com?openpostdetail#25");

		// Feeds the message straight to the message handler, so the notification is built from the
		// message's fields.
		PushAgent.getInstance(screen.context).getMessageHandler().dealWithNotificationMessage(screen.context, message);

		NotificationManager manager = (NotificationManager) screen.context.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(manager).getAllNotifications();
		assertEquals(1, shown.size());
		// contentView is a RemoteViews; applying it into a throwaway FrameLayout inflates it so
		// that its texts can be read.
		View content = shown.get(0).contentView.apply(screen.context, new FrameLayout(screen.context));
		// Title and text are expected joined as "title: text " with a trailing space. If the check
		// fails, its message lists every text found.
		assertTrue(CameraScreen.texts(content).toString(), CameraScreen.texts(content).contains("New from Mia: A sleepy cat "));

		screen.tapNotification(message);

		assertTrue(CameraScreen.topPage() instanceof WebViewFragment);
		String url = shadowOf(webView(CameraScreen.topPage().getView())).getLastLoadedUrl();
		// Link #25 must open the post page for id 25; startsWith lets the loaded URL carry more
		// after the id path.
		assertTrue(url, url.startsWith("http://www.app.example/post/25"));
	}

	@Test
	public void withNotificationsOffAFollowRemindsAndOnlyTheOpenButtonOpensTheSettings() throws Exception {
		AppOpsManager ops = (AppOpsManager) screen.context.getSystemService(Context.APP_OPS_SERVICE);
		// Sets MODE_IGNORED for posting notifications under this app's uid and package. This is
		// done before start, so the app sees notifications as off from launch.
		shadowOf(ops).setMode(AppOpsManager.OPSTR_POST_NOTIFICATION, screen.context.getApplicationInfo().uid, screen.context.getPackageName(), AppOpsManager.MODE_IGNORED);
		screen.start(true);
		// A tag link push whose tap opens the tag page that holds the follow text tapped next.
		screen.tapNotification(CameraScreen.push("Cats", "New in Cats", 0, "drarario://fanshuapp.com?opentag#1"));
		screen.tap(CameraScreen.find(CameraScreen.topPage().getView(), "关注"));
		Dialog reminder = ShadowDialog.getLatestDialog();
		View buttons = reminder.getWindow().getDecorView();

		// The first button must close the reminder without starting any activity. The second must
		// start the app-notification settings screen and leave the dialog no longer showing.
		CameraScreen.find(buttons, "暂不开启").performClick();
		assertNull(shadowOf(screen.context).getNextStartedActivity());
		CameraScreen.find(buttons, "去开启").performClick();
		assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(screen.context).getNextStartedActivity().getAction());
		assertFalse(reminder.isShowing());
	}

	@Test
	public void theDeviceTokenIsRegisteredOnOpenAndBoundToTheUserOnLogin() throws Exception {
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		// Registers a package with this name with the package manager, so code that checks for it
		// finds it installed.
		shadowOf(screen.context.getPackageManager()).installPackage(qq);
		screen.start(false, 2);
		String token = PushAgent.getInstance(screen.context).getRegistrationId();
		JsonObject device = BackendServer.store().findBy("devices", "token", token);
		// A device registered before any login carries uid 0.
		assertEquals(0, device.get("uid").getAsLong());

		// the Me tab's login, with QQ
		screen.tap("点击登录");
		View qqLogin = CameraScreen.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "QQ登录");
		screen.tap(qqLogin);
		screen.waitFor(() -> UserManager.getInstance().isLoggedIn());

		long uid = UserManager.getInstance().getId();
		// After login the same token row must carry the user's id. The push agent must also hold
		// exactly one alias, "uid_" plus that id, under the alias type "drarario".
		assertEquals(uid, BackendServer.store().findBy("devices", "token", token).get("uid").getAsLong());
		assertEquals(Arrays.asList("uid_" + uid), PushAgent.getInstance(screen.context).aliases.get("drarario"));
	}
}
