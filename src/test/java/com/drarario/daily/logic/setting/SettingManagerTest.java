/*
 * Checks SettingManager's defaults and that its changes persist. Before each test it points
 * AppContextHolder at the Robolectric application, then clears the static singletons of
 * SettingManager and AppConfigManager through reflection. The second test repeats that reset
 * midway and reads the values back through a new getInstance.
 */
package com.drarario.daily.logic.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.drarario.daily.AppContextHolder;
import com.drarario.daily.cache.AppConfigManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/** The user's settings, kept by SettingManager and stored through AppConfigManager. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingManagerTest {

	@Before
	public void start() throws Exception {
		AppContextHolder.setContext(RuntimeEnvironment.getApplication());
		restart();
	}

	/** Drops the in-memory state as a new process would; what was stored stays. */
	private static void restart() throws Exception {
		for (Class<?> c : new Class<?>[] {SettingManager.class, AppConfigManager.class}) {
			// Both classes hold their singleton in a private static field named instance; setting
			// it to null drops the cached object.
			Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		// SettingManager also caches its Setting in a static field. It is cleared as well, so the
		// values read after a reset come from what was stored.
		Field setting = SettingManager.class.getDeclaredField("setting");
		setting.setAccessible(true);
		setting.set(null, null);
	}

	@Test
	public void startsWithDefaults() {
		SettingManager settings = SettingManager.getInstance();
		assertTrue(settings.isAutoDanmaku());
		assertFalse(settings.isNightMode());
		assertEquals("female", settings.getSexText());
	}

	@Test
	public void changesSurviveARestartAndReachListenersFirst() throws Exception {
		final int[] nightModeCalls = new int[1];
		SettingManager settings = SettingManager.getInstance();
		settings.addListener(new SettingManager.SettingListenerAdapter() {
			@Override
			public void onNightModeChanged(Setting setting) {
				nightModeCalls[0]++;
			}
		});

		settings.setNightMode(true);
		settings.setSex(true);
		settings.setAutoDanmaku(false);
		// The adapter overrides only onNightModeChanged, so setSex and setAutoDanmaku add nothing,
		// and the one night-mode change gives exactly 1.
		assertEquals(1, nightModeCalls[0]);

		restart();
		settings = SettingManager.getInstance();
		assertTrue(settings.isNightMode());
		assertTrue(settings.isMale());
		assertFalse(settings.isAutoDanmaku());
	}
}
