package com.drarario.daily.util;

/**
 * String checks and the input-length measure of the comment box: a character outside ASCII
 * counts 1, an ASCII character counts half.
 */
public class StringUtils {

	public static boolean isEmpty(CharSequence s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(CharSequence s) {
		return !isEmpty(s);
	}

	public static double getLength(String s) {
		double length = 0;
		if (s != null) {
			for (int i = 0; i < s.length(); i++) {
				length += s.charAt(i) < 128 ? 0.5 : 1;
			}
		}
		return length;
	}

	/** The longest start of s whose getLength is at most maxLength. */
	public static String cutOff(String s, int maxLength) {
		if (s == null) {
			return null;
		}
		double length = 0;
		for (int i = 0; i < s.length(); i++) {
			length += s.charAt(i) < 128 ? 0.5 : 1;
			if (length > maxLength) {
				return s.substring(0, i);
			}
		}
		return s;
	}
}
