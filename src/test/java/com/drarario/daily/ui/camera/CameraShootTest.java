/*
 * Tests the camera and the photo editor under the ShotCamera shadow, whose shot is a 640x480 JPEG
 * of ShotCamera.COLOR, so pixel checks can tell the shot apart from anything drawn over it. Each
 * test starts logged in. The tests check the editor's image size and colour, the file saved to the
 * camera folder, a text bubble drawn into the photo handed to publishing, a post's get button
 * opening the camera with a frame, and the crop screen's result returned to the editor.
 */
package com.drarario.daily.ui.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drarario.daily.R;
import com.drarario.daily.logic.camera.ImageProcessor;
import com.drarario.daily.ui.home.TransformItemImagePhotoView;
import com.drarario.daily.ui.camera.stickercenter.view.BubbleTextView;
import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import backend.BackendServer;

/** Take a photo, decorate it, crop it: the camera and the editor. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShotCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraShootTest {
	private final CameraScreen screen = new CameraScreen();

	@Before
	public void setUp() throws Exception {
		BackendServer.startAsProxy();
		MobclickAgent.events.clear();
		screen.start(true);
	}

	@After
	public void tearDown() {
		BackendServer.stop();
	}

	/**
	 * Assumes the view holds a BitmapDrawable; any other drawable makes the cast throw, which
	 * fails the test.
	 */
	private static Bitmap shown(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	/**
	 * Two colours count as near when the summed red, green and blue differences stay under 30,
	 * which leaves room for JPEG loss. Alpha is ignored. For example, 0x1E78C8 against 0x2078C4
	 * differs by 2+0+4=6.
	 */
	private static boolean near(int a, int b) {
		return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b)) < 30;
	}

	/** Whether the camera shows a frame over its preview. */
	private static boolean framed(Activity camera) {
		// Only an ImageView with a bitmap drawable as the first child of the sticker root counts
		// as a frame.
		View first = ((ViewGroup) camera.findViewById(R.id.sticker_content_root)).getChildAt(0);
		return first instanceof ImageView && ((ImageView) first).getDrawable() instanceof BitmapDrawable;
	}

	/**
	 * Depth-first, in child order, this returns the first TransformItemImagePhotoView found, or
	 * null; a view that is not a group ends the loop at once.
	 */
	private static View firstPhotoItem(View v) {
		if (v instanceof TransformItemImagePhotoView) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = firstPhotoItem(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void shotOpensTheEditorAndIsSavedToTheCameraFolder() throws Exception {
		Activity camera = screen.openCamera();
		assertEquals(CameraActivity.class, camera.getClass());
		assertTrue(screen.app.texts().contains("相册"));

		Activity editor = screen.shoot();

		assertEquals(PhotoProcessStickerEditorActivity.class, editor.getClass());
		ImageView photo = (ImageView) ((ViewGroup) editor.findViewById(R.id.gpuimage)).getChildAt(0);
		Bitmap shot = shown(photo);
		// the back camera's landscape frame stands upright in the portrait editor
		assertEquals(480, shot.getWidth());
		assertEquals(640, shot.getHeight());
		// The centre (240,320) of the 480x640 image must still be the shot's colour.
		assertTrue(near(ShotCamera.COLOR, shot.getPixel(240, 320)));
		// Exactly one file may be in the camera folder, named IMG_ plus 14 digits plus .jpg; a
		// file left by another shot would break the count.
		String[] saved = new File(ImageProcessor.getInstance().getCameraFilePath()).list();
		assertEquals(1, saved.length);
		assertTrue(saved[0].matches("IMG_\\d{14}\\.jpg"));
	}

	@Test
	public void aTextBubbleEndsUpInThePhotoThatGoesToPublishing() throws Exception {
		screen.openCamera();
		Activity editor = screen.shoot();

		// The text tab shows the bubble list. Tapping its first entry must add a BubbleTextView as
		// the last child of the sticker root, which puts it on top of the photo.
		editor.findViewById(R.id.processor_tab_text).performClick();
		ViewGroup bubbles = (ViewGroup) editor.findViewById(R.id.text_material_tools).findViewById(R.id.list_tools);
		screen.tap(bubbles.getChildAt(0));
		ViewGroup stickers = (ViewGroup) editor.findViewById(R.id.sticker_content_root);
		assertTrue(stickers.getChildAt(stickers.getChildCount() - 1) instanceof BubbleTextView);
		Activity publish = screen.tap("完成");

		assertEquals(PublishActivity.class, publish.getClass());
		Bitmap photo = shown((ImageView) publish.findViewById(R.id.publish_pic));
		// The publish image is 750x1000, the same 3:4 shape as the 480x640 shot. Its centre
		// (375,500) must differ from the shot colour while the corner (20,20) keeps it, which
		// shows the bubble was drawn into the bitmap itself.
		assertEquals(750, photo.getWidth());
		assertEquals(1000, photo.getHeight());
		int centre = photo.getPixel(375, 500);
		assertFalse("the bubble covers the middle of the shot", near(ShotCamera.COLOR, centre));
		assertTrue(near(ShotCamera.COLOR, photo.getPixel(20, 20)));
		assertTrue(MobclickAgent.events.stream().anyMatch(e -> e.id.equals("Action_Shoot_Camera")));
	}

	@Test
	@Config(qualifiers = "w360dp-h1280dp-xhdpi")
	public void aPostsGetThisFrameOpensTheCameraWithItsFrame() throws Exception {
		// an earlier test's camera session ends as leaving the camera ends it
		ImageProcessor.getInstance().release();
		// the topic page of the post's topic, newest first
		screen.tapNotification(CameraScreen.push("Cats", "New in Cats", 0, "drarario://fanshuapp.com?opentag#1"));
		// The opentag link opens the topic page. The first photo item is taken from it, and its
		// photo_get child is tapped through the nearest clickable parent.
		View photo = firstPhotoItem(CameraScreen.topPage().getView());
		screen.tap(photo.findViewById(R.id.photo_get));
		// The condition needs both the camera and its frame, so waiting ends only once the frame
		// is shown or 10 s have passed; the assertions then tell these two cases apart.
		Activity camera = screen.waitFor(() -> screen.app.current instanceof CameraActivity && framed(screen.app.current));

		assertEquals(CameraActivity.class, camera.getClass());
		assertTrue(framed(camera));
	}

	@Test
	public void theCropScreenHandsTheAdjustedPhotoBackToTheEditor() throws Exception {
		screen.openCamera();
		Activity editor = screen.shoot();

		// processor_adjust opens the crop screen, and 调整完毕 finishes it with a result.
		Activity crop = screen.tap(editor.findViewById(R.id.processor_adjust));
		assertEquals(PhotoCropStickerEditorActivity.class, crop.getClass());
		screen.tap("调整完毕");
		assertTrue(crop.isFinishing());
		// the system hands the crop result to the editor that asked for it
		shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent,
				shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

		// The crop result must be RESULT_OK, and the file named by its data URI's path must exist.
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		File cropped = new File(shadowOf(crop).getResultIntent().getData().getPath());
		assertTrue(cropped.exists());
		ImageView photo = (ImageView) ((ViewGroup) editor.findViewById(R.id.gpuimage)).getChildAt(0);
		Bitmap shown = shown(photo);
		// After the result arrives, the editor shows a 720x960 image with the shot colour at its
		// centre (360,480). This is still 3:4, but larger than the 480x640 shot.
		assertEquals(720, shown.getWidth());
		assertEquals(960, shown.getHeight());
		assertTrue(near(ShotCamera.COLOR, shown.getPixel(360, 480)));
	}
}
