/*
 * Runs a timed web-page browsing test. A background thread walks a list of URLs and has each one
 * loaded in a WebView on the main thread, and load time, traffic, rate and success figures are
 * written to logs, report tables and shared KPI strings. Threads hand control to each other
 * through messageHandler on the main looper: UrlTestThread posts a start message and then waits
 * for testDone, while timers, WebView callbacks and helper threads post timeout, page-done, result
 * and stop messages. For each URL only the first of timeout, load error or completed progress is
 * acted on, guarded by loadPending; a DNS lookup then runs, and testFinish records the results and
 * sets testDone. A stop, automatic or manual, waits for testDone, builds the final KPI and closes
 * through the callback or sets the finish flag.
 */
package com.evrerel.browse.popui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrerel.browse.remoteurl.ServiceGetRemoteurlInterface;
import com.evrerel.browse.remoteurl.ServiceGetRemoteurlThread;
import com.evrerel.browse.util.BrowseTestSettings;
import com.evrerel.browse.util.DetailReportInfo;
import com.chinamobile.ots.videotest.util.FileUtil;
import com.chinamobile.ots.weakcover.util.LanguageManager;
import com.chinamobile.ots.videotest.util.UtilsMethod;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All test state lives in plain fields shared by the main thread, the test thread and the helper
 * threads. resetPerUrlState resets the per-URL fields and initTestData resets some run fields, but
 * totalTime, totalTraffic, totalLoadTime and currentIndex are reset by neither, so the totals keep
 * growing for the life of the instance.
 */
public class WebBrowseView {
	private Activity activity;
	private TextView titleView;
	private Context context;
	private WebView webView;
	private BrowseViewInterface callback;
	/**
	 * Field separator for the sectionkpiStr, progresskpiStr, finalkpiStr and kpi strings built
	 * below.
	 */
	private final String separator = "$";
	private ProgressBar progressBar;
	private TextView subTitleView;
	private TextView progressText;
	private ProgressBar secondProgressBar;
	private Timer timeoutTimer;
	private TimerTask timeoutTask;
	/**
	 * Message codes for messageHandler. Timers and worker threads post them so that the matching
	 * work runs on the main thread, where the WebView calls are made.
	 */
	private final int MSG_START_URL = 2;
	private final int MSG_TIMEOUT = 5;
	private final int MSG_STOP = 8;
	private final int MSG_RESULT = 9;
	private final int MSG_CHECK_STOP = 10;
	private final int MSG_PAGE_DONE = 11;

	/**
	 * The handler is bound to the main looper, so every branch below runs on the UI thread
	 * whichever thread sent the message. MSG_START_URL and MSG_RESULT carry a String in msg.obj.
	 */
	Handler messageHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_START_URL:
				startUrlLoad((String) msg.obj);
				break;
			case MSG_TIMEOUT:
				onTimeout(true);
				break;
			case MSG_STOP:
				finishTest();
				break;
			case MSG_RESULT:
				testFinish((String) msg.obj);
				break;
			case MSG_CHECK_STOP:
				handleManualStop();
				break;
			case MSG_PAGE_DONE:
				onLoadComplete();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Stores the views and the callback, then hides one set of progress widgets by orientation:
	 * horizontal hides the title and the bar, vertical hides the sub-title, the percentage text
	 * and the second bar. It then configures the WebView and starts the test. Any view may be
	 * null; a null WebView is created later in startUrlLoad. Exceptions are logged and swallowed,
	 * so one thrown before startTestIfOnline leaves the test unstarted.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void initView(Activity activity, Context context, WebView webview, TextView title, ProgressBar progressBar, TextView notitle, TextView progressText,
			ProgressBar detailPageProgressBar, BrowseViewInterface callback) {
		try {
			this.activity= activity;
			this.context = context;
			this.titleView = title;
			this.webView = webview;
			this.callback = callback;
			this.progressBar = progressBar;
			this.subTitleView = notitle;
			this.progressText = progressText;
			this.secondProgressBar = detailPageProgressBar;

			if (BrowseTestSettings.orientation.equals("horizontal")) {
				if (title != null)
					title.setVisibility(View.GONE);
				if (progressBar != null)
					progressBar.setVisibility(View.GONE);
			} else if (BrowseTestSettings.orientation.equals("vertical")) {
				if (notitle != null)
					notitle.setVisibility(View.GONE);
				if (progressText != null)
					progressText.setVisibility(View.GONE);
				if (detailPageProgressBar != null)
					detailPageProgressBar.setVisibility(View.GONE);
			}
			if (progressText != null) {
				progressText.setText("0%");
			}
			if (webview != null) {
				// Scripts and DOM storage are on, and the cache mode loads from the network rather
				// than the cache, so each load is fetched again and shows up in the traffic
				// counters.
				final WebSettings identifyingCode = webview.getSettings();
				identifyingCode.setJavaScriptEnabled(true);
				identifyingCode.setCacheMode(WebSettings.LOAD_NO_CACHE);
				identifyingCode.setDomStorageEnabled(true);
				// Consumes every touch, so the user cannot scroll or click while a load is being
				// measured.
				webview.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
				webview.setWebViewClient(new PageViewClient());
				webview.setWebChromeClient(new ProgressChromeClient());
			}
			FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log", "设置webview参数,"+ "\r\n", true,
					BrowseTestSettings.taskItemLogFileName);
			// The test thread starts first, then the stop-check timer, whose first tick runs at
			// once.
			startTestIfOnline();
			startCheckTimer();
		} catch (Exception xp) {
			try {
				FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log", "设置webview参数失败====="+ xp.getMessage() + ","
						+ "\r\n", true, BrowseTestSettings.taskItemLogFileName);
			} catch (Exception e) {
				e.printStackTrace();
			}		
			xp.printStackTrace();
		}
	}

	/**
	 * Resets the per-run collections and counters and reads the repeat count. A null or empty
	 * language code falls back to "zh" before the string table is loaded, and every later
	 * getString call depends on this init.
	 */
	private void initTestData() {
		taskRunning = true;
		pageTimes = new ArrayList<>();
		resourceLog = new ArrayList<>();
		resultsByUrl = new HashMap<>();
		testUrls = new ArrayList<>();
		runCount = BrowseTestSettings.runTime;
		stopRequested = false;
		totalCount = 0;
		successCount = 0;
		if (BrowseTestSettings.languageCode == null || "".equals(BrowseTestSettings.languageCode)) {
			BrowseTestSettings.languageCode = "zh";
		}
		LanguageManager.getInstance().init(WebBrowseView.class, BrowseTestSettings.languageCode);
		FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log", "初始化测试数据,"+ "\r\n", true,
				BrowseTestSettings.taskItemLogFileName);
	}

	/**
	 * Without a network, or after a stop, the run is marked failed and ends at once: a callback
	 * closes the container, otherwise the shared isfinish flag is set. Any earlier loadThread is
	 * interrupted and replaced, so this call leaves one test thread running.
	 */
	private void startTestIfOnline() {
		try {
			initTestData();
		} catch (Exception xp) {
			xp.printStackTrace();
		}
		if (UtilsMethod.isNetworkAvailable(context) && !stopRequested) {
			Log.i("WebBrowseView", "===开启线程===");
			if (loadThread != null) {
				loadThread.interrupt();
				loadThread = null;
			}
			loadThread = new UrlTestThread();
			loadThread.start();
		} else {
			FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log", "没有网络"+stopRequested + "," + "\r\n", true,
					BrowseTestSettings.taskItemLogFileName);
			resultStatus = "fail";
			if (callback != null) {
				FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log", "没有网络弹出模式,"+ "\r\n", true,
						BrowseTestSettings.taskItemLogFileName);
				callback.finishContainer();
			} else {
				BrowseTestSettings.isfinish = true;
				FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log", "没有网络嵌入模式==BrowseTestSettings.isfinish=="+BrowseTestSettings.isfinish + "," + "\r\n", true,
						BrowseTestSettings.taskItemLogFileName);
			}
		}
	}

	/**
	 * Every 3000 ms, starting at once, posts MSG_CHECK_STOP so that handleManualStop checks the
	 * shared stop flag on the main thread. The timer runs until teardown4test cancels it.
	 */
	private void startCheckTimer() {
		checkTimer = new Timer();
		checkTask = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = MSG_CHECK_STOP;
				if (messageHandler != null) {
					messageHandler.sendMessage(message);
				}
			}
		};
		checkTimer.schedule(checkTask, 0, 3000);
	}

	/**
	 * The shared flag is cleared after stopTask, so one request leads to one stop. stopTask also
	 * ignores repeat calls once taskRunning is false.
	 */
	private void handleManualStop() {
		if (BrowseTestSettings.isMasulStopTask) {
			try {
				FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log","=======停止测试原因======手动 停止,"+ "\r\n", true,
						BrowseTestSettings.taskItemLogFileName);
				stopTask();
				BrowseTestSettings.isMasulStopTask = false;
			} catch (Exception xp) {
				xp.printStackTrace();
			}
		}
	}

	/**
	 * Expands the URL list by the repeat count before counting, so with two URLs and runTime 3,
	 * totalCount becomes 6.
	 */
	private void logTestStart() {
		repeatFileList();
		try {
			sendLog(LanguageManager.getInstance().getString("msgStartExe"), false, 2);
			sendLog(LanguageManager.getInstance().getString("msgTestCount", BrowseTestSettings.upOrDownFileList.size(), 1), false, 2);
		} catch (Exception xp) {
			xp.printStackTrace();
		}
		try {
			DetailReportInfo.addReportTitle(LanguageManager.getInstance());
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		totalCount = BrowseTestSettings.upOrDownFileList.size() * 1;
	}

	/**
	 * Picks a random entry from localFileList, or the fixed default when that list is null or
	 * empty. UrlTestThread uses it when a remote URL cannot be fetched.
	 */
	public String getDefaultUrl() {
		String defaultUrl = "http://www.baidu.com";
		try {
			if (BrowseTestSettings.localFileList != null && BrowseTestSettings.localFileList.size() > 0) {
				Random random = new Random();
				int rand = random.nextInt(BrowseTestSettings.localFileList.size());
				defaultUrl = BrowseTestSettings.localFileList.get(rand);
				FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log", "获取默认地址==="
						+ "defaultUrl==" + defaultUrl + "," + "\r\n", true, BrowseTestSettings.taskItemLogFileName);
			} else {
				defaultUrl = "http://www.baidu.com";
			}
		} catch (Exception xp) {
			xp.printStackTrace();
		}
		return defaultUrl;
	}

	/**
	 * Called on the test thread before each URL to put every per-URL flag and metric back to its
	 * start value. loadPending, testDone and the status codes must be reset here, or the previous
	 * URL's outcome would block or mark the next one. startUrlLoad takes the start time and
	 * traffic baseline again just after loading begins.
	 */
	private void resetPerUrlState() {
		if (progressBar != null) {
			progressBar.setProgress(0);
			
		}
		if (secondProgressBar != null) {
			secondProgressBar.setProgress(0);
		}
		progressRecordPending = true;
		finalUrl = "--";
		testIp = "--";
		hostName = "";
		pageLoading = true;
		remoteUrl = null;
		remoteUrlSource = "";
		currentUrl = "";
		redirectUrls = new ArrayList<>();
		progressTimeRecorded = false;
		firstLoadTime = 0L;
		trafficUsed = 0L;
		resourceCount = 0;
		resourceLog.clear();
		pageTimes.clear();
		firstPageStart = true;
		pageFinishCount = 0;
		progressSeen = false;
		loadSuccess = true;
		testDone = false;
		errorFlag = 0;
		loadPending = true;
		mainStatusCode = "200";
		finalStatusCode = "200";
		connectTime = 0;
		summaryHeaderPending = true;
		startTime = System.currentTimeMillis();
		singleStartTime = System.currentTimeMillis();
		startTraffic = getTrafficKb();
	}

	/**
	 * Runs on the main thread from MSG_START_URL. A URL of "--" counts as a failure through
	 * onTimeout(false), which records no timeout status code. Otherwise a separate connection
	 * probe starts alongside the WebView load, the time and traffic baselines are reset right
	 * after loadUrl, and the timeout timer is armed.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void startUrlLoad(String url) {
		if ("--".equals(url)) {
			FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log", "测试URL格式不正确," + "\r\n", true,
					BrowseTestSettings.taskItemLogFileName);
			onTimeout(false);
		} else {
			try {
				sendLog(LanguageManager.getInstance().getString("msgTestStartAddress", url), false, 2);
				sendLog(LanguageManager.getInstance().getString("msgStartCount", 1), false, 2);
			} catch (Exception xp) {
				xp.printStackTrace();
			}
			// When no WebView was supplied, one is built with the same settings as in initView; it
			// is not attached to any layout here.
			if (webView == null) {
				webView = new WebView(context);
				
				final WebSettings identifyingCode = webView.getSettings();
				identifyingCode.setJavaScriptEnabled(true);
				identifyingCode.setCacheMode(WebSettings.LOAD_NO_CACHE);
				identifyingCode.setDomStorageEnabled(true);
				webView.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
				webView.setWebViewClient(new PageViewClient());
				webView.setWebChromeClient(new ProgressChromeClient());

			}
			probeThread = new ConnectProbeThread(url);
			probeThread.start();
			webView.loadUrl(url);
			startTime = System.currentTimeMillis();
			singleStartTime = System.currentTimeMillis();
			startTraffic = getTrafficKb();
			FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log", "开始加载URL==" + url + "," + "\r\n", true,
					BrowseTestSettings.taskItemLogFileName);
			startTimeoutTimer();
		}
	}

	/**
	 * One-shot timer that posts MSG_TIMEOUT after BrowseTestSettings.timeout milliseconds. The
	 * value goes through Integer.parseInt, so a non-numeric setting throws. cancelTimers stops the
	 * timer when a result comes first.
	 */
	private void startTimeoutTimer() {
		timeoutTimer = new Timer();
		timeoutTask = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = MSG_TIMEOUT;
				if (messageHandler != null) {
					messageHandler.sendMessage(message);
				}
			}
		};
		timeoutTimer.schedule(timeoutTask, Integer.parseInt(BrowseTestSettings.timeout));
	}

	/**
	 * Acts only while loadPending is set, so a timeout after an error or after completion is
	 * ignored. It marks the URL failed and sets the timeout status code only for a real timeout.
	 * When no title time was recorded, it stores the elapsed time, so pageTimes is never empty
	 * when testFinish reads its last entry.
	 */
	private void onTimeout(boolean isTimeOut) {
		if (loadPending) {
			loadPending = false;
			FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log", "页面加载超时=" + "isTimeOut=" + isTimeOut + "===webview.progress=="
					+ webView.getProgress() + "," + "\r\n", true, BrowseTestSettings.taskItemLogFileName);

			try {
				if (isTimeOut) {
					sendLog(LanguageManager.getInstance().getString("msgTimeOut"), false, 2);
				} else {
					sendLog("URL获取失败", false, 2);
				}
			} catch (Exception xp) {
				xp.printStackTrace();
			}
			if (isTimeOut)
				finalStatusCode = "2301";
			errorFlag = 1;
			loadSuccess = false;
			if (pageTimes.size() <= 0) {
				pageTimes.add(System.currentTimeMillis() - startTime);
			}
			try {
				startResultThread();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Ends the load phase. Clearing pageLoading stops ProgressPollThread's loop, and the last URL
	 * seen in onPageStarted becomes finalUrl: with starts for A and then B, the DNS lookup targets
	 * B. m is passed on so that testFinish can subtract the lookup time.
	 */
	private void startResultThread() {
		long m = System.currentTimeMillis();
		pageLoading = false;
		if (redirectUrls != null && redirectUrls.size() > 0) {
			finalUrl = redirectUrls.get(redirectUrls.size() - 1);
		}
		resolveThread = new ResolveThread(finalUrl, m);
		resolveThread.start();
	}

	/**
	 * Once per URL, when progress first reaches the configured threshold, records the time and
	 * traffic since singleStartTime. With a threshold of 90 and callbacks at 80 and then 95, only
	 * the 95 call records.
	 */
	private void onProgressReached(int progress) {
		if (progress >= Integer.parseInt(BrowseTestSettings.showRateOfProgress) && progressRecordPending == true) {
			progressRecordPending = false;
			firstLoadTime = System.currentTimeMillis() - singleStartTime;
			trafficUsed = getTrafficKb() - startTraffic;
			try {
				FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log", "加载90%==LoadShowRateOfProgress==时间=="
						+ firstLoadTime + "===流量===" + trafficUsed + "," + "\r\n", true,
						BrowseTestSettings.taskItemLogFileName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Times a separate GET to the same URL. connectTime is set only on an HTTP 200 response and
	 * stays at its reset value of 0 for other codes. Any exception, including the 15 s connect or
	 * 20 s read timeout, sets it to 0.
	 */
	class ConnectProbeThread extends Thread {
		String url;

		public ConnectProbeThread(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			long t1 = System.currentTimeMillis();
			HttpURLConnection conn = null;
			try {
				URL url = new URL(this.url);
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(15 * 1000);
				conn.setReadTimeout(20 * 1000);
				conn.connect();
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					long t2 = System.currentTimeMillis();
					connectTime = (t2 - t1);
				}
			} catch (Exception e) {
				connectTime = 0L;
				e.printStackTrace();
			} finally {
				if (null != conn) {
					conn.disconnect();
				}
			}
		}
	}

	/**
	 * Runs the DNS lookup off the main thread and hands the address and the result-phase start
	 * time to testFinish through MSG_RESULT.
	 */
	class ResolveThread extends Thread {
		String host = "--";
		long startTime = 0L;

		public ResolveThread(String host, long startTime) {
			this.host = host;
			this.startTime = startTime;
		}

		public void run() {
			String ip = resolveHost(host);
			Message message = new Message();
			message.what = MSG_RESULT;
			// testFinish splits this "ip:startTime" string at its last ':'.
			message.obj = ip + ":" + startTime;
			messageHandler.sendMessage(message);
		}
	}

	/**
	 * Runs on the main thread from MSG_RESULT, after one of the three outcomes. t is the time
	 * since startResultThread, mostly DNS, and runTime = singleTestTime - t leaves it out. Rates
	 * are KB times 8 per ms times 1000, that is Kbps: 500 KB over 2000 ms gives 2000. Totals add
	 * up for finishTest. testDone is set last, which releases UrlTestThread and the thread waiting
	 * in stopTask.
	 */
	public void testFinish(String host) {
		String ip = host.substring(0, host.lastIndexOf(':'));
		String startTime = host.substring(host.lastIndexOf(':') + 1);
		if (!TextUtils.isEmpty(ip)) {
			testIp = ip;
		}
		long t = System.currentTimeMillis() - Long.parseLong(startTime);
		// Cancels the timeout timer and interrupts the helper threads, so no late message follows
		// this result.
		cancelTimers();
		if (loadSuccess) {
			successCount++;
			resultStatus = "sucess";
		}
		
		Log.i("WebBrowseView", "===singleStartTestTime=="+singleStartTime);
		long singleTestTime;
		singleTestTime=System.currentTimeMillis() - singleStartTime;
		try {
			FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log", "=======testFinish======单次测试结束======"
					+webView.getProgress()+ "===业务测试URL===" + finalUrl + "===业务测试ip===" + testIp + "===testip时长===" + t + "===单次时长===" + singleTestTime + "," + "\r\n", true,
					BrowseTestSettings.taskItemLogFileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		long traffic = getTrafficKb() - startTraffic;
		// A zero or negative traffic difference, or a zero elapsed time, sets traffic to 0 for the
		// rate.
		if(traffic<=0|| singleTestTime<=0){
			traffic=0;
		}
		String rate = BrowseTestSettings.df.format((traffic * 8.0 / singleTestTime) * 1000);
		// When the progress threshold was never reached, the figures for the whole load are used
		// as the threshold time and traffic.
		if (firstLoadTime == 0) {
			firstLoadTime = singleTestTime;
		}
		if(trafficUsed == 0){
			trafficUsed = traffic;
		}
		String rate90 = BrowseTestSettings.df.format((trafficUsed * 8.0 / firstLoadTime) * 1000);
		totalTime = totalTime + singleTestTime;
		totalTraffic = traffic + totalTraffic;
		totalLoadTime = totalLoadTime + firstLoadTime;
		// With one attempt, errorFlag is 0 or 1, so this is 100 or 0 formatted by df, plus "%".
		String successRate = formatRate(errorFlag, 1);
		long runTime = singleTestTime - t;
		// Format: runTime$url$rate$100% or 0%$firstLoadTime.
		BrowseTestSettings.sectionkpiStr = runTime + separator + currentUrl + separator + rate + separator + (loadSuccess ? "100%" : "0%") + separator
				+ firstLoadTime;
		logSummary(currentUrl, String.valueOf(1), runTime + "ms", rate + "Kbps", successRate, firstLoadTime + "ms", rate90 + "Kbps",
				(loadSuccess ? LanguageManager.getInstance().getString("success") : LanguageManager.getInstance().getString("failed")));
		sendLog(LanguageManager.getInstance().getString("consumetime") + runTime + "ms", false, 2);
		sendLog(LanguageManager.getInstance().getString("msgTestFinished"), false, 2);
		sendLog(LanguageManager.getInstance().getString("successRate", successRate), false, 2);
		try {
			FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log", "测试数据计算完成准备写报告=="
					+ "isWriteReprot==" + writeReport + "==sucessRate==" + successRate + "," + "\r\n", true,
					BrowseTestSettings.taskItemLogFileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With more than one URL, a row is written only while writeReport is set or the URL fully
		// succeeded. stopTask clears writeReport, so after a stop only successful rows are kept.
		// The "100%" test matches only if df renders 100.0 as "100". A single-URL list always
		// writes its row.
		if (BrowseTestSettings.upOrDownFileList.size() > 1) {
			if (writeReport || successRate.equals("100%")) {
				DetailReportInfo.addDetailContentInfo(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date()), currentUrl, runTime, rate,
						(loadSuccess ? LanguageManager.getInstance().getString("success") : LanguageManager.getInstance().getString("failed")), firstLoadTime, rate90);
				DetailReportInfo.addSummaryContentInfo(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS")
						.format(new Date()), UtilsMethod.getCurrentNetworkUseMethoddispatchNetWorkTypes(context), currentUrl, String.valueOf(1), runTime, runTime + "", rate,
						(1 - errorFlag), errorFlag, String.valueOf(successRate), firstLoadTime + "", rate90, pageTimes
								.get(pageTimes.size() - 1), resourceCount, mainStatusCode, finalStatusCode, connectTime, "\"" + testIp + "\"", "\"" + finalUrl
								+ "\"");
				DetailReportInfo.addResourceReportDetail(resourceLog, BrowseTestSettings.taskItemResourceFileName);
				// A repeated URL overwrites its earlier redirect list, so buildUrlReport shows the
				// latest list for every occurrence.
				resultsByUrl.put(currentUrl, redirectUrls);
			}
		} else {
			DetailReportInfo.addDetailContentInfo(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date()), currentUrl, runTime, //
					rate, (loadSuccess ? LanguageManager.getInstance().getString("success") : LanguageManager.getInstance().getString("failed")), firstLoadTime, rate90);
			DetailReportInfo.addSummaryContentInfo(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date()), UtilsMethod.getCurrentNetworkUseMethoddispatchNetWorkTypes(context), currentUrl,
					String.valueOf(1), runTime, runTime + "", rate, (1 - errorFlag), errorFlag, String.valueOf(successRate), firstLoadTime + "",
					rate90, pageTimes.get(pageTimes.size() - 1), resourceCount, mainStatusCode, finalStatusCode, connectTime, "\"" + testIp + "\"", "\"" + finalUrl + "\"");
			DetailReportInfo.addResourceReportDetail(resourceLog, BrowseTestSettings.taskItemResourceFileName);
			resultsByUrl.put(currentUrl, redirectUrls);
		}
		this.startTime = endTime;
		testDone = true;
	}
	/**
	 * Returns "--" when hostName is "--", as it is for the initial finalUrl, or when the lookup
	 * throws UnknownHostException.
	 */
	private String resolveHost(String host) {
		String ipAddress = "--";
		// fills hostName as a side effect
		isIP(host);
		if (!"--".equals(hostName)) {
			Security.setProperty("networkaddress.cache.ttl", "0");
			try {
				InetAddress ia = InetAddress.getByName(hostName);
				ipAddress = ia.getHostAddress();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
		}
		return ipAddress;
	}

	/**
	 * Builds the per-URL summary block from localized templates and queues it with no timestamp.
	 * The test-title header is added only on the first call after resetPerUrlState. The trailing
	 * "|result" tag marks the entry in the events list.
	 */
	private void logSummary(String url, String count, String time, String rate, String successRate, String time90, String rate90, String isFailed) {
		StringBuilder builder = new StringBuilder();
		if (summaryHeaderPending) {
			summaryHeaderPending = false;
			builder.append("<" + BrowseTestSettings.testTitle + ">\r\n");
		}

		builder.append(LanguageManager.getInstance().getString("msgTotalMsg", url, count, time, rate, isFailed)).append("\r\n");
		builder.append(LanguageManager.getInstance().getString("eightyPrecentMsg", BrowseTestSettings.showRateOfProgress, time90, BrowseTestSettings.showRateOfProgress, rate90)).append("\r\n");
		builder.append("\r\n");
		builder.append(LanguageManager.getInstance().getString("allOfMsg", url, count, time, rate, successRate, BrowseTestSettings.showRateOfProgress, time)).append("\r\n");
		builder.append("|result");
		sendLog(builder.toString(), false, 0);
	}

	public boolean isIP(String host) {
		boolean isIP = false;
		if (host.toLowerCase().contains("http://") || host.toLowerCase().contains("https://")) {
			hostName = host.split("/")[2];
		} else {
			if (host.startsWith("/")) {
				hostName = host.split("/")[1];
			} else {
				hostName = host.split("/")[0];
			}
		}
		if (hostName.contains(":")) {
			hostName = hostName.split(":")[0];
		}
		if (hostName.length() < 7 || hostName.length() > 15 || "".equals(hostName)) {
			return isIP;
		}
		// The first octet is 1–255 and the other three 0–255, with no leading zeros; find()
		// accepts a match anywhere in hostName.
		String regex = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";
		Pattern pat = Pattern.compile(regex);
		Matcher mat = pat.matcher(hostName);
		isIP = mat.find();
		return isIP;
	}

	/**
	 * Builds "path=equal=DIR;semicolon;" followed by one entry for each tested URL that has
	 * recorded results, of the form "url0=equal=URLurl1=equal=R1,comma,R2", with entries joined by
	 * ";semicolon;". outputurltype "1" keeps only the last redirect; other values keep all of
	 * them, and an empty list writes "--".
	 */
	private String buildUrlReport() {
		String ju = "path=equal=" + BrowseTestSettings.reportDir + ";semicolon;";
		if (testUrls == null || resultsByUrl == null) {
			return ju;
		}
		if (testUrls.size() > 0) {
			for (int i = 0; i < testUrls.size(); i++) {
				if (resultsByUrl.get(testUrls.get(i)) != null) {
					ju = ju + "url0=equal=" + testUrls.get(i) + "url1=equal=";
					List<String> results = resultsByUrl.get(testUrls.get(i));
					if (results.size() > 0) {
						if (BrowseTestSettings.outputurltype.equals("1")) {
							ju = ju + results.get(results.size() - 1) + ",comma,";
						} else {
							int runCount = 0;
							while (runCount < results.size()) {
								ju = ju + results.get(runCount) + ",comma,";
								runCount++;
							}
						}

					} else {
						ju = ju + "--" + ",comma,";
					}
					// Cuts from one character before the last "comma", which removes the trailing
					// ",comma,": "a,comma,b,comma," becomes "a,comma,b".
					if (ju.contains("comma")) {
						ju = ju.substring(0, ju.lastIndexOf("comma") - 1);
					}
					ju = ju + ";semicolon;";
				}
			}
			// Removes the final ";semicolon;". If no URL had results, this also strips the one
			// after the path, leaving "path=equal=DIR".
			ju = ju.substring(0, ju.lastIndexOf("semicolon") - 1);
		}

		return ju;
	}

	/**
	 * Ignored once taskRunning is false. Clears writeReport; a helper thread then checks testDone
	 * every 2 s and posts MSG_STOP only after it is set, so the stop waits for the current URL's
	 * result to be recorded.
	 */
	public void stopTask() {
		if (taskRunning) {
			taskRunning = false;
			writeReport = false;
			try {
				FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log", "stopTask==isTaskLoadFinish===" + "=" + taskRunning + ","
						+ "\r\n", true, BrowseTestSettings.taskItemLogFileName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Thread clearThread = new Thread(new Runnable() {
				@Override
				public void run() {
					while (true) {
						if (testDone) {
							break;
						}
						try {
							Thread.sleep(2000L);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					Message message = new Message();
					message.what = MSG_STOP;
					if (messageHandler != null) {
						messageHandler.sendMessage(message);
					}
				}
			});
			clearThread.start();
		}

	}

	/**
	 * Runs on the main thread. Setting stopRequested makes UrlTestThread leave its loop at its
	 * next check, and clearing loadPending makes every outcome handler do nothing. It then writes
	 * the run KPI, with totals averaged over currentIndex (the number of URLs started), queues the
	 * kpi string, tears down the thread and timer, and closes through the callback or sets
	 * isfinish.
	 */
	private void finishTest() {
		stopRequested = true;
		loadPending = false;
		try {
			FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log", "clearTest===========,"+ "\r\n", true, BrowseTestSettings.taskItemLogFileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			DetailReportInfo.addBuildParamInfo(LanguageManager.getInstance());
			// Format: count$success%$avg time(ms)$avg threshold time(ms)$rate kbps, then a bare
			// "$" for outputurltype "0", otherwise "$" plus the URL report.
			BrowseTestSettings.finalkpiStr = currentIndex + separator + BrowseTestSettings.df.format(successCount * 100.0 / currentIndex) + "%" + separator + (totalTime / currentIndex)
					+ "(ms)" + separator + (totalLoadTime / currentIndex) + "(ms)" + separator
					+ (BrowseTestSettings.df.format((totalTraffic * 8.0 / totalTime) * 1000)) + "kbps";
			if (BrowseTestSettings.outputurltype.equals("0")) {
				BrowseTestSettings.finalkpiStr = BrowseTestSettings.finalkpiStr + separator;
			} else {
				BrowseTestSettings.finalkpiStr = BrowseTestSettings.finalkpiStr + separator + buildUrlReport();
			}
			FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log", "====stopTask=全部停止====测试跳转地址==" + BrowseTestSettings.finalkpiStr + "\r\n", true,
					BrowseTestSettings.taskItemLogFileName);
		} catch (Exception exception) {
			try {
				FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log", "====stopTask=全部停止====finalkpiStr==2==异常=="+ exception.getMessage()+ ","
						+ "\r\n", true, BrowseTestSettings.taskItemLogFileName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			exception.printStackTrace();
		}
		try {
			sendLog(buildKpiString(), false, 0);
		} catch (Exception e) {
			try {
				FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log", "====stopTask=全部停止====写kpi==3==异常=="+ e.getMessage() + "," + "\r\n", true,
						BrowseTestSettings.taskItemLogFileName);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}

		try {
			teardown4test();
		} catch (Exception e) {
			try {
				FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log", "====stopTask=全部停止====清空数据==4==异常=="+ e.getMessage() + "," + "\r\n", true,
						BrowseTestSettings.taskItemLogFileName);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}

		if (callback != null) {
			try {
				FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log", "====stopTask=全部停止===5==" + "," + "\r\n", true,
						BrowseTestSettings.taskItemLogFileName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			callback.finishContainer();
			
		} else {
			BrowseTestSettings.isfinish = true;
			try {
				FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log", "====stopTask=全部停止===6==" + "," + "\r\n", true,
						BrowseTestSettings.taskItemLogFileName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Synchronized because the test thread, the helper threads and the main thread all call it.
	 * isTime 2 adds an "HH:mm:ss" prefix, 1 a full date and time, any other value nothing. showEnd
	 * appends the "|showNetworkMessageEnd" tag. Messages go to the shared events list and are
	 * dropped when it is null.
	 */
	public synchronized void sendLog(String message, boolean showEnd, int isTime) {
		String time = "";
		if (isTime == 2) {
			time = new SimpleDateFormat("HH:mm:ss").format(System.currentTimeMillis()) + "  ";
		} else if (isTime == 1) {
			time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()) + "  ";
		}
		String finalMessage = time + "";
		if (showEnd) {
			finalMessage = finalMessage + message + "|showNetworkMessageEnd";
		} else {
			finalMessage = finalMessage + message;
		}
		if (BrowseTestSettings.events != null) {
			BrowseTestSettings.events.add(finalMessage);
		}
	}

	/**
	 * Adds device-wide received and sent bytes, so traffic from other apps during a load is
	 * counted too. Integer division truncates to whole KB.
	 */
	private long getTrafficKb() {
		long totalTrafficBytes = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
		return totalTrafficBytes / 1024;
	}

	/**
	 * (total - failed) × 100 / total, formatted by df with "%" appended: 0 failures of 1 gives
	 * 100, 1 of 1 gives 0.
	 */
	private String formatRate(int failCount, int totalCount) {
		String successRate = String.valueOf(BrowseTestSettings.df.format((totalCount * 1.0 - failCount * 1.0) * 100.0 / (totalCount * 1.0)));
		successRate = successRate + "%";
		return successRate;
	}

	/**
	 * Cancels the timeout and interrupts the probe, resolve and progress-poll threads. Each
	 * reference is nulled, so the next URL creates new ones.
	 */
	private void cancelTimers() {
		if (timeoutTimer != null) {
			if (timeoutTask != null) {
				timeoutTask.cancel();
				timeoutTask = null;
			}
			timeoutTimer.cancel();
			timeoutTimer = null;
		}
		if (probeThread != null) {
			probeThread.interrupt();
			probeThread = null;
		}
		if (resolveThread != null) {
			resolveThread.interrupt();
			resolveThread = null;
		}
		if (progressThread != null) {
			progressThread.interrupt();
			progressThread = null;
		}
	}

	/**
	 * Format: "|result|", then totalCount, success %, average time, average threshold time,
	 * resultStatus, average rate and the formatted URL list, separated by "$" and ending with
	 * "|kpi". The average rate stays "0(Kbps)" when totalTime is 0, since the rate divides by it.
	 */
	private String buildKpiString() {
		String averageRate = "0(Kbps)";
		if (totalTime != 0L) {
			averageRate = BrowseTestSettings.df.format((totalTraffic * 8.0 / totalTime) * 1000) + "(Kbps)";
		}
		StringBuilder kpiBuilder = new StringBuilder();
		kpiBuilder.append("|result|");
		kpiBuilder.append(totalCount);
		kpiBuilder.append(separator);
		kpiBuilder.append(BrowseTestSettings.df.format(successCount * 100.0 / currentIndex) + "(%)");
		kpiBuilder.append(separator);
		kpiBuilder.append((totalTime / currentIndex) + "(ms)");
		kpiBuilder.append(separator);
		kpiBuilder.append((totalLoadTime / currentIndex) + "(ms)");
		kpiBuilder.append(separator);
		// resultStatus becomes "sucess" once any URL succeeds, and later failures do not set it
		// back to "fail".
		kpiBuilder.append(resultStatus);
		kpiBuilder.append(separator);
		kpiBuilder.append(averageRate);
		kpiBuilder.append(separator);
		kpiBuilder.append(BrowseTestSettings.formatJsonStr(BrowseTestSettings.upOrDownFileList.toString()));
		kpiBuilder.append("|kpi");
		return kpiBuilder.toString();
	}

	/**
	 * Interrupts the test thread, which leaves its testDone wait when interrupted and then sees
	 * stopRequested, and stops the 3 s stop-check timer.
	 */
	public void teardown4test() {
		if (loadThread != null) {
			loadThread.interrupt();
			loadThread = null;
		}
		if (checkTimer != null) {
			checkTimer.cancel();
			checkTimer = null;
		}
		try {
			FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log", "teardown4test=====,"+ "\r\n", true, BrowseTestSettings.taskItemLogFileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the shared list in place with runCount back-to-back copies: [a, b] with runCount 2
	 * becomes [a, b, a, b]. A runCount of 0 or less empties it.
	 */
	private void repeatFileList() {
		List<String> repeatedList = new ArrayList<>();
		int j;
		if (BrowseTestSettings.upOrDownFileList.size() > 0) {
			for (j = 0; j < runCount; j++) {
				for (int i = 0; i < BrowseTestSettings.upOrDownFileList.size(); i++) {
					repeatedList.add(BrowseTestSettings.upOrDownFileList.get(i));
				}
			}
			BrowseTestSettings.upOrDownFileList.clear();
			BrowseTestSettings.upOrDownFileList.addAll(repeatedList);
		}
	}

	/**
	 * Collects redirect URLs and resource loads for the current URL and starts the completion
	 * poll. An error ends the URL through the same result path as a timeout.
	 */
	class PageViewClient extends WebViewClient {
		// 页面加载开始时执行
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			// The header lines of the resource log are written only on the first page start after
			// resetPerUrlState.
			if (firstPageStart) {
				resourceLog.add("测试时间:" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date()) + "\r\n");
				resourceLog.add("目标URL:" + url + "\r\n");
				firstPageStart = false;
			}

			try {
				sendLog(LanguageManager.getInstance().getString("msgLoadUrl", url), true, 2);
			} catch (Exception xp) {
				xp.printStackTrace();
			}
			// Keeps each distinct started URL once, in order; the last one becomes finalUrl.
			if (!TextUtils.isEmpty(url) && !redirectUrls.contains(url)) {
				FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log",
						"真实地址===" + currentUrl + "===跳转地址===" + url + "," + "\r\n", true,
						BrowseTestSettings.taskItemLogFileName);
				redirectUrls.add(url);
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if ((url.contains("ctrip") || url.contains("nuomi"))) {
				if (url.startsWith("http://") || url.startsWith("https://"))
					view.loadUrl(url);
				return true;
			}
			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Only the first onPageFinished for each URL starts a poll thread; later finish
			// callbacks for the same URL are ignored.
			if (pageFinishCount == 0) {
				Log.i("WebBrowseView", "onPageFinished===url==" + url);
				pageFinishCount++;
				progressThread = new ProgressPollThread(view);
				progressThread.start();
			}
		}

		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
			resourceCount++;
			resourceLog.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date()) + "," + url + "\r\n");
		}

		/**
		 * Ends the URL as failed on the first error while loadPending is set; later errors for the
		 * same URL are ignored. If the error comes within 300 ms of the start and an activity is
		 * present, a screenshot is saved under a name built from a running index and the error
		 * code.
		 */
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			endTime = System.currentTimeMillis();
			if (loadPending) {
				loadPending = false;
				try {
					if (endTime - singleStartTime < 300 && activity != null) {
						index = index + 1;
						FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log",
								"页面加载失败：当前的网络状态=="
										+ UtilsMethod.getCurrentNetworkUseMethoddispatchNetWorkTypes(context) + "\r\n"
										+ "当前URL==" + failingUrl + "\r\n" + "errorCode" + errorCode + "错误信息=="
										+ description + "\r\n" + "截图==log/screenshot/"
										+ BrowseTestSettings.screenShotDir.replace(".summary.csv", ".screenshot")
										+ index + "(" + errorCode + ").png" + "\r\n" + "," + "\r\n", true,
								BrowseTestSettings.taskItemLogFileName);
						Bitmap screenBitmap = FileUtil.takeScreenShot(activity);
						FileUtil.saveBitmap(BrowseTestSettings.taskItemLogPath, BrowseTestSettings.screenShotDir
								.replace(".summary.csv", ".screenshot") + index + "(" + errorCode + ").png",
								screenBitmap);
					}
					sendLog(LanguageManager.getInstance().getString(
							"msgLoadError",
							new String[] { errorCode + "", description, failingUrl }), true, 2);
				} catch (Exception xp) {
					xp.printStackTrace();
				}
				errorFlag = 1;
				loadSuccess = false;
				if (pageTimes.size() <= 0) {
					pageTimes.add(System.currentTimeMillis() - startTime);
				}
				mainStatusCode = "1101";
				finalStatusCode = "2302";
				try {
					startResultThread();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Start of the current URL's measurement, set in resetPerUrlState and startUrlLoad;
	 * onLoadComplete moves it 5000 ms later.
	 */
	long singleStartTime;
	/**
	 * Mirrors load progress to the views and publishes a live progress KPI. Its own startTime and
	 * startTraffic measure the gap between successive progress callbacks, not from the URL's
	 * start. One instance serves every URL of the run unless startUrlLoad has to create the
	 * WebView.
	 */
	class ProgressChromeClient extends WebChromeClient {
		long startTime = System.currentTimeMillis();
		long startTraffic = getTrafficKb();
		int maxProgress = 0;
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			if (newProgress > 0) {
				Log.i("WebBrowseView", "onProgressChanged===newProgress==" + newProgress);
				if (progressBar != null) {
					progressBar.setProgress(newProgress);
					progressBar.postInvalidate();
				}
				if (secondProgressBar != null) {
					secondProgressBar.setProgress(newProgress);
					secondProgressBar.postInvalidate();				
		        }
				if (progressText != null) {
					progressText.setText(newProgress + "%");
				}
				long endTime = System.currentTimeMillis();
				long endTraffic = getTrafficKb();
				long tempTime = endTime - startTime;
				long tempTraffic = endTraffic - startTraffic;
				try {
					sendLog(LanguageManager.getInstance().getString("msgLoadProgress", newProgress), true, 2);
				} catch (Exception xp) {
					xp.printStackTrace();
				}
				maxProgress = newProgress > maxProgress ? newProgress : maxProgress;
				// Format: index/total$max%$interval ms$interval kbps$overall%$100(%) or 0(%). The
				// overall percent counts each finished URL as 100: URL 2 of 4 at 50% gives (50 +
				// 100) / 400 × 100 = 37.5 before df formatting.
				BrowseTestSettings.progresskpiStr = currentIndex + "/" + totalCount + separator + maxProgress + "(%)" + separator + tempTime
						+ "(ms)" + separator + BrowseTestSettings.df.format((tempTraffic * 8.0 / tempTime) * 1000) + "(kbps)" + separator
						+ BrowseTestSettings.df.format(((float) (maxProgress + ((currentIndex - 1) * 100)) / (float) (totalCount * 100)) * 100) + "(%)"
						+ separator + (maxProgress == 100 ? "100(%)" : "0(%)");
				// Resets after 100, so the next URL's progress starts from 0 in this shared
				// client.
				if (maxProgress == 100) {
					maxProgress = 0;
				}
				startTime = endTime;
				startTraffic = endTraffic;
			}

			// Runs for every progress value, including 0, so the threshold check sees each update.
			onProgressReached(newProgress);
			progressSeen = true;
			
		}

		public void onReceivedTitle(WebView view, String title) {
			Log.i("WebBrowseView", "onReceivedTitle===title=="+ title);
			endTime = System.currentTimeMillis();
			// Each title adds the time since the URL started, and testFinish reports the last
			// entry. The qualified startTime is needed because this client has a startTime field
			// of its own.
			pageTimes.add(endTime - WebBrowseView.this.startTime);
			if (titleView != null) {
				titleView.setText(title);
			}
			if (subTitleView != null) {
				subTitleView.setText(title);
			}
			if (BrowseTestSettings.events != null) {
				BrowseTestSettings.events.add(title + "|title");
			}
			super.onReceivedTitle(view, title);
		}
	}

	/**
	 * Set for each URL. Whichever of timeout, error, completion or finishTest clears it first
	 * wins, and the others then do nothing.
	 */
	private boolean loadPending = true;
	/**
	 * Handshake flag. testFinish sets it, or UrlTestThread when the list is empty; UrlTestThread
	 * and stopTask's thread wait on it; resetPerUrlState clears it for each URL.
	 */
	boolean testDone;
	boolean stopRequested;
	boolean progressSeen;
	boolean loadSuccess = true;
	private UrlTestThread loadThread;
	private ResolveThread resolveThread;
	private ConnectProbeThread probeThread;
	private long firstLoadTime;
	private boolean progressTimeRecorded;
	private long trafficUsed;
	/**
	 * Cleared by stopTask, after which multi-URL runs report only fully successful URLs.
	 */
	private boolean writeReport = true;
	/**
	 * 0 for success and 1 for failure of the current URL; feeds formatRate and the report's
	 * success and fail counts.
	 */
	private int errorFlag;
	private boolean summaryHeaderPending = true;
	int resourceCount;
	int successCount;
	long startTime;
	long endTime;
	long totalTime;
	long totalTraffic;
	long totalLoadTime;
	private String resultStatus = "fail";
	long startTraffic;
	private int runCount;
	/**
	 * One-based position of the URL under test in the expanded list; finishTest and buildKpiString
	 * divide their averages by it.
	 */
	int currentIndex;
	private List<String> testUrls;
	private Map<String, List<String>> resultsByUrl;
	/**
	 * Number of entries after repetition, used for the overall progress percentage.
	 */
	int totalCount;
	boolean firstPageStart = true;
	int pageFinishCount;
	List<String> resourceLog;
	List<Long> pageTimes;
	private String mainStatusCode;
	private String finalStatusCode;
	private String remoteUrl;
	private String remoteUrlSource;
	private long connectTime;
	private int index;

	private TimerTask checkTask;
	private Timer checkTimer;

	private ProgressPollThread progressThread;
	private boolean progressRecordPending = true;

	/**
	 * Started from the first onPageFinished, it checks WebView progress every 5 s until
	 * pageLoading is cleared, and posts MSG_PAGE_DONE on seeing 100. The reads are posted to the
	 * view's thread, so each check may see the value left by an earlier post rather than the one
	 * just queued.
	 */
	class ProgressPollThread extends Thread {
		private WebView webView;
		private int progress = 0;

		public ProgressPollThread(WebView webView) {
			this.webView = webView;
			// The constructor runs inside onPageFinished, on the main thread, so this direct read
			// runs on the main thread.
			this.progress = webView.getProgress();
			Log.i("WebBrowseView", "onPageFinished===view.progress=="+progress+ pageLoading);
		}

		public void run() {
			try {
				webView.post(new Runnable() {
					@Override
					public void run() {
						progress = webView.getProgress();
					}
				});
				Log.i("WebBrowseView", "onPageFinished=run=view.progress=="+progress);
				while (pageLoading) {
					sleep(5000);
					webView.post(new Runnable() {
						@Override
						public void run() {
							progress = webView.getProgress();
						}
					});
					Log.i("WebBrowseView", "onPageFinished=5s=hou=view.progress=="+progress+"===singleStartTestTime=="+singleStartTime);
					if (progress == 100) {
						pageLoading = false;
						messageHandler.sendEmptyMessage(MSG_PAGE_DONE);
					}
				}
			} catch (Exception e) {
				Log.i("WebBrowseView", "onPageFinished=exception==="+e.getMessage());
				e.printStackTrace();
			}

		}
	}

	/**
	 * Completion path, reached through MSG_PAGE_DONE. Moving singleStartTime 5000 ms later makes
	 * the singleTestTime computed in testFinish 5000 ms shorter. As in the other outcomes,
	 * pageTimes gets an entry when no title arrived.
	 */
	private void onLoadComplete() {
		if (loadPending) {
			singleStartTime = singleStartTime + 5000;
			loadPending = false;
			errorFlag = 0;
			loadSuccess = true;
			if (pageTimes.size() <= 0) {
				pageTimes.add(System.currentTimeMillis() - startTime);
			}
			try {
                FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log", "测试成功,"+ "\r\n", true, BrowseTestSettings.taskItemLogFileName);
            } catch (Exception e) {
                e.printStackTrace();
            }
			try {
				startResultThread();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs the whole test on its own thread: for each entry it resolves the URL, hands loading to
	 * the main thread and blocks until testDone. When the list ends or a stop is seen, it calls
	 * stopTask. It also receives the remote URL result.
	 */
	class UrlTestThread extends Thread implements ServiceGetRemoteurlInterface {
		public void run() {
			FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log", "用例地址===" + BrowseTestSettings.upOrDownFileList.toString() + "," + "\r\n", true,
					BrowseTestSettings.taskItemLogFileName);
			if(BrowseTestSettings.upOrDownFileList.size()<0){
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log", "再次获取到的用例地址===" + BrowseTestSettings.upOrDownFileList.toString() + "," + "\r\n", true,
						BrowseTestSettings.taskItemLogFileName);
			}
			
			if (BrowseTestSettings.upOrDownFileList != null && BrowseTestSettings.upOrDownFileList.size() > 0) {
				logTestStart();
				// size() is read on every pass, from the list that logTestStart has already
				// expanded.
				for (int i = 0; i < BrowseTestSettings.upOrDownFileList.size(); i++) {
					try {
						// A 3 s pause comes before every URL, the first one included.
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log", "开始测试===BrowseTestSettings.upOrDownFileList.size()==" + BrowseTestSettings.upOrDownFileList.size() + "," + "\r\n", true,
							BrowseTestSettings.taskItemLogFileName);
					if (stopRequested)
						break;
					currentIndex = i + 1;
					resetPerUrlState();
					String url = BrowseTestSettings.upOrDownFileList.get(i);
					// Entries containing "getCtpHTTPUrl" go to ServiceGetRemoteurlThread, and this
					// thread checks every 100 ms until the remoteUrlDownResult callback sets
					// remoteUrl.
					if (!url.contains("getCtpHTTPUrl")) {
						remoteUrl = url;
					} else {
						ServiceGetRemoteurlThread remoteUrlThread = new ServiceGetRemoteurlThread(url, this);
						remoteUrlThread.start();
						while (remoteUrl == null) {
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					// A "failed" or null result falls back to getDefaultUrl and records the
					// failure code, with the returned source as the main status code.
					if ("failed".equals(remoteUrl) || remoteUrl == null) {
						FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log", "远程地址获取失败===remoteDownloadUrl==" + remoteUrl + "," + "\r\n", true,
								BrowseTestSettings.taskItemLogFileName);
						remoteUrl = getDefaultUrl();
						finalStatusCode = "2102";
						mainStatusCode = remoteUrlSource;
					}
					if (!remoteUrl.contains("http://") && !remoteUrl.contains("https://")) {
						remoteUrl = "http://" + remoteUrl;
					}
					currentUrl = remoteUrl;
					if (testUrls != null) {
						testUrls.add(currentUrl);
					}
					Message message = new Message();
					message.what = MSG_START_URL;
					message.obj = currentUrl;
					if (messageHandler != null) {
						messageHandler.sendMessage(message);
					}
					// Waits for testFinish to set testDone; an interrupt from teardown4test also
					// ends the wait.
					while (true) {
						if (testDone) {
							break;
						}
						try {
							Thread.sleep(1000L);
						} catch (InterruptedException e) {
							e.printStackTrace();
							break;
						}
					}
					if (stopRequested) {
						break;
					}
				}
			}else{
				resultStatus = "fail";
				FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log", "获取到的用例地址失败===" + BrowseTestSettings.upOrDownFileList.toString() + "," + "\r\n", true,
						BrowseTestSettings.taskItemLogFileName);
				testDone = true;
				
			}
			try {
				FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log", "====stopTask==自动停止====,"+ "\r\n", true, BrowseTestSettings.taskItemLogFileName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached on every way out of the loop; stopTask ignores the call when a stop is
			// already under way.
			stopTask();
		}
		@Override
		public void remoteUrlDownResult(String resultUrl,String resultSource) {
			remoteUrl = resultUrl;
			remoteUrlSource = resultSource;
		}
	}

	private String testIp = "--";
	/**
	 * Filled by isIP, read by resolveHost.
	 */
	private String hostName = "";
	private String currentUrl;
	private String finalUrl = "--";
	/**
	 * Distinct URLs started for the current URL, in order; the last one becomes finalUrl and the
	 * list goes to resultsByUrl.
	 */
	private List<String> redirectUrls;
	private boolean taskRunning = true;
	/**
	 * Keeps ProgressPollThread checking; the poll clears it on reaching 100, and startResultThread
	 * clears it too.
	 */
	private boolean pageLoading = true;
	
}
