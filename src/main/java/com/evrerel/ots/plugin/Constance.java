/*
 * Shared static defaults for the plug-in: the report folders, which stay empty until assigned, and
 * the fallback lookup name.
 */
package com.evrerel.ots.plugin;

public class Constance {
	public static String defaultAbstractReportDir = "";
	public static String defaultDetailReportDir = "";
	/** Name resolved when a case names none; the system property ots.defaultHost points it elsewhere. */
	public static String defaultDomain = System.getProperty("ots.defaultHost", "www.baidu.com");
}
