/*
 * Checks ImageLoader2 against images served by BackendServer, which is started once as a proxy
 * before this class's tests and stopped after them. Each test builds a DisplayConfig aimed at a
 * fresh ImageView, calls display, and polls the view until a BitmapDrawable appears. The second
 * test first marks two lists as scrolling, so the load is held until both lists report idle.
 */
package com.drarario.daily.logic.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.drarario.daily.AppContextHolder;
import com.drarario.daily.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

/** A picture of a post shown through ImageLoader2, fetched from the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoader2Test {

	@BeforeClass
	public static void startBackend() throws Exception {
		// Started once for the whole class, so both tests share one server, and their URLs are
		// built from its IMAGE_HOST.
		BackendServer.startAsProxy();
	}

	@AfterClass
	public static void stopBackend() {
		BackendServer.stop();
	}

	/**
	 * Polls up to 200 rounds with a 50 ms sleep each, about 10 s in all. Each round runs the
	 * queued main-looper work so that results posted to the main thread reach the view. It returns
	 * whatever drawable is set at the end, and the caller checks its type.
	 */
	private static Drawable waitForBitmap(ImageView view) throws InterruptedException {
		for (int i = 0; i < 200 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		return view.getDrawable();
	}

	@Test
	public void displaysUrlIntoImageViewAfterPlaceholder() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppContextHolder.setContext(app);
		ImageView view = new ImageView(app);

		// Both resource arguments name the loading drawable, which is not a BitmapDrawable, so the
		// check right after display can tell it apart from the decoded image.
		ImageLoader2.DisplayConfig config = new ImageLoader2.DisplayConfig(1, R.drawable.ic_loading_post,
				R.drawable.ic_loading_post);
		config.tag = "test";
		config.url = "http://" + BackendServer.IMAGE_HOST + "/posts/cover_64x48.png";
		config.imageView = view;
		ImageLoader2.display(app, config);
		// the loading placeholder first, not a decoded picture
		assertTrue(view.getDrawable() != null && !(view.getDrawable() instanceof BitmapDrawable));

		Drawable shown = waitForBitmap(view);
		assertTrue("no picture arrived", shown instanceof BitmapDrawable);
		Bitmap bitmap = ((BitmapDrawable) shown).getBitmap();
		// The expected size matches the 64x48 in the requested file name.
		assertEquals(64, bitmap.getWidth());
		assertEquals(48, bitmap.getHeight());
	}

	@Test
	public void scrollingListHoldsLoadsUntilIdle() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppContextHolder.setContext(app);
		ImageView view = new ImageView(app);
		ImageLoader2.DisplayConfig config = new ImageLoader2.DisplayConfig();
		config.url = "http://" + BackendServer.IMAGE_HOST + "/posts/held_80x60.png";
		config.imageView = view;

		// listA flings and listB touch-scrolls. Idling only listA must still leave the load held,
		// because listB has not stopped.
		ImageLoader2.onFling(app, "listA");
		ImageLoader2.onTouchScroll(app, "listB");
		ImageLoader2.display(app, config);
		ImageLoader2.onScrollIdle(app, "listA");
		// Gives a load released too early half a second to run and post its result before checking
		// that none arrived.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		// listB still scrolls
		assertTrue(!(view.getDrawable() instanceof BitmapDrawable));

		// Once the last scrolling list goes idle, the held request runs and the view gets its
		// bitmap.
		ImageLoader2.onScrollIdle(app, "listB");
		assertTrue(waitForBitmap(view) instanceof BitmapDrawable);
	}
}
