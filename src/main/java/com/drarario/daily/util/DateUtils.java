package com.drarario.daily.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts of the feeds and pages. Server dates are "yyyy-MM-dd HH:mm:ss" strings; expire times
 * are moments in milliseconds.
 */
public class DateUtils {
	public static final String SERVER_PATTERN = "yyyy-MM-dd HH:mm:ss";
	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	public static String format(long millis, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
	}

	public static String formatDate(long millis, String pattern) {
		return format(millis, pattern);
	}

	public static String formatTime(long millis, String pattern) {
		return format(millis, pattern);
	}

	/** Millis of a date string in the given pattern, 0 when it does not parse. */
	public static long toMillis(String date, String pattern) {
		if (StringUtils.isEmpty(date)) {
			return 0;
		}
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	public static long parseMillis(String date, String pattern) {
		return toMillis(date, pattern);
	}

	public static long parseToMillis(String date, String pattern) {
		return toMillis(date, pattern);
	}

	/** "刚刚", minutes, hours or days ago, then the date itself for older times. */
	public static String getFriendlyTime(long millis) {
		long diff = System.currentTimeMillis() - millis;
		if (diff < MINUTE) {
			return "刚刚";
		} else if (diff < HOUR) {
			return diff / MINUTE + "分钟前";
		} else if (diff < DAY) {
			return diff / HOUR + "小时前";
		} else if (diff < 7 * DAY) {
			return diff / DAY + "天前";
		}
		return format(millis, "yyyy-MM-dd");
	}

	/** The friendly time of a server date; the text itself when it does not parse. */
	public static String getFriendlyTime(String date) {
		long millis = toMillis(date, SERVER_PATTERN);
		return millis == 0 ? (date == null ? "" : date) : getFriendlyTime(millis);
	}

	public static String formatTime(String date) {
		return getFriendlyTime(date);
	}

	public static String formatTime(long millis) {
		return getFriendlyTime(millis);
	}

	public static String formatDate(String date) {
		return getFriendlyTime(date);
	}

	public static String formatCreateTime(String date) {
		return getFriendlyTime(date);
	}

	public static String formatPostDate(String date) {
		return getFriendlyTime(date);
	}

	/** Month label of a zero-based month (Calendar.MONTH). */
	public static String formatMonth(int month) {
		return (month + 1) + "月";
	}

	/** Time left until expireMillis: days, hours or minutes; empty when none is set or it passed. */
	public static String formatRemainingTime(long expireMillis) {
		long left = expireMillis - System.currentTimeMillis();
		if (expireMillis <= 0 || left <= 0) {
			return "";
		} else if (left >= DAY) {
			return left / DAY + "天";
		} else if (left >= HOUR) {
			return left / HOUR + "小时";
		}
		return Math.max(1, left / MINUTE) + "分钟";
	}

	public static String formatRemaining(long expireMillis) {
		return formatRemainingTime(expireMillis);
	}

	public static String formatExpire(long expireMillis) {
		return formatRemainingTime(expireMillis);
	}

	public static String formatExpireTime(long expireMillis) {
		return formatRemainingTime(expireMillis);
	}

	public static String formatExpireDate(long expireMillis) {
		return formatRemainingTime(expireMillis);
	}

	public static String formatDuration(long expireMillis) {
		return formatRemainingTime(expireMillis);
	}
}
