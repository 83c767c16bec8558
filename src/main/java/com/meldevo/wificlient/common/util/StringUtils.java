/*
 * Small string checks: null or empty, and whether Integer.valueOf accepts the text, with null or
 * out-of-range input giving false.
 */
package com.meldevo.wificlient.common.util;

public class StringUtils {
	public static boolean isEmpty(String str) {
		return str == null || str.equals("");
	}

	public static boolean isInt(String str) {
		try {
			Integer.valueOf(str);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
