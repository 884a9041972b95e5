/*
 * Shared static report lists of the trace route plug-in, which are null until assigned, and the
 * host traced when a case names none.
 */
package com.evrerel.ots.plugin.traceroute;

import java.util.concurrent.CopyOnWriteArrayList;

public class Constance {
	public static CopyOnWriteArrayList<String> detailReport;
	public static CopyOnWriteArrayList<String> summaryReport;
	/** Host traced when a case names none; the system property ots.defaultHost points it elsewhere. */
	public static String defaultHost = System.getProperty("ots.defaultHost", "www.baidu.com");
}
