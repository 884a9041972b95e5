package com.chinamobile.ots.util.jcommon;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormater {

	/** "yyyy-MM-dd-HH-mm-ss", the time part of report and upload file names. */
	public static String format4(long time) {
		return new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date(time));
	}
}
