/*
 * Parses webgame and camera link parameters with FSLinkConfig's factory methods and checks the
 * fields and flags they produce, including how unknown, malformed and empty input is handled.
 */
package com.drarario.daily.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Parameters of the webgame and camera app links. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FSLinkConfigTest {

	@Test
	public void webgameModeSetsOrientation() {
		// Mode "HORIZONTAL" maps to landscape, an unrecognised mode gives UNSPECIFIED, and text
		// that is not JSON yields a config without game settings.
		FSLinkConfig game = FSLinkConfig.fromH5Game("{\"name\":\"snake\",\"mode\":\"HORIZONTAL\",\"url\":\"http://www.app.example/g\"}");
		assertTrue(game.hasH5GameConfig());
		assertEquals("snake", game.mH5GameConfig.name);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.mH5GameConfig.getOrientation());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED,
				FSLinkConfig.fromH5Game("{\"mode\":\"tilted\"}").mH5GameConfig.getOrientation());
		assertFalse(FSLinkConfig.fromH5Game("{not json").hasH5GameConfig());
	}

	@Test
	public void cameraLinksCarryPastersAndBackground() {
		// The paster ids are kept as the raw string "3,7". A bg URL gives the config content while
		// ids alone do not, and an empty id string gives null.
		FSLinkConfig camera = FSLinkConfig.fromJson("{\"paster\":\"3,7\",\"bg\":\"http://images.example/a.jpg\"}");
		assertEquals("3,7", camera.ids);
		assertTrue(camera.hasContent());
		assertFalse(FSLinkConfig.fromIds("12").hasContent());
		assertNull(FSLinkConfig.fromIds(""));
	}
}
