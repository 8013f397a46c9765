package com.drarario.daily.ui.active;

import static org.junit.Assert.assertTrue;

import com.drarario.daily.ui.DiscoveryScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.BackendServer;

/** Activities: a post's activity tag opens the activity's page with its posts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class DiscoveryActiveTest {
	private final DiscoveryScreen screen = new DiscoveryScreen();

	@Before
	public void setUp() throws Exception {
		BackendServer.startAsProxy();
	}

	@After
	public void tearDown() {
		BackendServer.stop();
	}

	static void items(android.widget.ListView lv, String tag) {
		StringBuilder b = new StringBuilder(tag);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) { Object o = lv.getAdapter().getItem(i); b.append(" ").append(o instanceof com.drarario.daily.api.model.Transform ? ((com.drarario.daily.api.model.Transform) o).post.id : -1); }
		System.out.println("ITEMS " + b);
	}

	static void dump(android.view.View v, String ind) {
		String t = v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "";
		if (ind.length() < 60) System.out.println("DUMP" + ind + v.getClass().getSimpleName() + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight() + " y=" + v.getTop() + t);
		if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind + "  ");
	}

	@Test
	public void anActivityTagOpensTheActivityWithItsPosts() throws Exception {
		screen.start(0, true).tap("Life").tap("Cooking");
		android.widget.ListView lv = (android.widget.ListView) screen.top().getView().findViewById(com.drarario.daily.R.id.swipe_target);
		lv.scrollListBy(500); screen.app.settle(500);
		for (int i = 0; i < lv.getChildCount(); i++) { System.out.println("CHILD " + lv.getChildAt(i)); if (lv.getChildAt(i) instanceof com.drarario.daily.ui.home.TransformItemImagePhotoView) dump(lv.getChildAt(i), ""); }
		screen.tap("#Pet portraits");

		System.out.println("ACTIVE " + screen.top() + " " + screen.texts());
		assertTrue(String.valueOf(screen.top()), screen.top() instanceof ActiveDetailFragment);
		assertTrue(screen.texts().toString(), screen.texts().contains("Show us your pet."));
		assertTrue(screen.texts().toString(), screen.texts().contains("Post 20: a mountain road"));
	}
}
