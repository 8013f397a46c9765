/*
 * Robolectric tests that open post 26 in the app and drive the page on top: its WebView, the bar
 * buttons under it, the title bar, the dialogs these open, and the WebViewClient's handling of
 * links. For every test, setUp starts the backend in proxy mode and starts the app through
 * ReadPostScreen, and tearDown stops the backend. Each click or link is followed by screen.frames
 * or screen.waitFor, which let app time pass, before anything is checked. Results are read back
 * from the views through FeedScreen helpers, from Robolectric shadows, or from the server through
 * FeedScreen.api.
 */
package com.drarario.daily.ui.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarario.daily.BaseFragment;
import com.drarario.daily.R;
import com.drarario.daily.ui.home.FeedScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import backend.BackendServer;

/** Reading post 26 (an article, opened by id as its app link does) as user 1: the page, its bar, its links, danmaku. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReadPostPageTest {
	/**
	 * JUnit makes a new test object for each test, so every test gets a fresh ReadPostScreen and
	 * its own page.
	 */
	private final ReadPostScreen screen = new ReadPostScreen();
	private View page;
	private WebView web;

	@Before
	public void setUp() throws Exception {
		BackendServer.startAsProxy();
		screen.start(1, true);
		// If no WebViewFragment reaches the top within openPost's wait, page is taken from
		// whatever is on top, and the tests below fail on it.
		screen.openPost(26, "WebViewFragment");
		page = screen.top().getView();
		// The first WebView that FeedScreen.all returns is taken as the post's; the link tests use
		// its WebViewClient.
		web = (WebView) FeedScreen.all(page, WebView.class).get(0);
	}

	@After
	public void tearDown() {
		BackendServer.stop();
	}

	@Test
	public void thePageLoadsThePostAndItsBarCountsTheComments() {
		// The whole address is compared as one string, so the query parameters must come in this
		// order; the share test expects the same address without them.
		assertEquals("http://www.app.example/post/26?from=app&isnight=0", shadowOf(web).getLastLoadedUrl());
		View comments = page.findViewById(R.id.tab_comment);
		// The count is matched as one of the comment tab's texts; the comment test counts on this
		// 12 and expects 13 after one more comment.
		assertTrue(FeedScreen.texts(comments).toString(), FeedScreen.texts(comments).contains("12"));
	}

	/** Robolectric's WebView never finishes a page, as a server that does not answer. */
	@Test
	public void aPageNotLoadedIn15sSaysTheNetworkIsDownWhenItIs() throws Exception {
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the device looks offline, so the message shown after the wait
		// must be the network error.
		shadowOf(network).setActiveNetworkInfo(null);
		// 15000 ms of app time, the limit the test name gives, passes before the page's texts are
		// read.
		screen.frames(15000);
		String down = RuntimeEnvironment.getApplication().getString(R.string.network_error);
		assertTrue(FeedScreen.texts(page).toString(), FeedScreen.texts(page).contains(down));
	}

	@Test
	public void theTopicCardShowsThePostsTopicAndOpensIt() throws Exception {
		View card = page.findViewById(R.id.item_sticky_top_view);
		assertTrue(FeedScreen.texts(card).toString(), FeedScreen.texts(card).contains("Travel"));
		card.performClick();
		// waitFor gives up after 5 s even if the topic page never comes, so it is the next line
		// that fails.
		screen.waitFor("TopicFragment");
		assertEquals("TopicFragment", screen.top().getClass().getSimpleName());
	}

	@Test
	public void theTitleBarsBackArrowShowsAPicture() {
		// titleBar is a field of BaseFragment, so the top fragment is cast to it; a
		// ClassCastException here means another page is on top.
		ImageView back = (ImageView) ((BaseFragment) screen.top()).titleBar.findViewById(R.id.back);
		assertTrue(back.isShown() && back.getDrawable() != null);
	}

	@Test
	public void theMoreButtonShowsAndOpensThePostsMenu() throws Exception {
		View more = ((BaseFragment) screen.top()).titleBar.findViewById(R.id.right);
		assertTrue(more.isShown());
		more.performClick();
		// 300 ms lets the menu dialog show before getLatestDialog reads it.
		screen.frames(300);
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.item_report).isShown());
	}

	@Test
	public void likingOnTheBarReachesTheServerAndMarksTheIcon() throws Exception {
		page.findViewById(R.id.tab_like).performClick();
		screen.frames(1000);
		// The server's list of who liked post 26 must include Mia, so the like has to reach the
		// server within the 1000 ms.
		assertTrue(FeedScreen.api("likeuser?id=26").contains("Mia"));
		assertTrue(page.findViewById(R.id.tab_like).isSelected());
	}

	@Test
	public void aCommentWrittenOnThePageReachesTheServerAndTheBarCountsIt() throws Exception {
		// A tap on the hint opens the input; et_chat and btn_send are used only after 300 ms, so
		// that the input has time to show.
		page.findViewById(R.id.hint_comment).performClick();
		screen.frames(300);
		((EditText) page.findViewById(R.id.et_chat)).setText("Nice road.");
		page.findViewById(R.id.btn_send).performClick();
		screen.frames(1500);
		// With count=1 the list holds a single comment, which must be the one just sent.
		assertTrue(FeedScreen.api("commentlist?post_id=26&count=1").contains("\"content\":\"Nice road.\""));
		// 12 at the start plus this comment gives 13.
		assertTrue(FeedScreen.texts(page.findViewById(R.id.tab_comment)).contains("13"));
	}

	@Test
	public void anAppLinkInThePageOpensItsScreen() throws Exception {
		WebViewClient client = shadowOf(web).getWebViewClient();
		// true means the client handles the link itself instead of letting the WebView load it;
		// the user page it opens must show Leo.
		assertTrue(client.shouldOverrideUrlLoading(web, "appscheme://app.example?openuserdetail#2"));
		screen.waitFor("UserHomeFragment");
		assertEquals("UserHomeFragment", screen.top().getClass().getSimpleName());
		assertTrue(FeedScreen.texts(screen.top().getView()).contains("Leo"));
	}

	@Test
	public void aLinkOfAnotherSchemeIsKeptFromThePage() throws Exception {
		WebViewClient client = shadowOf(web).getWebViewClient();
		// This link is handled too, but nothing opens: after 500 ms the post page is still on top
		// and the WebView has not loaded it.
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:123"));
		screen.frames(500);
		assertEquals("WebViewFragment", screen.top().getClass().getSimpleName());
		assertFalse(shadowOf(web).getLastLoadedUrl().startsWith("tel:"));
	}

	@Test
	public void danmakuRunsThePostsCommentsOverThePage() throws Exception {
		// the danmaku never stops animating: frames only come as the clock is moved
		ShadowChoreographer.setPaused(true);
		page.findViewById(R.id.tab_danma).performClick();
		screen.frames(1500);
		ViewGroup danmaku = (ViewGroup) page.findViewById(R.id.danmakuView);
		assertEquals(View.VISIBLE, danmaku.getVisibility());
		assertTrue(page.findViewById(R.id.tab_danma).isSelected());
		// getChildAt(0) needs at least one danmaku item in the view; its title must have the shape
		// of a backend comment, "Comment ... on the newest post."
		String text = ((TextView) danmaku.getChildAt(0).findViewById(R.id.danma_title)).getText().toString();
		assertTrue(text, text.startsWith("Comment ") && text.endsWith(" on the newest post."));
	}

	@Test
	public void thePagesDanmakuLinkOpensItUnlessTheReaderClosedIt() throws Exception {
		// The clock is paused for the same reason as in the danmaku test above.
		ShadowChoreographer.setPaused(true);
		WebViewClient client = shadowOf(web).getWebViewClient();
		View danmaku = page.findViewById(R.id.danmakuView);
		// The first trigger shows the danmaku while the reader has not touched its button.
		client.shouldOverrideUrlLoading(web, "appscheme://app.example?triggerDanmu");
		screen.frames(300);
		assertEquals(View.VISIBLE, danmaku.getVisibility());
		page.findViewById(R.id.tab_danma).performClick(); // closed by the reader
		client.shouldOverrideUrlLoading(web, "appscheme://app.example?triggerDanmu");
		screen.frames(300);
		// The second trigger after the reader's tap leaves it gone, so a close by the reader
		// outlasts later triggers from the page.
		assertEquals(View.GONE, danmaku.getVisibility());
	}

	@Test
	public void sharingToWeChatHandsItThePostsTitleAndAddress() throws Exception {
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// A package named com.tencent.mm makes WeChat appear installed to the app's share code.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
		// sentRequests is static, so requests from earlier tests are cleared and the newest one is
		// read from the end.
		WXAPIFactory.sentRequests.clear();
		page.findViewById(R.id.tab_share).performClick();
		screen.frames(300);
		ShadowDialog.getLatestDialog().findViewById(R.id.share_to_weixin).performClick();
		screen.frames(1500);
		SendMessageToWX.Req sent = (SendMessageToWX.Req) WXAPIFactory.sentRequests.get(WXAPIFactory.sentRequests.size() - 1);
		// The title is the post's title with -Daily added; the address is the post's path without
		// the from and isnight parameters that the WebView loaded.
		assertEquals("Post 26: a mountain road-Daily", sent.message.title);
		assertEquals("http://www.app.example/post/26", ((WXWebpageObject) sent.message.mediaObject).webpageUrl);
	}
}
