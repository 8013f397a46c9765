package com.drarario.daily.util;

/**
 * Short keys for strings such as urls, usable in file names.
 */
public class HashUtils {

	/** The string's hash code in decimal; negative hashes keep their "-". */
	public static String hash(String s) {
		return String.valueOf(s == null ? 0 : s.hashCode());
	}
}
