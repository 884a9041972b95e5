/*
 * Process-wide mutable settings and buffers for the browse test, kept in public static fields. The
 * pop-up activity, its fragment, the remote URL thread and the report builder read and write these
 * fields directly. Nothing here synchronizes access except the two CopyOnWriteArrayList report
 * buffers, which DetailReportInfo appends tagged rows to; the other lists are plain ArrayLists.
 */
package com.evrerel.browse.util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BrowseTestSettings {

	public static int runTime = 1;
	public static String reportDir = "/mnt/sdcard/ots/xxx.csv";
	public static String screenShotDir = "xxx.png";
	public static String detailReportDir = "/mnt/sdcard/ots/xxx.csv";
	
	public static int addrtype = 0;
	public static String linkName = "browsefile.txt";
	// 速率相关设置
	public static boolean isMbps = true;
	
	// 设置超时 2分钟
	public static String timeout = "120000";
	
	// 测试项目名称
	public static String testTitle = "";
	
	/**
	 * Only the value "4" makes WebBrowers1 cast its activity to BrowseViewInterface; with any
	 * other value the fragment passes a null callback.
	 */
	public static String webviewtype = "4";
	
	public static String OTSCloudServerIP = "203.0.113.10";
	public static String OTSCloudServerPort;
	
	public static int OTSVersionName = 300;
	public static int OTSSDKVersionName = 300;
	public static String logVersion = "_1";
	
	/**
	 * Passed as the argument to both percentile column headings built in DetailReportInfo.
	 */
	public static String showRateOfProgress = "90";
	//Detail 以及 Summary 报告文件名
	public static String OTSDetailReportDir;
	
	//进度的utin
	public static String progresskpiStr;
	//阶段性finaluint
	public static String sectionkpiStr;
	//最后的uint
	public static String finalkpiStr;
	// logName
	public static String taskItemLogFileName;
	// log路径
	public static String taskItemLogPath;
	// logName
	public static String taskItemResourceFileName;
	//保存测试语言编码
	public static String languageCode;
	//主动停止当次测试
	public static boolean isfinish = false;
	//记录detail数据
	public static CopyOnWriteArrayList<String> detailReport = new CopyOnWriteArrayList<String>();
	//记录summary数据
	public static CopyOnWriteArrayList<String> summaryReport = new CopyOnWriteArrayList<String>();
	//记录detail临时数据
	public static List<String> tempDetailReport = new ArrayList<String>();
	//记录summary临时数据
	public static List<String> tempSummaryReport = new ArrayList<String>();
	//记录结束event
	public static List<String> events = new ArrayList<String>();
	//上下行文件列表（用于验证文件）
	public static List<String> upOrDownFileList = new ArrayList<String>();
	//上下行文件列表（用于验证文件）
	public static List<String> upOrDownRealUrls = new ArrayList<String>();
	//本地测试文件列表
	public static List<String> localFileList = new ArrayList<String>();
	
	
	// 测试地点 （测试混合文件）
	public static String testLocation = "--";
	private static int counter = 0;
	public static String loadRealUrl = "http://www.baidu.com";
	public static String remoteRealUrl = "";
	public static boolean Debug = true;
	
	public static boolean writelastresult = false;
	public static boolean isMasulStopTask = false;
	
	/**
	 * Doubles each double quote and wraps the whole string in quotes, as CSV quoting does: a"b
	 * becomes "a""b". A null argument throws NullPointerException at contains.
	 */
	public static String formatJsonStr(String rawStr){
		if(rawStr.contains("\"")){
			rawStr = rawStr.replaceAll("\"", "\"\"");
		}
		rawStr = "\"" + rawStr + "\"";
		return rawStr;
	}
	
	/**
	 * Two-decimal pattern: 3.14159 formats as "3.14" and 2 formats as "2.00".
	 */
	public static DecimalFormat df = new DecimalFormat("0.00");
	
	// 界面方向：horizontal 或 vertical
	public static String orientation = "vertical";
	//输出日志的type
	public static String outputurltype = "2";
	
	public static boolean isParamJsonOver = false;
	
}
