/*
 * Static log front end. Each call writes to the platform log when IOTSLoggerConf.DEBUG is set,
 * then passes the same message to every registered IOTSLogger in the order the loggers were added.
 */
package com.chinamobile.ots.util.jlog;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Engine log: the Android log while IOTSLoggerConf.DEBUG is on, and every added logger always.
 */
public class OTSLog {

	/**
	 * Copy-on-write lets loggers be added or removed while another thread dispatches; each
	 * dispatch walks the snapshot it started with.
	 */
	private static final List<IOTSLogger> loggers = new CopyOnWriteArrayList<IOTSLogger>();

	public static void addOTSLogger(IOTSLogger logger) {
		// Null and already-registered loggers are ignored, so no logger receives a message twice.
		if (logger != null && !loggers.contains(logger)) {
			loggers.add(logger);
		}
	}

	public static void removeOTSLogger(IOTSLogger logger) {
		loggers.remove(logger);
	}

	public static void e(String tag, String msg) {
		if (IOTSLoggerConf.DEBUG) {
			try {
				// String.valueOf passes a null msg on as the text null.
				Log.e(tag, String.valueOf(msg));
			} catch (LinkageError plainJvm) {
				// no Android log outside Android (the command-line mains): standard output instead
				System.out.println("E/" + tag + ": " + msg);
			}
		}
		dispatch("E", tag, msg);
	}

	public static void d(String tag, String msg) {
		if (IOTSLoggerConf.DEBUG) {
			try {
				Log.d(tag, String.valueOf(msg));
			} catch (LinkageError plainJvm) {
				System.out.println("D/" + tag + ": " + msg);
			}
		}
		dispatch("D", tag, msg);
	}

	public static void i(String tag, String msg) {
		if (IOTSLoggerConf.DEBUG) {
			try {
				Log.i(tag, String.valueOf(msg));
			} catch (LinkageError plainJvm) {
				System.out.println("I/" + tag + ": " + msg);
			}
		}
		dispatch("I", tag, msg);
	}

	public static void out(String msg) {
		if (IOTSLoggerConf.DEBUG) {
			System.out.println(msg);
		}
		// Messages from out reach the loggers with level O and an empty tag.
		dispatch("O", "", msg);
	}

	private static void dispatch(String level, String tag, String msg) {
		for (IOTSLogger logger : loggers) {
			logger.log(level, tag, msg);
		}
	}
}
