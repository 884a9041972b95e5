/*
 * Converts between epoch milliseconds and the fixed text pattern, using the device's default time
 * zone.
 */
package com.zentezo.fansclub.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Times as the gateway writes them: "yyyy-MM-dd HH:mm:ss". */
public class TimeUtils {
	private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** 0 for a time that cannot be read. */
	public static long transferToLong(String time) {
		try {
			// A new formatter on each call, since SimpleDateFormat is not safe to share across
			// threads; Locale.US keeps the digits ASCII.
			return new SimpleDateFormat(FORMAT, Locale.US).parse(time).getTime();
		} catch (ParseException | NullPointerException e) {
			// A null input also ends here, so it returns 0 just as an unreadable one does.
			return 0;
		}
	}

	public static String transferLongToString(long time) {
		return new SimpleDateFormat(FORMAT, Locale.US).format(new Date(time));
	}
}
