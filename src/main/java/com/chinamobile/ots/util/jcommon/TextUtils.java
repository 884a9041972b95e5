/*
 * Null-tolerant string checks.
 */
package com.chinamobile.ots.util.jcommon;

public class TextUtils {

	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}

	/** True for a non-empty string of digits only. */
	public static boolean isNumeric(String str) {
		if (isEmpty(str)) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			// Character.isDigit accepts any Unicode digit, and a sign or a dot makes the text
			// non-numeric.
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}
}
