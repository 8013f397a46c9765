package com.drarario.daily.ui.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.drarario.daily.R;
import com.drarario.daily.ui.topic.TopicFragment;
import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** Publish the shot: upload, the post on the server and on the camera topic's page; the login gate. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShotCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraPublishTest {
	private final CameraScreen screen = new CameraScreen();

	@Before
	public void setUp() throws Exception {
		BackendServer.startAsProxy();
		// MobclickAgent.events is static, so it is cleared here; otherwise an event from an
		// earlier test could satisfy the Action_Post check.
		MobclickAgent.events.clear();
	}

	@After
	public void tearDown() {
		BackendServer.stop();
	}

	/**
	 * Steps must run in this order: openCamera needs the app started, shoot needs the camera
	 * activity current, and 完成 moves from the editor to publishing. The activity returned is the
	 * one current once the tap has settled.
	 */
	private Activity publishScreen(boolean loggedIn) throws Exception {
		screen.start(loggedIn).openCamera();
		screen.shoot();
		return screen.tap("完成");
	}

	@Test
	public void aPublishedPhotoIsOnTheServerAndOnTheCameraTopicPage() throws Exception {
		Activity publish = publishScreen(true);
		((EditText) publish.findViewById(R.id.content)).setText("My cat today");

		screen.tap(publish.findViewById(R.id.publish));
		// Publishing answers on other threads, so this polls for up to 10 s until the topic page
		// is on top and shows the caption; the assertions below rely on that state.
		screen.waitFor(() -> CameraScreen.topPage() instanceof TopicFragment
				&& CameraScreen.texts(CameraScreen.topPage().getView()).contains("My cat today"));

		assertTrue(publish.isFinishing());
		// The image URL prefix shows that the post stored an uploaded photo's address rather than
		// a local path.
		String posts = CameraScreen.api("tagposts?tag_id=8&s=demo-session-1");
		assertTrue(posts, posts.contains("\"title\":\"My cat today\""));
		assertTrue(posts, posts.contains("\"authorId\":1"));
		assertTrue(posts, posts.contains("\"image\":\"http://images.example/a-"));
		Fragment page = CameraScreen.topPage();
		assertTrue(page instanceof TopicFragment);
		assertTrue(CameraScreen.texts(page.getView()).contains("Snapshots"));
		assertTrue(CameraScreen.texts(page.getView()).contains("My cat today"));
		assertTrue(MobclickAgent.events.stream().anyMatch(e -> e.id.equals("Action_Post")));
	}

	@Test
	public void publishingLoggedOutAsksToLogInAndUploadsNothing() throws Exception {
		Activity publish = publishScreen(false);

		screen.tap(publish.findViewById(R.id.publish));

		assertFalse(publish.isFinishing());
		assertTrue(CameraScreen.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("QQ登录"));
		// This query carries no session, and it must list no photo-type post, so anything sent
		// past the login gate would show up here.
		assertFalse(CameraScreen.api("tagposts?tag_id=8").contains("\"type\":\"photo\""));
	}
}
