/*
 * Drives one video test through static VideoTestSettings. setup4test must run first: it resets the
 * shared lists and flags and loads the case parameters. executeTest then opens the player screen,
 * and the obtain and check methods read back whatever other code adds to those lists and KPI
 * strings. stopTask only raises a flag. teardown4test empties the lists so that the next case
 * starts with none of this case's lines.
 */
package com.chinamobile.ots.videotest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.chinamobile.ots.videotest.popui.VideoTestPopFragment;
import com.chinamobile.ots.videotest.popui.VideoViewContainnerActivity;
import com.chinamobile.ots.videotest.util.FileUtil;
import com.chinamobile.ots.videotest.util.VideoTestSettings;
import com.chinamobile.ots.weakcover.util.LanguageManager;
import com.chinamobile.ots.weakcover.util.UtilsMethod;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Video playback test as the engine drives it: setup fills VideoTestSettings from the case,
 * executeTest opens VideoViewContainnerActivity (webviewtype "4"; other types are embedded by the
 * host), the obtain methods hand the report lines over.
 */
public class OTS_VideoTestDoor {
	/**
	 * Kept from setup4test for the startActivity call in executeTest.
	 */
	private Context context;
	/**
	 * Screen orientation passed to the player unless the bundle names another.
	 */
	private String orientation = "vertical";
	/**
	 * Passed to UtilsMethod.takeNew together with the matching report list; cleared on setup and
	 * on teardown.
	 */
	private List<String> returnedDetailItems = new ArrayList<String>();
	private List<String> returnedSummaryItems = new ArrayList<String>();

	public String setup4test(Context context, Bundle bundle) {
		this.context = context;
		try {
			// Each case gets new list objects, and references held to the previous case's lists
			// are not updated.
			VideoTestSettings.detailReport = new CopyOnWriteArrayList<String>();
			VideoTestSettings.summaryReport = new CopyOnWriteArrayList<String>();
			VideoTestSettings.realStatusList = new CopyOnWriteArrayList<String>();
			returnedDetailItems.clear();
			returnedSummaryItems.clear();
			VideoTestSettings.progressKpis = "";
			VideoTestSettings.sectionKpisStr = "";
			VideoTestSettings.finalKpisStr = "";
			VideoTestSettings.isTestFinish = false;
			VideoTestSettings.isMuasulStop = false;
			VideoTestSettings.isParamJsonOver = false;
			VideoTestPopFragment.pauseType = 0;
			if (!TextUtils.isEmpty(bundle.getString("OTSLanguageCode"))) {
				VideoTestSettings.OTSLanguageCode = bundle.getString("OTSLanguageCode");
			}
			// Debug defaults to true when the bundle lacks the key.
			VideoTestSettings.Debug = bundle.getBoolean("Debug", true);
			if (bundle.getString("taskItemOutputPath") != null) {
				VideoTestSettings.taskItemOutputPath = bundle.getString("taskItemOutputPath");
				// Example: for an output path ending in case1.summary.csv, screenShotDir becomes
				// case1.summary.csv and taskItemLogFileName becomes case1.
				VideoTestSettings.screenShotDir = new File(VideoTestSettings.taskItemOutputPath).getName();
				VideoTestSettings.taskItemLogFileName = VideoTestSettings.screenShotDir.replace(".summary.csv", "");
			}
			VideoTestSettings.taskItemLogPath = bundle.getString("taskItemLogPath");
			VideoTestSettings.taskItemScriptPath = bundle.getString("taskItemScriptPath");
			VideoTestSettings.testTitle = bundle.getString("taskItemChildFileName");
			if (!TextUtils.isEmpty(bundle.getString("orientation"))) {
				orientation = bundle.getString("orientation");
			}
			String paramPath = bundle.getString("taskItemParamPath", "");
			String json = bundle.getString("taskItemParam");
			// An inline taskItemParam wins, and the file at taskItemParamPath is read only when
			// that is empty.
			if (TextUtils.isEmpty(json)) {
				json = FileUtil.ReadFile(new File(paramPath));
			}
			// Settings must be nested under taskitempara. A missing taskitempara, linkname,
			// addrtype, runtime or testtime throws, and setup returns fail.
			JSONObject para = new JSONObject(json).getJSONObject("taskitempara");
			FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log", "解析配置：" + para + ",\r\n", true,
					VideoTestSettings.taskItemLogFileName);
			VideoTestSettings.linkname = para.getString("linkname");
			VideoTestSettings.addrtype = para.getString("addrtype");
			VideoTestSettings.runTime = para.getInt("runtime");
			VideoTestSettings.testTime = para.getInt("testtime");
			// statustimeout takes precedence over timeout, and when neither is present the current
			// VideoTestSettings.timeout is kept.
			VideoTestSettings.timeout = para.optInt("statustimeout", para.optInt("timeout", VideoTestSettings.timeout));
			VideoTestSettings.waitSecondsBeforeStart = para.optInt("taskinterval", 0);
			VideoTestSettings.webviewtype = para.optString("webviewtype", "4");
			VideoTestSettings.maxflu = para.optLong("maxflu", 0);
			VideoTestSettings.outputurltype = para.optString("outputurltype", "2");
			VideoTestSettings.isShowResult = para.optBoolean("showresult", true);
			VideoTestSettings.minvideolen = para.optInt("minvideolen", 0);
			List<String> urls = new ArrayList<String>();
			// addrtype 0 means linkname is itself a comma-separated URL list. Any other value
			// names a file next to the parameter file with one URL per line; paramPath /a/b/p.json
			// and linkname urls.txt read /a/b/urls.txt.
			if ("0".equals(VideoTestSettings.addrtype)) {
				urls.addAll(Arrays.asList(VideoTestSettings.linkname.split(",")));
			} else {
				// With no slash in paramPath, lastIndexOf gives -1, the prefix is empty, and
				// linkname is resolved against the working directory.
				BufferedReader reader = new BufferedReader(new FileReader(
						paramPath.substring(0, paramPath.lastIndexOf("/") + 1) + VideoTestSettings.linkname));
				for (String line; (line = reader.readLine()) != null;) {
					urls.add(line);
				}
				reader.close();
			}
			VideoTestSettings.upOrDownFileList = new ArrayList<String>();
			// The whole URL list is repeated runtime times. Two URLs with runtime 3 give
			// u1,u2,u1,u2,u1,u2, and a runtime of 0 or less leaves the list empty.
			for (int i = 0; i < VideoTestSettings.runTime; i++) {
				VideoTestSettings.upOrDownFileList.addAll(urls);
			}
			// Set only after all parsing has succeeded, so a failed setup leaves it false.
			VideoTestSettings.isParamJsonOver = true;
		} catch (Exception e) {
			// Any exception, such as bad JSON, a missing file or a non-integer runtime, ends setup
			// with fail.
			e.printStackTrace();
			return "fail";
		}
		return "success";
	}

	public void executeTest() {
		// Only webviewtype 4 starts the activity here; for any other type this method returns
		// without doing anything.
		if (!"4".equals(VideoTestSettings.webviewtype)) {
			return;
		}
		Intent intent = new Intent(context, VideoViewContainnerActivity.class);
		// NEW_TASK lets startActivity work when context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("orientation", orientation);
		context.startActivity(intent);
	}

	public void stopTask() {
		// Only sets the shared flag; nothing in this method stops playback directly.
		VideoTestSettings.isMuasulStop = true;
	}

	public boolean isTestFinish() {
		return VideoTestSettings.isTestFinish;
	}

	public List<String> checkStatus2() {
		// Returns the live shared list itself.
		return VideoTestSettings.realStatusList;
	}

	public List<String> obtainDetailReportInfo() {
		return UtilsMethod.takeNew(VideoTestSettings.detailReport, returnedDetailItems);
	}

	public List<String> obtainSummaryReportInfo() {
		return UtilsMethod.takeNew(VideoTestSettings.summaryReport, returnedSummaryItems);
	}


	public String obtainSectionKPI() {
		return VideoTestSettings.sectionKpisStr;
	}

	public String obtainFinalKPI() {
		return VideoTestSettings.finalKpisStr;
	}

	public String obtainProgressKPI() {
		return VideoTestSettings.progressKpis;
	}

	public void teardown4test() {
		// Clears the current lists in place, and setup4test must have run before to create them.
		VideoTestSettings.detailReport.clear();
		VideoTestSettings.summaryReport.clear();
		VideoTestSettings.realStatusList.clear();
		returnedDetailItems.clear();
		returnedSummaryItems.clear();
		LanguageManager.getInstance().clear();
	}
}
