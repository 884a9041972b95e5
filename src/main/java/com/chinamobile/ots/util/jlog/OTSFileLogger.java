/*
 * File-backed IOTSLogger. Each instance names its file from its creation time and appends one
 * timestamped line per call.
 */
package com.chinamobile.ots.util.jlog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends log lines to ots-yyyy_MM_dd_HH_mm_ss_SSS.log in the given folder (one file per logger).
 */
public class OTSFileLogger implements IOTSLogger {

	private final File file;

	public OTSFileLogger(String dir) {
		new File(dir).mkdirs();
		// Milliseconds in the name separate loggers created within the same second.
		file = new File(dir, "ots-" + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.US).format(new Date()) + ".log");
	}

	/**
	 * synchronized stops lines from the same logger interleaving when several threads log at once.
	 */
	@Override
	public synchronized void log(String level, String tag, String msg) {
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + level + "/"
				+ tag + ": " + msg + "\n";
		// The file is reopened in append mode for every line, so earlier lines are never
		// overwritten.
		try (FileOutputStream out = new FileOutputStream(file, true)) {
			out.write(line.getBytes("UTF-8"));
		} catch (IOException e) {
		}
	}
}
