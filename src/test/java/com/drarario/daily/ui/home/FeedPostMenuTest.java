/*
 * Robolectric tests of the post page's more menu. Each test starts on the Discover tab as user 1,
 * with the header scrolled away and BackendServer running as a proxy. Reporting picks 举报, checks a
 * reason and submits, then expects the success toast and a return to the post page. Deleting
 * confirms 删除 on user 1's own post, then checks that the server no longer has it, the page has
 * closed and the row is gone from the feed.
 */
package com.drarario.daily.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.RadioButton;

import com.drarario.daily.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The post page's "more" menu opened from a Discover row as user 1: report a post, delete one's own. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FeedPostMenuTest {
	private final FeedScreen screen = new FeedScreen();

	@Before
	public void setUp() throws Exception {
		BackendServer.startAsProxy();
		screen.start(0, true).scrollHeaderAway();
	}

	@After
	public void tearDown() {
		BackendServer.stop();
	}

	@Test
	public void reportingAnotherUsersPostReachesTheServer() throws Exception {
		screen.row("A short note about a mountain road.").performClick();
		screen.frames(1000);
		// R.id.right on the post page opens the menu dialog that tapInDialog reads next.
		screen.top().getView().findViewById(R.id.right).performClick();
		tapInDialog("举报");
		assertEquals("ReportFragment", screen.top().getClass().getSimpleName());
		((RadioButton) FeedScreen.find(screen.top().getView(), "广告骚扰")).setChecked(true);
		screen.top().getView().findViewById(R.id.rightMenu).performClick();
		screen.frames(1000);
		assertEquals(screen.app.current.getString(R.string.s_like_report_succ), ShadowToast.getTextOfLatestToast());
		assertEquals("WebViewFragment", screen.top().getClass().getSimpleName());
	}

	@Test
	public void deletingOnesOwnPostTakesItOffServerAndFeed() throws Exception {
		// post 17, user 1's album in Board games (read 170 times)
		screen.row("170阅读").performClick();
		screen.frames(1000);
		screen.top().getView().findViewById(R.id.right).performClick();
		tapInDialog("删除");
		// The delete item opens a second dialog; it is found as the latest dialog and confirmed.
		ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
		screen.frames(1000);
		assertTrue(FeedScreen.api("postdetail?post_id=17").contains("no longer exists"));
		assertEquals(null, screen.top()); // the deleted post's page closes itself
		assertFalse(screen.listTexts().contains("170阅读"));
	}

	/**
	 * Finds the item by its exact text in the latest dialog's window and fails with that dialog's
	 * texts if it is absent. It then clicks the item and lets 1000 ms of app time pass.
	 */
	private void tapInDialog(String text) throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		View item = FeedScreen.find(dialog.getWindow().getDecorView(), text);
		assertTrue(text + " in " + FeedScreen.texts(dialog.getWindow().getDecorView()), item != null);
		item.performClick();
		screen.frames(1000);
	}
}
