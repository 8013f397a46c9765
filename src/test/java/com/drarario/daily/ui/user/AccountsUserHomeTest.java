/*
 * Drives user home pages through AccountsDriver and checks them against the server's userinfo
 * answers. It covers the signed-in user's own page and post count, unfollowing and following
 * another user, and the not-interested dialog that blocks a topic's posts. A BackendServer runs
 * around each test.
 */
package com.drarario.daily.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drarario.daily.FSMain;
import com.drarario.daily.R;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.util.DialogUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendServer;

/** User home pages (UserHomeFragment), following a user from there, and "not interested". */
@RunWith(RobolectricTestRunner.class)
public class AccountsUserHomeTest {
	private final AccountsDriver me = new AccountsDriver();

	@Before
	public void setUp() throws Exception {
		BackendServer.startAsProxy();
	}

	@After
	public void tearDown() {
		BackendServer.stop();
	}

	private static String s(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void myHomePageShowsMyPostsAndCounts() throws Exception {
		me.startOnMe(true);
		me.tap(s(R.string.s_user_item_main), 300);
		JsonObject mia = AccountsDriver.user(1);
		// Waits for the post count the server reports rather than a fixed number, so the check
		// follows the server's data.
		List<String> shown = me.waitFor(String.valueOf(mia.get("postCnt").getAsInt()));
		assertTrue(shown.toString(), shown.contains("Mia"));
		assertTrue(shown.contains(s(R.string.s_user_tab_publish)));
		assertTrue(shown.contains(String.valueOf(mia.get("postCnt").getAsInt())));
	}

	@Test
	public void followButtonOnAUsersHomeUnfollowsAndFollows() throws Exception {
		me.startOnMe(true);
		me.tap(s(R.string.s_user_item_follow), 300);
		me.waitFor("Leo");
		me.tap("Leo", 300);
		// The button shows the followed label first, so one tap unfollows and the next follows
		// again.
		me.waitFor(s(R.string.s_user_focus_on));

		me.tap(s(R.string.s_user_focus_on), 300);
		me.waitFor(s(R.string.s_user_focus_no));
		// Each tap is checked on the server through user 2's following flag, 0 then 1.
		assertEquals(0, AccountsDriver.user(2).get("following").getAsInt());

		me.tap(s(R.string.s_user_focus_no), 300);
		me.waitFor(s(R.string.s_user_focus_on));
		assertEquals(1, AccountsDriver.user(2).get("following").getAsInt());
		assertEquals(s(R.string.s_follow_user_succ), ShadowToast.getTextOfLatestToast());
	}

	/** The feeds keep the "not interested" entry hidden, so the dialog is opened as they would. */
	@Test
	public void notInterestedBlocksThePostsTopic() throws Exception {
		me.startOnMe(true);
		Post post = new Post();
		post.id = 1;
		// A one-element array lets the anonymous listener set a value the test can read; a plain
		// local could not be assigned from inside it.
		final boolean[] removed = new boolean[1];
		DialogUtils.showInterestReasonDialog(FSMain.getInstance(), post, new DialogUtils.ReasonResultListener() {
			@Override
			public void onReasonResult(Post p, boolean cancelled) {
				// Only a result that was not cancelled counts as a removal.
				removed[0] = !cancelled;
			}
		});
		me.waitUntil(() -> AccountsDriver.dialogTexts().contains("Cats"));
		me.tapInDialog("Cats", 100);
		me.tapInDialog("提交", 300);
		me.waitUntil(() -> removed[0]);

		assertEquals(s(R.string.s_user_interest_reason_submit_ok_tip), ShadowToast.getTextOfLatestToast());
		JsonObject cats = AccountsDriver.api("tagposts?s=" + AccountsDriver.MIA_SESSION + "&tag_id=1");
		// The topic's post list for this session is empty afterwards, so the reason reached the
		// server.
		assertEquals(0, cats.getAsJsonObject("data").getAsJsonArray("posts").size());
	}
}
