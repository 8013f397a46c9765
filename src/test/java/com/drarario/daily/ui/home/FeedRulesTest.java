/*
 * Robolectric tests of feed edge cases; each test starts BackendServer as a proxy itself, and
 * tearDown stops it. One test opens the Cooking tag while logged out, pulls past its last row and
 * expects the no-more toast with no rows added. The other starts Discover with the server down and
 * expects the error tip. It then restarts the server and clicks the tip's container to reload.
 */
package com.drarario.daily.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.drarario.daily.R;
import com.drarario.daily.view.LoadStatusContainer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The feeds' edges: the end of a tag's posts, and a server that can't be reached. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FeedRulesTest {
	private final FeedScreen screen = new FeedScreen();

	@After
	public void tearDown() {
		BackendServer.stop();
	}

	@Test
	public void pullingUpPastATagsLastPostSaysThereIsNoMore() throws Exception {
		// Started in each test rather than in a @Before, because the other test has to stop it
		// before the screen starts.
		BackendServer.startAsProxy();
		screen.start(0, false).scrollHeaderAway();
		screen.app.viewWithText("Cooking").performClick(); // 4 posts, all on the first page
		screen.frames(2000);
		RecyclerView list = screen.list();
		int shown = list.getAdapter().getItemCount();
		list.scrollToPosition(shown - 1);
		screen.frames(500).drag((View) list.getParent(), -400).frames(1000);
		assertEquals(screen.app.current.getString(R.string.s_load_more_empty), ShadowToast.getTextOfLatestToast());
		// At most the count seen before the pull: a page with no posts must add no rows.
		assertTrue(list.getAdapter().getItemCount() <= shown);
	}

	@Test
	public void discoverWithoutTheServerShowsAnErrorThatRetries() throws Exception {
		BackendServer.startAsProxy();
		BackendServer.stop(); // the proxy port now refuses connections
		screen.start(0, false);
		String error = screen.app.current.getString(R.string.s_status_tip_error);
		View tip = screen.app.viewWithText(error);
		assertTrue(screen.app.texts().toString(), tip != null);
		BackendServer.startAsProxy();
		// Walks up from the tip's text to the enclosing LoadStatusContainer, the view clicked to
		// retry.
		View retry = tip;
		while (!(retry instanceof LoadStatusContainer)) {
			retry = (View) retry.getParent();
		}
		retry.performClick();
		screen.frames(2000);
		assertTrue(screen.app.viewWithText(error) == null);
		assertTrue(screen.app.viewWithText("Cats") != null);
	}
}
