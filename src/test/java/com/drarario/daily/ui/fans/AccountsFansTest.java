/*
 * Robolectric tests of the signed-in user's fans list. BackendServer is started as a proxy before
 * each test and stopped after it. Each test starts on the user's own page through the shared
 * AccountsDriver, taps the fans entry and waits for the text Ada. The second test first points the
 * proxy port at 1 so the load fails. It then checks the error tip, restores the saved port and
 * taps the tip to retry.
 */
package com.drarario.daily.ui.fans;

import static org.junit.Assert.assertTrue;

import com.drarario.daily.R;
import com.drarario.daily.ui.user.AccountsDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.BackendServer;

/** A user's fans (FansUsersFragment). */
@RunWith(RobolectricTestRunner.class)
public class AccountsFansTest {
	private final AccountsDriver me = new AccountsDriver();

	@Before
	public void setUp() throws Exception {
		BackendServer.startAsProxy();
	}

	@After
	public void tearDown() {
		BackendServer.stop();
	}

	@Test
	public void myFansListShowsWhoFollowsMe() throws Exception {
		me.startOnMe(true);
		me.tap(RuntimeEnvironment.getApplication().getString(R.string.s_user_item_fans), 300);
		List<String> shown = me.waitFor("Ada");
		assertTrue(shown.toString(), shown.contains("Ada"));
		assertTrue(shown.contains(RuntimeEnvironment.getApplication().getString(R.string.s_fans_user_page_title_me)));
	}

	@Test
	public void aFansListThatFailsToLoadSaysSoAndLoadsOnRetry() throws Exception {
		me.startOnMe(true);
		// Kept so it can be put back before the retry tap, letting the retried request go through
		// the proxy again.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1"); // the network is down: nothing answers there
		me.tap(RuntimeEnvironment.getApplication().getString(R.string.s_user_item_fans), 300);
		String failed = RuntimeEnvironment.getApplication().getString(R.string.s_status_tip_error);
		assertTrue(me.waitFor(failed).toString(), me.texts().contains(failed));
		System.setProperty("http.proxyPort", port);
		me.tap(failed, 300);
		assertTrue(me.waitFor("Ada").toString(), me.texts().contains("Ada"));
	}
}
