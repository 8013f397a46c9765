/*
 * Tests the messages page reached from the Me tab, driven by DiscoveryScreen against the proxied
 * BackendServer. Logged in, the list shows the seeded messages, a row opens the comment page, and
 * a comment sent there appears while the "1楼" floor label stays single. Logged out, tapping the
 * row shows a dialog and no messages page opens.
 */
package com.drarario.daily.ui.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.drarario.daily.R;
import com.drarario.daily.ui.DiscoveryScreen;
import com.drarario.daily.ui.comment.CommentFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import backend.BackendServer;

/** Messages from the Me tab: the list, a row opening its post's comments, the login gate. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class DiscoveryMessageTest {
	/**
	 * A new driver for each test, since JUnit builds a new instance per test.
	 */
	private final DiscoveryScreen screen = new DiscoveryScreen();

	@Before
	public void setUp() throws Exception {
		BackendServer.startAsProxy();
	}

	@After
	public void tearDown() {
		BackendServer.stop();
	}

	@Test
	public void messagesListTheUsersMessagesAndACommentOpensItsPost() throws Exception {
		// The second argument of start is true here and false in the logged-out test, which is the
		// only difference between them.
		screen.start(2, true).tap("消息");

		assertTrue(screen.top() instanceof MessageFragment);
		assertTrue(screen.texts().toString(), screen.texts().containsAll(Arrays.asList("Nice photo!", "Welcome! Follow a few topics to fill your home feed.")));

		screen.tap("Nice photo!");

		// The top fragment is passed as the message so a failure shows what opened instead.
		assertTrue(String.valueOf(screen.top()), screen.top() instanceof CommentFragment);
	}

	@Test
	public void aCommentSentFromAMessagesCommentPageLeavesEachCommentListedOnce() throws Exception {
		screen.start(2, true).tap("消息").tap("Nice photo!");
		View page = screen.top().getView();
		((EditText) page.findViewById(R.id.et_chat)).setText("So it is.");
		page.findViewById(R.id.btn_send).performClick();
		// Lets the send and the reload of the list finish before the texts are read.
		screen.settle();
		// the list is reloaded with the new comment, Leo's 1st comment (not hot) still listed once
		assertTrue(screen.texts().toString(), screen.texts().contains("So it is."));
		// frequency counts exact matches among the visible texts, so a comment listed twice would
		// give 2.
		assertEquals(screen.texts().toString(), 1, Collections.frequency(screen.texts(), "1楼"));
	}

	@Test
	public void loggedOutTheMessagesRowAsksForLogin() throws Exception {
		screen.start(2, false).tap("消息");

		assertFalse(screen.top() instanceof MessageFragment);
		// A non-null latest dialog shows the tap raised a dialog.
		assertNotNull(ShadowDialog.getLatestDialog());
	}
}
