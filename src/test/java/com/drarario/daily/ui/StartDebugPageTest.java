/*
 * Uses DiscoveryScreen, logged out on tab 0 with BackendServer running, to open search, enter
 * DebugUrlHandler.DEBUG_URL and submit it, which must bring up TestFragment. The test then opens
 * its config page, clicks the fs_configuration option and taps "保存并退出". That must leave the config
 * enabled in AppConfigManager and the activity finishing.
 */
package com.drarario.daily.ui;

import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.drarario.daily.ConfigurationFragment;
import com.drarario.daily.R;
import com.drarario.daily.TestFragment;
import com.drarario.daily.cache.AppConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.BackendServer;

/** The developer page, typed into the Discover search, and its config switch. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class StartDebugPageTest {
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
	public void debugUrlOpensTheTestPageWhoseConfigSwitchIsSavedOnExit() throws Exception {
		screen.start(0, false).tap("Animals").tap("搜索话题和内容");
		EditText box = (EditText) screen.top().getView().findViewById(R.id.search_edittext);
		box.setText(DebugUrlHandler.DEBUG_URL);
		// Sends IME_ACTION_SEARCH as the keyboard's search key would; setting the text alone does
		// not start a search.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		screen.settle();
		assertTrue(screen.top() instanceof TestFragment);

		// Each tap on DiscoveryScreen settles the app afterwards, so the new top page can be
		// checked right away.
		screen.tap("配置");
		assertTrue(screen.top() instanceof ConfigurationFragment);
		screen.top().getView().findViewById(R.id.fs_configuration).performClick(); // 使用开发环境
		screen.tap("保存并退出");
		assertTrue(AppConfigManager.getInstance().isConfigEnabled());
		assertTrue(screen.app.current.isFinishing());
	}
}
