/*
 * Formats epoch-millisecond times and parses date text with SimpleDateFormat. Each call builds a
 * new formatter in the default locale and time zone.
 */
package com.chinamobile.ots.util.jcommon;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormater {

	/** "yyyy-MM-dd-HH-mm-ss", the time part of report and upload file names. */
	public static String format4(long time) {
		// Hyphens replace colons and spaces, so the result can be used as part of a file name.
		return new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date(time));
	}

	public static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	/** null when the text does not match the pattern. */
	public static Date parse(String pattern, String text) {
		try {
			// Parsing starts at the beginning of text, so characters left over after a full match
			// do not cause a failure.
			return new SimpleDateFormat(pattern).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/** "yyyyMMdd", the day folder of case reports. */
	public static String format5(long time) {
		return format("yyyyMMdd", time);
	}

	/** "yyyyMMddHHmmss". */
	public static String format6(long time) {
		return format("yyyyMMddHHmmss", time);
	}

	public static String format7(long time) {
		return format("yyyy-MM-dd HH:mm:ss", time);
	}

	public static String format11(long time) {
		return format("HH:mm:ss", time);
	}
}
