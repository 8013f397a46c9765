/*
 * Starts the app from its launch intent through AppRunner. The backend is started before every
 * test and stopped after it. Each test first sets MarkSettingManager's subscribe-topic flag, which
 * picks the start path. When the flag is false, the intro video leads to topic picking and then to
 * the subscribed feed, unless the topics fail to load. When it is true, the splash advert leads to
 * the main screen, or to the advert's web page when the advert is tapped.
 */
package com.drarario.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.drarario.daily.ui.MainFragment;
import com.drarario.daily.ui.user.StartToSubscribeTopicActivity;
import com.drarario.daily.ui.web.WebViewBrowserFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendServer;

/** The app started from the launcher, on its first run and on a later run. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartFlowTest {
	private final AppRunner app = new AppRunner();

	@Before
	public void setUp() throws Exception {
		BackendServer.startAsProxy();
	}

	@After
	public void tearDown() {
		BackendServer.stop();
	}

	/**
	 * The same intent the home screen sends to start the app.
	 */
	private static Intent launcher() {
		return RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
	}

	@Test
	public void firstRunPassesIntroAndTopicPickingToTheSubscribedFeed() throws Exception {
		MarkSettingManager.getInstance().setSubscribeTopicUsed(false); // a fresh install
		app.start(launcher(), 4000);
		assertEquals(FSVideoShowActivity.class, app.current.getClass());
		// paused under a window over it (a dialog-style screen), then resumed: the intro plays again
		new Instrumentation().callActivityOnPause(app.current);
		new Instrumentation().callActivityOnResume(app.current);
		assertTrue(((VideoView) app.current.findViewById(R.id.start_video_player)).isPlaying());
		app.current.findViewById(R.id.start_app_btn).performClick();
		app.settle(1000);
		assertEquals(StartToSubscribeTopicActivity.class, app.current.getClass());
		View ok = app.current.findViewById(R.id.topic_ok);
		ViewGroup grid = (ViewGroup) app.current.findViewById(R.id.grid_view);
		assertEquals(5, grid.getChildCount()); // the seed's start topics
		TextView first = (TextView) grid.getChildAt(0).findViewById(R.id.topic_focus);
		// The unpicked colours are taken from the current state of the background drawable so they
		// can be compared after picking.
		int unpickedBackground = ((ColorDrawable) first.getBackground().getCurrent()).getColor();
		int unpickedText = first.getCurrentTextColor();
		// The submit button is checked before every tap, including the fifth, so it must stay
		// disabled until all five topics are picked.
		for (int i = 0; i < grid.getChildCount(); i++) {
			assertFalse(ok.isEnabled());
			grid.getChildAt(i).findViewById(R.id.topic_focus).performClick();
		}
		assertTrue(ok.isEnabled());
		// Gives the picked rows time to redraw in their selected state.
		app.settle(200);
		// a picked topic shows it
		TextView picked = (TextView) grid.getChildAt(0).findViewById(R.id.topic_focus);
		assertTrue(picked.isSelected());
		assertNotEquals(unpickedBackground, ((ColorDrawable) picked.getBackground().getCurrent()).getColor());
		assertNotEquals(unpickedText, picked.getCurrentTextColor());
		ok.performClick();
		app.settle(4000);

		// One follow relation is stored for each of the five picked topics.
		assertEquals(5, BackendServer.store().rel("follow_tag:0").size()); // kept for this device
		assertEquals(FSMain.class, app.current.getClass());
		ViewPager pager = (ViewPager) app.current.findViewById(R.id.jazzy_pager);
		assertEquals(MainFragment.TAB_SUBSCRIBE, pager.getCurrentItem());
		// The subscribe page's view is taken from the pager adapter's fragment for the current
		// item.
		View landing = ((MainFragment.MainPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
		assertTrue(shows(landing, "A short note about a mountain road.")); // seed post 26, topic Travel
		assertFalse(shows(landing, app.current.getString(R.string.s_status_tip_empty_subscribe)));
	}

	@Test
	public void topicPickingThatCannotLoadItsTopicsSaysTheNetworkFailed() throws Exception {
		MarkSettingManager.getInstance().setSubscribeTopicUsed(false);
		app.start(launcher(), 4000);
		// The port is changed only after the intro has started, so only the topic request fails to
		// connect.
		System.setProperty("http.proxyPort", "1"); // the network is down: nothing answers there
		app.current.findViewById(R.id.start_app_btn).performClick();
		app.settle(3000);
		assertEquals(StartToSubscribeTopicActivity.class, app.current.getClass());
		assertEquals(app.current.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		assertFalse(app.current.findViewById(R.id.topic_ok).isEnabled()); // no topics, so nothing to submit
	}

	@Test
	public void laterRunShowsTheBackendAdvertThenTheMainScreen() throws Exception {
		MarkSettingManager.getInstance().setSubscribeTopicUsed(true); // the first run is done
		// After 1000 ms the splash screen is still counting down.
		app.start(launcher(), 1000);
		assertEquals(FSplashActivity.class, app.current.getClass());
		TextView skip = (TextView) app.current.findViewById(R.id.splash_advert_tv);
		// The skip label must be shown and hold a single digit followed by fixed text.
		assertTrue(skip.isShown() && skip.getText().toString().matches("\\d跳过")); // seed advert 1, 3 s
		app.settle(3000);
		assertEquals(FSMain.class, app.current.getClass());
	}

	@Test
	public void aTappedAdvertOpensItsPageOnTopOfTheMainScreen() throws Exception {
		MarkSettingManager.getInstance().setSubscribeTopicUsed(true);
		app.start(launcher(), 1000);
		app.current.findViewById(R.id.splash_advert).performClick();
		app.settle(3000);

		assertEquals(FSMain.class, app.current.getClass());
		// The newest child fragment of MainFragment is the page on top; the assertion message
		// prints it if the check fails.
		List<Fragment> pages = MainFragment.getInstance().getChildFragmentManager().getFragments();
		Fragment top = pages.get(pages.size() - 1);
		assertTrue(String.valueOf(top), top instanceof WebViewBrowserFragment);
		assertEquals("http://www.app.example/post/26", top.getArguments().getString(WebViewBrowserFragment.ONLINE_URL_KEY)); // seed advert 1
	}

	/**
	 * Depth-first search that returns true as soon as a text view with exactly this text is shown.
	 * isShown also checks the ancestors, so text inside hidden containers does not count.
	 */
	private static boolean shows(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view.isShown();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
