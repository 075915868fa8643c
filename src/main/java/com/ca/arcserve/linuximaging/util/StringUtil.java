/*
 * True for null or a zero-length string; whitespace alone counts as content.
 */
package com.ca.arcserve.linuximaging.util;

/**
 * String helpers.
 */
public class StringUtil {

	public static boolean isEmptyOrNull(String str) {
		return str == null || str.isEmpty();
	}
}
