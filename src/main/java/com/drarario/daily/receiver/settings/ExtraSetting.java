/*
 * Serializable record of when something was last marked active and how many times, checked against
 * limits from SettingsDefaults. markActive stamps the current time and counts up, resetDailyCount
 * zeroes the count once the calendar date changes, and the two isOver methods compare the stored
 * values with the limits.
 */
package com.drarario.daily.receiver.settings;

import com.drarario.daily.util.DateUtils;

import java.io.Serializable;

public class ExtraSetting implements Serializable {

	private static final long serialVersionUID = 8034152187677578231L;

	public long lastActiveMills;
	public int activeCount;

	public boolean isOverActiveMax() {
		// Strictly greater: with a max of 3, a count of 3 still passes and only 4 reports over.
		return activeCount > SettingsDefaults.getActiveMax();
	}

	public boolean isOverMinInterval() {
		// A fresh instance has lastActiveMills 0, so it reports over unless the interval exceeds
		// the current epoch time.
		return System.currentTimeMillis() - lastActiveMills > SettingsDefaults.getMinInterval();
	}

	public ExtraSetting markActive() {
		lastActiveMills = System.currentTimeMillis();
		activeCount += 1;
		return this;
	}

	/**
	 * Returns null when the last activity falls on today's date, so callers must check before
	 * saving; on a new date it restamps the time, zeroes the count and returns this.
	 */
	public ExtraSetting resetDailyCount() {
		long currentMillis = System.currentTimeMillis();

		String lastActiveDate = DateUtils.formatDate(lastActiveMills, "yyyy-MM-dd");
		String currentDate = DateUtils.formatDate(currentMillis, "yyyy-MM-dd");

		if (lastActiveDate.equalsIgnoreCase(currentDate)) {
			return null;
		} else {
			// Because the time is restamped, isOverMinInterval now measures from the reset rather
			// than from the last real activity.
			this.lastActiveMills = System.currentTimeMillis();
			this.activeCount = 0;
			return this;
		}
	}

	/**
	 * Builds the multi-line dump that saveExtraSetting logs, with the current limits and both
	 * check results evaluated at call time.
	 */
	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("\n");
		builder.append("lastActiveMills -> " + DateUtils.formatDate(lastActiveMills, "yyyy-MM-dd HH:mm:ss")).append("\n");
		builder.append("activeCount -> " + activeCount).append("\n");
		builder.append("activeMax -> " + SettingsDefaults.getActiveMax()).append("\n");
		builder.append("activeDuration -> " + SettingsDefaults.getActiveDuration()).append("\n");
		builder.append("activeMinInitedIntervalMills -> " + SettingsDefaults.getMinInitedInterval()).append("\n");
		builder.append("activeMinIntervalMills -> " + SettingsDefaults.getMinInterval()).append("\n");
		builder.append("isOutOfActiveMax -> " + isOverActiveMax()).append("\n");
		builder.append("isOutOfActiveMinInterval -> " + isOverMinInterval()).append("\n");
		builder.append("\n").append("\n");
		return builder.toString();
	}
}
