/*
 * Small helpers for strings, arrays, objects and paths that accept null.
 */
package com.ca.arcflash.common;

import java.io.File;
import java.util.Arrays;

public class StringUtil {

	public static boolean isEmptyOrNull(String str) {
		return str == null || str.isEmpty();
	}

	public static String convertArray2String(Object[] array) {
		return Arrays.toString(array);
	}

	public static String convertObject2String(Object obj) {
		return String.valueOf(obj);
	}

	public static boolean isExistingPath(String path) {
		// A null or empty path gives false without touching the file system.
		return !isEmptyOrNull(path) && new File(path).exists();
	}
}
