/*
 * Robolectric tests of video post 20's page as user 1, set up through ReadPostScreen on tab 1 with
 * BackendServer as a proxy. setUp opens the post and keeps the root view in page for both tests,
 * and tearDown releases JCVideoPlayer's videos before stopping the server. One test checks the
 * VideoView's URI, that the player is running and that the more-videos heading comes before post
 * 13. The other gives a thumbs up and checks both the server's upCnt and the count shown.
 */
package com.drarario.daily.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.drarario.daily.R;
import com.drarario.daily.ui.web.ReadPostScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import backend.BackendServer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

/** Video post 20 opened by id (as its openvideo link does) as user 1: playback and thumbs up. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReadPostVideoTest {
	private final ReadPostScreen screen = new ReadPostScreen();
	/**
	 * Set in setUp after the frames have passed, so both tests read the loaded page.
	 */
	private View page;

	@Before
	public void setUp() throws Exception {
		BackendServer.startAsProxy();
		screen.start(1, true);
		screen.openPost(20, "VideoFragment");
		screen.frames(1000); // the detail, then the parsed file
		page = screen.top().getView();
	}

	@After
	public void tearDown() {
		JCVideoPlayer.releaseAllVideos();
		BackendServer.stop();
	}

	@Test
	public void thePlayerPlaysTheFileTheServerParsedAboveTheOtherVideos() {
		assertEquals("VideoFragment", screen.top().getClass().getSimpleName());
		VideoView video = (VideoView) FeedScreen.all(page.findViewById(R.id.videoplayer), VideoView.class).get(0);
		assertEquals("http://www.app.example/video/20.mp4", shadowOf(video).getVideoURIString());
		assertTrue(JCVideoPlayer.isRunning());
		List<String> texts = FeedScreen.texts(page);
		// indexOf gives -1 for a missing text, so the heading must be found and must come before
		// post 13's title in view order.
		int heading = texts.indexOf("更多视频");
		assertTrue(texts.toString(), heading >= 0 && heading < texts.indexOf("Post 13: a sleepy cat"));
	}

	@Test
	public void thumbsUpReachesTheServerAndCounts() throws Exception {
		// Starting at zero makes the count of 1 afterwards come from this one tap.
		assertTrue(FeedScreen.api("postdetail?post_id=20").contains("\"upCnt\":0"));
		View praise = page.findViewById(R.id.tab_praise);
		praise.performClick();
		screen.frames(1000);
		assertTrue(FeedScreen.api("postdetail?post_id=20").contains("\"upCnt\":1"));
		assertEquals("1", ((TextView) praise.findViewById(R.id.tab_title)).getText().toString());
	}
}
