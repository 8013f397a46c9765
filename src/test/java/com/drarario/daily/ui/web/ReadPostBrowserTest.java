/*
 * Opens post 26 and feeds its WebView an openurl app link to reach the in-app browser. The tests
 * then check the browser's address and close button, app links it hands to other screens, and how
 * back moves through its pages before leaving. History entries are pushed onto the shadow by hand,
 * and results are read from its last loaded address and goBack count.
 */
package com.drarario.daily.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ImageView;

import com.drarario.daily.FSMain;
import com.drarario.daily.R;
import com.drarario.daily.ui.home.FeedScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.BackendServer;

/** The in-app browser, opened by an openurl link in the page of post 26. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReadPostBrowserTest {
	private static final String HELP = "http://www.app.example/api/webview/?page=coin_help";
	private final ReadPostScreen screen = new ReadPostScreen();
	private WebView web;

	@Before
	public void setUp() throws Exception {
		BackendServer.startAsProxy();
		screen.start(1, true);
		screen.openPost(26, "WebViewFragment");
		// The first WebView under the post screen is the post's page; its client gets the link as
		// a tap on it would.
		WebView post = (WebView) FeedScreen.all(screen.top().getView(), WebView.class).get(0);
		shadowOf(post).getWebViewClient().shouldOverrideUrlLoading(post, "appscheme://app.example?openurl#" + HELP);
		// Waits until the browser fragment is on top before its WebView is picked up.
		screen.waitFor("WebViewBrowserFragment");
		web = (WebView) FeedScreen.all(screen.top().getView(), WebView.class).get(0);
	}

	@After
	public void tearDown() {
		BackendServer.stop();
	}

	@Test
	public void theLinkOpensTheBrowserOnItsAddress() {
		assertTrue(String.valueOf(screen.top()), screen.top() instanceof WebViewBrowserFragment);
		assertEquals(HELP, shadowOf(web).getLastLoadedUrl());
		// its close button shows a picture
		assertTrue(((ImageView) screen.top().getView().findViewById(R.id.go_close)).getDrawable() != null);
	}

	@Test
	public void anOpenurlLinkKeepsTheFragmentOfItsAddress() throws Exception {
		// A second fragment after the address must stay attached when the browser reloads.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "myapp://app.example?openurl#" + HELP + "#top");
		screen.frames(1000);
		web = (WebView) FeedScreen.all(screen.top().getView(), WebView.class).get(0);
		assertEquals(HELP + "#top", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void anAppLinkInTheBrowserOpensItsScreen() throws Exception {
		shadowOf(web).pushEntryToHistory(HELP); // a page visited before, so the browser could go back
		shadowOf(web).pushEntryToHistory(HELP + "#top");
		// Returns true because the link is handled by opening the user screen instead of being
		// loaded.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "myapp://app.example?openuserdetail#3"));
		screen.waitFor("UserHomeFragment");
		assertEquals("UserHomeFragment", screen.top().getClass().getSimpleName());
		assertTrue(FeedScreen.texts(screen.top().getView()).contains("Ada"));
		// back closes that screen, not a page of the browser beneath it
		FSMain.getInstance().onBackPressed();
		screen.frames(1000);
		assertTrue(String.valueOf(screen.top()), screen.top() instanceof WebViewBrowserFragment);
		// No goBack call: the browser's page stayed where it was.
		assertEquals(0, shadowOf(web).getGoBackInvocations());
	}

	@Test
	public void backGoesThroughTheBrowsersPagesBeforeLeavingIt() throws Exception {
		String about = "http://www.app.example/api/webview/?page=about";
		shadowOf(web).pushEntryToHistory(HELP); // Robolectric's WebView keeps no history by itself
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, about);
		screen.frames(500);
		assertEquals(about, shadowOf(web).getLastLoadedUrl());
		// The about page is pushed by hand after it loads, so the history holds two entries when
		// back is pressed.
		shadowOf(web).pushEntryToHistory(about);
		FSMain.getInstance().onBackPressed();
		screen.frames(500);
		assertTrue(String.valueOf(screen.top()), screen.top() instanceof WebViewBrowserFragment);
		// The first back steps the browser back one page and keeps it on top; the second leaves it
		// for the post.
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		FSMain.getInstance().onBackPressed();
		screen.frames(1000);
		assertEquals("WebViewFragment", screen.top().getClass().getSimpleName());
	}
}
