/*
 * Tests the full-screen picture viewer, PhotoPreviewActivity, opened from a post page and from a
 * comment. Before each test the backend runs as a proxy and the app starts on tab 1 logged in. The
 * first test hands the page's web view client a picture link directly; the second first posts a
 * comment with one image through the API, then opens the post and taps that image in the comments.
 */
package com.drarario.daily.ui.photopicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.ui.comment.CommentItemView;
import com.drarario.daily.ui.home.FeedScreen;
import com.drarario.daily.ui.ninegrid.NineGridImageView;
import com.drarario.daily.ui.web.ReadPostScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.BackendServer;

/** Pictures full screen: a post's pictures from its page, a comment's picture from the comments. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReadPostPicturesTest {
	private final ReadPostScreen screen = new ReadPostScreen();

	@Before
	public void setUp() throws Exception {
		BackendServer.startAsProxy();
		screen.start(1, true);
	}

	@After
	public void tearDown() {
		BackendServer.stop();
	}

	@Test
	public void thePicturesLinkOfAnAlbumPageOpensItsPicturesAtTheOneTapped() throws Exception {
		// Post 24 opens in a WebViewFragment, whose first WebView is taken below.
		screen.openPost(24, "WebViewFragment"); // an album of three pictures
		WebView web = (WebView) FeedScreen.all(screen.top().getView(), WebView.class).get(0);
		// Calls the client as a link in the page would; "#1" is the index tapped, and index 1 is
		// the second of three pictures, hence "2/3" below.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "appscheme://app.example?picbrower#1");
		// Advances 1000 ms of frames so the viewer activity can start.
		screen.frames(1000);
		assertTrue(screen.app.current instanceof PhotoPreviewActivity);
		assertEquals("2/3", ((TextView) screen.app.current.findViewById(R.id.preview_position)).getText().toString());
		assertEquals(3, ((ViewPager) screen.app.current.findViewById(R.id.vp_base_app)).getAdapter().getCount());
	}

	@Test
	public void aPictureInACommentOpensFullScreen() throws Exception {
		// The comment is created on the server before the post opens, so it is in the comment list
		// loaded afterwards.
		FeedScreen.api("comment?s=demo-session-1&post_id=26&content=Look.&images=http://images.example/comment/1_300x300.png");
		screen.openPost(26, "WebViewFragment");
		screen.top().getView().findViewById(R.id.tab_comment).performClick();
		screen.waitFor("CommentFragment");
		screen.frames(1500);
		View row = FeedScreen.find(screen.top().getView(), "Look.");
		// Walks up from the text to its CommentItemView, so the image grid is looked up inside
		// this one comment only.
		while (!(row instanceof CommentItemView)) {
			row = (View) row.getParent();
		}
		NineGridImageView grid = (NineGridImageView) row.findViewById(R.id.ngl_images);
		// One image URL in the comment gives one cell.
		assertEquals(1, grid.getChildCount());
		grid.getChildAt(0).performClick();
		screen.frames(1000);
		assertTrue(screen.app.current instanceof PhotoPreviewActivity);
		// "1/1": the first and only picture.
		assertEquals("1/1", ((TextView) screen.app.current.findViewById(R.id.preview_position)).getText().toString());
	}
}
