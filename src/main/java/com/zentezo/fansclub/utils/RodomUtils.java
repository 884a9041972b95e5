/*
 * Makes strings of random decimal digits from one Random instance that all calls share.
 */
package com.zentezo.fansclub.utils;

import java.util.Random;

public class RodomUtils {
	private static final Random RANDOM = new Random();

	/** 16 random decimal digits, the first not 0. */
	public static String random16() {
		// 1 + nextInt(9) gives 1 to 9; the loop then adds 15 more digits, each 0 to 9.
		StringBuilder sb = new StringBuilder().append(1 + RANDOM.nextInt(9));
		while (sb.length() < 16) {
			sb.append(RANDOM.nextInt(10));
		}
		return sb.toString();
	}
}
