/*
 * Null-safe emptiness check: a null or zero-length string counts as empty.
 */
package com.drarario.daily.ui.photopicker.util;

public class TextUtil {

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}
}
