package com.drarario.daily.util.math;

import java.util.Random;

/**
 * Random numbers, for example temporary ids.
 */
public class RandomUtil {

	private static final Random RANDOM = new Random();

	/** A number from min up to, but not including, max. */
	public static int nextInt(int min, int max) {
		return min + RANDOM.nextInt(max - min);
	}
}
