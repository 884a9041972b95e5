/*
 * Installed once as the process-wide default handler, it keeps the handler found at that moment
 * and, on a crash, runs three steps in order: the log file, the engine close, then the kept
 * handler. The log comes first so the trace is on disk even if the later steps never return.
 */
package com.chinamobile.ots.workflow.crash;

import android.content.Context;

import com.chinamobile.ots.conf.OTSEngine;
import com.chinamobile.ots.jcommon.conf.OTSDirManager;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes an uncaught exception to crash-<time>.log in the log folder (the name InitController's
 * seven-day log clean-up reads), closes the engine (OTSEngine.closeWhenCrash: the host's onCrash,
 * then shutdown) and hands the exception on to the handler that was there before.
 */
public class CrashController implements Thread.UncaughtExceptionHandler {
	private static CrashController instance;
	private final String packageName;
	private final Thread.UncaughtExceptionHandler previous;

	private CrashController(Context context, Thread.UncaughtExceptionHandler previous) {
		this.packageName = context == null ? "" : context.getPackageName();
		this.previous = previous;
	}

	public static synchronized void enable(Context context) {
		if (instance == null) {
			// The current handler is captured before it is replaced. A second enable keeps the
			// first instance and changes nothing.
			instance = new CrashController(context, Thread.getDefaultUncaughtExceptionHandler());
			Thread.setDefaultUncaughtExceptionHandler(instance);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		long now = System.currentTimeMillis();
		File dir = new File(OTSDirManager.getFullPath(OTSDirManager.OTS_LOG_DIR));
		dir.mkdirs();
		// The name uses year_month_day_hour_minute_second_millis under Locale.US, so the digits
		// stay ASCII whatever the device locale is. A write failure goes only to stderr, and the
		// steps below still run.
		try (PrintWriter out = new PrintWriter(new FileWriter(new File(dir, "crash-" + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS", Locale.US).format(new Date(now)) + ".log")))) {
			out.println(new Date(now) + " " + packageName + " thread " + thread.getName());
			ex.printStackTrace(out);
		} catch (Exception e) {
			e.printStackTrace();
		}
		OTSEngine.closeWhenCrash();
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
