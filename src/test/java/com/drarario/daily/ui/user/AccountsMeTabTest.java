/*
 * Starts the app on the Me tab through AccountsDriver, signed in or out, and taps rows by their
 * string resources. It then checks screen texts, toasts and dialogs against what the server's API
 * reports. Checks wait with waitFor or waitUntil because answers arrive on other threads. A
 * BackendServer starts before each test; after it, the fixed-rate message poll and the server are
 * both stopped.
 */
package com.drarario.daily.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;

import com.drarario.daily.R;
import com.drarario.daily.logic.account.UserManager;
import com.drarario.daily.logic.message.FixRateMessageManager;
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

/** The Me tab (UserMainFragment) and the pages its rows open, as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class AccountsMeTabTest {
	private final AccountsDriver me = new AccountsDriver();

	@Before
	public void setUp() throws Exception {
		BackendServer.startAsProxy();
	}

	@After
	public void tearDown() {
		// as FSMain.onDestroy does: the next test's FSMain polls alone
		FixRateMessageManager.getInstance().stopFixRateMessage();
		BackendServer.stop();
	}

	/**
	 * Looks up a string resource so the checks follow the app's own wording.
	 */
	private static String s(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void signInWithQqFromTheMeHeader() throws Exception {
		// The sign-in path checks that the provider's app is installed; without this the toast of
		// the next test appears instead.
		AccountsDriver.install("com.tencent.mobileqq");
		me.startOnMe(false);
		me.tap(s(R.string.s_login_tip), 300);
		me.tapInDialog("QQ登录", 300);
		// Waits until the session is set and the header no longer shows the sign-in prompt.
		me.waitUntil(() -> UserManager.getInstance().isLoggedIn() && !me.texts().contains(s(R.string.s_login_tip)));

		assertEquals(s(R.string.s_login_succ), ShadowToast.getTextOfLatestToast());
		// Reads back the account the sign-in created, using the token it stored rather than a
		// seeded session.
		JsonObject user = AccountsDriver.api("userinfo?s=" + UserManager.getInstance().getToken() + "&uid=0").getAsJsonObject("user");
		assertEquals("qq", user.get("loginType").getAsString());
		List<String> shown = me.texts();
		assertTrue(shown.toString(), shown.contains(user.get("displayName").getAsString()));
		assertFalse(shown.contains(s(R.string.s_login_tip)));
	}

	@Test
	public void signInNeedsTheProvidersApp() throws Exception {
		me.startOnMe(false);
		me.tap(s(R.string.s_login_tip), 300);
		me.tapInDialog("QQ登录", 1000);
		assertEquals(s(R.string.s_install_qq_none), ShadowToast.getTextOfLatestToast());
		assertFalse(UserManager.getInstance().isLoggedIn());
	}

	@Test
	public void meTabShowsTheSignedInAccount() throws Exception {
		me.startOnMe(true);
		List<String> shown = me.waitFor("Mia");
		assertTrue(shown.toString(), shown.contains("Mia"));
		// 120/300 and the counts 1, 2 and 80 must match the server's data for user 1, formatted
		// through the same string resources the rows use.
		assertTrue(shown.contains("120/300"));
		assertTrue(shown.contains(String.format(s(R.string.s_user_item_follow_num), "1")));
		assertTrue(shown.contains(String.format(s(R.string.s_user_item_liked_num), "2")));
		assertTrue(shown.contains(String.format(s(R.string.s_user_item_coin_exchange), "80")));
	}

	@Test
	public void unreadMessagesShowOnTheMeTabUntilRead() throws Exception {
		me.startOnMe(true);
		String unread = String.format(s(R.string.s_user_item_msg_new), "2"); // seed messages 1 and 2
		me.waitFor(unread);
		// The unread dot lives on the activity's tab bar, not on the top screen, so it is looked
		// up from the activity.
		View dot = me.current().findViewById(R.id.main_tab_user).findViewById(R.id.tab_view_tip);
		assertTrue(me.texts().toString(), me.texts().contains(unread));
		assertTrue(dot.isShown());

		me.tap(s(R.string.s_user_item_message), 300);
		assertTrue(me.waitFor("Nice photo!").contains("Nice photo!"));
		me.current().onBackPressed();
		// the next poll finds them read (the row redraws 600 ms after the dot)
		for (int t = 0; t < 130 && (dot.isShown() || me.texts().contains(unread)); t++) {
			// Up to 130 rounds of one second of app time each, ending early once both the dot and
			// the row text are gone.
			me.app.settle(1000);
		}
		assertFalse(dot.isShown());
		assertFalse(me.texts().contains(unread));
	}

	@Test
	public void gatedRowsAskSignedOutUsersToSignIn() throws Exception {
		me.startOnMe(false);
		// Signed out, the follow row opens the sign-in dialog instead of a page, and the header
		// keeps its prompt.
		me.tap(s(R.string.s_user_item_follow), 1000);
		assertTrue(AccountsDriver.dialogTexts().toString(), AccountsDriver.dialogTexts().contains("QQ登录"));
		assertTrue(me.texts().contains(s(R.string.s_login_tip)));
	}

	@Test
	public void likedPostsListTheSignedInUsersLikes() throws Exception {
		me.startOnMe(true);
		me.tap(s(R.string.s_user_item_liked), 300);
		List<String> shown = me.waitFor("Post 7: a sleepy cat");
		assertTrue(shown.toString(), shown.contains(s(R.string.s_like_user_page_title_me)));
		assertTrue(shown.contains("Post 7: a sleepy cat"));
	}

	@Test
	public void readingHistoryListsAndClears() throws Exception {
		me.startOnMe(true);
		me.tap(s(R.string.s_user_item_history), 300);
		assertTrue(me.texts().toString(), me.waitFor("Post 4: a window at dusk").contains("Post 4: a window at dusk"));
		// The title bar's right button starts the clear; the confirm tap in the dialog sends it.
		me.tapId(R.id.right, 300);
		me.tapInDialog(s(R.string.s_dialog_history_clean_sure), 300);
		me.waitUntil(() -> s(R.string.s_post_history_clear_success).equals(ShadowToast.getTextOfLatestToast()));

		assertEquals(s(R.string.s_post_history_clear_success), ShadowToast.getTextOfLatestToast());
		JsonObject history = AccountsDriver.api("history?s=" + AccountsDriver.MIA_SESSION + "&page=1");
		// The server's first history page is empty afterwards, so the clear reached the server and
		// not only the list.
		assertEquals(0, history.getAsJsonObject("data").getAsJsonArray("posts").size());
	}

	@Test
	public void taskRowExchangesExperience() throws Exception {
		me.startOnMe(true);
		me.tap(s(R.string.s_user_item_task), 300);
		// Opening the task page changes the server's record: exp goes from 120 to 160 and rexp
		// reads 0, which the header shows as 160/300.
		me.waitFor("160/300");
		JsonObject mia = AccountsDriver.user(1);
		assertEquals(0, mia.get("rexp").getAsInt());
		assertEquals(160, mia.get("exp").getAsInt());
		assertTrue(me.texts().toString(), me.texts().contains("160/300"));
	}

	@Test
	public void academyOpensItsTopics() throws Exception {
		me.startOnMe(true);
		me.tap(s(R.string.s_user_item_xueyuan), 300);
		assertTrue(me.texts().toString(), me.waitFor("Photography").contains("Photography"));
		// the grid leaves every row its room, the level label included
		GridView grid = (GridView) me.top().findViewById(R.id.grid_view);
		assertTrue(me.texts().toString(), me.texts().contains("Lv.4可进入"));
		// The last grid child's bottom edge must sit within the grid's height, so no row is cut
		// off.
		assertTrue(grid.getChildAt(grid.getChildCount() - 1).getBottom() <= grid.getHeight());
		// Photography asks for level 4, Mia has 3: the gate stops her; Cooking's 3 lets her in
		me.tap("Photography", 300);
		assertTrue(AccountsDriver.dialogTexts().toString(), AccountsDriver.dialogTexts().contains("「Photography」需要Lv.4才能进入，去做任务升级吧"));
		me.tapInDialog("知道了", 300);
		// The gate dialog is dismissed first so that the next tap reaches the grid.
		me.tap("Cooking", 300);
		assertTrue(me.texts().toString(), me.waitFor("Recipes that work at home.").contains("Recipes that work at home."));
	}

	@Test
	public void nightModeSwitchRecoloursTheScreensOpenedAfter() throws Exception {
		me.startOnMe(true);
		// Clicks the switch image inside the night-mode settings row directly, as it has no text
		// to find it by.
		me.top().findViewById(R.id.night_mode).findViewById(R.id.settings_item_action_image).performClick();
		me.app.settle(300);
		assertTrue(me.top().findViewById(R.id.night_mode).findViewById(R.id.settings_item_action_image).isSelected());
		me.tap(s(R.string.s_user_item_main), 300);
		me.waitFor("Mia");
		View titleBar = me.top().findViewById(R.id.title_bar);
		// An opaque dark grey title bar on a screen opened after the switch shows that the mode
		// applies to new screens.
		assertEquals(0xFF1E1E1E, ((ColorDrawable) titleBar.getBackground()).getColor());
	}

	@Test
	public void feedbackOpensTheFeedbackTopic() throws Exception {
		me.startOnMe(true);
		me.tap(s(R.string.s_user_feedback), 300);
		assertTrue(me.texts().toString(), me.waitFor("Tell us what to fix or add.").contains("Tell us what to fix or add."));
	}
}
