/*
 * Small numeric helpers that share one Random instance.
 */
package com.zenrerel.utils;

import java.util.Random;

public class MathUtil {

	private static final Random random = new Random();

	/** 把 v 限制在 [min, max] 之间 */
	public static float constrain(float min, float max, float v) {
		// If min is greater than max the result is always min.
		return Math.max(min, Math.min(max, v));
	}

	/** 是否全是数字（空串不算） */
	public static boolean isNumeric(String str) {
		if (str == null || str.length() == 0) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			// Character.isDigit also accepts non-ASCII Unicode digits.
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/** min 到 max 之间的随机整数，两端都包含 */
	public static int randomInt(int min, int max) {
		// nextInt needs a positive bound, so min must not exceed max; randomInt(3, 5) draws 0..2
		// and returns 3..5.
		return min + random.nextInt(max - min + 1);
	}
}
