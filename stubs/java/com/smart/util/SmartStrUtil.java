/*
 * Stand-in for the string helper of the app's in-house framework (com.smart), which no registry
 * serves.
 */
package com.smart.util;

public class SmartStrUtil {

	/** true for null, "" and text made only of blanks. */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
