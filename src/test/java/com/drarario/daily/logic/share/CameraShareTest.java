/*
 * Exercises sharing to QQ through CameraScreen. Before each test it starts BackendServer, clears
 * the recorded Tencent shares and MobclickAgent events, and drops the ShareHelper singleton. A
 * share from the home feed must record one share with a post URL, show a success toast, log
 * Action_Share and raise the user's rexp on the server from 40 to 45. A locked material package
 * must unlock after a share and then download. Without the QQ package installed, nothing is
 * shared, an install message shows and rexp stays at 40.
 */
package com.drarario.daily.logic.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drarario.daily.FSMain;
import com.drarario.daily.R;
import com.drarario.daily.logic.share.qq.QQShareActivity;
import com.drarario.daily.ui.camera.CameraScreen;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import backend.BackendServer;

/** Share a post from the home feed to QQ; the share earns experience on the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CameraShareTest {
	private final CameraScreen screen = new CameraScreen();

	@Before
	public void setUp() throws Exception {
		BackendServer.startAsProxy();
		// These recorders are static and hold entries from earlier tests unless cleared, which
		// would break the size and event checks.
		Tencent.sharedToQQ.clear();
		MobclickAgent.events.clear();
		// ShareHelper keeps the context of the app that made it; each test has a new app
		Field helper = ShareHelper.class.getDeclaredField("instance");
		helper.setAccessible(true);
		helper.set(null, null);
	}

	@After
	public void tearDown() {
		BackendServer.stop();
	}

	/**
	 * Depth-first search for the first shown view with id tab_share that has a click listener. A
	 * subtree that is not shown is skipped whole, since none of its children can be shown either.
	 */
	private static View firstShareButton(View v) {
		if (!v.isShown()) {
			return null;
		}
		if (v.getId() == R.id.tab_share && v.hasOnClickListeners()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = firstShareButton(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void shareTheFirstPostToQQ() throws Exception {
		// Taps the share button of the first visible post, then the QQ entry in the share dialog
		// that opens.
		screen.tap(firstShareButton(FSMain.getInstance().getWindow().getDecorView()));
		ShadowDialog.getLatestDialog().findViewById(R.id.share_to_qq).performClick();
	}

	@Test
	public void aPostSharedToQQEarnsShareExperience() throws Exception {
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		// Makes the QQ package appear installed, so the share goes ahead rather than ending in the
		// install message.
		shadowOf(screen.context.getPackageManager()).installPackage(qq);
		screen.start(true);
		// Server-side user info taken before the share; its rexp is checked below.
		String before = CameraScreen.api("userinfo?uid=1&s=demo-session-1");

		shareTheFirstPostToQQ();
		// The share activity finishing marks the end of the share flow.
		screen.waitFor(() -> screen.app.current instanceof QQShareActivity && screen.app.current.isFinishing());

		assertEquals(1, Tencent.sharedToQQ.size());
		assertTrue(Tencent.sharedToQQ.get(0).getString("targetUrl").startsWith("http://www.app.example/post/"));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(before.contains("\"rexp\":40"));
		// The experience change reaches the server on its own schedule, so this waits until rexp
		// reads 45.
		screen.waitFor(() -> CameraScreen.apiHas("userinfo?uid=1&s=demo-session-1", "\"rexp\":45"));
		assertTrue(CameraScreen.apiHas("userinfo?uid=1&s=demo-session-1", "\"rexp\":45"));
		assertTrue(MobclickAgent.events.stream().anyMatch(e -> e.id.equals("Action_Share")));
	}

	@Test
	public void aLockedPackageSharedToQQUnlocksAndDownloads() throws Exception {
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		shadowOf(screen.context.getPackageManager()).installPackage(qq);
		screen.start(true).openCamera();
		screen.tap("素材");
		Activity library = screen.tap("素材库");
		screen.waitFor(() -> screen.app.texts().contains("相框(3)"));
		// with share-to-unlock, packages from the fifth on are locked
		((ListView) library.findViewById(R.id.listview)).performItemClick(null, 4, 4);
		screen.waitFor(() -> screen.app.texts().contains("贴纸(1)"));
		assertTrue(screen.app.texts().contains("分享"));

		screen.tap("分享");
		ShadowDialog.getLatestDialog().findViewById(R.id.share_to_qq).performClick();
		screen.waitFor(() -> screen.app.current instanceof QQShareActivity && screen.app.current.isFinishing());
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		// the share screen closes over the library, which comes back
		screen.app.current = library;
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(library);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(library);
		screen.app.settle(500);

		TextView button = (TextView) library.findViewById(R.id.material_header_view).findViewById(R.id.download);
		assertEquals("免费下载", button.getText().toString());
		screen.tap(button);
		// a downloaded package hides its button
		screen.waitFor(() -> button.getVisibility() == View.GONE);
		assertEquals("已下载", button.getText().toString());
	}

	@Test
	public void withoutQQInstalledNothingIsShared() throws Exception {
		screen.start(true);

		shareTheFirstPostToQQ();
		// Runs the app for a second, so that any share or server call would have happened before
		// the checks that none did.
		screen.app.settle(1000);

		assertTrue(Tencent.sharedToQQ.isEmpty());
		assertEquals(screen.context.getString(R.string.s_install_qq_none), ShadowToast.getTextOfLatestToast());
		assertTrue(CameraScreen.api("userinfo?uid=1&s=demo-session-1").contains("\"rexp\":40"));
	}
}
