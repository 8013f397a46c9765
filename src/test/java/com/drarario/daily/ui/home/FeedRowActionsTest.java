/*
 * Robolectric tests of what a Discover row does. Each test starts on tab 0 as user 1, with the
 * header pushed away and BackendServer running as a proxy. A test finds a row by one of its texts
 * through FeedScreen.row, clicks a view in it and lets app time pass. It then checks either the
 * backend through FeedScreen.api or what appeared: the fragment on top, its texts, a web page, a
 * gif or a toast.
 */
package com.drarario.daily.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.drarario.daily.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import backend.BackendServer;

/** Acting on a Discover row as the seeded user 1: like, follow, open the post, topic or author. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FeedRowActionsTest {
	private final FeedScreen screen = new FeedScreen();

	@Before
	public void setUp() throws Exception {
		BackendServer.startAsProxy();
		screen.start(0, true).scrollHeaderAway();
	}

	@After
	public void tearDown() {
		BackendServer.stop();
	}

	@Test
	public void likeFromARowReachesTheServer() throws Exception {
		// The like must be absent at first, so the check after the tap shows that this click made
		// it.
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
		// The row is looked up again after the frames, so the selected state is read from the row
		// as it is bound now.
		assertTrue(screen.row("Cooking").findViewById(R.id.feed_header_follow_tv).isSelected());
	}

	@Test
	public void tappingARowOpensThePost() throws Exception {
		screen.row("A short note about a mountain road.").performClick();
		screen.frames(1000);
		assertEquals("WebViewFragment", screen.top().getClass().getSimpleName());
		// FeedScreen.all collects only shown views, so index 0 is the first visible WebView on the
		// post page.
		WebView page = (WebView) FeedScreen.all(screen.top().getView(), WebView.class).get(0);
		// startsWith lets anything follow the post path in the loaded URL.
		assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().startsWith("http://www.app.example/post/26"));
	}

	@Test
	public void tappingATopicHeadOpensTheTopic() throws Exception {
		screen.row("Travel").performClick();
		screen.frames(1000);
		assertTrue(FeedScreen.texts(screen.top().getView()).toString(), FeedScreen.texts(screen.top().getView()).contains("Travel"));
	}

	@Test
	public void tappingAnAuthorOpensTheirHome() throws Exception {
		// The row is found by the author name, but the click goes to its header user view rather
		// than to the row.
		screen.row("Mia").findViewById(R.id.item_above_header_user).performClick();
		screen.frames(1000);
		assertEquals("UserHomeFragment", screen.top().getClass().getSimpleName());
		assertTrue(FeedScreen.texts(screen.top().getView()).toString(), FeedScreen.texts(screen.top().getView()).contains("Mia"));
	}

	@Test
	public void playingAVideoRowOpensTheVideoWithMoreVideos() throws Exception {
		screen.row("Post 20: a mountain road").findViewById(R.id.post_list_video_play).performClick();
		screen.frames(1500);
		assertEquals("VideoFragment", screen.top().getClass().getSimpleName());
		List<String> texts = FeedScreen.texts(screen.top().getView());
		assertTrue(texts.toString(), texts.contains("Post 20: a mountain road"));
		// the other seeded videos (posts 13 and 6) in the more-videos list
		assertTrue(texts.toString(), texts.contains("Post 13: a sleepy cat"));
	}

	@Test
	public void playingAGifRowShowsItsGifPlaying() throws Exception {
		// The row reference is kept because the gif is checked inside this same row after it
		// plays.
		View row = screen.row("Post 21: a bowl of noodles");
		row.findViewById(R.id.post_list_gif_play).performClick();
		screen.frames(1500);
		List<View> gifs = FeedScreen.all(row, GifImageView.class);
		// Exactly one shown GifImageView in the row, and its drawable must be a GifDrawable that
		// is playing.
		assertEquals(1, gifs.size());
		assertTrue(((GifDrawable) ((GifImageView) gifs.get(0)).getDrawable()).isPlaying());
	}

	@Test
	public void tappingAPhotoRowShowsItsToolsThatSaveTheImage() throws Exception {
		View photo = screen.row("Mia"); // post 25, Mia's photo in Cats
		photo.performClick();
		screen.frames(1000);
		// The first click on the row reveals its image tools; photo_save inside them must report
		// the save through a toast.
		assertEquals(View.VISIBLE, photo.findViewById(R.id.image_more).getVisibility());
		photo.findViewById(R.id.photo_save).performClick();
		screen.frames(1500);
		assertEquals(screen.app.current.getString(R.string.s_image_saved), ShadowToast.getTextOfLatestToast());
	}
}
