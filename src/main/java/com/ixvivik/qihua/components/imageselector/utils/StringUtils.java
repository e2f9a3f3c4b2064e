/*
 * Null-safe emptiness checks on strings, where null and zero length both count as empty.
 */
package com.ixvivik.qihua.components.imageselector.utils;

public class StringUtils {
	public static boolean isNotEmptyString(String s) {
		if (s != null && s.length() > 0) {
			return true;
		}
		return false;
	}

	public static boolean isEmptyString(String s) {
		if (s == null || s.length() <= 0) {
			return true;
		}
		return false;
	}
}
