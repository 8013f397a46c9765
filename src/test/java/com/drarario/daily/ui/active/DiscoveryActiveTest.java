package com.drarario.daily.ui.active;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Camera;
import android.view.View;

import com.drarario.daily.R;
import com.drarario.daily.logic.camera.PublishDispatcher;
import com.drarario.daily.ui.DiscoveryScreen;
import com.drarario.daily.ui.camera.CameraActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import backend.BackendServer;

/** Activities: a post's activity tag opens the activity's page with its posts, whose materials open the camera to join it (the activity lists, ActiveFragment and HottestActiveView, are reached by no running page). */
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

		// the activity's materials offer joining: one opens the camera for a post into the activity
		Camera.CameraInfo back = new Camera.CameraInfo();
		ShadowCamera.addCameraInfo(0, back);
		View material = screen.top().getView().findViewById(R.id.hot_active_material_box);
		assertTrue(material.isShown());
		DiscoveryScreen.tap(material.findViewById(R.id.topic_image));
		screen.settle();
		assertEquals(CameraActivity.class, screen.app.current.getClass());
		assertEquals(2, PublishDispatcher.getInstance().getConfiguration().getActiveId());
	}
}
