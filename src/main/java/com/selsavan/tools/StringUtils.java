/*
 * Blank test: null, empty and whitespace-only strings all count as empty.
 */
package com.selsavan.tools;

public class StringUtils {

	/** null或只有空白时为true */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
