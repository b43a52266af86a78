package com.obnerel.commonsurport.util;

import java.util.Random;

public class MathUtil {

	private static final Random sRandom = new Random();

	/** random int in [0, max); 0 when max <= 0 */
	public static int getRandomInt(int max) {
		return max > 0 ? sRandom.nextInt(max) : 0;
	}

	/** random int in [min, max); min when max <= min */
	public static int getRandomInt(int min, int max) {
		// Example: min 5, max 8 gives 5, 6 or 7.
		return min + getRandomInt(max - min);
	}
}
