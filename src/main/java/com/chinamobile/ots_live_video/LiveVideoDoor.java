/*
 * Connects a live-video test to a host through MonitorInterface. setup4test copies Bundle values
 * and a task-parameter JSON into static fields of LiveVideoTestSettings, executeTest may launch
 * LiveVideoActivity, and the host then polls status, finish flag, KPI strings and report rows,
 * which are all read from those same statics. stopTask only raises a flag in the shared settings.
 * setup4test must succeed before executeTest or the report methods are called, because it creates
 * the lists they use. teardown4test clears the lists and restores option defaults for the next
 * run.
 */
package com.chinamobile.ots_live_video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.chinamobile.ots_live_video.ui.LiveVideoActivity;
import com.chinamobile.ots.videotest.util.FileUtil;
import com.chinamobile.ots.weakcover.util.LanguageManager;
import com.chinamobile.ots_live_video.util.LiveVideoTestSettings;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class LiveVideoDoor implements MonitorInterface {

	/**
	 * Starts as "fail" and becomes "success" only when applyBundleSettings returns without
	 * throwing.
	 */
	private java.lang.String setupResult = "fail";
	private String taskParamContent = "";
	private String taskParamPath = "";
	private String inlineTaskParam = "";
	private Context context;
	/**
	 * Rows handed out by the previous report call. The next call uses them to drop those rows from
	 * the shared report lists.
	 */
	private List<String> returnedDetailItems;
	private List<String> returnedSummaryItems;

	@Override
	public String setup4test(Context mContext, Bundle tsBundle) {
		// The context is stored before the null check, so executeTest uses whatever was passed
		// here.
		context = mContext;
		if (mContext == null || tsBundle == null) {
			return setupResult;
		}

		try {
			applyBundleSettings(tsBundle);
			setupResult = "success";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return setupResult;
	}

	private void applyBundleSettings(Bundle tsBundle) throws Exception {
		// Fresh lists replace those from an earlier run so that stale rows and status entries are
		// never reported again.
		LiveVideoTestSettings.detailReport = new CopyOnWriteArrayList<String>();
		LiveVideoTestSettings.summaryReport = new CopyOnWriteArrayList<String>();
		LiveVideoTestSettings.realStatusList = new CopyOnWriteArrayList<String>();
		returnedDetailItems = new java.util.ArrayList<String>();
		returnedSummaryItems = new java.util.ArrayList<String>();
		LiveVideoTestSettings.progressKpis = "";
		LiveVideoTestSettings.sectionKpisStr = "";
		LiveVideoTestSettings.finalKpisStr = "";
		LiveVideoTestSettings.isFinish = false;
		LiveVideoTestSettings.isMuasulStop = false;
		if (tsBundle.getString("OTSLanguageCode") != null && !"".equals(tsBundle.getString("OTSLanguageCode"))) {
			LiveVideoTestSettings.OTSLanguageCode = tsBundle.getString("OTSLanguageCode");
		}
		try {
			LiveVideoTestSettings.Debug = tsBundle.getBoolean("Debug", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Dots are removed before parsing, so "3.1.2" becomes 312. A missing or non-numeric
			// value is logged and the previous value is kept.
			LiveVideoTestSettings.OTSVersionName = Integer.valueOf(tsBundle.getString("OTSVersionName").replace(".", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			LiveVideoTestSettings.OTSSDKVersionName = Integer.valueOf(tsBundle.getString("OTSSDKVersionName").replace(".", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (tsBundle.getString("taskItemOutputPath") != null) {
			LiveVideoTestSettings.taskItemOutputPath = tsBundle.getString("taskItemOutputPath");
			// The substring keeps the last "/" itself: "/sdcard/out/abc.summary.csv" gives
			// "/abc.summary.csv", and the next statement derives the log base name "abc".
			LiveVideoTestSettings.screenShotDir = LiveVideoTestSettings.taskItemOutputPath.substring(LiveVideoTestSettings.taskItemOutputPath
					.lastIndexOf("/"));
			LiveVideoTestSettings.taskItemLogFileName = new java.io.File(LiveVideoTestSettings.taskItemOutputPath).getName().replace(
					".summary.csv", "");
		}
		if (!TextUtils.isEmpty(tsBundle.getString("taskItemLogPath"))) {
			LiveVideoTestSettings.taskItemLogPath = tsBundle.getString("taskItemLogPath");
		}
		if (!TextUtils.isEmpty(tsBundle.getString("taskItemScriptPath"))) {
			// Both sibling paths come from replacing the script file name, so
			// "/x/LiveVideoscript.txt" yields "/x/videofile.txt" and "/x/VideoRegular.txt".
			LiveVideoTestSettings.taskItemScriptPath = tsBundle.getString("taskItemScriptPath").replace("LiveVideoscript.txt", "videofile.txt");
			LiveVideoTestSettings.videoRegularScriptPath = tsBundle.getString("taskItemScriptPath").replace("LiveVideoscript.txt",
					"VideoRegular.txt");
		}
		if (!TextUtils.isEmpty(tsBundle.getString("taskItemParam"))) {
			inlineTaskParam = tsBundle.getString("taskItemParam");
		}
		if (!TextUtils.isEmpty(tsBundle.getString("taskItemParamPath"))) {
			taskParamPath = tsBundle.getString("taskItemParamPath");
		}

		// Inline parameter text takes precedence over the parameter file. If neither gives valid
		// JSON, parsing throws and setup reports "fail".
		if (!TextUtils.isEmpty(inlineTaskParam)) {
			taskParamContent = inlineTaskParam;
		} else {
			java.io.File fileTaskParam = new java.io.File(taskParamPath);
			if (fileTaskParam.exists()) {
				taskParamContent = FileUtil.ReadFile(fileTaskParam);
			}
		}
		applyTaskParamJson(taskParamContent);
	}

	@Override
	public void executeTest() {
		// Taken together, the checks let the activity start only when webviewtype is exactly "4".
		// Any other value returns without launching.
		if (LiveVideoTestSettings.webviewtype.equals("1") || LiveVideoTestSettings.webviewtype.equals("2")
				|| LiveVideoTestSettings.webviewtype.equals("3") || !LiveVideoTestSettings.webviewtype.equals("4")) {
			return;

		}
		Intent it = new Intent(context, LiveVideoActivity.class);
		// NEW_TASK is required because the context may not be an Activity.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(it);

	}

	@Override
	public void stopTask() {
		LiveVideoTestSettings.isMuasulStop = true;
	}

	@Override
	public List<String> checkStatus2() {
		List<String> returnList = null;
		// Returns the shared list itself, not a copy, so the caller sees entries the test adds
		// later.
		if (LiveVideoTestSettings.realStatusList != null) {
			returnList = LiveVideoTestSettings.realStatusList;
		}
		return returnList;
	}

	@Override
	public boolean isTestFinish() {
		return LiveVideoTestSettings.isFinish;
	}

	@Override
	public void teardown4test() {
		LanguageManager.getInstance().clear();
		if (LiveVideoTestSettings.detailReport != null) {
			LiveVideoTestSettings.detailReport.clear();
		}

		if (LiveVideoTestSettings.summaryReport != null) {
			LiveVideoTestSettings.summaryReport.clear();
		}
		if (returnedDetailItems != null) {
			returnedDetailItems.clear();
		}
		if (returnedSummaryItems != null) {
			returnedSummaryItems.clear();
		}
		if (LiveVideoTestSettings.realStatusList != null) {
			LiveVideoTestSettings.realStatusList.clear();
		}
		if (LiveVideoTestSettings.upOrDownFileList != null) {
			LiveVideoTestSettings.upOrDownFileList.clear();
		}
		// The option values reset below match the fallbacks applyTaskParamJson uses when a key is
		// missing.
		LiveVideoTestSettings.finalKpisStr = null;
		LiveVideoTestSettings.sectionKpisStr = null;
		LiveVideoTestSettings.progressKpis = null;
		LiveVideoTestSettings.isMaualPlay = false;
		LiveVideoTestSettings.maxurlnumber = "1";
		LiveVideoTestSettings.urllisttype = "3";
		LiveVideoTestSettings.showResult=false;
		LiveVideoTestSettings.webviewtype="4";
		LiveVideoTestSettings.maxflu=0;
		LiveVideoTestSettings.outputurltype="2";
	}

	@Override
	public List<String> obtainDetailReportInfo() {
		// The list is walked backwards so that removing index i does not shift entries that have
		// not been visited yet. Rows returned by the previous call are removed from both the
		// shared list and the result, and what remains is returned and remembered. Example: the
		// first call on [a,b] returns [a,b]; after c is added, the next call removes a and b and
		// returns [c].
		List<String> res = (List<String>) LiveVideoTestSettings.detailReport.clone();
		for (int i = res.size() - 1; i >= 0; i--) {
			if (returnedDetailItems.contains(res.get(i))) {
				LiveVideoTestSettings.detailReport.remove(i);
				res.remove(i);
			}
		}
		returnedDetailItems.clear();
		returnedDetailItems.addAll(res);
		return res;
	}

	@Override
	public List<String> obtainSummaryReportInfo() {
		// Same two-step handoff as obtainDetailReportInfo, applied to the summary rows.
		List<String> res = (List<String>) LiveVideoTestSettings.summaryReport.clone();
		for (int i = res.size() - 1; i >= 0; i--) {
			if (returnedSummaryItems.contains(res.get(i))) {
				LiveVideoTestSettings.summaryReport.remove(i);
				res.remove(i);
			}
		}
		returnedSummaryItems.clear();
		returnedSummaryItems.addAll(res);
		return res;
	}

	@Override
	public String obtainSectionKPI() {
		return LiveVideoTestSettings.sectionKpisStr;
	}

	@Override
	public String obtainFinalKPI() {
		return LiveVideoTestSettings.finalKpisStr;
	}

	@Override
	public String obtainProgressKPI() {
		return LiveVideoTestSettings.progressKpis;
	}

	private void applyTaskParamJson(String taskParamContent) throws Exception {
		// The parameters must sit under "taskitempara"; without that key getJSONObject throws and
		// setup fails.
		JSONObject taskItemPara = new JSONObject(taskParamContent).getJSONObject("taskitempara");
		String parseResult = "解析配置：" + taskItemPara.toString() + ",\r\n";
		// The parsed configuration is appended to the task's ".livevideo.log" before any field is
		// read.
		FileUtil.WriteFile(LiveVideoTestSettings.taskItemLogPath, ".livevideo.log", parseResult, true,
				LiveVideoTestSettings.taskItemLogFileName);
		try{
			// Optional keys are each in their own try block, with a fixed default when a key is
			// absent or has the wrong type.
			LiveVideoTestSettings.maxurlnumber = taskItemPara.getString("maxurlnumber");
		}catch(Exception e){
		LiveVideoTestSettings.maxurlnumber = "1";
			e.printStackTrace();
		}
		try{
			LiveVideoTestSettings.urllisttype= taskItemPara.getString("urllisttype");
		}catch(Exception e){
			LiveVideoTestSettings.urllisttype = "3";
			e.printStackTrace();
		}
		// These six keys have no fallback: a missing one or a non-integer value throws out of
		// setup.
		LiveVideoTestSettings.linkname = taskItemPara.getString("linkname");
		LiveVideoTestSettings.addrtype = taskItemPara.getString("addrtype");
		LiveVideoTestSettings.runTime = taskItemPara.getInt("runtime");
		LiveVideoTestSettings.testTime=taskItemPara.getInt("testtime");
		LiveVideoTestSettings.timeout = taskItemPara.getString("statustimeout");
		LiveVideoTestSettings.waitSecondsBeforeStart = taskItemPara.getInt("taskinterval");
		try{
			LiveVideoTestSettings.isMaualPlay=taskItemPara.getBoolean("isManual");
		}
		catch(Exception e){
			LiveVideoTestSettings.isMaualPlay=false;
			e.printStackTrace();
		}
		try {
			LiveVideoTestSettings.showResult=taskItemPara.getBoolean("showresult");
		} catch (Exception e) {
			LiveVideoTestSettings.showResult=false;
			e.printStackTrace();
		}
		try {
			LiveVideoTestSettings.webviewtype=taskItemPara.getString("webviewtype");
		} catch (Exception e) {
			LiveVideoTestSettings.webviewtype="4";
			e.printStackTrace();
		}
		try{
			// maxflu is read as a string and parsed as a long; a missing or non-numeric value
			// gives 0.
			LiveVideoTestSettings.maxflu=Long.parseLong(taskItemPara.getString("maxflu"));
		}
		catch(Exception e){
			LiveVideoTestSettings.maxflu=0;
			e.printStackTrace();
		}
		try {
			LiveVideoTestSettings.outputurltype=taskItemPara.getString("outputurltype");
		} catch (Exception e) {
			LiveVideoTestSettings.outputurltype = "2";
			e.printStackTrace();
		}

		// Runs last because it depends on addrtype and linkname, which are assigned above.
		loadUrlList();
	}

	private void loadUrlList() {
		LiveVideoTestSettings.upOrDownFileList = new ArrayList<String>();
		String fileDir = taskParamPath.substring(0, taskParamPath.lastIndexOf("/") + 1);
		// An addrtype of "0" means linkname is a comma-separated list, so "u1,u2" gives [u1, u2].
		// Any other value reads the list from the script file.
		if (LiveVideoTestSettings.addrtype.equals("0")) {
			List<String> downStrTemp = new ArrayList<String>();
			try {
				downStrTemp = Arrays.asList(LiveVideoTestSettings.linkname.split(","));
			} catch (Exception e) {
				e.printStackTrace();
			}
			LiveVideoTestSettings.upOrDownFileList.addAll(downStrTemp);
		} else {
			readDownFile(fileDir, LiveVideoTestSettings.upOrDownFileList);
		}
	}

	/**
	 * Appends every line of taskItemScriptPath to the given list. On an I/O error the lines read
	 * so far stay in the list, and the error is printed rather than thrown.
	 */
	public void readDownFile(String fileDir, List<String> downFileList) {
		BufferedReader bReader = null;
		try {
			// one URL per line of the script file
			bReader = new BufferedReader(new FileReader(LiveVideoTestSettings.taskItemScriptPath));

			String str = null;
			while ((str = bReader.readLine()) != null) {
				downFileList.add(str);

			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();

		} catch (IOException e) {

			e.printStackTrace();
		} finally {
			// The reader is closed in finally so that the file handle is released even when
			// reading fails part way.
			try {
				if (bReader != null) {
					bReader.close();

				}
			} catch (IOException e) {

				e.printStackTrace();
			}
		}
	}

}
