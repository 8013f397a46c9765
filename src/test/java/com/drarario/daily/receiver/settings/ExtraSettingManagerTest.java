/*
 * Tests ExtraSettingManager and ExtraSetting against the limits in SettingsDefaults. Before each
 * test it clears the singletons of ExtraSettingManager and AppConfigManager by reflection, so only
 * stored state survives. markActive returns the setting with one more counted activation, and
 * saveExtraSetting stores it; that is how the count carries across a reset.
 */
package com.drarario.daily.receiver.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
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

/** The throttling of the extra services: a daily count, a minimum gap and a start-up delay. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExtraSettingManagerTest {

	/**
	 * One day in milliseconds, 86,400,000.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	@Before
	public void start() throws Exception {
		AppContextHolder.setContext(RuntimeEnvironment.getApplication());
		restart();
	}

	private static void restart() throws Exception {
		// Both classes keep their singleton in a private static field named instance; setting it
		// to null drops the cached object.
		for (Class<?> c : new Class<?>[] {ExtraSettingManager.class, AppConfigManager.class}) {
			Field instance = c.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	@Test
	public void activationsCountAgainstTheDailyMaxAcrossRestarts() throws Exception {
		ExtraSettingManager manager = ExtraSettingManager.getInstance();
		assertEquals(0, manager.getExtraSetting().activeCount);
		// With a max of M, M saved activations are not yet over the max. After the reset the count
		// reads back as M, and one more activation makes M + 1, which is over.
		for (int i = 0; i < SettingsDefaults.getActiveMax(); i++) {
			manager.saveExtraSetting(manager.getExtraSetting().markActive());
		}
		assertFalse(manager.getExtraSetting().isOverActiveMax());

		restart();
		manager = ExtraSettingManager.getInstance();
		assertEquals(SettingsDefaults.getActiveMax(), manager.getExtraSetting().activeCount);
		manager.saveExtraSetting(manager.getExtraSetting().markActive());
		assertTrue(manager.getExtraSetting().isOverActiveMax());
	}

	@Test
	public void anActivationMustWaitTheMinimumInterval() {
		ExtraSetting setting = ExtraSettingManager.getInstance().getExtraSetting().markActive();
		assertFalse(setting.isOverMinInterval());

		// Backdates the last activation by the minimum interval plus one second, so the gap is
		// past the minimum.
		setting.lastActiveMills = System.currentTimeMillis() - SettingsDefaults.getMinInterval() - 1000;
		assertTrue(setting.isOverMinInterval());
	}

	@Test
	public void theCountStartsAgainOnANewDayOnly() {
		// Two markActive calls give a count of 2. While the last activation falls on the current
		// day, resetDailyCount returns null and keeps the count.
		ExtraSetting setting = new ExtraSetting().markActive().markActive();
		assertNull(setting.resetDailyCount());
		assertEquals(2, setting.activeCount);

		// Two days back is a different day, so the reset returns the same setting with its count
		// at 0.
		setting.lastActiveMills = System.currentTimeMillis() - 2 * DAY;
		assertSame(setting, setting.resetDailyCount());
		assertEquals(0, setting.activeCount);
	}

	@Test
	public void noActivationRightAfterStart() {
		// Right after start, the start-up delay has not yet passed.
		assertFalse(ExtraSettingManager.getInstance().isIntervalElapsed());
	}
}
