/*
 * Drives the discovery screen by visible text and checks two things: the fragment on top with the
 * texts it shows, and the server's followingtag answer after a follow, pin or unfollow. A
 * BackendServer starts before each test and stops after it. After direct view taps, settle is
 * called so pending work lands before the assertions run. The server's JSON is read by substring
 * checks that include the quotes, so only a whole topic name matches.
 */
package com.drarario.daily.ui.topic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.drarario.daily.R;
import com.drarario.daily.ui.DiscoveryScreen;
import com.drarario.daily.ui.search.DiscoverFragment;
import com.drarario.daily.ui.user.UserTabFollowedFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import backend.BackendServer;

/** Topics: categories, a topic page, subscribing, a topic group, my subscriptions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class DiscoveryTopicTest {
	/**
	 * JUnit makes a new instance for each test, so every test gets its own screen driver.
	 */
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
	public void categoryOnTheDiscoverFeedOpensItsTab() throws Exception {
		screen.start(0, true).tap("Life");

		assertTrue(screen.top() instanceof DiscoverFragment);
		// The visible texts are the failure message, so a failed check shows what the tab
		// displayed.
		assertTrue(screen.texts().toString(), screen.texts().containsAll(Arrays.asList("Travel", "Cooking")));
		// Dogs sits under Animals (see the next test), so its absence shows the tab lists only
		// Life's topics.
		assertFalse(screen.texts().contains("Dogs"));
	}

	@Test
	public void topicRowOpensTheTopicPageWithItsPosts() throws Exception {
		screen.start(0, true).tap("Animals").tap("Dogs");

		assertTrue(screen.top() instanceof TopicFragment);
		assertTrue(screen.texts().toString(), screen.texts().contains("Dogs"));
		assertTrue(screen.texts().toString(), screen.texts().contains("A short note about a puppy in the snow."));
		// the header's box fits the height the page gives it: name, description and follow button show
		TextView follow = (TextView) screen.top().getView().findViewById(R.id.topic_follow);
		// getGlobalVisibleRect returns false when no part of the view is on screen, so a clipped
		// header fails here.
		assertTrue(follow.getGlobalVisibleRect(new Rect()));
		assertTrue(screen.texts().toString(), screen.texts().contains("Photos and stories of dogs."));

		// Read before the tap so the selected state can be told apart by colour afterwards.
		int unfollowedColor = follow.getCurrentTextColor();
		DiscoveryScreen.tap(follow);
		// settle lets the follow request and the redraw finish before the state is read.
		screen.settle();

		assertTrue(follow.isSelected());
		assertNotEquals("the followed state shows", unfollowedColor, follow.getCurrentTextColor());
	}

	@Test
	public void followOnATopicRowSubscribesOnTheServer() throws Exception {
		screen.start(0, true).tap("Animals");
		// Dogs must not be followed yet, so the later check proves that this tap added it.
		assertFalse(DiscoveryScreen.api("followingtag?s=demo-session-1&uid=1").contains("\"Dogs\""));

		screen.tapNear("Dogs", "关注");

		assertTrue(DiscoveryScreen.api("followingtag?s=demo-session-1&uid=1").contains("\"Dogs\""));
	}

	@Test
	public void featuredTopicsMoreOpensTheGroupAndOkSubscribesThePicked() throws Exception {
		screen.start(0, true).tapNear("精选专题", "更多");

		assertTrue(String.valueOf(screen.top()), screen.top() instanceof SpecialTopicFragment);
		assertTrue(screen.texts().toString(), screen.texts().containsAll(Arrays.asList("Travel", "Cooking", "Photography")));

		// Only Photography is marked before 确定, so the followed list must gain it and leave
		// Cooking out.
		screen.tapNear("Photography", "关注").tap("确定");

		String following = DiscoveryScreen.api("followingtag?s=demo-session-1&uid=1");
		assertTrue(following, following.contains("\"Photography\""));
		assertFalse(following.contains("\"Cooking\""));
	}

	@Test
	public void mySubscriptionsListTheFollowedTopics() throws Exception {
		screen.start(2, true).tap("我的订阅");

		assertTrue(screen.top() instanceof UserTabFollowedFragment);
		assertTrue(screen.texts().toString(), screen.texts().containsAll(Arrays.asList("Cats", "Travel")));
		assertFalse(screen.texts().contains("Dogs"));
	}

	@Test
	public void mySubscriptionsPinAndUnfollowAnAcademyTopic() throws Exception {
		// Adds a tag follow through the API before the app starts, so the subscriptions list loads
		// with it.
		DiscoveryScreen.api("follow?s=demo-session-1&type=tag&id=3");
		screen.start(2, true).tap("我的订阅");
		View row = DiscoveryScreen.find(screen.top().getView(), "Cooking");
		// The found label sits inside its row; climbing parents until one holds the pin control
		// reaches that row, whose controls are then looked up.
		while (row.findViewById(R.id.operate_zhiding) == null) {
			row = (View) row.getParent();
		}

		DiscoveryScreen.tap(row.findViewById(R.id.operate_zhiding));
		screen.settle();
		String following = DiscoveryScreen.api("followingtag?s=demo-session-1&uid=1");
		// Pinning reorders the server's list: Cooking's index must now come before Cats'.
		assertTrue("the pinned topic comes first: " + following, following.indexOf("\"Cooking\"") < following.indexOf("\"Cats\""));

		DiscoveryScreen.tap(row.findViewById(R.id.more_operation_ll));
		// The more button opens a PopupWindow; Robolectric's shadow hands back the latest one so
		// its unfollow entry can be clicked directly.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.cancel_follow_tv).performClick();
		screen.settle();

		assertFalse(DiscoveryScreen.api("followingtag?s=demo-session-1&uid=1").contains("\"Cooking\""));
	}

	@Test
	public void mySubscriptionsUnfollowAnOrdinaryTopicFromItsMoreMenu() throws Exception {
		screen.start(2, true).tap("我的订阅");
		View row = DiscoveryScreen.find(screen.top().getView(), "Cats");
		while (row.findViewById(R.id.more_operation_ll) == null) {
			row = (View) row.getParent();
		}

		DiscoveryScreen.tap(row.findViewById(R.id.more_operation_ll));
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.cancel_follow_tv).performClick();
		screen.settle();

		assertFalse(DiscoveryScreen.api("followingtag?s=demo-session-1&uid=1").contains("\"Cats\""));
	}
}
