package com.drarario.daily.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.drarario.daily.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.BackendServer;

/** Acting on a Discover row as the seeded user 1: like, follow, open the post, topic or author. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FeedRowActionsTest {
	private final FeedScreen screen = new FeedScreen();

	@Before
	public void setUp() throws Exception {
		BackendServer.startAsProxy();
		screen.start(0, true);
	}

	@After
	public void tearDown() {
		BackendServer.stop();
	}

	@Test
	public void likeFromARowReachesTheServer() throws Exception {
		assertTrue(!FeedScreen.api("likeuser?id=26").contains("Mia"));
		screen.row("A short note about a mountain road.").findViewById(R.id.tab_like).performClick();
		screen.frames(1000);
		assertTrue(FeedScreen.api("likeuser?id=26").contains("Mia"));
	}

	@Test
	public void followFromATopicHeadReachesTheServer() throws Exception {
		View follow = screen.row("Cooking").findViewById(R.id.feed_header_follow_tv);
		follow.performClick();
		screen.frames(1000);
		assertTrue(FeedScreen.api("followingtag?uid=1").contains("Cooking"));
		assertTrue(screen.row("Cooking").findViewById(R.id.feed_header_follow_tv).isSelected());
	}

	@Test
	public void tappingARowOpensThePost() throws Exception {
		screen.row("A short note about a mountain road.").performClick();
		screen.frames(1000);
		assertEquals("WebViewFragment", screen.top().getClass().getSimpleName());
		WebView page = (WebView) FeedScreen.all(screen.top().getView(), WebView.class).get(0);
		assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().startsWith("http://www.app.example/post/26"));
	}

	@Test
	public void tappingATopicHeadOpensTheTopic() throws Exception {
		screen.row("Travel").performClick();
		screen.frames(1000);
		assertTrue(FeedScreen.texts(screen.top().getView()).toString(), FeedScreen.texts(screen.top().getView()).contains("Travel"));
	}
}
