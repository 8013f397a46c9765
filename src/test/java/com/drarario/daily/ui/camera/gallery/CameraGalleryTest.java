/*
 * Tests picking a photo from the phone's gallery instead of shooting one. A yellow 800x600 JPEG is
 * registered in the media store and written to the path the store assigns. The test then opens the
 * camera logged in, taps 相册 for the album list, opens the only album and picks its first photo. It
 * checks that the editor shows that image, that both album screens are finishing, and that
 * ImageProcessor.getImageFrom reports 2. No camera shadow is configured, because no shot is taken.
 */
package com.drarario.daily.ui.camera.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.GridView;

import com.drarario.daily.R;
import com.drarario.daily.logic.camera.ImageProcessor;
import com.drarario.daily.ui.camera.CameraScreen;
import com.drarario.daily.ui.camera.PhotoProcessStickerEditorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import backend.BackendServer;

/** Pick a photo from the phone's gallery instead of shooting one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraGalleryTest {
	private final CameraScreen screen = new CameraScreen();

	@Before
	public void setUp() throws Exception {
		BackendServer.startAsProxy();
	}

	@After
	public void tearDown() {
		BackendServer.stop();
	}

	/** A yellow 800x600 photo in the phone's media store, as the media scanner would list it. */
	private void photoOnThePhone() throws Exception {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "beach.jpg");
		values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/Trip/");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// The insert only registers the entry. The DATA column read back gives the file path the
		// store chose, and the JPEG bytes are written there after creating its parent folders.
		Uri uri = screen.context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		File file;
		try (Cursor c = screen.context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			c.moveToFirst();
			file = new File(c.getString(0));
		}
		file.getParentFile().mkdirs();
		Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.YELLOW);
		try (OutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
	}

	@Test
	public void aPhotoPickedFromAnAlbumOpensInTheEditor() throws Exception {
		photoOnThePhone();
		screen.start(true).openCamera();

		Activity albums = screen.tap("相册");
		assertEquals(AlbumListActivity.class, albums.getClass());
		assertTrue(screen.app.texts().contains("我的图库"));
		GridView albumGrid = (GridView) albums.findViewById(R.id.albums);
		// The album grid fills asynchronously, so this waits until the grid has a child. Exactly
		// one album is expected, holding the one inserted photo.
		screen.waitFor(() -> albumGrid.getChildCount() > 0);
		assertEquals(1, albumGrid.getChildCount());
		// performItemClick with position 0 and id 0 acts as a tap on the first cell.
		albumGrid.performItemClick(albumGrid.getChildAt(0), 0, 0);
		Activity album = screen.app.settle(1000);
		assertEquals(AlbumContentActivity.class, album.getClass());
		GridView photos = (GridView) album.findViewById(R.id.albums);
		photos.performItemClick(photos.getChildAt(0), 0, 0);
		// Loading the picked photo is asynchronous, so this polls until the editor is the current
		// activity.
		Activity editor = screen.waitFor(() -> screen.app.current instanceof PhotoProcessStickerEditorActivity);

		assertEquals(PhotoProcessStickerEditorActivity.class, editor.getClass());
		assertTrue(albums.isFinishing());
		assertTrue(album.isFinishing());
		ImageView shown = (ImageView) ((ViewGroup) editor.findViewById(R.id.gpuimage)).getChildAt(0);
		Bitmap picked = ((BitmapDrawable) shown.getDrawable()).getBitmap();
		assertEquals(800, picked.getWidth());
		int middle = picked.getPixel(400, 300);
		// The centre pixel must still be yellow within JPEG loss: red and green above 240, blue
		// below 20.
		assertTrue(Color.red(middle) > 240 && Color.green(middle) > 240 && Color.blue(middle) < 20);
		assertEquals(2, ImageProcessor.getInstance().getImageFrom());
	}
}
