/*
 * Makes Camera.takePicture under Robolectric yield real JPEG bytes: a 640x480 bitmap filled with
 * COLOR, compressed at quality 95. The shutter callback is called first, then the JPEG callback
 * with those bytes and the shadowed camera. The raw callback is never called. Tests compare pixels
 * with COLOR using a tolerance, because JPEG shifts colours slightly.
 */
package com.drarario.daily.ui.camera;

import android.graphics.Bitmap;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

/** Robolectric's camera, except that a shot is a real 640x480 JPEG of one colour (Robolectric hands back no bytes). */
@Implements(Camera.class)
public class ShotCamera extends ShadowCamera {
	public static final int COLOR = 0xFF1E78C8;

	/**
	 * The camera being shadowed, handed to the JPEG callback as the picture's source.
	 */
	@RealObject
	private Camera camera;

	@Implementation
	@Override
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		Bitmap shot = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		shot.eraseColor(COLOR);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		shot.compress(Bitmap.CompressFormat.JPEG, 95, out);
		// Either callback may be null and is then skipped.
		if (shutter != null) {
			shutter.onShutter();
		}
		if (jpeg != null) {
			jpeg.onPictureTaken(out.toByteArray(), camera);
		}
	}
}
