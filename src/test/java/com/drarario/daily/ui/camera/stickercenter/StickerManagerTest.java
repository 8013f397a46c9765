package com.drarario.daily.ui.camera.stickercenter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

import com.drarario.daily.AppContextHolder;
import com.drarario.daily.ui.camera.stickercenter.view.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The frame and stickers put on a photo; their material ids become the published post's
 * "frame" value (StickerImageManager.getStickerState).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StickerManagerTest {

	@Test
	public void materialIdsListTheFrameThenTheStickersStillOnThePhoto() {
		Application app = RuntimeEnvironment.getApplication();
		AppContextHolder.setContext(app);
		StickerManager manager = StickerManager.getInstance();
		RelativeLayout container = new RelativeLayout(app);
		manager.attachContainer(container, false, 0);
		Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);

		manager.setBackgroundBitmap(12, bitmap);
		manager.addSticker(5, bitmap);
		manager.addSticker(7, bitmap);
		assertEquals("12,5,7", manager.getMaterialIds());

		// child 0 is the frame (background), then the stickers in the order added
		manager.removeSticker((StickerView) container.getChildAt(1));
		assertEquals("12,7", manager.getMaterialIds());

		manager.setBackgroundBitmap(12, null);
		assertEquals("7", manager.getMaterialIds());
		manager.release();
	}
}
