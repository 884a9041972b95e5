/*
 * Normalizes report field text between the placeholder forms "--", "NA" and "N/A", and quotes
 * fields for comma-separated output.
 */
package com.chinamobile.ots.weakcover.util;

import android.text.TextUtils;

/**
 * 字符拼接工具类
 */

public class EngineReportStringUtil {

	/**
	 * Null, empty, or the text "null" in any case gives "--". Otherwise every "N/A" and "UNKNOWN"
	 * substring becomes "--", so "N/A dBm" gives "-- dBm".
	 */
	public static String na_Unknown2Line(String str) {
		if (str == null) {
			return "--";
		} else if (TextUtils.isEmpty(str)) {
			return "--";
		} else if (str.equalsIgnoreCase("null")) {
			return "--";
		} else {
			return str.replace("N/A", "--").replace("UNKNOWN", "--");
		}

	}

	public static String line2NA(String str) {
		if (str == null) {
			return "NA";
		} else if (TextUtils.isEmpty(str)) {
			return "NA";
		} else if (str.equalsIgnoreCase("null")) {
			return "NA";
		} else {
			return str.replace("--", "NA");
		}
	}

	public static String verifyToNa(String val) {
		if (TextUtils.isEmpty(val))
			return "N/A";
		else
			return val;
	}

	/**
	 * Doubles each double quote and then wraps the whole value, so a"b becomes "a""b". str must be
	 * non-null.
	 */
	public static String addQuotes(String str) {
		// 把包含双引号的提取出来，把原来的“替换成“”
		if (str.contains("\"")) {
			str = str.replaceAll("\"", "\"\"");
		}
		// 左右分别加“
		str = "\"" + str + "\"";
		return str;
	}

}
