/*
 * Process-wide mutable settings kept in public static fields: report and screenshot paths, server
 * settings, the language code, test state flags, detection thresholds, and the shared report line
 * lists.
 */
package com.chinamobile.ots.weakcover.util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

//全局设置类，存放全局静态变量
public class WeakCoverSetting {
	public static String reportDir = "/mnt/sdcard/ots/xxx.csv";
	public static String screenShotDir="xxx.png";
	public static String detailReportDir = "/mnt/sdcard/ots/xxx.csv";
	public static boolean isMbps = true;
	public static boolean isfinish = false;
	public static String timeout = "120000";// 120000毫秒
	public static String testTitle = "";

	public static String OTSCloudServerIP = "203.0.113.10";

	public static String OTSCloudServerPort;
	
	public static String languageCode;
	
	public static String OTSDetailReportDir;
	public static int OTSVersionName = 300;
	public static int OTSSDKVersionName = 300;
	
	public static String logVersion = "_1";
	public static String taskItemLogFileName;
	public static String taskItemLogPath;
	
	public static String taskItemResourceFileName;

	public static String progresskpiStr;
	public static String sectionkpiStr;
	public static String finalkpiStr;
	
	/**
	 * Copy-on-write lists can be iterated while another thread appends. The plain ArrayLists need a
	 * single thread or outside locking.
	 */
	public static CopyOnWriteArrayList<String> detailReport = new CopyOnWriteArrayList<String>();
	public static CopyOnWriteArrayList<String> summaryReport = new CopyOnWriteArrayList<String>();
	/**
	 * Each CopyOnWriteArrayList and List pair matches the two parameters of UtilsMethod.takeNew.
	 * That method removes already handed-out lines from the first list and records the latest
	 * batch in the second.
	 */
	public static List<String> tempDetailReport = new ArrayList<String>();
	public static List<String> tempSummaryReport = new ArrayList<String>();
	public static CopyOnWriteArrayList<String> events = new CopyOnWriteArrayList<String>();
	
	// upload or download
	public static List<String> upOrDownFileList = new ArrayList<String>();
	public static List<String> upOrDownRealUrls = new ArrayList<String>();
	public static List<String> localFileList = new ArrayList<String>();
	
	public static String testLocation = "--";
	public static String loadRealUrl = "http://www.baidu.com";
	public static String remoteRealUrl = "";

	public static boolean Debug = true;

	// flux setting
	public static boolean writelastresult = false;// 流水写文件
	public static boolean isMasulStopTask = false; // 判断是否是主动停止任务的。当设置为true的时候就是主动停止
	/**
	 * Always prints exactly two decimals, so 1.5 gives "1.50".
	 */
	public static DecimalFormat df = new DecimalFormat("0.00");

	// 检测门限
	public static String condition = "0";// 0-无门限
	/**
	 * The thresholds are kept as strings, so they must be parsed before any numeric comparison.
	 */
	public static String thresholdsignal2g = "-90";
	public static String thresholdsignal3g = "-90";
	public static String thresholdsignal4g = "-110";

	// 录取间隔
	public static String recordinterval = "0";// 0-默认录取间隔

	/**
	 * Doubles every double quote and wraps the result in quotes, the same rule as
	 * EngineReportStringUtil.addQuotes, so a"b gives "a""b". str must be non-null.
	 */
	public static String formatJsonStr(String str) {
		String s = str;
		// 把包含双引号的提取出来，把原来的“替换成“”
		if (str.contains("\"")) {
			String regex = "\"";
			// replaceAll treats its first argument as a regex, but a lone double quote has no
			// special meaning there, so it matches literally.
			s = str.replaceAll(regex, "\"\"");
		}
		// 左右分别加“
		s = "\"" + s + "\"";
		return s;
	}
}
