/*
 * Random yes/no draw: percent(30) is true for draws 0 to 29 of 0 to 99.
 */
package com.drabeza.wp.util;

import java.util.Random;

public class ABTestUtils {

	public static boolean percent(double percentage) {
		return new Random().nextInt(100) < percentage;
	}

}
