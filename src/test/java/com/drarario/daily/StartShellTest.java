/*
 * Starts FSMain directly with index_tab set to 1 and checks that the pager opens on page 1. The
 * material tab moves the pager to 0 and the user tab moves it to 2, and the user tab also sets
 * TabBarView's static selected index. A first back press shows an exit prompt without finishing
 * the activity. A second press shows no further toast and still leaves the activity running.
 */
package com.drarario.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.drarario.daily.view.TabBarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The main screen's shell: bottom tabs and leaving with back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartShellTest {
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
	public void tabsSwitchPagesAndBackTwiceLeaves() throws Exception {
		// The activity is named by its class name, and the index_tab extra chooses the page the
		// pager opens on.
		app.start(new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.drarario.daily.FSMain")
				.putExtra("index_tab", 1), 2000);
		ViewPager pager = (ViewPager) app.current.findViewById(R.id.jazzy_pager);
		assertEquals(1, pager.getCurrentItem());
		app.current.findViewById(R.id.main_tab_material).performClick();
		assertEquals(0, pager.getCurrentItem());
		app.current.findViewById(R.id.main_tab_user).performClick();
		assertEquals(2, pager.getCurrentItem());
		// mSelectedTabIndex is static, so its value holds for the whole class rather than one bar.
		assertEquals(TabBarView.TabIndex.USER, TabBarView.mSelectedTabIndex);

		app.current.onBackPressed();
		assertEquals("再按一次退出Daily", ShadowToast.getTextOfLatestToast());
		assertFalse(app.current.isFinishing());
		app.current.onBackPressed(); // within 2 s: the task goes to the back, the screen stays
		// The count stays at one, so the second press showed no new prompt.
		assertEquals(1, ShadowToast.shownToastCount());
		assertFalse(app.current.isFinishing());
	}
}
