/*
 * Builds the comma-separated rows of the browse test report and queues them in BrowseTestSettings.
 * These are header rows for the summary and detail reports, one data row per call for each report,
 * and a test-scenario block in the summary. Each row gets a tag suffix such as "|summaryTitle" or
 * "|detailContent", except the scenario block, which is appended bare. Column headings come from
 * LanguageManager keys. addResourceReportDetail works separately, writing a list of strings
 * straight to a file through FileUtil.
 */
package com.evrerel.browse.util;

import com.chinamobile.ots.videotest.util.FileUtil;
import com.chinamobile.ots.weakcover.util.LanguageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class DetailReportInfo {

	/**
	 * Fields are joined with this separator without quoting, so callers must pass values that
	 * contain no comma or the row gains extra columns.
	 */
	public static final String DOT = ",";
	public static final String WRAP = "\r\n";

	/**
	 * The summary header lists nineteen columns and has no line ending, while the detail header
	 * lists seven and ends with WRAP. Both percentile headings receive showRateOfProgress as their
	 * argument.
	 */
	public static void addReportTitle(LanguageManager lm) {
		String summaryTitle =lm.getString("time") + DOT +
				lm.getString("networkType") + DOT +
				lm.getString("testUrl") + DOT +
				lm.getString("testCount") + DOT +
				lm.getString("timeduration") + "(ms)" + DOT +
				lm.getString("avergatime") + "(ms)" + DOT +
				lm.getString("avergerate") + "(Kbps)" + DOT +
				lm.getString("successCount") + DOT +
				lm.getString("failedCount") + DOT +
				lm.getString("successMsgRate")+ DOT +
				lm.getString("percentaveDuration",BrowseTestSettings.showRateOfProgress) + DOT +
				lm.getString("percentAvergerate",BrowseTestSettings.showRateOfProgress) + DOT +
				lm.getString("firstTitleTime") + DOT +
				lm.getString("resouceCount") + DOT +
				lm.getString("work_flow_code") + DOT +
				lm.getString("test_flow_code")+ DOT +
				lm.getString("first_pakage_delay") + DOT +
				lm.getString("test_ip") + DOT + 
				lm.getString("test_final_url");
		
		String detailTitle =lm.getString("time") + DOT +
				lm.getString("testUrl") + DOT +
				lm.getString("timeduration") + "(ms)" + DOT +
				lm.getString("avergerate") + "(Kbps)" + DOT +
				lm.getString("isSuccess")+ DOT +
				lm.getString("percentaveDuration",BrowseTestSettings.showRateOfProgress) + DOT +
				lm.getString("percentAvergerate",BrowseTestSettings.showRateOfProgress) +WRAP;
				
		// Logging sits in its own try, so a failed log write still lets both headers be queued
		// below.
		try {
			FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log", "添加报告头信息:summaryReport===" + summaryTitle + "\r\n==detailReport=======" + detailTitle + ",\r\n" , true, BrowseTestSettings.taskItemLogFileName);
		} catch (Exception e) {
			 e.printStackTrace();
		}
		//添加到报告中
		BrowseTestSettings.summaryReport.add(summaryTitle + "|summaryTitle");
		BrowseTestSettings.detailReport.add(detailTitle + "|detailTitle" );
	}
	
	/**
	 * Joins the seven arguments in parameter order and ends the row with WRAP. The null check
	 * below guards only the shared list, not the arguments, and a null string argument is
	 * concatenated as "null".
	 */
	public static void addDetailContentInfo(String time,String testUrl,long testTimeduration,String averagerate,String isSuccess,long firstPackageTime,String testFinalUrl){
		
		String detailBuffer = time + DOT +
				testUrl + DOT +
				testTimeduration + DOT +
				averagerate+ DOT +
				isSuccess+ DOT+
				firstPackageTime + DOT+
				testFinalUrl + WRAP;
		
		
		try {
			FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log", "detail报告写入完成,\r\n" , true, BrowseTestSettings.taskItemLogFileName);
		} catch (Exception e) {
			 e.printStackTrace();
		}
		
		if(BrowseTestSettings.detailReport != null){
			BrowseTestSettings.detailReport.add(detailBuffer + "|detailContent");
		}
	}
	
	/**
	 * Joins the nineteen arguments in parameter order into one row ending with WRAP. Numeric
	 * arguments print as plain decimals, and null strings print as "null".
	 */
	public static void addSummaryContentInfo(String time,String testUrl,String netType,String testIP,long testDuration,String uploadCode,String downloadCode,int successCount,int failCount,String successProgress,String progressDuration,String progressSpeed,long first4G,int arrayLen,String firstProgressDuration,String lastIP,long totalDuration,String lastUrl,String lastEvents){
		
		String summaryBuffer = time + DOT +
				testUrl + DOT +
				netType + DOT +
				testIP + DOT+
				testDuration + DOT +
				uploadCode + DOT +
				downloadCode+ DOT+
				successCount + DOT +
				failCount+ DOT+
				successProgress + DOT +
				progressDuration+ DOT+
				progressSpeed + DOT +
				first4G+ DOT +
				arrayLen+ DOT +
				firstProgressDuration+ DOT+
				lastIP+ DOT +
				totalDuration + DOT +
				lastUrl+ DOT +
				lastEvents + WRAP;
		
		try {
			FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log", "summary报告写入完成,\r\n" , true, BrowseTestSettings.taskItemLogFileName);
		} catch (Exception e) {
			 e.printStackTrace();
		}
		
		if(BrowseTestSettings.summaryReport != null){
			BrowseTestSettings.summaryReport.add(summaryBuffer + "|summaryContent");
		}
	}
	
	public static void addBuildParamInfo(LanguageManager lm) {

		FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log", "====stopTask=全部停止====addBuildParamInfo==\r\n" , true, BrowseTestSettings.taskItemLogFileName);
		
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("\r\n--- Test Scenario ---" +WRAP);

		// Trace: a list holding a and b prints as [a, b]; formatJsonStr wraps that in quotes, and
		// the substring below strips those outer quotes again, leaving [a, b] with any inner
		// quotes doubled.
		String upOrDownFileList = BrowseTestSettings.formatJsonStr(BrowseTestSettings.upOrDownFileList.toString());
		
		// Each line sits in its own try, so a failed heading lookup drops only that line and the
		// rest of the block is still queued.
		try {
			sBuilder.append(lm.getString("testUrl") + DOT
					+ upOrDownFileList.substring(1, upOrDownFileList.length() - 1)
					+ WRAP);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		try {
			sBuilder.append(lm.getString("timeoutTime") + DOT
					+ BrowseTestSettings.timeout
					+ WRAP);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		if(BrowseTestSettings.summaryReport != null){
			BrowseTestSettings.summaryReport.add(sBuilder.toString());
		}
		
	}
	
	/**
	 * A null list writes nothing. Otherwise the file at filePth is created and each entry is
	 * written in list order with FileUtil.gb2312Write.
	 */
	public static void addResourceReportDetail(List<String> resourceList, String filePth) {
		if (resourceList != null && !resourceList.equals(null)) {
			File file3 = FileUtil.createFile(filePth);
			FileOutputStream out3 = FileUtil.getFileOutputStream(file3);
			int len = resourceList.size();
			for (int i = 0; i < len; i++) {
				FileUtil.gb2312Write(resourceList.get(i), out3);
			}
			// The stream is flushed and closed only when one was obtained, and an IOException on
			// close is ignored.
			if (out3 != null) {
				try {
					out3.flush();
					out3.close();
				} catch (IOException e) {

				}
			}
		}
	}
}
