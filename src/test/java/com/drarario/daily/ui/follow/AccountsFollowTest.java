/*
 * Robolectric tests of two user lists, each run against BackendServer started as a proxy before
 * every test and stopped after it. One test taps the following entry on the user's own page,
 * checks Leo's row for its level label and opens Leo's home. The other opens the comment page for
 * a bare Post with only id 1 set, taps the item icon and expects the list's fixed heading and Leo.
 */
package com.drarario.daily.ui.follow;

import static org.junit.Assert.assertTrue;

import com.drarario.daily.AppNavigator;
import com.drarario.daily.R;
import com.drarario.daily.api.model.Post;
import com.drarario.daily.ui.user.AccountsDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.BackendServer;

/** Whom a user follows (FollowUsersFragment) and who liked a post (PostFollowUsersFragment). */
@RunWith(RobolectricTestRunner.class)
public class AccountsFollowTest {
	private final AccountsDriver me = new AccountsDriver();

	@Before
	public void setUp() throws Exception {
		BackendServer.startAsProxy();
	}

	@After
	public void tearDown() {
		BackendServer.stop();
	}

	/**
	 * Looks up a string resource through the Robolectric application, so taps and assertions use
	 * the app's own text.
	 */
	private static String s(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void myFollowingListOpensAUsersHome() throws Exception {
		me.startOnMe(true);
		me.tap(s(R.string.s_user_item_follow), 300);
		List<String> shown = me.waitFor("Leo");
		assertTrue(shown.toString(), shown.contains("Lv.5"));
		me.tap("Leo", 300);
		assertTrue(me.texts().toString(), me.waitFor(s(R.string.s_user_focus_on)).contains("Leo"));
	}

	@Test
	public void commentPageListsThePostsLikers() throws Exception {
		me.startOnMe(true);
		Post post = new Post();
		post.id = 1;
		AppNavigator.showCommentPage(post);
		me.waitFor("A kind word about post 1.");
		me.tapId(R.id.itemIcon, 300);
		List<String> shown = me.waitFor("Leo");
		assertTrue(shown.toString(), shown.contains("关注该帖的人"));
		assertTrue(shown.contains("Leo"));
	}
}
