package com.chinamobile.ots.util.jcommon;

public class TextUtils {

	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}
}
