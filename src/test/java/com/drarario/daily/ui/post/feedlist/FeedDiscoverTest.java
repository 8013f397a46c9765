/*
 * Tests the Discover tab of the feed through FeedScreen, started on tab 0 logged out with
 * BackendServer proxied. Most tests first scroll the header away so the tag tabs pin and the post
 * list is reachable, then drag the list's parent down to refresh or up to load a page, comparing
 * adapter counts before and after. One test points the proxy at a dead port so a page load fails,
 * then checks that the next pull loads it. The last test checks that the header banner rows keep
 * their pictures and that the first opens post 26 in a web view.
 */
package com.drarario.daily.ui.post.feedlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.drarario.daily.R;
import com.drarario.daily.ui.home.FeedScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import backend.BackendServer;

/** The Discover tab (FSMain index_tab 0): tag tabs, pull down to refresh, pull up to load more. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FeedDiscoverTest {
	/**
	 * A new driver for each test, since JUnit builds a new instance per test.
	 */
	private final FeedScreen screen = new FeedScreen();

	@Before
	public void setUp() throws Exception {
		BackendServer.startAsProxy();
		screen.start(0, false);
	}

	@After
	public void tearDown() {
		BackendServer.stop();
	}

	@Test
	public void scrollingPastTheHeaderPinsTheTagsUnderACompactBarUntilBack() throws Exception {
		// The full tag bar of the header; it is expected gone while the compact pinned bar shows.
		View tabs = screen.app.current.findViewById(R.id.tab_bar);
		screen.scrollHeaderAway();
		assertTrue(screen.app.viewWithText("热门话题推荐") != null);
		assertEquals(View.GONE, tabs.getVisibility());
		// Back is taken by the pinned state: the page stays open and the header and its tag bar
		// return.
		screen.app.current.onBackPressed();
		screen.frames(500);
		assertTrue(screen.app.viewWithText("热门话题推荐") == null);
		assertEquals(View.VISIBLE, tabs.getVisibility());
		assertTrue(screen.app.viewWithText("精选专题") != null);
	}

	@Test
	public void tagTabsListTheirSeedPosts() throws Exception {
		screen.scrollHeaderAway();
		// The default tag lists the mountain road post.
		assertTrue(FeedScreen.texts(screen.list()).contains("A short note about a mountain road."));
		screen.app.viewWithText("Cats").performClick();
		// Gives the Cats tag 2000 ms of frames to load its posts.
		screen.frames(2000);
		List<String> cats = FeedScreen.texts(screen.list());
		assertTrue(cats.toString(), cats.contains("A short note about a sleepy cat."));
		// The Cats list replaces the previous posts rather than adding to them.
		assertFalse(cats.toString(), cats.contains("A short note about a mountain road."));
	}

	@Test
	public void pullDownRefreshesWithNewPostsOnTop() throws Exception {
		screen.scrollHeaderAway();
		RecyclerView list = screen.list();
		int before = list.getAdapter().getItemCount();
		// A positive distance drags down; the list's parent is the view that takes the pull
		// gestures.
		screen.drag((View) list.getParent(), 400).frames(1000);
		View tips = ((View) list.getParent()).findViewById(R.id.recommend_result_tips);
		// The result tips view shows after a refresh.
		assertEquals(View.VISIBLE, tips.getVisibility());
		assertTrue(list.getAdapter().getItemCount() > before);
		// the seed's next posts (ids 16 down to 7) go on top: Photography's post 16 first
		assertTrue(FeedScreen.texts(list.getChildAt(0)).contains("Photography"));
	}

	@Test
	public void pullUpAtTheEndAppendsTheNextPage() throws Exception {
		screen.scrollHeaderAway();
		RecyclerView list = screen.list();
		int before = list.getAdapter().getItemCount();
		// Scrolls to the last row so the pull up happens at the end of the list.
		list.scrollToPosition(before - 1);
		// A negative distance drags up.
		screen.frames(500).drag((View) list.getParent(), -400).frames(1000);
		assertTrue(list.getAdapter().getItemCount() > before);
		// A RecyclerView only has child views for rows on screen, so it scrolls to the new end to
		// lay out the appended rows before reading their texts.
		list.scrollToPosition(list.getAdapter().getItemCount() - 1);
		screen.frames(500);
		// the page after posts 26 to 17 ends with Board games' post 11
		assertTrue(FeedScreen.texts(list).contains("A short note about a game night."));
	}

	@Test
	public void aPullUpThatFailsLetsTheNextPullUpLoadThePage() throws Exception {
		screen.scrollHeaderAway();
		RecyclerView list = screen.list();
		int before = list.getAdapter().getItemCount();
		list.scrollToPosition(before - 1);
		// Saved so the working proxy port can be restored before the second pull.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1"); // the network is down: nothing answers there
		// 3000 ms lets the failing request end before the count is checked.
		screen.frames(500).drag((View) list.getParent(), -400).frames(3000);
		// The failed load appended nothing.
		assertEquals(before, list.getAdapter().getItemCount());

		System.setProperty("http.proxyPort", port);
		// The same gesture must start a new load, so the failed one must not have left the list
		// stuck loading.
		screen.drag((View) list.getParent(), -400).frames(1000);
		assertTrue(list.getAdapter().getItemCount() > before);
	}

	@Test
	public void headerSpecialTopicRowOpensItsLink() throws Exception {
		ListView topics = (ListView) screen.app.current.findViewById(R.id.root_header).findViewById(R.id.listview);
		// getChildCount counts the rows laid out in the ListView.
		assertEquals(2, topics.getChildCount()); // the two "shouye" banners
		for (int i = 0; i < 2; i++) { // each row shows its loaded picture, kept through layout
			// Layout is run again on each row, and its picture must still be there afterwards.
			topics.getChildAt(i).requestLayout();
			screen.frames(200);
			ImageView cover = (ImageView) topics.getChildAt(i).findViewById(R.id.slider_banner_item_image);
			assertTrue(cover.getDrawable() != null && cover.getDrawable().getIntrinsicWidth() > 0);
		}
		topics.getChildAt(0).performClick(); // "Welcome to the app": drarario://fanshuapp.com?openpostdetail#26
		screen.frames(1500);
		WebView page = (WebView) FeedScreen.all(screen.top().getView(), WebView.class).get(0);
		// The last loaded URL is the failure message, so a wrong page shows its address.
		assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().startsWith("http://www.app.example/post/26"));
	}
}
