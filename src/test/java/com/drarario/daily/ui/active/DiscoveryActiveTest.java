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

/** Activities: a post's activity tag opens the activity's page with its posts (the activity lists, ActiveFragment and HottestActiveView, are reached by no running page). */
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

	@Test
	public void anActivityTagOpensTheActivityWithItsPosts() throws Exception {
		screen.start(0, true).tap("Life").tap("Cooking").tap("#Pet portraits");

		assertTrue(String.valueOf(screen.top()), screen.top() instanceof ActiveDetailFragment);
		assertTrue(screen.texts().toString(), screen.texts().contains("Show us your pet."));
		assertTrue(screen.texts().toString(), screen.texts().contains("Post 20: a mountain road"));
	}
}
