/*
 * One shared timestamp format with milliseconds after a colon, in the default locale.
 */
package com.chinamobile.ots.videotest.util;

import java.text.SimpleDateFormat;

public class TimesUtil {
	public static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
}
