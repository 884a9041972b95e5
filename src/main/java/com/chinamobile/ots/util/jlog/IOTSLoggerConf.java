/*
 * Global mutable flag, read on every OTSLog call rather than cached.
 */
package com.chinamobile.ots.util.jlog;

/**
 * Log switch: when false, OTSLog writes nothing to the Android log.
 */
public class IOTSLoggerConf {

	public static boolean DEBUG = false;
}
