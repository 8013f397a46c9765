/*
 * Robolectric tests of H5 game entry points on a tall 360×1280 dp screen, each run against
 * BackendServer started as a proxy. The first test goes through the 学院 tab to Game hall and
 * scrolls the hot-games list down and back to check that no game is listed twice. It then starts
 * Word hunt and checks both the page loaded and the server's played-games record. The second test
 * passes a notification click, whose link carries webgame JSON, to the push agent's click handler
 * and checks that H5GameActivity loads the game URL.
 */
package com.drarario.daily.ui.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.drarario.daily.R;

import com.drarario.daily.ui.DiscoveryScreen;
import com.drarario.daily.ui.web.H5GameActivity;
import com.drarario.daily.ui.web.WebViewBrowserFragment;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

import backend.BackendServer;

/** H5 games: the game hall of the academy, and a webgame link opening H5GameActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class DiscoveryGameTest {
	private final DiscoveryScreen screen = new DiscoveryScreen();

	@Before
	public void setUp() throws Exception {
		BackendServer.startAsProxy();
	}

	@After
	public void tearDown() {
		BackendServer.stop();
	}

	/**
	 * Depth-first search for the first WebView at or under the view. A view that is not a group
	 * ends the loop at once, and null means none was found.
	 */
	private static WebView webView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void theGameHallListsGamesAndOpensOneToPlay() throws Exception {
		screen.start(2, true).tap("学院").tap("Game hall");

		assertTrue(String.valueOf(screen.top()), screen.top() instanceof H5GameXueYuanFragment);
		assertTrue(screen.texts().toString(), screen.texts().containsAll(Arrays.asList("Block stack", "Word hunt", "Memory")));
		// the hot games come as one page: listed once, also after scrolling to the end
		ListView list = (ListView) screen.top().getView().findViewById(R.id.listview);
		list.scrollListBy(list.getHeight());
		screen.settle();
		list.scrollListBy(-list.getHeight());
		screen.settle();
		assertEquals(screen.texts().toString(), 1, Collections.frequency(screen.texts(), "Block stack"));

		screen.tapNear("Word hunt", "开始玩");

		assertTrue(String.valueOf(screen.top()), screen.top() instanceof WebViewBrowserFragment);
		assertEquals("http://www.app.example/game/2", shadowOf(webView(screen.top().getView())).getLastLoadedUrl());
		// Asks the backend for the games played under session demo-session-1; Word hunt must be
		// there after the tap above.
		assertTrue(DiscoveryScreen.api("gameplayed?s=demo-session-1").contains("Word hunt"));
	}

	@Test
	public void aWebgameLinkOpensTheGameFullScreen() throws Exception {
		screen.start(0, true);
		Application app = RuntimeEnvironment.getApplication();
		String game = "{\"name\":\"memory\",\"mode\":\"vertical\",\"url\":\"http://www.app.example/game/3\"}";
		// The game JSON follows the # in the link; only its url is checked below.
		JSONObject extra = new JSONObject().put("link", "drarario://fanshuapp.com?webgame#" + game);
		UMessage message = new UMessage(new JSONObject().put("msg_id", "g").put("body", new JSONObject().put("display_type", "notification")).put("extra", extra));
		// Calls the click handler directly, as a tap on the notification would, then allows 3000
		// ms for the activity to start.
		PushAgent.getInstance(app).getNotificationClickHandler().launchApp(app, message);
		screen.app.settle(3000);

		assertTrue(String.valueOf(screen.app.current), screen.app.current instanceof H5GameActivity);
		assertEquals("http://www.app.example/game/3", shadowOf(webView(screen.app.current.findViewById(R.id.webview_game))).getLastLoadedUrl());
	}
}
