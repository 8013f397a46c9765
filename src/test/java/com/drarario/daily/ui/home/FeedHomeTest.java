/*
 * Robolectric tests of the Home tab on a 360×640 dp xhdpi screen, each run against BackendServer
 * started as a proxy and driven through FeedScreen. The first test checks that only followed
 * topics' posts show. It then follows Cooking from the material tab, returns Home and pulls past
 * the end of the list so that older pages include Cooking's post. The second unfollows Cats from
 * one row and checks the control on every Cats row. The third starts logged out and follows the
 * subscribe prompt to the topic list.
 */
package com.drarario.daily.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.drarario.daily.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import backend.BackendServer;

/** The Home (subscription) tab, FSMain's landing tab 1: the posts of what the user follows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FeedHomeTest {
	private final FeedScreen screen = new FeedScreen();

	@Before
	public void setUp() throws Exception {
		BackendServer.startAsProxy();
	}

	@After
	public void tearDown() {
		BackendServer.stop();
	}

	@Test
	public void homeListsFollowedTopicsAndAFollowedOneJoinsOlderPages() throws Exception {
		screen.start(1, true);
		List<String> texts = screen.listTexts();
		// user 1 follows Cats and Travel: no Cooking post
		assertTrue(texts.toString(), texts.contains("A short note about a sleepy cat."));
		assertFalse(texts.toString(), texts.contains("A short note about a bowl of noodles."));

		// Cooking is followed from the material tab's list, and Home must show it in the pages it
		// loads afterwards.
		screen.app.current.findViewById(R.id.main_tab_material).performClick();
		screen.frames(1000).scrollHeaderAway();
		screen.row("Cooking").findViewById(R.id.feed_header_follow_tv).performClick();
		screen.frames(1000);
		screen.app.current.onBackPressed(); // the header and the bottom tabs come back
		screen.frames(500);
		screen.app.current.findViewById(R.id.main_tab_home).performClick();
		screen.frames(1000);

		RecyclerView home = screen.list();
		// Scrolling to the last row and then dragging up on the list's parent pulls for the next
		// page. The second scroll reaches the rows that page appended.
		home.scrollToPosition(home.getAdapter().getItemCount() - 1);
		screen.frames(500).drag((View) home.getParent(), -400).frames(1000);
		home.scrollToPosition(home.getAdapter().getItemCount() - 1);
		screen.frames(500);
		texts = screen.listTexts();
		assertTrue(texts.toString(), texts.contains("A short note about a bowl of noodles."));
	}

	@Test
	public void unfollowFromARowShowsOnEveryRowOfThatTopic() throws Exception {
		screen.start(1, true);
		screen.row("Cats").findViewById(R.id.feed_header_follow_tv).performClick();
		screen.frames(1000);
		RecyclerView list = screen.list();
		int catsRows = 0;
		// Rows bind one at a time: scrolling to each position and idling the main looper lays it
		// out, and a holder that is still null is skipped.
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			list.scrollToPosition(i);
			shadowOf(Looper.getMainLooper()).idle();
			RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
			View follow = holder == null ? null : holder.itemView.findViewById(R.id.feed_header_follow_tv);
			if (follow != null && follow.isShown() && FeedScreen.texts(holder.itemView).contains("Cats")) {
				catsRows++;
				assertFalse("Cats row " + catsRows + " still shows followed", follow.isSelected());
			}
		}
		assertEquals("Cats rows with a follow control (posts 19 and 13)", 2, catsRows);
	}

	@Test
	public void withoutFollowedTopicsHomeAsksToSubscribe() throws Exception {
		// Logged out: FeedScreen saves a null user, so there are no followed topics.
		screen.start(1, false);
		View prompt = screen.app.viewWithText(screen.app.current.getString(R.string.s_topic_more));
		assertTrue(prompt != null && prompt.getId() == R.id.transform_exception_action);
		prompt.performClick();
		screen.frames(1000);
		List<String> topics = FeedScreen.texts(screen.top().getView());
		assertTrue(topics.toString(), topics.contains("全部话题") && topics.contains("Cats"));
	}
}
