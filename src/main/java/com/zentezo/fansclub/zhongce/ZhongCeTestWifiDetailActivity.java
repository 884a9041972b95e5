/*
 * Runs a fixed WIFI test task: case lists come back from ExecPresenter, the cases run one at a
 * time in sorted order, and the finished plan report is uploaded before the server is told the
 * test is complete. Presenter callbacks, background timer ticks and upload callbacks all post
 * numbered messages to uiHandler, so UI changes and progress bookkeeping happen on the main
 * thread. Shared fields carry one run: selectedCases (cases still to run, head first), caseIndex
 * (1-based position of the running case) and reportBuilder (plan-info JSON text). startPlan opens
 * the report, the message 2 → -5 loop runs each case, and runNextOrFinish closes and uploads it.
 */
package com.zentezo.fansclub.zhongce;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.json.stream.JsonObjectReader;
import com.zentezo.fansclub.R;
import com.zentezo.fansclub.base.BaseActivity;
import com.zentezo.fansclub.base.BaseJsonDataParser;
import com.zentezo.fansclub.config.FcSharedPreference;
import com.zentezo.fansclub.entities.OTSSDKCaseExecEntity;
import com.zentezo.fansclub.otssdk.OTSSdkConfig;
import com.zentezo.fansclub.otssdk.beans.ReportBean;
import com.zentezo.fansclub.otssdk.beans.ReportCaseBean;
import com.zentezo.fansclub.otssdk.beans.SelectCaseBean;
import com.zentezo.fansclub.otssdk.interfaces.ExecInterface;
import com.zentezo.fansclub.otssdk.presenters.ExecPresenter;
import com.zentezo.fansclub.otssdk.utils.CaseStyleSort;
import com.zentezo.fansclub.otssdk.utils.FileFunsUtils;
import com.zentezo.fansclub.otssdk.utils.Funs;
import com.zentezo.fansclub.otssdk.utils.OTSSdkCaseExecInfo;
import com.zentezo.fansclub.otssdk.utils.SPUtils;
import com.zentezo.fansclub.otssdk.views.CustomDialog;
import com.zentezo.fansclub.otssdk.views.LoadingDialog;
import com.zentezo.fansclub.resp.ZcActivityTestResp;
import com.zentezo.fansclub.utils.AppUtils;
import com.zentezo.fansclub.utils.LogUtils;
import com.zentezo.fansclub.utils.RodomUtils;
import com.zentezo.fansclub.views.BaseDialog.ButtonListener;
import com.zentezo.fansclub.views.FcToast;
import com.zentezo.fansclub.views.HintsDialog;
import com.zentezo.fansclub.views.ShareDialog;
import com.chinamobile.ots.conf.OTSEngine;
import com.chinamobile.ots.saga.upload.UploadImmediateCallBack;
import com.chinamobile.ots.util.common.DeviceInfoUtil;
import com.chinamobile.ots.util.jcommon.DateFormater;
import com.chinamobile.ots.util.jcommon.MD5Builder;
import com.chinamobile.ots.videotest.popui.VideoTestPopFragment;
import com.chinamobile.ots.workflow.engine.ext.autoexec.EngineExtInfoCollector;
import com.chinamobile.ots.workflow.saga.DataCenter;
import com.chinamobile.ots_live_video.ui.LiveVideoFragment;
import com.evrerel.browse.popui.WebBrowers1;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Receives ExecInterface callbacks from the ExecPresenter it creates in initTitleBar and turns
 * each into a uiHandler message.
 */
public class ZhongCeTestWifiDetailActivity extends BaseActivity implements ExecInterface {

	private boolean hasCases = false;// 本次任务是否已开始执行标记

	private ArrayList<SelectCaseBean> allCases;// 所有的用例-按浏览、视频、其他顺寻-页面用作显示测试类型

	/**
	 * Filled by msgHandler for message 0 and emptied each time showCaseFragment shows a new case.
	 */
	private ArrayList<String> pendingReports;// 暂存的报告

	private ExecPresenter execPresenter;// 用例执行接口

	private static final int bufferSize = 1024 * 4;

	private ExecutorService executor;// 上传管理器

	/**
	 * Screen-dim lock created in initData, acquired in startPlan and released after upload
	 * (message 4) or in onDestroy.
	 */
	PowerManager.WakeLock wakeLock;
	private PowerManager powerManager;

	private boolean finished;// 任务结束标志位
	/**
	 * Used both for the case folder path in initData and as the task id passed to each case run
	 * and to OTSEngine.uploadReports.
	 */
	private String taskId = "700021"; // wifi taskId固定
	private String taskPath; // 当前任务路径

	private String taskName = "测试任务";// 任务名称固定写死

	private String uid;
	StringBuilder reportBuilder;
	private int caseCount;// 用例数量

	private ReportBean reportBean;// 测试结果上传对象

	private ArrayList<String> reportNames;// 执行产生的报告名
	private Map<String, String> captionNames;// 测试类型英文名转中文名

	private ArrayList<SelectCaseBean> selectedCases;// 选中的用例，每次用例执行完都把当前用例从此集合中移除，利用此集合来出来没执行完就退出等逻辑
	/**
	 * Incremented right after each doCapacityCase, so while the nth case of the sorted list runs,
	 * caseIndex is n; computeProgress subtracts the counts of earlier case types from it to get
	 * the position within one type.
	 */
	private int caseIndex;// 用例执行到序号
	private int browserCount;
	private int videoCount;
	private int httpCount;
	private int pingCount;
	private int dnsCount;
	private int otherCount;
	private long startTime;// 测试开始时间戳-毫秒
	private boolean firstRun = true; // 是否首次执行用例
	private String planId;

	/**
	 * Replaced in startPlan by a name built from planId and the start time; the upload and retry
	 * paths all read the report file through this field.
	 */
	private String reportFileName = "2016_11_17_09_50_08.log.csv";// planinfo上传文件名

	/**
	 * The HTTP, ping and DNS cases share one progress bar: HTTP fills 0..browserShare, ping the
	 * next pingShare points and DNS the last dnsShare points, all set in getCaseStyleCount.
	 */
	private int browserShare = 100;// http用例进度占比
	private int pingShare = 100;// ping用例进度占比
	private int dnsShare = 100;// dns 用例进度占比

	/**
	 * Advanced for each case start (message 1) and wrapped back to 0 once it passes the last index
	 * of allCases.
	 */
	private int currentIndex = 0;// 循环到当前这个用例

	private LoadingDialog loadingDialog;
	private LocalBroadcastManager localBroadcastManager;
	private ShareReceiver shareReceiver;
	private CustomDialog customDialog;
	private HintsDialog hintsDialog;
	/**
	 * stopRequested is set on the main thread when a stop is asked for and decides how the upload
	 * ends; stopping is set by the stop thread and makes runNextOrFinish stop launching cases.
	 */
	private boolean stopRequested;
	private boolean stopping;
	// 当前执行用例的类型
	private String caseStyle;

	// 用例执行时显示的fragment
	private LiveVideoFragment liveVideoFragment;
	private VideoTestPopFragment videoFragment;
	private WebBrowers1 webFragment;
	/** 每秒执行一次 **/
	private int timerPeriod = 1000;
	private int timerDelay = 1*1000;
	private int elapsedSeconds = 0;
	private Timer progressTimer;
	private TimerTask progressTask;

	private final String fileSuffix = "_09900.000_0-";
	private final String planInfoSuffix = ".planinfo.txt";
	private String percentSign = "%";
	/**
	 * Per-case limit of 240 seconds; message 7 also splits it into 240 / 15 = 16 steps, each worth
	 * 6.25 percent of a case.
	 */
	private int timeoutSeconds = 4 * 60;
	private int maxWaitSeconds = 60;

	private LinearLayout videoFrameLayout;
	private View uploadDownloadView;

	private ArrayList<SelectCaseBean> pendingCases = null;

	private LinearLayout browserLayout;
	private LinearLayout videoLayout;
	private LinearLayout httpLayout;
	private LinearLayout otherLayout;
	private ProgressBar browserProgress;
	private ProgressBar videoProgress;
	private ProgressBar httpProgress;
	private ProgressBar otherProgress;
	private TextView browserPercent;
	private TextView videoPercent;
	private TextView httpPercent;
	private TextView otherPercent;
	/**
	 * Sum of browse, video, HTTP, ping and DNS cases, excluding other cases; the HTTP, ping and
	 * DNS bars are filled to 100 once caseIndex reaches it.
	 */
	private int totalCases;

	private boolean paused = false;
	/**
	 * Set by message -9; while true, a finished case is not removed from selectedCases, so a retry
	 * reruns the same head case.
	 */
	private boolean abortRequested = false;
	/**
	 * Generated once per activity and passed with every doCapacityCase call.
	 */
	private String randomKey = null;
	/**
	 * Guards the timeout so StopExec is called at most once per timer run.
	 */
	private boolean timedOut;
	/**
	 * Snapshots of every finished case in completion order; runNextOrFinish turns them into the
	 * caseInfo lines and the ReportCaseBean list.
	 */
	private ArrayList<SelectCaseBean> executedCases;

	/**
	 * Shows a new ShareDialog over this activity on every broadcast it receives.
	 */
	private class ShareReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ShareDialog shareDialog = new ShareDialog(ZhongCeTestWifiDetailActivity.this);
			shareDialog.show();
		}
	}

	/**
	 * Order matters: bindViews creates loadingDialog and initTitleBar creates execPresenter, both
	 * of which initData uses. The START_TEST request goes out before any case has been loaded.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhongce_test_detail);
		randomKey = RodomUtils.random16();
		SPUtils.put(mContext, "0", true);
		bindViews();
		initTitleBar();
		initData();
		requestTestInfo(ZhongCeTestHelper.START_TEST);
	}

	/**
	 * Prepares the collections, the five-thread upload pool and the wake lock, then asks the
	 * presenter for the cases under the task folder; the presenter answers through getSelectCases
	 * / exeNextTask and getCaseStyleCount.
	 */
	private void initData() {
		allCases = new ArrayList<SelectCaseBean>();
		executedCases = new ArrayList<SelectCaseBean>();
		reportNames = new ArrayList<String>();
		loadingDialog.setCancelable(false);
		captionNames = new HashMap<String, String>();

		executor = Executors.newFixedThreadPool(5);
		// Replaces the empty map created just above with the caption map from Funs.
		captionNames = Funs.addCaptionChineseName();
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "WGW");
		uid = DataCenter.getInstance().getUid();
		reportBuilder = new StringBuilder();
		pendingReports = new ArrayList<String>();
		String taskId = "700021";
		// The final true and "WIFI" arguments are passed straight to the presenter; the case list
		// arrives later through the ExecInterface callbacks.
		this.execPresenter.getCaseSelect(OTSSdkConfig.getTaskOne() + File.separator + taskId, true, "WIFI");

	}

	/**
	 * Besides the title bar, this creates the presenter and gives it both handlers, so presenter
	 * events and report lists reach uiHandler and msgHandler.
	 */
	private void initTitleBar() {
		getTitleBar().setTitle(getString(R.string.zhongce_wifi_test));// 设置标题
		getTitleBar().setLeftBackClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackDown();

			}
		});

		execPresenter = new ExecPresenter(this, mContext);
		if (uiHandler != null) {
			execPresenter.setMHandler(uiHandler);
			execPresenter.setMsgHandler(msgHandler);
		}
	}

	/**
	 * Before any case is loaded the page just closes; once cases exist the user must confirm the
	 * stop.
	 */
	protected void onBackDown() {
		if (!hasCases) {// 测试未开始，直接关闭页面
			finish();
		} else if (hasCases) {
			showStopNoticeDialog();
		}
	}

	/**
	 * Confirming sends ABORT_TEST, stops the running case and clears the "0" preference flag;
	 * cancelling only dismisses the loading dialog and the test keeps running.
	 */
	protected void showStopNoticeDialog() {

		hintsDialog = new HintsDialog(mContext, "停止测试", " 是否放弃奖励，停止测试");
		hintsDialog.setButton(new ButtonListener() {
			@Override
			public void OnPositiveButtonClickListener(String dialogId) {
				requestTestInfo(ZhongCeTestHelper.ABORT_TEST);
				loadingDialog.dismiss();
				stopExecution();
				SPUtils.put(mContext, "0", false);
			}
		}, new ButtonListener() {
			@Override
			public void OnPositiveButtonClickListener(String dialogId) {
				loadingDialog.dismiss();
			}
		}, R.string.ok, R.string.cancel);
		hintsDialog.show();
	}

	/**
	 * Looks up the four category rows, their bars and percent labels, and shows every bar at 0%;
	 * also creates loadingDialog, which initData needs.
	 */
	private void bindViews() {
		browserLayout = (LinearLayout) findViewById(R.id.case_brower_pro);
		videoLayout = (LinearLayout) findViewById(R.id.case_video_pro);
		httpLayout = (LinearLayout) findViewById(R.id.case_http_pro);
		otherLayout = (LinearLayout) findViewById(R.id.case_other_pro);
		uploadDownloadView = findViewById(R.id.upload_download_iv);
		videoFrameLayout = (LinearLayout) findViewById(R.id.lnt_video);

		browserProgress = (ProgressBar) findViewById(R.id.pb_brower_horizontal);
		videoProgress = (ProgressBar) findViewById(R.id.pb_video_horizontal);
		httpProgress = (ProgressBar) findViewById(R.id.pb_http_horizontal);
		otherProgress = (ProgressBar) findViewById(R.id.pb_other_horizontal);

		browserProgress.setProgress(0);
		videoProgress.setProgress(0);
		httpProgress.setProgress(0);
		otherProgress.setProgress(0);
		browserPercent = (TextView) findViewById(R.id.pb_brower_percentage_tv);
		videoPercent = (TextView) findViewById(R.id.pb_video_percentage_tv);
		httpPercent = (TextView) findViewById(R.id.pb_http_percentage_tv);
		otherPercent = (TextView) findViewById(R.id.pb_other_percentage_tv);
		browserPercent.setText(browserProgress.getProgress() + percentSign);
		videoPercent.setText(videoProgress.getProgress() + percentSign);
		httpPercent.setText(httpProgress.getProgress() + percentSign);
		otherPercent.setText(otherProgress.getProgress() + percentSign);
		loadingDialog = new LoadingDialog(this);

	}

	/**
	 * finished is read by the timeout task, which skips StopExec when it is true, and by
	 * onKeyDown, which then lets back close the page.
	 */
	@Override
	public void setIsFinish(boolean isFinish) {
		finished = isFinish;
	}

	@Override
	public boolean getIsFinish() {
		return finished;
	}

	/**
	 * An empty list is ignored and hasCases stays false. Otherwise the sorted list itself becomes
	 * selectedCases and a copy goes into allCases, then message 0 dismisses the loading dialog and
	 * checks the clock.
	 */
	@Override
	public void getSelectCases(ArrayList<SelectCaseBean> selectedCases) {
		if (selectedCases.size() > 0) {
			hasCases = true;
			Collections.sort(selectedCases, new CaseStyleSort());
			this.selectedCases = selectedCases;
			if (allCases != null) {
				allCases.clear();
			}
			allCases.addAll(selectedCases);
			if (uiHandler != null) {
				uiHandler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * Same handling as getSelectCases, and then message -4 carries taskPath to startPlan on the
	 * main thread, which starts the run.
	 */
	@Override
	public void exeNextTask(ArrayList<SelectCaseBean> selectedCases, String taskPath) {
		if (selectedCases.size() > 0) {
			hasCases = true;
			Collections.sort(selectedCases, new CaseStyleSort());
			this.selectedCases = selectedCases;
			if (allCases != null) {
				allCases.clear();
			}
			allCases.addAll(selectedCases);
			allCases = CaseStyleSort.Sort(allCases);
			if (uiHandler != null) {
				Message message = Message.obtain();
				message.what = -4;
				message.obj = taskPath;
				uiHandler.sendMessage(message);
			}
		}
	}

	// 计算当前任务占比
	@Override
	public void getCaseStyleCount(int browserCount, int videoCount, int httpCount, int pingCount, int dnsCount, int otherCount) {
		// Stores the per-type counts used by progress math and layout visibility, then sends
		// message -6 to show or hide the rows.
		this.browserCount = browserCount;
		this.videoCount = videoCount;
		this.httpCount = httpCount;
		this.otherCount = otherCount;
		this.pingCount = pingCount;
		this.dnsCount = dnsCount;
		// Example: 2 browse, 1 video, 3 HTTP, 1 ping, 0 DNS gives totalCases = 2 + 1 + 3 + 1 = 7;
		// ping or DNS counts of 0 or less are left out.
		totalCases = browserCount + videoCount + httpCount;
		if (pingCount > 0 && dnsCount > 0) {
			totalCases = browserCount + videoCount + httpCount + pingCount + dnsCount;
		} else if (pingCount > 0 && dnsCount <= 0) {
			totalCases = browserCount + videoCount + httpCount + pingCount;
		} else if (pingCount <= 0 && dnsCount > 0) {
			totalCases = browserCount + videoCount + httpCount + dnsCount;
		}
		// With both ping and DNS the shares become 90/5/5; with only ping 90/10/0; with only DNS
		// 90/0/10. With neither, the shares keep their earlier values, 100 on the first call.
		if (pingCount > 0 && dnsCount > 0) {
			browserShare = 90;// http用例进度占比
			pingShare = (100 - browserShare) / 2;// ping用例进度占比
			dnsShare = (100 - browserShare) / 2;// dns 用例进度占比

		} else if (pingCount > 0 && dnsCount <= 0) {
			browserShare = 90;// http用例进度占比
			pingShare = 100 - browserShare;// ping用例进度占比
			dnsShare = 0;

		} else if (pingCount <= 0 && dnsCount > 0) {
			browserShare = 90;// http用例进度占比
			pingShare = 0;
			dnsShare = 100 - browserShare;// dns 用例进度占比
		}
		if (uiHandler != null) {
			uiHandler.sendEmptyMessage(-6);
		}
	}

	/**
	 * Stops the presenter and both thread pools, detaches the collector listener and nulls the
	 * handlers, so late background posts find a null uiHandler and skip or fail.
	 */
	@Override
	public void onDestroy() {
		SPUtils.put(mContext, "0", false);
		execPresenter.StopExec();
		execPresenter.ShutDownThreadPool();
		if (executor != null) {
			executor.shutdown();
		}
		EngineExtInfoCollector.removeListener();
		uiHandler = null;
		msgHandler = null;
		finished = false;
		cancelTimer();
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		loadingDialog = null;
		webFragment = null;
		videoFragment = null;
		OTSSdkCaseExecInfo.getInstance().clear();
		super.onDestroy();
	}

	/**
	 * Back closes the page when the task is finished (after requesting a stop) or when no cases
	 * were loaded; while a run is active it only opens the stop dialog and consumes the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean onKeyDown = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (finished) {// 任务完成 直接回退不展示
				stopExecution();
				onKeyDown = super.onKeyDown(keyCode, event);
			} else if (hasCases) {// 任务未完成，但已选择用例-弹窗确认是否停止测试
				showStopNoticeDialog();
			} else {// 任务未开始，直接返回
				SPUtils.put(mContext, "0", true);
				onKeyDown = super.onKeyDown(keyCode, event);
			}
		} else {
			onKeyDown = super.onKeyDown(keyCode, event);
		}
		return onKeyDown;
	}

	/**
	 * Adds the names to reportNames, which keeps growing for the life of the activity.
	 */
	@Override
	public void putReportList(ArrayList<String> reportName) {
		this.reportNames.addAll(reportName);
	}

	/**
	 * Called through message -5 after each finished case. While cases remain and no stop is in
	 * progress it launches the head of selectedCases; otherwise it closes the plan-info JSON text,
	 * builds the per-case result list and starts the upload.
	 */
	private void runNextOrFinish() {
		if (selectedCases != null && selectedCases.size() > 0 && !stopping) {
			// The head is not removed here; message 2 removes it once the case reports completion.
			execPresenter.doCapacityCase(planId, selectedCases.get(0), taskId, taskPath, FcSharedPreference.getMobile(mContext), FcSharedPreference.getWIFITestID(mContext), randomKey, firstRun);
			firstRun = false;
			startTimer(selectedCases.get(0));
			caseIndex++;
		} else {
			// Reached when the list is empty or stopping is set; clearing hasCases lets back close
			// the page without the stop dialog.
			hasCases = false;
			long endTime = System.currentTimeMillis();
			ArrayList<ReportCaseBean> reportCaseList = new ArrayList<ReportCaseBean>();
			JSONArray jsonArray = new JSONArray();

			// 追加文件尾部的信息
			reportBuilder.append("\"expexted_endtime\":\"" + DateFormater.format("yyyyMMddHHmmss", endTime) + "\",\n");
			reportBuilder.append("\"OriginalCaseCount\":\"" + caseCount + "\",\n");
			reportBuilder.append("\"ClientNumber\":\"" + SPUtils.get(mContext, "phone", "") + "\",\n");
			reportBuilder.append("\"caseInfo\":\n");
			reportBuilder.append("[\n");

			// 遍历输出用例执行情况
			for (int i = 0; i < executedCases.size(); i++) {
				// Every entry except the last ends with a comma, so the caseInfo array in the
				// report text stays valid JSON.
				SelectCaseBean aCase = executedCases.get(i);
				String reportName = aCase.getReportName();
				String exeType;
				// Any style containing HTTP is reported with the single type name HTTP; other
				// styles are reported as they are.
				if (aCase.getCaseStyle().contains("HTTP")) {
					exeType = "HTTP";
				} else {
					exeType = aCase.getCaseStyle();
				}
				String testStatus;
				if (i == executedCases.size() - 1) {
					// A case counts as success only when it left a non-empty report name, and only
					// then is that name appended to its caseInfo line.
					if (reportName != null && !reportName.equals("")) {
						testStatus = "success";
						reportBuilder.append("\"" + aCase.getCaseNumber() + "," + exeType + "," + aCase.getCaseName() + "," + reportName + "\"\n");
					} else {
						testStatus = "fail";
						reportBuilder.append("\"" + aCase.getCaseNumber() + "," + exeType + "," + aCase.getCaseName() + "\"\n");
					}
				} else {
					if (reportName != null && !reportName.equals("")) {
						testStatus = "success";
						reportBuilder.append("\"" + aCase.getCaseNumber() + "," + exeType + "," + aCase.getCaseName() + "," + reportName + "\",\n");
					} else {
						testStatus = "fail";
						reportBuilder.append("\"" + aCase.getCaseNumber() + "," + exeType + "," + aCase.getCaseName() + "\",\n");
					}
				}
				ReportCaseBean reportCaseBean = new ReportCaseBean();
				reportCaseBean.setTaskIdTime(reportBean.getTaskIdTime());
				reportCaseBean.setCaseexecutetime(aCase.getStartTime());
				reportCaseBean.setCasename(aCase.getCaseName());
				reportCaseBean.setCasenumber(aCase.getCaseNumber());
				reportCaseBean.setTesttypeid(aCase.getCaseID());
				reportCaseBean.setTesttypename(exeType);
				reportCaseBean.setSummaryresult("");
				reportCaseBean.setDetailresult("");
				reportCaseBean.setKpiresult(aCase.getResultKPI());
				reportCaseBean.setReportpath(aCase.getReportPath());
				// Duration in milliseconds as text; e.g. start 1000 and end 61000 give "60000".
				reportCaseBean.setTestduration(aCase.getEndTimeL() - aCase.getStartTimeL() + "");
				reportCaseBean.setTeststatus(testStatus);

				// detailresult keeps the empty string set above unless the case supplied one.
				if (aCase.getDetailresult() != null) {
					reportCaseBean.setDetailresult(aCase.getDetailresult());
				}
				String summaryresult = aCase.getSummaryresult();
				if (summaryresult != null) {
					// When a summary exists it is prefixed with start and end times, network name
					// and signal strength, joined by HTML line breaks.
					reportCaseBean.setSummaryresult("开始执行时间：" + DateFormater.format7(aCase.getStartTimeL()) + "<br><br>" + "执行结束时间：" + DateFormater.format7(aCase.getEndTimeL()) + "<br><br>"
							+ "网络名称：" + aCase.getNetName() + "<br><br>" + "信号强度：" + aCase.getNetDBM() + "dbm<br><br>" + summaryresult);
				}
				reportCaseList.add(reportCaseBean);
				// A case whose bean fails to convert is still in reportCaseList but missing from
				// the JSON array.
				try {
					jsonArray.put(reportCaseBean.toJsonObject());

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Closes the caseInfo array and the object opened by "{" in startPlan.
			reportBuilder.append("]\n");
			reportBuilder.append("}\n");

			// 整理上传报告信息
			reportBean.setEndtime(endTime + "");
			// caseCount is the list size taken at plan start, so it also counts cases skipped by a
			// stop.
			reportBean.setCaseamount(caseCount + "");
			reportBean.setCaseresultlist(jsonArray.toString());
			reportBean.setCaseresultlistBeans(reportCaseList);

			// 任务执行结束 上传合并的文档
			uploadReportAsync();
		}
	}

	/**
	 * Once onDestroy has shut the executor down the upload is silently skipped.
	 */
	private void uploadReportAsync() {
		if (!executor.isShutdown()) {
			executor.execute(uploadRunnable);
		}
	}

	/**
	 * Single-button dialog that only dismisses itself.
	 */
	private void showHintDialog(String alertInfo) {
		final HintsDialog dialog = new HintsDialog(this, HintsDialog.STYLE_SINGLE_BUTTON, "提示信息", alertInfo);
		dialog.setButton(new ButtonListener() {

			@Override
			public void OnPositiveButtonClickListener(String dialogId) {
				dialog.dismiss();
			}
		}, new int[] { R.string.ok });
		dialog.show();
	}

	/**************************** Handler ***********************************************/
	private Handler uiHandler = new Handler() {

		// Main-thread dispatcher for every event of the run; the what codes come from the
		// presenter, the timer, the upload callbacks and this class itself.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// The stop runs on a new thread so StopExec does not block the main thread;
			// abortRequested makes the next message 2 show the network dialog instead of
			// advancing.
			case -9:// 用例异常停止
				abortRequested = true;
				new Thread(new Runnable() {
					public void run() {
						execPresenter.StopExec();
					};
				}).start();
				break;
			// Posted 3 seconds after a case starts by updateCaseStateProgress(SelectCaseBean).
			case -8:// 显示用例对应的界面
				SelectCaseBean selectCaseBean = (SelectCaseBean) msg.obj;
				showCaseFragment(selectCaseBean);
				break;
			// The HTTP row is shown if any of HTTP, ping or DNS cases exist, since the three share
			// one bar.
			case -6:
				if (browserCount > 0) {
					browserLayout.setVisibility(View.VISIBLE);
				} else {
					browserLayout.setVisibility(View.GONE);
				}
				if (videoCount > 0) {
					videoLayout.setVisibility(View.VISIBLE);
				} else {
					videoLayout.setVisibility(View.GONE);
				}
				if (httpCount > 0 || pingCount > 0 || dnsCount > 0) {
					httpLayout.setVisibility(View.VISIBLE);
				} else {
					httpLayout.setVisibility(View.GONE);
				}
				if (otherCount > 0) {
					otherLayout.setVisibility(View.GONE);
				} else {
					otherLayout.setVisibility(View.GONE);
				}
				break;
			// Runs the next case or finishes the plan.
			case -5:
				runNextOrFinish();
				break;
			// Carries the task path from exeNextTask, so the run starts on the main thread.
			case -4:// 获取id文件夹list那条指令后
				taskPath = (String) msg.obj;
				startPlan(taskPath);
				break;
			// Shows the message text as a short toast.
			case -3:
				String str = (String) msg.obj;
				FcToast.showShortToast(ZhongCeTestWifiDetailActivity.this, str);
				break;
			// Copies the report name onto every allCases entry with the same case path.
			case -2:
				SelectCaseBean selectCase = (SelectCaseBean) msg.obj;
				if (allCases != null && allCases.size() > 0) {
					for (SelectCaseBean aCase : allCases) {
						if (aCase.getCasePath().equals(selectCase.getCasePath())) {
							aCase.setReportName(selectCase.getReportName());
						}
					}
				}
				break;
			// A Message created with new Message() has what 0, so the upload callbacks' "上传成功"
			// messages land here too. A device clock reporting a year before 2017 triggers the
			// warning dialog.
			case -1:
			case 0:// 获取用例成功后检查系统时间
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				if (Calendar.getInstance().get(Calendar.YEAR) < 2017) {
					showHintDialog("系统检测到终端当前时间设置不正确， 为了保证测试正常进行，请及时修改终端系统时间后再执行测试！");
				}
				break;
			// caseStyle set here decides which formula message 7 uses for the rest of the case.
			case 1:// 开始执行某条指令后
				SelectCaseBean selectCase1 = (SelectCaseBean) msg.obj;
				caseStyle = selectCase1.getCaseStyle();
				currentIndex++;
				if (currentIndex > allCases.size() - 1) {
					currentIndex = 0;
				}
				updateCaseStateProgress(selectCase1);
				break;
			// Completion of a case: the timer stops first so no timeout fires during the
			// transition.
			case 2:// 某条用例已执行完毕
				cancelTimer();
				SelectCaseBean selectCase2 = (SelectCaseBean) msg.obj;
				if (selectCase2 == null) {
					return;
				}
				// A separate bean is stored so later changes to the original (such as reState in
				// startPlan) do not alter the report entries.
				executedCases.add(copyCaseBean(selectCase2));
				if (allCases != null && allCases.size() > 0) {
					for (SelectCaseBean aCase : allCases) {
						if (aCase.getCasePath().equals(selectCase2.getCasePath())) {
							aCase.setCaseState(selectCase2.getCaseState());
							aCase.setReportName(selectCase2.getReportName());
							aCase.setCaseID(selectCase2.getCaseID());
						}
					}
				}
				// Dropping the fragment references makes showCaseFragment create new fragments for
				// the next case.
				videoFragment = null;
				webFragment = null;
				// 用例可能由于没有执行成功而停止
				if (abortRequested) {
					// The head case is left in selectedCases so a retry can rerun it.
					showNetWorkTestDailog();
					break;
				}
				// 已执行完毕的用例移除
				if (selectedCases != null && selectedCases.size() > 0) {
					// The finished case is the head because runNextOrFinish always launches
					// selectedCases.get(0).
					selectedCases.remove(0);
				}
				// Marks the finished case's share on its bar before the next case starts.
				updateCaseStateProgress(selectCase2.getCasePath());
				if (uiHandler != null) {
					uiHandler.sendEmptyMessage(-5);
				}

				break;
			// Example: an HTTP case at 50% with browserShare 90 passes 50 * 90 / 100 = 45; a ping
			// case at 100% with pingShare 5 passes 5 + 90 = 95.
			case 3:// 当前多少百分比
				SelectCaseBean selectCasePercent = (SelectCaseBean) msg.obj;
				if (selectCasePercent.getCasePath().contains("03001")) {// http
					updateProgress(selectCasePercent.getCasePath(), (float) selectCasePercent.getExeProgress() * browserShare / 100);
				} else if (selectCasePercent.getCasePath().contains("04002")) {// ping
					updateProgress(selectCasePercent.getCasePath(), (float) selectCasePercent.getExeProgress() * pingShare / 100 + browserShare);
				} else if (selectCasePercent.getCasePath().contains("04003")) {// DNS
					updateProgress(selectCasePercent.getCasePath(), (float) selectCasePercent.getExeProgress() * dnsShare / 100 + browserShare + pingShare);
				} else {
					updateProgress(selectCasePercent.getCasePath(), selectCasePercent.getExeProgress());
				}
				break;
			// Reached after upload success, after a stop-mode upload, or when the user picks "next
			// time"; a normal run then sends FINISH_TEST, whose answer shows the result dialog.
			case 4:// 报告上传结束后
				if (stopRequested) {
					finish();
				} else {
					requestTestInfo(ZhongCeTestHelper.FINISH_TEST);
				}
				// selectedCases is refilled from allCases and caseIndex reset, so the list is
				// ready for another run.
				if (selectedCases != null) {
					selectedCases.clear();
				}
				caseIndex = 0;
				selectedCases.addAll(allCases);
				if (wakeLock.isHeld()) {
					wakeLock.release();
				}
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				break;
			// A failed retry upload; the dialog offers another retry or deferring.
			case 5:
				showUploadFailedDialog();
				break;
			// arg1 is elapsedSeconds / 15. Example for HTTP: arg1 4 (60 s), step 16, browserShare
			// 90 gives 4 * 6.25 * 0.9 = 22.5 before computeProgress places it among the HTTP
			// cases.
			case 7:// 每15秒
				int progressTime = msg.arg1;
				int step = timeoutSeconds / 15;
				// caseStyle is matched case-insensitively on the words HTTP, ping and dns, not on
				// path codes.
				if (caseStyle.toUpperCase().contains("HTTP".toUpperCase())) {// http
					updateCurrentProgress(progressTime * (100.0F / step) * browserShare / 100.0F);
				} else if (caseStyle.toUpperCase().contains("ping".toUpperCase())) {// ping
					updateCurrentProgress(progressTime * (100.0F / step) * pingShare / 100.0F + browserShare);
				} else if (caseStyle.toUpperCase().contains("dns".toUpperCase())) {// DNS
					updateCurrentProgress(progressTime * (100.0F / step) * dnsShare / 100.0F + browserShare + pingShare);
				} else {
					updateCurrentProgress(progressTime * (100.0F / step));
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Runs on the upload executor: appends the finished report text to the plan-info file, then
	 * uploads it.
	 */
	private Runnable uploadRunnable = new Runnable() {
		@Override
		public void run() {
			// 追加reportBuilder到文件
			FileFunsUtils.WriteFile(OTSSdkConfig.getReportRecordPath(), reportFileName, reportBuilder.toString(), true);
			String path2 = OTSSdkConfig.getReportRecordPath() + File.separator + reportFileName;
			// After a user stop the file goes to OTSEngine.uploadReports and message 4 follows at
			// once without waiting for an upload result; otherwise the immediate upload reports
			// back through uploadCallback.
			if (stopRequested) {
				OTSEngine.uploadReports(taskId, false, path2);
				if (uiHandler != null) {
					uiHandler.sendEmptyMessage(4);
				}
			} else {
				ArrayList<String> filelist = new ArrayList<>();
				filelist.add(path2);
				OTSEngine.uploadReportsImmediately_planinfo(filelist, false, uploadCallback);
			}

		}
	};

	/**
	 * On success posts the success text, then 4 (finish request) and -1 (dismiss loading); on
	 * failure it goes straight to retryUpload.
	 */
	private UploadImmediateCallBack uploadCallback = new UploadImmediateCallBack() {

		@Override
		public void onUploadCallback(boolean success, ArrayList filePaths) {
			if (success) {// 上传成功
				if (uiHandler != null) {
					Message message = new Message();
					message.obj = "上传成功";
					uiHandler.sendMessage(message);
					uiHandler.sendEmptyMessage(4);
					uiHandler.sendEmptyMessage(-1);
				}
			} else {
				retryUpload();
			}
		}

	};

	/**
	 * Collects report name lists posted as message 0 into pendingReports; other codes are ignored.
	 */
	private Handler msgHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				ArrayList<String> testReport = (ArrayList<String>) msg.obj;
				pendingReports.addAll(testReport);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Starts a fresh run from allCases: resets case states, the report builder and progress,
	 * creates planId and the report file name, launches the first case and opens the plan-info
	 * JSON text. With no selected cases it only shows a toast.
	 */
	private void startPlan(String taskPath) {
		stopping = false;
		stopRequested = false;
		if (selectedCases != null && selectedCases.size() > 0) {
			caseIndex = 0;
			// Text left over from an earlier run is dropped before the new header is written.
			reportBuilder.setLength(0);
			reportBean = new ReportBean();
			// Each case goes back to state 1 with an empty report name before it is copied into
			// selectedCases.
			for (SelectCaseBean selectCaseBean : allCases) {
				selectCaseBean.setCaseState(1);
				selectCaseBean.setReportName("");
				selectCaseBean.reState();
			}
			if (selectedCases != null) {
				selectedCases.clear();
			}
			selectedCases.addAll(allCases);
			videoFrameLayout.setVisibility(View.GONE);
			uploadDownloadView.setVisibility(View.GONE);

			// Taken before any case runs, so OriginalCaseCount reports the full planned count.
			caseCount = selectedCases.size();
			startTime = System.currentTimeMillis();
			// 初始化日志信息
			OTSSdkConfig.warnLogName = DateFormater.format6(startTime) + "-erroLog.txt";
			try {
				// planId is "SP" followed by the MD5 of a fixed probe id, the uid and the start
				// time; if MD5 is unavailable planId stays as before.
				planId = "SP" + MD5Builder.getMD5("1054" + uid + DateFormater.format("yyyyMMddHHmmss", startTime));
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
			}
			// The file name embeds planId and the start time, so each run writes its own plan-info
			// file.
			reportFileName = planId + fileSuffix + DateFormater.format4(startTime) + planInfoSuffix;
			resetProgress();
			// The first case is launched here, not through runNextOrFinish, and firstRun is true
			// only for this first call of the activity.
			execPresenter.doCapacityCase(planId, selectedCases.get(0), taskId, taskPath, FcSharedPreference.getMobile(mContext), FcSharedPreference.getWIFITestID(mContext), randomKey, firstRun);
			firstRun = false;
			caseIndex++;
			startTimer(selectedCases.get(0));

			// Header fields written here plus the tail added in runNextOrFinish make up one JSON
			// object.
			reportBuilder.append("{\n");
			reportBuilder.append("\"PlanID\":\"" + planId + "\",\n");
			reportBuilder.append("\"PlanName\":\"" + "和粉家宽_ANDROID" + "\",\n");
			reportBuilder.append("\"probeID\":\"" + "1054" + "\",\n");
			reportBuilder.append("\"UID\":\"" + uid + "\",\n");
			reportBuilder.append("\"PlanCreateTime\":\"" + DateFormater.format("yyyyMMddHHmmss", startTime) + "\",\n");
			reportBuilder.append("\"GPS\":\"" + SPUtils.get(mContext, "LAT_LON", "--") + "\",\n");
			reportBuilder.append("\"IMEI\":\"" + DeviceInfoUtil.getIMEI(mContext) + "\",\n");
			reportBuilder.append("\"addr\":\"" + SPUtils.get(mContext, "Location_Addr", "未知") + "\",\n");
			reportBuilder.append("\"expexted_starttime\":\"" + DateFormater.format("yyyyMMddHHmmss", startTime) + "\",\n");

			// 初始化reportBean 结束时间待结束时赋值
			reportBean.setTaskid(planId);
			reportBean.setTaskname(taskName);
			reportBean.setTaskIdTime(planId + "_" + startTime);
			reportBean.setAddr((String) SPUtils.get(mContext, "Location_Addr", "未知"));
			reportBean.setStarttime(startTime + "");
			reportBean.setExecutetime(DateFormater.format("yyyy-MM-dd HH:mm:ss", startTime));
			reportBean.setDescrip(uid + "");

			reportBean.setLongitude((String) SPUtils.get(mContext, "LON", "--"));
			reportBean.setLatitude((String) SPUtils.get(mContext, "LAT", "--"));
			// Held from here until message 4 or onDestroy releases it.
			wakeLock.acquire();
		} else {
			FcToast.showShortToast(mContext, "没有用例");
		}

	}

	/**
	 * Shown when a case was aborted; the first button clears the "0" flag and closes the page.
	 */
	public void showNetWorkTestDailog() {
		final HintsDialog dialog = new HintsDialog(this, "", "本任务要求在家宽网络下执行，"
				+ " 请将终端连接WIFI后重新执行测试");
		dialog.setButton(new ButtonListener() {
			@Override
			public void OnPositiveButtonClickListener(String dialogId) {
				SPUtils.put(mContext, "0", false);
				dialog.dismiss();
				finish();
			}
		}, new ButtonListener() {
			@Override
			public void OnPositiveButtonClickListener(String dialogId) {
				if (abortRequested) {
					FcToast.showShortToast(mContext, "重新测试");
					// Retry only proceeds once the phone is on WIFI; otherwise the same dialog is
					// shown again.
					if (!OTSSdkCaseExecInfo.getInstance().isSameNetWork("WIFI")) {
						dialog.dismiss();
						showNetWorkTestDailog();
					} else {
						abortRequested = false;
						// The head is still the aborted case; caseIndex-- undoes the increment
						// from its first launch, because runNextOrFinish increments it again for
						// the same case.
						resetProgressFor(selectedCases.get(0).getCasePath());
						caseIndex--;
						updateCaseStateProgress(selectedCases.get(0).getCasePath());
						runNextOrFinish();
						dialog.dismiss();
					}
				}
			}
		}, R.string.abort_test, R.string.again_test);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Zeroes only the bars of categories that have cases; hidden rows keep their values.
	 */
	private void resetProgress() {
		if (browserCount > 0) {
			browserProgress.setProgress(0);
			browserPercent.setText(browserProgress.getProgress() + percentSign);
		}
		if (videoCount > 0) {
			videoProgress.setProgress(0);
			videoPercent.setText(videoProgress.getProgress() + percentSign);
		}
		if (httpCount > 0 || pingCount > 0 || dnsCount > 0) {
			httpProgress.setProgress(0);
			httpPercent.setText(httpProgress.getProgress() + percentSign);
		}
		if (otherCount > 0) {
			otherProgress.setProgress(0);
			otherPercent.setText(otherProgress.getProgress() + percentSign);
		}
	}

	/**
	 * Zeroes the one bar matching the path's type code; ping and DNS paths fall into the last
	 * branch and reset the other bar, not the shared HTTP bar.
	 */
	private void resetProgressFor(String exeType) {
		if (exeType.contains("02001")) {
			if (browserCount > 0) {
				browserProgress.setProgress(0);
				browserPercent.setText(browserProgress.getProgress() + percentSign);
			}
		} else if (exeType.contains("02011") || exeType.contains("02015")) {
			if (videoCount > 0) {
				videoProgress.setProgress(0);
				videoPercent.setText(videoProgress.getProgress() + percentSign);
			}
		} else if ((exeType.contains("03001"))) {
			if (httpCount > 0) {
				httpProgress.setProgress(0);
				httpPercent.setText(httpProgress.getProgress() + percentSign);
			}
		} else {
			if (otherCount > 0) {
				otherProgress.setProgress(0);
				otherPercent.setText(otherProgress.getProgress() + percentSign);
			}
		}
	}

	/**
	 * Picks the view for the starting case: live video, video or browse paths get their fragment
	 * in the content frame; all other cases hide the frame and show the upload/download image.
	 */
	private void showCaseFragment(SelectCaseBean selectCaseBean) {
		if (selectCaseBean != null) {
			String casePath = selectCaseBean.getCasePath();
			// Reports collected for the previous case are dropped when the next case's view
			// appears.
			if (pendingReports != null) {
				pendingReports.clear();
			}
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			// commitAllowingStateLoss lets the swap go through even when it arrives after the
			// activity's state has been saved.
			if (casePath.contains("02015")) {// 直播视频
				videoFrameLayout.setVisibility(View.VISIBLE);
				uploadDownloadView.setVisibility(View.GONE);
				if (webFragment != null) {
					fragmentTransaction.remove(webFragment);
				}
				if (videoFragment == null) {
					liveVideoFragment = new LiveVideoFragment();
				}
				if (mContext != null) {
					Bundle bundle = new Bundle();
					bundle.putString("app_package_name", this.getApplication().getPackageName());
					liveVideoFragment.setArguments(bundle);
					fragmentTransaction.replace(R.id.id_fragment_content, liveVideoFragment);
					fragmentTransaction.commitAllowingStateLoss();
				}
			} else if (casePath.contains("02011")) {// 视频
				videoFrameLayout.setVisibility(View.VISIBLE);
				uploadDownloadView.setVisibility(View.GONE);
				if (webFragment != null) {
					fragmentTransaction.remove(webFragment);
				}
				if (videoFragment == null) {
					videoFragment = new VideoTestPopFragment();
				}
				if (mContext != null) {
					Bundle bundle = new Bundle();
					bundle.putString("app_package_name", this.getApplication().getPackageName());
					videoFragment.setArguments(bundle);
					fragmentTransaction.replace(R.id.id_fragment_content, videoFragment);
					fragmentTransaction.commitAllowingStateLoss();
				}
			} else if (casePath.contains("02001")) {// 浏览
				videoFrameLayout.setVisibility(View.VISIBLE);
				uploadDownloadView.setVisibility(View.GONE);
				if (videoFragment != null) {
					fragmentTransaction.remove(videoFragment);
				}
				if (webFragment == null) {
					webFragment = new WebBrowers1();
				}
				if (mContext != null) {
					fragmentTransaction.replace(R.id.id_fragment_content, webFragment);
					fragmentTransaction.commitAllowingStateLoss();
				}
			} else {
				// No fragment is removed here; the frame is simply hidden.
				videoFrameLayout.setVisibility(View.GONE);
				uploadDownloadView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Maps the path code to its category, converts the in-case progress into a bar value with
	 * computeProgress, and only ever moves a bar forward.
	 */
	private void updateProgress(String casePath, float progress) {
		float setProgress;
		if (casePath.contains("02001")) {
			float newProgress = computeProgress(casePath, progress, caseIndex, browserCount);
			// Truncation to int means 66.7 shows as 66%.
			if (newProgress > browserProgress.getProgress()) {
				setProgress = newProgress;
				int currentPro = (int) setProgress;
				browserProgress.setProgress(currentPro);
				browserPercent.setText(browserProgress.getProgress() + percentSign);
			}

		} else if (casePath.contains("02011") || casePath.contains("02015")) {
			float newProgress = computeProgress(casePath, progress, caseIndex, videoCount);
			if (newProgress > videoProgress.getProgress()) {
				setProgress = newProgress;
				int currentPro = (int) setProgress;
				videoProgress.setProgress(currentPro);
				videoPercent.setText(videoProgress.getProgress() + percentSign);
			}

		} else if ((casePath.contains("03001"))) {
			float newProgress = computeProgress(casePath, progress, caseIndex, httpCount);
			if (newProgress > httpProgress.getProgress()) {
				setProgress = newProgress;
				int currentPro = (int) setProgress;
				httpProgress.setProgress(currentPro);
				httpPercent.setText(httpProgress.getProgress() + percentSign);
			}
		} else if ((casePath.contains("04002"))) {
			// Ping and DNS values are written to the HTTP bar, on top of the range HTTP cases
			// filled.
			float newProgress = computeProgress(casePath, progress, caseIndex, pingCount);
			if (newProgress > httpProgress.getProgress()) {
				setProgress = newProgress;
				int currentPro = (int) setProgress;
				httpProgress.setProgress(currentPro);
				httpPercent.setText(httpProgress.getProgress() + percentSign);
			}
		} else if ((casePath.contains("04003"))) {
			float newProgress = computeProgress(casePath, progress, caseIndex, dnsCount);
			if (newProgress > httpProgress.getProgress()) {
				setProgress = newProgress;
				int currentPro = (int) setProgress;
				httpProgress.setProgress(currentPro);
				httpPercent.setText(httpProgress.getProgress() + percentSign);
			}
		} else {
			float newProgress = computeProgress(casePath, progress, caseIndex, otherCount);
			if (newProgress > otherProgress.getProgress()) {
				setProgress = newProgress;
				int currentPro = (int) setProgress;
				otherProgress.setProgress(currentPro);
				otherPercent.setText(otherProgress.getProgress() + percentSign);
			}
		}
	}

	/**
	 * Returns a bar value by adding the full cases of this type already finished to the current
	 * case's share. Non-HTTP types spread 100 over the type's cases; HTTP, ping and DNS spread
	 * their own share. Relies on CaseStyleSort placing browse, then video, then HTTP, ping, DNS
	 * cases.
	 */
	private float computeProgress(String currentStyle, float progress, int caseIndex, int typeCount) {
		float caseProgress = 100f;
		float lastV1P;
		// Example: 1 browse, 1 video, 2 HTTP, share 90; second HTTP case has caseIndex 4 and
		// progress 45: (4 - 1 - 1 - 1) * 45 + 45 / 2 = 67.5.
		if (currentStyle.contains("03001")) {// http test
			lastV1P = browserShare;
			caseProgress = (caseIndex - browserCount - videoCount - 1) * (lastV1P / typeCount) + progress / typeCount;
		} else if (currentStyle.contains("04002")) {// ping test
			lastV1P = pingShare;
			caseProgress = (caseIndex - browserCount - videoCount - httpCount - 1) * (lastV1P / typeCount) + progress / typeCount;
		} else if (currentStyle.contains("04003")) {// dns test
			lastV1P = dnsShare;
			caseProgress = (caseIndex - browserCount - videoCount - httpCount - pingCount - 1) * (lastV1P / typeCount) + progress / typeCount;
		} else if (currentStyle.contains("02001")) {// browse test
			// Example: 3 browse cases, second running (caseIndex 2), progress 50: (2 - 1) * 33.3 +
			// 50 / 3 ≈ 50.
			caseProgress = (caseIndex - 1) * (caseProgress / typeCount) + progress / typeCount;
		} else if (currentStyle.contains("02011") || currentStyle.contains("02015")) {
			caseProgress = (caseIndex - browserCount - 1) * (caseProgress / typeCount) + progress / typeCount;
		} else {
			caseProgress = (caseIndex - browserCount - videoCount - httpCount - pingCount - dnsCount - 1) * (caseProgress / typeCount) + progress / typeCount;
		}
		return caseProgress;

	}

	/**
	 * stopRequested is set at once; the worker thread then sets stopping, so runNextOrFinish goes
	 * to the report branch instead of launching another case.
	 */
	private void stopExecution() {
		stopRequested = true;
		FcToast.showLongToast(this, "正在停止....");
		new Thread(new Runnable() {
			public void run() {
				stopping = true;
				execPresenter.StopExec();
			};
		}).start();
	}

	/**
	 * Retry hides the loading dialog and uploads again; the other button hands the file to
	 * OTSEngine.uploadReports and then closes the page.
	 */
	private void showUploadFailedDialog() {
		hintsDialog = new HintsDialog(mContext, "提示", "测试数据上传失败，建议你检查网络连通性并重新上传。选择“下次再说”，将在下次启动客户端时自动上传测试数据。");
		hintsDialog.setButton(new ButtonListener() {
			@Override
			public void OnPositiveButtonClickListener(String dialogId) {
				loadingDialog.dismiss();
				retryUpload();
			}
		}, new ButtonListener() {
			@Override
			public void OnPositiveButtonClickListener(String dialogId) {
				// Message 4 also refills selectedCases and releases the wake lock before the page
				// closes.
				if (uiHandler != null) {
					uiHandler.sendEmptyMessage(4);
				}
				String path = OTSSdkConfig.getReportRecordPath() + File.separator + reportFileName;
				OTSEngine.uploadReports(taskId, false, path);
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					finish();
				}

			}
		}, R.string.zhongce_upload_now, R.string.zhongce_nexy_time);
		hintsDialog.show();
	}

	/**
	 * 用例主动返回
	 * 
	 * @param casePath
	 */
	private void updateCaseStateProgress(String casePath) {
		if (casePath.contains("02001")) {
			// The last browse case (caseIndex equal to browserCount) pins the bar to 100; earlier
			// ones pass 100 so computeProgress gives a whole-case boundary, e.g. caseIndex 1 of 3
			// gives 33%.
			if (caseIndex >= browserCount) {
				browserProgress.setProgress(100);
				browserPercent.setText(browserProgress.getProgress() + percentSign);
			} else {
				updateProgress(casePath, 100);
			}
		} else if (casePath.contains("02011") || casePath.contains("02015")) {
			if (caseIndex >= browserCount + videoCount) {
				videoProgress.setProgress(100);
				videoPercent.setText(videoProgress.getProgress() + percentSign);
			} else {
				updateProgress(casePath, 100);
			}
		} else if ((casePath.contains("03001"))) {
			// For HTTP the completed-case value is browserShare, not 100, since HTTP only owns
			// 0..browserShare of the shared bar; e.g. first of 2 HTTP cases with share 90 gives
			// 45.
			if (caseIndex >= totalCases) {
				httpProgress.setProgress(100);
				httpPercent.setText(httpProgress.getProgress() + percentSign);
			} else {
				updateProgress(casePath, browserShare);
			}
		} else if ((casePath.contains("04002"))) {
			if (caseIndex >= totalCases) {
				httpProgress.setProgress(100);
				httpPercent.setText(httpProgress.getProgress() + percentSign);
			} else {
				updateProgress(casePath, browserShare + pingShare);
			}
		} else if ((casePath.contains("04003"))) {
			if (caseIndex >= totalCases) {
				httpProgress.setProgress(100);
				httpPercent.setText(httpProgress.getProgress() + percentSign);
			} else {
				updateProgress(casePath, 100);
			}
		} else {
			if (caseIndex >= browserCount + videoCount + httpCount + otherCount) {
				otherProgress.setProgress(100);
				otherPercent.setText(otherProgress.getProgress() + percentSign);
			} else {
				updateProgress(casePath, 100);
			}
		}
	}

	// 延时3秒后通知界面显示当前用例
	private void updateCaseStateProgress(final SelectCaseBean selectCaseBean) {

		// The 3-second delay is spent on a new thread; if uiHandler became null in the meantime
		// the send throws and is caught here.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Message msg = new Message();
					msg.obj = selectCaseBean;
					msg.what = -8;
					Thread.sleep(3 * 1000);
					uiHandler.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Timer-driven version of updateProgress: matches caseStyle words, then reuses computeProgress
	 * by passing the type's path code. Like updateProgress, it only moves bars forward.
	 */
	private void updateCurrentProgress(float progress) {
		float setProgress = 0;
		float lastV1P = 100f;
		if (caseStyle.toUpperCase().contains("Browse".toUpperCase())) {// browse
			setProgress = computeProgress("02001", progress, caseIndex, browserCount);
			if (setProgress > browserProgress.getProgress()) {
				int currentPro = (int) setProgress;
				browserProgress.setProgress(currentPro);
				browserPercent.setText(browserProgress.getProgress() + percentSign);
			}
		} else if (caseStyle.toUpperCase().contains("Video".toUpperCase())) {// video
			setProgress = computeProgress("02011", progress, caseIndex, videoCount);
			if (setProgress > videoProgress.getProgress()) {
				int currentPro = (int) setProgress;
				videoProgress.setProgress(currentPro);
				videoPercent.setText(videoProgress.getProgress() + percentSign);
			}
		} else if (caseStyle.toUpperCase().contains("HTTP".toUpperCase())) {// http
			setProgress = computeProgress("03001", progress, caseIndex, httpCount);
			if (setProgress > httpProgress.getProgress()) {
				int currentPro = (int) setProgress;
				httpProgress.setProgress(currentPro);
				httpPercent.setText(httpProgress.getProgress() + percentSign);
			}
		} else if (caseStyle.toUpperCase().contains("ping".toUpperCase())) {// ping
			setProgress = computeProgress("04002", progress, caseIndex, pingCount);
			if (setProgress > httpProgress.getProgress()) {
				int currentPro = (int) setProgress;
				httpProgress.setProgress(currentPro);
				httpPercent.setText(httpProgress.getProgress() + percentSign);
			}
		} else if (caseStyle.toUpperCase().contains("dns".toUpperCase())) {// dns
			setProgress = computeProgress("04003", progress, caseIndex, dnsCount);
			if (setProgress > httpProgress.getProgress()) {
				int currentPro = (int) setProgress;
				httpProgress.setProgress(currentPro);
				httpPercent.setText(httpProgress.getProgress() + percentSign);
			}
		} else {
			// With no other cases the value stays 0, so the other bar is never moved.
			if (otherCount == 0) {
				setProgress = 0;
			} else {
				lastV1P = 100f;
				setProgress = (caseIndex - browserCount - videoCount - httpCount - 1) * (lastV1P / otherCount) + progress / otherCount;
			}

			if (setProgress > otherProgress.getProgress()) {
				int currentPro = (int) setProgress;
				otherProgress.setProgress(currentPro);
				otherPercent.setText(otherProgress.getProgress() + percentSign);
			}
		}
	}

	// 重新上传报告
	private void retryUpload() {
		// After onDestroy has shut the executor down, a retry just closes the page.
		if (executor.isShutdown()) {
			finish();
			return;
		}
		// The dialog is shown through runOnUiThread because this is called from the upload
		// callback, whose thread is set by the upload library.
		if (loadingDialog != null && !loadingDialog.isShowing()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadingDialog.setTitle("正在上传报告");
					loadingDialog.show();
				}
			});
		}

		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Waits 2 seconds on the executor thread before uploading the same file again
					// with retryCallback.
					Thread.sleep(2 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				String reportFilePath = OTSSdkConfig.getReportRecordPath() + File.separator + reportFileName;
				ArrayList<String> filelist = new ArrayList<String>();
				filelist.add(reportFilePath);
				OTSEngine.uploadReportsImmediately_planinfo(filelist, false, retryCallback);
			}
		});
	}

	/**
	 * Unlike uploadCallback, a failure here does not retry again; it posts 5 to ask the user, and
	 * the "上传失败" message (what 0) dismisses the loading dialog.
	 */
	private UploadImmediateCallBack retryCallback = new UploadImmediateCallBack() {
		@Override
		public void onUploadCallback(boolean success, ArrayList filePaths) {
			if (success) {// 上传成功
				if (uiHandler != null) {
					Message message = new Message();
					message.obj = "上传成功";
					uiHandler.sendMessage(message);
					uiHandler.sendEmptyMessage(4);
					uiHandler.sendEmptyMessage(-1);
				}
			} else {
				if (uiHandler != null) {
					uiHandler.sendEmptyMessage(5);
					Message message = new Message();
					message.obj = "上传失败";
					uiHandler.sendMessage(message);
				}
			}
		}

	};

	/**
	 * Starts a per-case one-second tick that drives message 7 and the timeout. cancelTimer runs
	 * first, so elapsedSeconds is 0 and a new Timer is always made; a cancelled java.util.Timer
	 * cannot be rescheduled.
	 */
	private void startTimer(SelectCaseBean selectCasexx) {
		cancelTimer();
		if (progressTimer == null) {
			progressTimer = new Timer();
		}
		timedOut = false;
		if (progressTask == null) {
			progressTask = new TimerTask() {
				public void run() {
					// After 240 ticks the case is stopped unless the task is finished; timedOut
					// and cancelling the task keep this from running twice.
					if (!timedOut && elapsedSeconds >= timeoutSeconds) {
						// 终端执行超时-立即打断执行
						if (!finished) {
							timedOut = true;
							progressTask.cancel();
							execPresenter.StopExec();
						}
					}
					// Messages start at tick 15 and then go out every second, with arg1 rising by
					// one every 15 ticks, e.g. ticks 15–29 send 1 and 30–44 send 2.
					if (elapsedSeconds / 15 > 0) {// 满15秒后通知更新进度
						if (uiHandler != null) {
							Message msg = new Message();
							msg.what = 7;
							msg.arg1 = elapsedSeconds / 15;
							uiHandler.sendMessage(msg);
						}
					}
					elapsedSeconds++;
				}
			};
		}
		if (progressTimer != null && progressTask != null) {
			progressTimer.schedule(progressTask, timerDelay, timerPeriod);
		}
	}

	/**
	 * Safe to call repeatedly; both references are nulled and the tick count reset, which
	 * startTimer relies on.
	 */
	private void cancelTimer() {
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}
		if (progressTask != null) {
			progressTask.cancel();
			progressTask = null;
		}
		elapsedSeconds = 0;
	}

	/**
	 * Forwards the engine's result entity to uiHandler as message 8; an exception, such as a null
	 * handler after onDestroy, is caught and printed.
	 */
	@Override
	public void onCaseExecuteFinishCallback(OTSSDKCaseExecEntity otssdkCaseExecEntity) {
		try {
			Message msg = Message.obtain();
			msg.what = 8;
			msg.obj = otssdkCaseExecEntity;
			uiHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null for null input. Text fields are copied only when non-empty, so empty values
	 * stay at the new bean's defaults; times, KPI, paths, results and network data are copied as
	 * they are.
	 */
	private SelectCaseBean copyCaseBean(SelectCaseBean selectedCase) {
		if (selectedCase == null) {
			return null;
		}
		SelectCaseBean destCase = new SelectCaseBean();
		if (!TextUtils.isEmpty(selectedCase.getCaseNumber())) {
			destCase.setCaseNumber(selectedCase.getCaseNumber());
		}
		if (!TextUtils.isEmpty(selectedCase.getCaseNumber())) {
			destCase.setReportName(selectedCase.getReportName());
		}
		if (!TextUtils.isEmpty(selectedCase.getCaseStyle())) {
			destCase.setCaseStyle(selectedCase.getCaseStyle());
		}
		if (!TextUtils.isEmpty(selectedCase.getCaseName())) {
			destCase.setCaseName(selectedCase.getCaseName());
		}
		destCase.setCaseID(selectedCase.getCaseID());
		destCase.setStartTime(selectedCase.getStartTime());
		destCase.setStartTimeL(selectedCase.getStartTimeL());
		destCase.setEndTimeL(selectedCase.getEndTimeL());
		destCase.setResultKPI(selectedCase.getResultKPI());
		destCase.setReportPath(selectedCase.getReportPath());
		destCase.setDetailresult(selectedCase.getDetailresult());
		destCase.setSummaryresult(selectedCase.getSummaryresult());
		destCase.setNetName(selectedCase.getNetName());
		destCase.setNetDBM(selectedCase.getNetDBM());
		return destCase;
	}

	/**
	 * Replaces any open hint dialog with a single-button result dialog; OK sets result code 2 and
	 * closes the page. Nothing is shown if the activity is already finishing.
	 */
	private void showResultDialog(String alertInfo) {
		if (hintsDialog != null) {
			hintsDialog.dismiss();
		}
		SpannableStringBuilder ssb;
		// The text between the first "[" and "]" is tinted pink after both brackets are removed.
		int left = alertInfo.indexOf("[");
		int right = alertInfo.indexOf("]");
		if (left != -1 && right != -1) {
			String subDes = alertInfo.replace("[", "").replace("]", "");
			ssb = new SpannableStringBuilder(subDes);
			ForegroundColorSpan fcs = new ForegroundColorSpan(mContext.getResources().getColor(R.color.zc_pink));
			ssb.setSpan(fcs, left, right - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		} else {
			ssb = new SpannableStringBuilder(alertInfo);
		}
		hintsDialog = new HintsDialog(mContext, HintsDialog.STYLE_DEFAULT, "", "");
		hintsDialog.setTitleSpannableStringBuilder(ssb);
		hintsDialog.setStyle(HintsDialog.STYLE_SINGLE_BUTTON);
		hintsDialog.setButton(new ButtonListener() {
			@Override
			public void OnPositiveButtonClickListener(String dialogId) {
				loadingDialog.dismiss();
				setResult(2);
				finish();
			}
		}, R.string.sure);
		hintsDialog.isShowHintImg(true);
		hintsDialog.setCancelable(false);
		if (isFinishing()) {
			return;
		}
		hintsDialog.show();
	}

	/**
	 * Sends a start, abort or finish report for the WIFI test id. Only FINISH_TEST answers are
	 * shown to the user; a failure with code 1015 stops the run or, before cases exist, closes the
	 * page.
	 */
	private void requestTestInfo(final int requestType) {
		LogUtils.kk("makeTestInfoRequest requestType " + requestType);
		ZhongCeTestHelper testHelper = new ZhongCeTestHelper(mContext, FcSharedPreference.getWIFITestID(this), requestType, 4);
		testHelper.sendTestRequest(new BaseJsonDataParser(mContext) {
			@Override
			protected Object readData(JsonObjectReader reader) {
				ZcActivityTestResp result = new ZcActivityTestResp();
				try {
					// A parse error is printed and the partly filled response is still returned to
					// onSuccess.
					reader.readObject(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onSuccess(Object obj) {
				ZcActivityTestResp resp = (ZcActivityTestResp) obj;
				// Success for START_TEST and ABORT_TEST is ignored; only the finish answer's
				// message is shown, and the user's test status is then refreshed.
				if (requestType == ZhongCeTestHelper.FINISH_TEST) {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					showResultDialog(resp.result_msg);
					AppUtils.getUserTestStatusRequest(mContext);
				}
			}

			@Override
			protected void onFail(int errorCode, String errorMsg) {
				// The token-expiry handling runs for any request type, and the FINISH_TEST check
				// below can still show the error after it.
				if (errorCode == 1015) {// token 过期
					LogUtils.kk("ERROR_CODE_TOKEN_EXPIRE " + hasCases);
					if (hasCases) {
						stopExecution();
						SPUtils.put(mContext, "0", false);
					} else {
						finish();
					}
				}
				if (requestType == ZhongCeTestHelper.FINISH_TEST) {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					showResultDialog(errorMsg);
				}
			}
		});
	}
}
