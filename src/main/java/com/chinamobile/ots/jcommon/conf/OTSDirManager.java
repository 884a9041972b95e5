/*
 * Computes the engine's folder layout as strings. updateDir derives every relative path from
 * OTS_ROOT_DIR and OTS_VERSION_CODE, getFullPath prefixes SD_PATH, and initOTSRootDir creates the
 * folders on disk. The static initializer runs updateDir once when the class loads. A later change
 * to OTS_ROOT_DIR or OTS_VERSION_CODE therefore leaves the other paths as they were until
 * updateDir runs again, and initOTSRootDir is needed again to make the new folders. All fields are
 * public, mutable statics shared by the whole process.
 */
package com.chinamobile.ots.jcommon.conf;

import android.os.Environment;

import java.io.File;

/**
 * The engine's folders. Every OTS_* value is a path relative to SD_PATH, starting with "/";
 * getFullPath gives the absolute one. updateDir rebuilds them for OTS_VERSION_CODE.
 */
public class OTSDirManager {

	/**
	 * Resolved when the class loads; reassigning it later changes every getFullPath result but
	 * moves no folder already made.
	 */
	public static String SD_PATH = externalRoot();
	public static String OTS_VERSION_CODE = "3.0.6";
	public static String OTS_REVISION_CODE = "";

	public static String OTS_ROOT_DIR = "/ots";
	public static String OTS_VERSION_DIR;
	public static String OTS_TEMP_DIR;
	public static String OTS_LOG_DIR;
	public static String OTS_LOG_DIR_ENGINEEXTINFO;
	public static String OTS_LOG_DIR_QHST;
	public static String OTS_DATA_DIR;
	public static String OTS_REPORT_DIR;
	public static String OTS_CAPACITY_DIR;
	public static String OTS_CASE_FILE_BUILDIN;
	public static String OTS_CASE_EXECUTE_DIR_LOCAL;
	public static String OTS_PLAN_EXECUTE_DIR_LOCAL;
	public static String OTS_MONITOR_EXECUTE_DIR_LOCAL;
	public static String OTS_CASE_REPORT;
	public static String OTS_PLAN_REPORT;
	public static String OTS_MONITOR_REPORT;
	public static String OTS_THIRDPART_REPORT;
	public static String OTS_TASK_DIR;
	public static String OTS_AD_DIR;
	public static String OTS_RECOMMENDED_DIR;
	public static String OTS_RECOMMENDED_CASE_DIR_ZH;
	public static String OTS_RECOMMENDED_CASE_DIR_EN;
	public static String OTS_SYNCCASE_DIR;
	public static String OTS_UPLOAD_DIR;
	public static String OTS_UPLOAD_DIR_INVALID_FILE;

	static {
		updateDir();
	}

	private static String externalRoot() {
		try {
			// Where the Environment call fails, the JVM temp folder is used instead; catching
			// Throwable covers errors as well as exceptions.
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		} catch (Throwable e) {
			return System.getProperty("java.io.tmpdir");
		}
	}

	public static void updateDir() {
		// With the defaults this gives "/ots/3.0.6", and OTS_MONITOR_REPORT then becomes
		// "/ots/3.0.6/report/monitor".
		OTS_VERSION_DIR = OTS_ROOT_DIR + "/" + OTS_VERSION_CODE;
		OTS_TEMP_DIR = OTS_VERSION_DIR + "/temp";
		OTS_LOG_DIR = OTS_VERSION_DIR + "/log";
		OTS_LOG_DIR_ENGINEEXTINFO = OTS_LOG_DIR + "/engineextinfo";
		OTS_LOG_DIR_QHST = OTS_LOG_DIR + "/qhst";
		OTS_DATA_DIR = OTS_VERSION_DIR + "/data";
		OTS_REPORT_DIR = OTS_VERSION_DIR + "/report";
		OTS_CAPACITY_DIR = OTS_VERSION_DIR + "/capacity";
		OTS_CASE_FILE_BUILDIN = OTS_VERSION_DIR + "/case/buildin";
		OTS_CASE_EXECUTE_DIR_LOCAL = OTS_VERSION_DIR + "/execute/case";
		OTS_PLAN_EXECUTE_DIR_LOCAL = OTS_VERSION_DIR + "/execute/plan";
		OTS_MONITOR_EXECUTE_DIR_LOCAL = OTS_VERSION_DIR + "/execute/monitor";
		// These children read OTS_REPORT_DIR, so the order of assignments matters: each parent
		// path is set before the paths built on it.
		OTS_CASE_REPORT = OTS_REPORT_DIR + "/case";
		OTS_PLAN_REPORT = OTS_REPORT_DIR + "/plan";
		OTS_MONITOR_REPORT = OTS_REPORT_DIR + "/monitor";
		OTS_THIRDPART_REPORT = OTS_REPORT_DIR + "/thirdpart";
		OTS_TASK_DIR = OTS_VERSION_DIR + "/task";
		OTS_AD_DIR = OTS_VERSION_DIR + "/ad";
		OTS_RECOMMENDED_DIR = OTS_VERSION_DIR + "/case/recommended";
		OTS_RECOMMENDED_CASE_DIR_ZH = OTS_RECOMMENDED_DIR + "/zh";
		OTS_RECOMMENDED_CASE_DIR_EN = OTS_RECOMMENDED_DIR + "/en";
		OTS_SYNCCASE_DIR = OTS_VERSION_DIR + "/case/sync";
		OTS_UPLOAD_DIR = OTS_VERSION_DIR + "/upload";
		OTS_UPLOAD_DIR_INVALID_FILE = OTS_UPLOAD_DIR + "/invalid";
	}

	public static void initOTSRootDir() {
		// mkdirs also creates missing parents, so the version and report folders appear through
		// their listed children.
		checkDir(getFullPath(OTS_TEMP_DIR), getFullPath(OTS_LOG_DIR), getFullPath(OTS_LOG_DIR_ENGINEEXTINFO),
				getFullPath(OTS_LOG_DIR_QHST), getFullPath(OTS_DATA_DIR), getFullPath(OTS_CAPACITY_DIR),
				getFullPath(OTS_CASE_FILE_BUILDIN), getFullPath(OTS_CASE_EXECUTE_DIR_LOCAL),
				getFullPath(OTS_PLAN_EXECUTE_DIR_LOCAL), getFullPath(OTS_MONITOR_EXECUTE_DIR_LOCAL),
				getFullPath(OTS_CASE_REPORT), getFullPath(OTS_PLAN_REPORT), getFullPath(OTS_MONITOR_REPORT),
				getFullPath(OTS_THIRDPART_REPORT), getFullPath(OTS_TASK_DIR), getFullPath(OTS_AD_DIR),
				getFullPath(OTS_RECOMMENDED_DIR), getFullPath(OTS_SYNCCASE_DIR), getFullPath(OTS_UPLOAD_DIR),
				getFullPath(OTS_UPLOAD_DIR_INVALID_FILE));
	}

	public static void checkDir(String... dirs) {
		for (String dir : dirs) {
			// The boolean from mkdirs is ignored, so a folder that cannot be made goes unreported,
			// just like one that already exists.
			new File(dir).mkdirs();
		}
	}

	public static String getFullPath(String dir) {
		// Plain concatenation: dir must start with "/" and SD_PATH must not end with one; e.g.
		// "/sdcard" and "/ots/3.0.6/log" give "/sdcard/ots/3.0.6/log".
		return SD_PATH + dir;
	}
}
