/*
 * Drives the camera's material library end to end against BackendServer run as a proxy, with
 * ShotCamera shadowing the camera and native graphics so bitmaps are real. Each test starts the
 * app through CameraScreen, taps visible labels and waits for a text to appear before it asserts.
 * One test downloads a frame package and checks the frame reaches the camera, one picks a sticker
 * into the photo editor, and one points the proxy at a dead port to check the error state and its
 * retry. The server is started before and stopped after every test.
 */
package com.drarario.daily.ui.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.drarario.daily.R;
import com.drarario.daily.logic.camera.ImageProcessor;
import com.drarario.daily.ui.camera.CameraActivity;
import com.drarario.daily.ui.camera.CameraScreen;
import com.drarario.daily.ui.camera.PhotoProcessStickerEditorActivity;
import com.drarario.daily.ui.camera.ShotCamera;
import com.drarario.daily.ui.camera.stickercenter.view.StickerView;
import com.drarario.daily.ui.material.set.FramesetInnerFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

/** Browse the material library and a package page, download a package, use its frames and stickers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShotCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraMaterialTest {
	/**
	 * JUnit makes a new test instance for each test, so each test gets its own driver and no
	 * screen state carries over.
	 */
	private final CameraScreen screen = new CameraScreen();

	@Before
	public void setUp() throws Exception {
		BackendServer.startAsProxy();
	}

	@After
	public void tearDown() {
		BackendServer.stop();
	}

	@Test
	public void aFrameFromADownloadedPackageFramesTheCamera() throws Exception {
		Activity camera = screen.start(true).openCamera();
		screen.tap("素材");
		// No result bitmap exists before a frame is chosen, so the non-null result later proves
		// the frame tap produced it.
		assertNull(ImageProcessor.getInstance().getResultBitmap());

		Activity library = screen.tap("素材库");
		screen.waitFor(() -> screen.app.texts().contains("相框(3)"));
		assertEquals(FramesetInnerFragmentActivity.class, library.getClass());
		assertTrue(screen.app.texts().containsAll(java.util.Arrays.asList("Basic frames", "Fun stickers", "Text boxes", "相框(3)")));
		// a switch of package rebuilds the pages, destroying the old ones
		ListView packages = (ListView) library.findViewById(R.id.listview);
		// The arguments are view, position and id; position 2 is the third package, whose page
		// shows "贴纸(1)", and position 0 then goes back to the frame package with "相框(3)".
		packages.performItemClick(null, 2, 2);
		screen.waitFor(() -> screen.app.texts().contains("贴纸(1)"));
		packages.performItemClick(null, 0, 0);
		screen.waitFor(() -> screen.app.texts().contains("相框(3)"));
		assertTrue(screen.app.texts().contains("相框(3)"));
		screen.tap("免费下载");
		screen.waitFor(() -> screen.app.texts().contains("已下载"));
		assertTrue(screen.app.texts().contains("已下载"));
		GridView frames = (GridView) library.findViewById(R.id.material_grid);
		// Passes the first cell's own view and adapter id, as a real tap on the grid would.
		frames.performItemClick(frames.getChildAt(0), 0, frames.getItemIdAtPosition(0));
		screen.waitFor(() -> ImageProcessor.getInstance().getResultBitmap() != null);

		// Choosing a frame finishes the library and returns to the camera.
		assertTrue(library.isFinishing());
		// the closed library is destroyed before its package list's auto-download post (10 s) runs
		screen.app.destroy(library);
		// 11 s runs past the delayed post, so it fires against the destroyed library before the
		// camera is checked.
		screen.app.settle(11000);
		assertFalse(camera.isFinishing());
		assertNotNull(ImageProcessor.getInstance().getResultBitmap());
		ViewGroup stickers = (ViewGroup) camera.findViewById(R.id.sticker_content_root);
		// The frame is expected as the first child of the sticker root, drawn from a bitmap.
		ImageView frame = (ImageView) stickers.getChildAt(0);
		assertTrue(frame.getDrawable() instanceof BitmapDrawable);
		assertEquals(CameraActivity.class, camera.getClass());
	}

	@Test
	public void aStickerPickedOnAPackagePageLandsOnThePhotoInTheEditor() throws Exception {
		screen.start(true).openCamera();
		// shoot returns the activity that opens on the captured photo; its class is checked below.
		Activity editor = screen.shoot();

		Activity page = screen.tap("Fun stickers");
		screen.waitFor(() -> screen.app.texts().contains("贴纸(2)"));
		assertEquals(MaterialInfoInnerFragmentPartActivity.class, page.getClass());
		assertTrue(screen.app.texts().contains("Stars, hearts and arrows."));
		GridView pasters = (GridView) page.findViewById(R.id.material_grid);
		pasters.performItemClick(pasters.getChildAt(0), 0, pasters.getItemIdAtPosition(0));
		ViewGroup stickers = (ViewGroup) editor.findViewById(R.id.sticker_content_root);
		// A new sticker is appended, so the last child is checked rather than a fixed index.
		screen.waitFor(() -> stickers.getChildAt(stickers.getChildCount() - 1) instanceof StickerView);

		assertTrue(page.isFinishing());
		assertEquals(PhotoProcessStickerEditorActivity.class, editor.getClass());
		assertTrue(stickers.getChildAt(stickers.getChildCount() - 1) instanceof StickerView);
	}

	@Test
	public void aPackagePageThatFailsToLoadSaysSoAndLoadsOnRetry() throws Exception {
		screen.start(true).openCamera();
		screen.shoot();
		// Saved so the working proxy port can be put back for the retry.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1"); // the network is down: nothing answers there
		screen.tap("Fun stickers");
		String failed = screen.context.getString(R.string.s_status_tip_error);
		screen.waitFor(() -> screen.app.texts().contains(failed));
		assertTrue(screen.app.texts().toString(), screen.app.texts().contains(failed));

		System.setProperty("http.proxyPort", port);
		// Tapping the error text itself is what starts the retry.
		screen.tap(failed);
		screen.waitFor(() -> screen.app.texts().contains("贴纸(2)"));
		assertTrue(screen.app.texts().contains("贴纸(2)"));
	}
}
