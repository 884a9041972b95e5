/*
 * Formats epoch milliseconds as "yyyy-MM-dd HH:mm:ss" in the default time zone. A new
 * SimpleDateFormat is built per call, so no formatter instance is shared between threads.
 */
package com.chinamobile.ots.eventlogger.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class JsonUtils {

	public static String convertMi2String(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
	}
}
