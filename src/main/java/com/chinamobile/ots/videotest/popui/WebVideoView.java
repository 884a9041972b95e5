package com.chinamobile.ots.videotest.popui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.chinamobile.ots.videotest.data.BufferStack;
import com.chinamobile.ots.videotest.data.ServiceGetRemoteurlInterface;
import com.chinamobile.ots.videotest.data.ServiceGetRemoteurlThread;
import com.chinamobile.ots.videotest.util.FileUtil;
import com.chinamobile.ots.weakcover.util.LanguageManager;
import com.chinamobile.ots.videotest.util.TimesUtil;
import com.chinamobile.ots_live_video.util.TrafficStatsUtil;
import com.chinamobile.ots.videotest.util.UtilsMethod;
import com.chinamobile.ots.videotest.util.VideoTestSettings;

import java.io.BufferedInputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebVideoView {
	public static final String TAG = "==Video==";
	/**
	 * Joins the fields of progressKpis and sectionKpisStr.
	 */
	private static String delimiter = "$";
	/**
	 * Column separator of the CSV row built in writeSummaryLine.
	 */
	private String separator = ",";
	/**
	 * Message codes dispatched by handler; each timer or helper thread posts one of them so the
	 * matching step runs on the main looper.
	 */
	private final int msgLoadUrl = 0x01;
	private final int msgEvalScript = 0x02;
	private final int msgStop = 0x03;
	private final int msgFinish = 0x08;
	private final int msgCheckPlay = 0x04;
	private final int msgTimeout = 0x06;
	private final int msgFlux = 0x07;
	private final int msgReport = 0x09;
	private final int msgLoadTimeout = 0x0a;
	private final int msgReadyState = 0x05;
	/**
	 * URL of the current round; resetState sets it to null, TestRunThread fills it directly or
	 * from the remote lookup, and "failed" marks a failed lookup.
	 */
	private String currentTestUrl = null;
	/**
	 * Error code delivered by remoteUrlDownResult; copied into errorCode only when the remote
	 * lookup fails.
	 */
	private String remoteErrorCode = null;
	private TestRunThread mainThread;
	private FrameLayout videoContainer;
	private Activity activity;
	private ProgressBar progressBar;
	private WebView webView;
	/**
	 * Traffic since the round's baseline in megabytes, refreshed each second by onFluxTick and
	 * written to the summary row.
	 */
	private String fluxMb = null;
	/**
	 * errorCode and resultCode are written as separate summary columns; failure paths overwrite
	 * the "200" defaults.
	 */
	private String errorCode = "200";
	private String resultCode = "200";
	private String bufferInfo = "";
	/**
	 * Cleared when the traffic cap stops a round, so later flux ticks do not call stopSingleTask
	 * again.
	 */
	private boolean continueTest = true;
	private VideoViewInterface containerCallback;
	/**
	 * Incremented by each JavaScript timeupdate callback; PlayPollTask compares it with the
	 * previous tick's snapshot in bufferStack.
	 */
	private int timeupdateCount = 0;
	private View customView;
	private FinishThread finishThread;
	private WebChromeClient.CustomViewCallback customViewCallback;
	private Timer testTimer;
	private Timer timeoutTimer;
	private Timer fluxTimer;
	/**
	 * Every tested URL in order; buildFinalKpis walks it to read urlToDelays.
	 */
	private List<String> urlList;
	/**
	 * writeReport stores each round's ipUrls here under currentTestUrl, and buildFinalKpis reads
	 * those lists back.
	 */
	private Map<String, List<String>> urlToDelays;
	private TimerTask progressTask;
	private Timer progressTimer;
	private TimerTask testTimerTask;
	private TimerTask timeoutTask;
	private TimerTask fluxTask;
	/**
	 * Distinct non-empty video sources reported by the page in this round, in order of discovery;
	 * the last one is the one reported.
	 */
	private List<String> currentUrls;
	private Thread delayThread;
	/**
	 * True from the tick that sees no timeupdate progress until the tick that sees progress again,
	 * marking one buffering period.
	 */
	private boolean playingFlag = false;
	private boolean playedFlag = false;
	/**
	 * True until the page fires a play event; while true, pollReadyState keeps injecting the
	 * script and checkPageLoad may end the round.
	 */
	private boolean playPending;
	/**
	 * Gates duration capture: a newly seen source clears it, and the first positive duration for
	 * that source sets it again, so each source adds one length.
	 */
	private boolean waitingUrl = true;
	/**
	 * Filled only when VideoTestSettings.minvideolen is positive; its maximum decides the -1160
	 * code.
	 */
	private List<Long> validLengths;
	/**
	 * Duration in whole seconds of each captured source, reported through buildPartLengths.
	 */
	private List<Long> partLengths;
	/**
	 * Holds the timeupdateCount snapshot from the previous poll tick; resetState seeds it with 0.
	 */
	private BufferStack bufferStack;
	private Timer playTimer;
	private boolean pageStopped;
	/**
	 * Lets writeReport run only once per round even if the stop path is triggered more than once.
	 */
	private boolean reportPending;
	/**
	 * reportStartTime is stamped at the first play event; a zero value tells writeSummaryLine that
	 * play never started, and it then uses the end time instead.
	 */
	private long reportStartTime = 0;
	private long reportEndTime = 1;
	private long playStartTime = 0;
	private long loadStartTime = 0;
	private long nowTime = 0;
	private long bufferDelay = 0;
	private int testIndex;
	private int playCount;
	/**
	 * Holds buffering delays in milliseconds as strings, or negative failure codes; an empty list
	 * means nothing was recorded yet, which several checks rely on.
	 */
	private List<String> errorCodes;
	private int uid;
	private long startFlux;
	private long endFlux;
	/**
	 * Allows a single PingThread per round once the first source is known.
	 */
	boolean pingPending = true;
	private boolean noVideoDetected = false;
	private boolean videoDetected = false;
	PingThread pingThread = null;
	private int screenshotCount;
	private String hostName = "";
	private String pageTitle = "";
	/**
	 * Set by stopSingleTask so stopTask does not start a second FinishThread for the same round.
	 */
	private boolean stopRequested = false;
	/**
	 * Last source for which lastPlayTime was stamped; "--" means none yet.
	 */
	private String tempUrl = "--";
	/**
	 * Bound to the main looper, so the WebView, Toast and report steps triggered by messages run
	 * on the UI thread.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msgLoadUrl:
				loadPage((String) msg.obj);
				break;
			case msgEvalScript:
				injectScript((String) msg.obj);
				break;
			case msgStop:
				stopSingleTask();
				break;
			case msgCheckPlay:
				onProgressKpi();
				break;
			case msgFinish:
				finishContainer();
				break;
			case msgTimeout:
				checkPageLoad();
				break;
			case msgLoadTimeout:
				onLoadTimeout();
				break;
			case msgFlux:
				onFluxTick();
				break;
			case msgReadyState:
				queryReadyState();
				break;
			case msgReport:
				finishSingleTest();
				break;
			// SHOW_PLAY and SHOW_BUFFERING are compile-time constants, which is why they can serve
			// as case labels here.
			case SHOW_PLAY:
				showPlaying();
				break;
			case SHOW_BUFFERING:
				showBuffering();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 初始化视频测试类
	 * 
	 * @param activity
	 * @param context
	 * @param uid
	 * @param webView
	 * @param progressBar
	 * @param containerCallback
	 * @param videoContainer
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void initView(Activity activity, Context context, int uid,
			WebView webView, ProgressBar progressBar,
			VideoViewInterface containerCallback, FrameLayout videoContainer) {
		this.activity = activity;
		this.webView = webView;
		this.videoContainer = videoContainer;
		this.progressBar = progressBar;
		this.containerCallback = containerCallback;
		this.uid = uid;
		// Must run before the network check, because it creates errorCodes that the no-network
		// branch writes to.
		initState();
		// With no network the round is recorded as -2010 and stopTask runs the normal stop path;
		// the receivers below are never registered, so teardown4test skips unregistering them.
		if (!UtilsMethod.isNetworkAvailable(activity)) {// 判断是否有网
			errorCodes.add("-2010");
			String content = "=======停止测试原因======无网,\r\n";
			FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log",
					content, true, VideoTestSettings.taskItemLogFileName);
			stopTask();
			return;
		}
		// The test thread starts before the receivers are registered; registration failures are
		// only logged.
		startTest();// 启动测试
		// ================注册停止测试广播================
		try {
			// Screen off sets pauseType 1, which buildResult turns into -1108 if the video never
			// started.
			screenOffReceiver = new ScreenOffReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			activity.registerReceiver(screenOffReceiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// A ringing call sets pauseType 2, which buildResult turns into -1107 if the video
			// never started.
			phoneStateReceiver = new PhoneStateReceiver2();
			IntentFilter filter = new IntentFilter();
			filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
			context.registerReceiver(phoneStateReceiver, filter);
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}

	private PhoneStateReceiver2 phoneStateReceiver;
	private ScreenOffReceiver screenOffReceiver;

	/**
	 * 来电停止测试广播
	 */
	class PhoneStateReceiver2 extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads the current call state from TelephonyManager rather than the intent extras;
			// only the ringing state changes pauseType.
			switch (((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE))
					.getCallState()) {
			case TelephonyManager.CALL_STATE_RINGING:
				VideoTestPopFragment.pauseType = 2;
				break;
			}
		}
	}

	/**
	 * 屏幕灭频测试广播
	 */
	class ScreenOffReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				VideoTestPopFragment.pauseType = 1;
			}
		}
	}

	/**
	 * 初始化状态
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initState() {
		// One-time setup for the whole run: creates the collections that resetState later clears
		// in place, so resetState assumes they are non-null.
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
		videoDuration = 0;
		tempUrl = "--";
		urlToPartDelays = new HashMap<String, List<String>>();
		delays = new ArrayList<String>();
		currentUrls = new ArrayList<String>();
		validLengths = new ArrayList<Long>();
		partLengths = new ArrayList<Long>();
		ipUrls = new ArrayList<String>();
		bufferStack = new BufferStack();
		errorCodes = new ArrayList<String>();
		urlToDelays = new HashMap<String, List<String>>();// 缓冲次数-总时延集合
		urlList = new ArrayList<String>();
		startTime = 0;
		endTime = 0;
		// TestRunThread checks this flag before each URL; stopTask clears it.
		running = true;
		// Loads the language table used by every getString call in this class.
		LanguageManager.getInstance().init(WebVideoView.class,
				VideoTestSettings.OTSLanguageCode);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initVideoView() {
		if (webView != null) {
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setDomStorageEnabled(true);
			// Allows the injected v.play() call to start playback without a user tap.
			webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
			// The JavaScript names here must match the window.demo, window.getUrl,
			// window.getReadySate and window.noVideoTag calls in the injected scripts.
			webView.addJavascriptInterface(new PlayEventBridge(), "demo");
			webView.addJavascriptInterface(new RealUrlBridge(), "getUrl");
			webView.addJavascriptInterface(new ReadyStateBridge(), "getReadySate");
			webView.addJavascriptInterface(new NoVideoBridge(), "noVideoTag");
			webView.setWebViewClient(new VideoWebClient());
			webView.setWebChromeClient(new VideoChromeClient());
		}

	}

	/**
	 * Mirrors page-load progress on the progress bar, records the page title and hosts full-screen
	 * video in videoContainer.
	 */
	class VideoChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			if (progressBar != null) {
				progressBar.setProgress(newProgress);
				progressBar.postInvalidate();
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// A non-empty title is one of the conditions onPageFinished needs before it starts
			// pollReadyState.
			pageTitle = title;
			VideoTestSettings.realStatusList.add(title + "|title");
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			if (videoContainer != null) {
				webView.setVisibility(View.GONE);
				// While one full-screen view is shown, a new request is refused at once through
				// its callback.
				if (customView != null) {
					callback.onCustomViewHidden();
				} else {
					videoContainer.addView(view);
					customView = view;
					customViewCallback = callback;
					videoContainer.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onHideCustomView() {
			// Nothing to hide unless onShowCustomView stored a view.
			if (videoContainer == null || customView == null) {
				return;
			}
			customView.setVisibility(View.GONE);
			videoContainer.removeView(customView);
			customView = null;
			videoContainer.setVisibility(View.GONE);
			customViewCallback.onCustomViewHidden();
			webView.setVisibility(View.VISIBLE);
		}

	}

	private void startTest() {
		initVideoView();
		// The progress timer runs for the whole run, not per round; its startTime is the base of
		// the overall percent in onProgressKpi.
		startProgressTimer();
		// Interrupts any earlier test thread before starting a new one.
		if (mainThread != null) {
			mainThread.interrupt();
			mainThread = null;
		}
		mainThread = new TestRunThread();
		mainThread.start();
	}

	/**
	 * Time at which playback was first seen on the current source; writeSummaryLine measures the
	 * play duration from it.
	 */
	private long lastPlayTime = 0;
	/**
	 * Index in realStatusList up to which entries have already been copied into detailReport.
	 */
	private int reportedStatusLines = 0;

	/**
	 * Called on TestRunThread at the start of each URL: clears per-round state, then arms the
	 * test, timeout and flux timers and the ready-state poller.
	 */
	private void resetState() {
		firstPlayLog = true;
		redirectUrl = "--";
		hostIp = "--";
		errorCodeStr = "-330";
		tempUrl = "--";
		videoDuration = 0;
		lastPlayTime = 0;
		urlToPartDelays.clear();
		// Must be true before startReadyThread, whose loop exits as soon as the flag is false.
		readyPolling = true;
		delays = new ArrayList<String>();
		currentUrl = "";
		currentTestUrl = null;
		remoteErrorCode = null;
		pageTitle = "";
		waitingUrl = true;
		continueTest = true;
		testDone = false;
		stopRequested = false;
		VideoTestPopFragment.pauseType = 0;
		timeupdateCount = 0;
		if (bufferStack != null) {
			bufferStack.clear();
			// Seeds the snapshot with 0 so the first PlayPollTask tick has a baseline to compare
			// with.
			bufferStack.push(timeupdateCount);
		}
		if (progressBar != null) {
			progressBar.setProgress(0);
		}
		errorCode = "200";
		resultCode = "200";
		errorCodes.clear();
		currentUrls.clear();
		validLengths.clear();
		partLengths.clear();
		ipUrls = new ArrayList<String>();
		firstPlay = true;
		pageStopped = false;
		paused = false;
		timeUpdated = false;
		playPending = true;
		firstPageLoad = true;
		playedFlag = false;
		playingFlag = false;
		videoDetected = false;
		noVideoDetected = false;
		reportPending = true;
		reportStartTime = 0;
		reportEndTime = 1;
		playStartTime = 0;
		loadStartTime = 0;
		nowTime = 0;
		bufferDelay = 0;
		playCount = 0;
		bufferInfo = "";
		startFlux = 0;
		endFlux = 0;
		fluxMb = "";
		pingPending = true;
		pingTime = 0;
		startTestTimer();
		startTimeoutTimer();
		startFluxTimer();
		startReadyThread();
	}

	/**
	 * Runs on the main thread through msgLoadUrl posted by TestRunThread.
	 */
	private void loadPage(String url) {
		String content = "webview准备加载URL===：" + url + ",\r\n";
		FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log",
				content, true, VideoTestSettings.taskItemLogFileName);
		
		if (webView != null) {
			webView.loadUrl(url);
		}
	}

	/**
	 * Attaches play, pause, timeupdate and ended listeners on the first video element that call
	 * back into PlayEventBridge, clears local storage for URLs with the listed keywords, and
	 * appends v.play() only once load progress is above 20 and the URL is not a manual-play site
	 * (playerType not 0). pollReadyState calls this every second until the play event arrives.
	 */
	private synchronized void injectScript(String url) {
		String script = "javascript: var v=document.getElementsByTagName('video')[0];v.addEventListener('play',function(){window.demo.play();},true);v.addEventListener('pause',function(){window.demo.pause();},true);v.addEventListener('timeupdate',function(){window.demo.timeupdate();},true);v.addEventListener('ended',function(){window.demo.ended();},true);";
		if (url.contains("qq") || url.contains("tudou")) {
			script += "var s=window.localStorage;if(s){s.clear();}";
		}
		if (webView.getProgress() > 20) {
			if (playerType(url) != 0) {
				script += "v.play();";
			}
		}
		if (webView != null) {
			webView.loadUrl(script);
		}
	}

	/**
	 * Sends the first video's currentSrc, src and duration to RealUrlBridge; onProgressKpi calls
	 * it every three seconds.
	 */
	private void queryRealUrl() {
		if (webView != null) {
			webView.loadUrl("javascript: var v=document.getElementsByTagName('video')[0];if(v != 'undefined'){window.getUrl.getRealUrl(v.currentSrc,v.src,v.duration);}");
		}
	}

	/**
	 * Reports the first video's readyState to ReadyStateBridge; startReadyThread posts this every
	 * 200 ms while readyPolling is set.
	 */
	private void queryReadyState() {
		if (webView != null) {
			webView.loadUrl("javascript: var v=document.getElementsByTagName('video')[0];if(v != 'undefined'){window.getReadySate.getReadySateVideo(v.readyState);}");
		}
	}

	/**
	 * Calls back only when the page has no video element, which sets noVideoDetected.
	 */
	private void queryNoVideo() {
		if (webView != null) {
			webView.loadUrl("javascript: var v=document.getElementsByTagName('video')[0];if(typeof v == 'undefined'){window.noVideoTag.noVideo('');}");
		}
	}

	/**
	 * Receives the listener callbacks from the page; JavascriptInterface methods run on the
	 * WebView's bridge thread, not the main thread.
	 */
	private final class PlayEventBridge {
		@JavascriptInterface
		public void play() {
			// Clearing playPending ends the pollReadyState loop and keeps checkPageLoad from
			// ending the round as a load timeout.
			playPending = false;
			paused = false;
			// Only the first play event of a round stamps reportStartTime and starts PlayPollTask;
			// later play events only clear the pause flag.
			if (firstPlay) {
				reportStartTime = System.currentTimeMillis();
				Log.i(TAG,
						"onPageStarted-》startPlayTime"
								+ UtilsMethod.sdFormat.format(reportStartTime));
				firstPlay = false;
				startPlayTimer();
			}
		}

		@JavascriptInterface
		public void pause() {
			Log.i(TAG, "==pause==");
			// PlayPollTask skips ticks while paused, so a user pause is not counted as buffering.
			paused = true;
		}

		@JavascriptInterface
		public synchronized void timeupdate() {// 播放成功
			String content = "==回调timeupdate()==" + ",\r\n";
			FileUtil.WriteFile(VideoTestSettings.taskItemLogPath,
					".video.log", content, true,
					VideoTestSettings.taskItemLogFileName);
			
			// The counter shows progress between poll ticks; timeUpdated tells the next tick that
			// at least one update arrived.
			timeupdateCount++;
			timeUpdated = true;
		}

		@JavascriptInterface
		public void ended() {
			Log.i(TAG, "==ended==");
			try {
				// Invokes the WebView's public onResume through reflection; any failure is only
				// logged.
				Method onResume = webView.getClass().getMethod("onResume");
				onResume.invoke(webView, (Object[]) null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private final class RealUrlBridge {
		@JavascriptInterface
		public void getRealUrl(String currentSrc, String src, long videoTime) {
			// Any callback proves a video element exists, which buildResult uses to choose between
			// failure codes.
			videoDetected = true;
			Log.i(TAG, "==videoTime==" + videoTime + "==currentSrc==" + currentSrc);
			// A new non-empty source starts a fresh delays list, becomes currentUrl and opens
			// duration capture; sources already seen are ignored.
			if (!TextUtils.isEmpty(currentSrc)
					&& !currentUrls.contains(currentSrc)) {
				if (delays != null) {
					delays.clear();
					delays = null;
				}
				delays = new ArrayList<String>();
				currentUrl = currentSrc;
				currentUrls.add(currentSrc);
				waitingUrl = false;
			}
			// Example: source A is new, so waitingUrl is false; a call with videoTime 120 adds 120
			// to partLengths and sets waitingUrl, so later calls for A add nothing.
			if (videoTime > 0 && !waitingUrl) {
				videoDuration = videoTime;
				partLengths.add(videoTime);
				if (VideoTestSettings.minvideolen > 0) {
					validLengths.add(videoTime);
				}
				waitingUrl = true;
			}
		}
	}

	private final class ReadyStateBridge {
		@JavascriptInterface
		public void getReadySateVideo(int readyState) {
			Log.i(TAG, "==readyState==" + readyState);
			// The first readyState above 0 while polling stops the 200 ms poller and starts script
			// injection; onPageFinished can do the same, and whichever path sees readyPolling true
			// first clears it.
			if (readyState > 0 && readyPolling) {
				readyPolling = false;
				pollReadyState(currentTestUrl);
			}
		}
	}

	private final class NoVideoBridge {
		@JavascriptInterface
		public void noVideo(String noVideoStr) {
			noVideoDetected = true;
		}
	}

	private boolean paused = false;
	private boolean timeUpdated = false;

	private void startPlayTimer() {
		// cancelTimers nulls playTimer at the end of each round, so every round normally gets a
		// new timer; the task runs at once and then every second.
		if (playTimer == null) {
			playTimer = new Timer();
		}
		playTimer.schedule(new PlayPollTask(playTimer), 0, 1000);
	}

	/**
	 * Keeps the timer that scheduled it so that only a task of the current playTimer re-seeds
	 * bufferStack.
	 */
	class PlayPollTask extends TimerTask {
		private Timer timer;

		public PlayPollTask(Timer playTimer) {
			this.timer = playTimer;
		}

		@Override
		public void run() {
			if (pageStopped) {
				return;
			}
			if (paused) {
				return;
			}
			// Takes the previous tick's snapshot. Example: snapshot 5 and count still 5 means a
			// stall, so onPlayStart; next tick snapshot 5 and count 9 with updates seen means
			// playback resumed, so onPlaying records the delay.
			int last = bufferStack.pop();
			if (timeupdateCount == last) {
				onPlayStart();
			} else if (timeUpdated && timeupdateCount > last) {
				onPlaying();
			}
			// Pushes the current count as the next tick's baseline, but only from a task that
			// belongs to the live playTimer.
			if (bufferStack.isEmpty()) {
				if (playTimer != null && timer.hashCode() == playTimer.hashCode()) {
					bufferStack.push(timeupdateCount);
				}
			}
			// Cleared every tick so the next tick only counts updates that arrive after it.
			timeUpdated = false;
		}
	}

	/**
	 * Background loop that sleeps one second, then posts msgEvalScript with url, repeating until
	 * the play event clears playPending or the page is stopped.
	 */
	private void pollReadyState(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (playPending) {
					if (pageStopped) {
						break;
					}
					try {
						Thread.sleep(1000);
						Message msg2 = new Message();
						msg2.what = msgEvalScript;
						msg2.obj = url;
						if (handler != null) {
							handler.sendMessage(msg2);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * One-shot timer that ends the round after VideoTestSettings.testTime seconds whatever its
	 * state; for example 60 gives 60000 ms.
	 */
	private void startTestTimer() {// 开启结束测试计时器
		testTimer = new Timer();
		testTimerTask = new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = msgStop;
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		};
		testTimer.schedule(testTimerTask, VideoTestSettings.testTime * 1000);
	}

	/**
	 * Fires at once and then every three seconds for the whole run, posting msgCheckPlay.
	 */
	private void startProgressTimer() {
		startTime = System.currentTimeMillis();// 开启进度计时器
		progressTimer = new Timer();
		progressTask = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = msgCheckPlay;
				if (handler != null) {
					handler.sendMessage(message);
				}
			}
		};
		progressTimer.schedule(progressTask, 0, 3000);
	}

	/**
	 * Fixed 30 second one-shot that posts msgTimeout so checkPageLoad can judge a stalled load; it
	 * does not read VideoTestSettings.timeout.
	 */
	private void startTimeoutTimer() {
		timeoutTimer = new Timer();// 开启超时计时器
		timeoutTask = new TimerTask() {
			@Override
			public void run() {
				Message messageStartLoad = new Message();
				messageStartLoad.what = msgTimeout;
				if (handler != null) {
					handler.sendMessage(messageStartLoad);
				}
			}
		};
		timeoutTimer.schedule(timeoutTask, 30 * 1000);
	}

	private void startFluxTimer() {// 开启流量统计定时器
		// Baseline is the uplink plus downlink byte count of this uid at round start; onFluxTick
		// subtracts it every second.
		startFlux = TrafficStatsUtil.getUpFluxByUid(uid)
				+ TrafficStatsUtil.getDownlFluxByUid(uid);
		fluxTimer = new Timer();
		fluxTask = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = msgFlux;
				if (handler != null) {
					handler.sendMessage(message);
				}
			}
		};
		fluxTimer.schedule(fluxTask, 0, 1000);// 定长流量

	}

	/**
	 * Background loop that posts msgReadyState every 200 ms until ReadyStateBridge, onPageFinished
	 * or stopSingleTask clears readyPolling.
	 */
	private void startReadyThread() {// 轮询视频就绪状态，直到可以注入播放监听
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (readyPolling) {
						Thread.sleep(200);
						handler.sendEmptyMessage(msgReadyState);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private static final int SHOW_PLAY = 1000;
	private static final int SHOW_BUFFERING = 1001;

	/**
	 * Runs on the PlayPollTask thread; the flag makes several stalled ticks in a row count as one
	 * buffering period that starts at the first of them.
	 */
	private void onPlayStart() {// 开始缓冲
		if (!playingFlag) {
			playingFlag = true;
			loadStartTime = System.currentTimeMillis();
			Message message = new Message();
			message.what = SHOW_BUFFERING;
			handler.sendMessage(message);
		}
	}
	/**
	 * videoDuration is the duration in seconds of the latest captured source; writeSummaryLine
	 * uses it to cap the play duration.
	 */
	private long videoDuration = 0;
	private boolean readyPolling = true;
	/**
	 * Acts only after onPlayStart, so each buffering period yields exactly one delay. Example: a
	 * stall seen at 10:00:00.000 and progress at 10:00:02.500 records 2500 in both errorCodes and
	 * the current source's delays.
	 */
	private void onPlaying() {// 播放进行中
		if (playingFlag) {
			if (firstPlayLog) {
				playStartTime = System.currentTimeMillis();// 第一次播放时间
				Log.i(TAG,
						"视频播放-》playTime"
								+ UtilsMethod.sdFormat.format(playStartTime));
				firstPlayLog = false;
			}
			playedFlag = true;
			playCount++;
			nowTime = System.currentTimeMillis();
			bufferDelay = Math.abs(loadStartTime - nowTime);
			
			errorCodes.add(Long.toString(bufferDelay));		
			if (delays != null) {
				delays.add(Long.toString(bufferDelay));
			}
			// Maps the current source to its delays list object, so later additions are visible
			// through the map.
			urlToPartDelays.put(currentUrl, delays);
			// lastPlayTime is restamped only when playback moves to a different source, so the
			// summary measures time spent on the last source.
			if (!currentUrl.equals(tempUrl)) {
				lastPlayTime = System.currentTimeMillis();
				tempUrl = currentUrl;
				String content = "==videoPlaying==" + lastPlayTime + "==noAdaverseCurrentUrl==" + currentUrl + "==tempCurrentUrl==" + tempUrl + ",\r\n";
				FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log", content, true, VideoTestSettings.taskItemLogFileName);
			}
			Message message = new Message();
			message.what = SHOW_PLAY;
			handler.sendMessage(message);
			playingFlag = false;
		}
	}

	/**
	 * Runs on the main thread through SHOW_BUFFERING because Toast needs a looper thread; also
	 * adds a timestamped status line.
	 */
	private void showBuffering() {// 缓冲
		Toast.makeText(activity, "正在缓冲......", Toast.LENGTH_SHORT).show();
		VideoTestSettings.realStatusList.add(TimesUtil.format.format(new Date())
				+ "正在缓冲......");
	}

	/**
	 * Runs on the main thread through SHOW_PLAY and adds a timestamped status line.
	 */
	private void showPlaying() {// 播放中
		Toast.makeText(activity, "正在播放.......", Toast.LENGTH_SHORT).show();
		VideoTestSettings.realStatusList.add(TimesUtil.format.format(new Date())
				+ "正在播放......");
	}

	/**
	 * Runs off the main thread because resolveRedirect and resolveIp do network I/O; it then hands
	 * back to the main thread through msgReport.
	 */
	class FinishThread extends Thread {
		@Override
		public void run() {
			// Without any captured source, redirectUrl keeps the "--" set by resetState.
			if (currentUrls != null && currentUrls.size() > 0) {
				redirectUrl = resolveRedirect(currentUrls
						.get(currentUrls.size() - 1));
			}
			// isIP also stores the host in hostName, which resolveIp then looks up. Example: "--"
			// splits to host "--", shorter than 7 characters, so isIP is false and resolveIp
			// returns "--" untouched.
			if (isIP(redirectUrl)) {
				hostIp = hostName;
			} else {
				hostIp = resolveIp(hostName);
			}
			// This round's list ends up in urlToDelays under currentTestUrl when writeReport runs.
			ipUrls.add(redirectUrl);
			Message msg2 = new Message();
			msg2.what = msgReport;
			handler.sendMessage(msg2);
		}

	}

	/**
	 * Reached from the test timer, load errors, the load timeout, the traffic cap and stopTask; it
	 * stops the ready poller, blanks the page so the pollers see pageStopped, and starts
	 * FinishThread to finish the round.
	 */
	public void stopSingleTask() {
		String content = "====测试结束开始停止======,\r\n";
		FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log",
				content, true, VideoTestSettings.taskItemLogFileName);
		stopRequested = true;
		readyPolling = false;
		try {
			clearPage();
		} catch (Exception e3) {
			e3.printStackTrace();
		}
		finishThread = new FinishThread();
		finishThread.start();

	}

	/**
	 * Runs on the main thread through msgReport; timers are cancelled before the report is
	 * written, and setting testDone last releases TestRunThread and any stopTask waiter.
	 */
	private void finishSingleTest() {
		try {
			cancelTimers();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			writeReport();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		testDone = true;
		String content1 = "======单次测试结束=准备开始第二次测试======,\r\n";
		FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log",
				content1, true, VideoTestSettings.taskItemLogFileName);
		
	}

	public boolean isIP(String addr) {
		if (addr.toLowerCase().contains("http://")
				|| addr.toLowerCase().contains("https://")) {
			hostName = addr.split("/")[2];
		} else {
			if (addr.startsWith("/")) {
				hostName = addr.split("/")[1];
			} else {
				hostName = addr.split("/")[0];
			}
		}
		if (hostName.contains(":")) {
			hostName = hostName.split(":")[0];
		}
		if (hostName.length() < 7 || hostName.length() > 15 || "".equals(hostName)) {
			return false;
		}
		/**
		 * 判断IP格式和范围
		 */
		String rexp = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";
		Pattern pat = Pattern.compile(rexp);
		Matcher mat = pat.matcher(hostName);
		return mat.find();
	}

	public void stopTask() {
		// TestRunThread checks this before each URL and after the remote lookup, so no new round
		// starts once it is cleared.
		running = false;
		if (!stopRequested) {
			stopSingleTask();
		}
		// Polls testDone every two seconds, then posts msgFinish so the teardown runs on the main
		// thread after the current round's report.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = null;
				while (!testDone) {// 判断是否已结束浏览
					try {
						Thread.sleep(2 * 1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				msg = new Message();
				msg.what = msgFinish;
				if (handler != null) {
					handler.sendMessage(msg);// 发消息销毁显示视频view容器视图
				}
			}
		}).start();

	}

	/**
	 * Teardown errors are only logged; the container is told to finish, or without a callback the
	 * shared finish flag is set instead.
	 */
	private void finishContainer() {
		try {
			teardown4test();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (containerCallback != null) {
			containerCallback.finishContainer();
		} else {
			VideoTestSettings.isTestFinish = true;
		}
	}

	private void clearPage() {
		// Set before the blank page loads so PlayPollTask and pollReadyState stop at their next
		// check; clearing cache, history and form data lets the next round start without stored
		// page data.
		pageStopped = true;
		webView.loadUrl("about:blank");
		webView.clearCache(true);
		webView.clearHistory();
		webView.clearFormData();
	}

	/**
	 * Stops only the per-round timers and threads; progressTimer and mainThread live across rounds
	 * and end in teardown4test. resetState re-seeds the cleared bufferStack.
	 */
	private void cancelTimers() {
		if (playTimer != null) {
			playTimer.purge();
			playTimer.cancel();
			playTimer = null;
		}
		if (testTimer != null) {
			testTimer.cancel();
			testTimer = null;
		}
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer = null;
		}
		if (fluxTimer != null) {
			fluxTimer.cancel();
			fluxTimer = null;
		}
		if (pingThread != null) {
			pingThread.interrupt();
			pingThread = null;
		}
		if (finishThread != null) {
			finishThread.interrupt();
			finishThread = null;
		}
		if (delayThread != null) {
			delayThread.interrupt();
			delayThread = null;
		}
		if (bufferStack != null) {
			bufferStack.clear();
		}
	}

	public void teardown4test() {
		playedFlag = true;
		// Marks the overall progress as 100 percent by appending to the existing progressKpis
		// string.
		VideoTestSettings.progressKpis += delimiter + "100%";
		try {
			// With outputurltype "0" no final KPI string is produced; any other value builds one.
			if (VideoTestSettings.outputurltype.equals("0")) {
				VideoTestSettings.finalKpisStr = "";
			} else {
				VideoTestSettings.finalKpisStr = buildFinalKpis();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			VideoTestSettings.realStatusList.add(TimesUtil.format
					.format(new Date())
					+ LanguageManager.getInstance().getString(
							"end_of_the_video_test"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Interrupts the test thread and stops the run-wide progress timer, then unregisters
		// whichever receivers were created.
		if (mainThread != null) {
			mainThread.interrupt();
			mainThread = null;
		}
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}
		// 在finish的时候调用
		if(phoneStateReceiver != null ) {
			activity.unregisterReceiver(phoneStateReceiver);
		}
		// 解注册关闭屏幕
		if(screenOffReceiver != null) {
			activity.unregisterReceiver(screenOffReceiver);
		}
		
	}

	/**
	 * Builds "path=equal=P;semicolon;url0=equal=Uurl1=equal=V1,comma,V2" style text: per URL, type
	 * "1" keeps only the last stored value, any other type keeps all, and the trailing ",comma,"
	 * and ";semicolon;" are cut with lastIndexOf.
	 */
	private String buildFinalKpis() {
		String finalKpi = "";
		finalKpi = finalKpi + "path" + "=equal=" + VideoTestSettings.taskItemOutputPath + ";semicolon;";
		// With no URLs this returns early, leaving the path entry's trailing ";semicolon;" in
		// place.
		if (urlList == null || urlToDelays == null || urlList.size() <= 0) {
			return finalKpi;
		}
		for (int i = 0; i < urlList.size(); i++) {
			if (urlToDelays.get(urlList.get(i)) != null) {
				finalKpi += "url0" + "=equal=" + urlList.get(i) + "url1"
						+ "=equal=";
				List<String> temp = urlToDelays.get(urlList.get(i));
				if (temp.size() > 0) {
					if (VideoTestSettings.outputurltype.equals("1")) {
						finalKpi += temp.get(temp.size() - 1) + ",comma,";
					} else {
						for (int j = 0; j < temp.size(); j++) {
							finalKpi += temp.get(j) + ",comma,";
						}
					}
				} else {
					finalKpi += "--" + ",comma,";
				}
				if (finalKpi.contains("comma")) {
					// Example: "...V1,comma,V2,comma," is cut one character before the last
					// "comma", leaving "...V1,comma,V2", then a ";semicolon;" is appended for the
					// next entry.
					finalKpi = finalKpi.substring(0, finalKpi.lastIndexOf("comma") - 1);
					finalKpi += ";semicolon;";
				}
			}
		}

		// Removes the final ";semicolon;" by cutting one character before its last occurrence.
		return finalKpi.substring(0, finalKpi.lastIndexOf("semicolon") - 1);
	}

	/**
	 * Runs once per round through reportPending: adds a status line, writes the summary row,
	 * copies new status lines into the detail report, stores the redirect list, adds the progress
	 * KPI line and takes a screenshot on listed failures; each step's exception is caught
	 * separately so later steps still run.
	 */
	private void writeReport() {
		if (!reportPending) {
			return;
		}
		// 准备写报告，数据好准备了
		reportPending = false;
		String content = "准备写报告,\r\n";
		FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log",
				content, true, VideoTestSettings.taskItemLogFileName);
		try {// 报告里添加信息
			VideoTestSettings.realStatusList.add(TimesUtil.format
					.format(new Date())
					+ LanguageManager.getInstance().getString(
							"test_report_has_been_generated"));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			writeSummaryLine();
		} catch (Exception e) {
			
			FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log",
					"写报告失败===" + e.getMessage() + ",\r\n", true,
					VideoTestSettings.taskItemLogFileName);
			e.printStackTrace();
		}
		try {// 报告中添加信息（上次之后新增的）
			// Copies only status lines added since the previous report, then moves the marker to
			// the end of the list.
			for (int i = reportedStatusLines; i < VideoTestSettings.realStatusList.size(); i++) {
				VideoTestSettings.detailReport.add(VideoTestSettings.realStatusList
						.get(i) + "|detailContent");
			}
			reportedStatusLines = VideoTestSettings.realStatusList.size();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// ipUrls is a fresh list per round, so each tested URL keeps its own entry.
			urlToDelays.put(currentTestUrl, ipUrls);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			VideoTestSettings.realStatusList.add(buildProgressReport());// 进度kpi
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// errorCodeStr is the whole comma-joined code string from writeSummaryLine, so these
			// matches hold only when the failure code is its sole entry, such as "-330" alone.
			if (errorCodeStr.equals("-330")
					|| errorCodeStr.equals("-1108")
					|| errorCodeStr.equals("-1107")
					|| errorCodeStr.equals("-1109") && activity != null) {
				// The counter numbers screenshot files across the whole run; each file name
				// carries the count and the failure code.
				screenshotCount++;
				String content3 = "视频播放失败："
						+ "当前的网络状态=="
						+ UtilsMethod
								.getCurrentNetworkUseMethoddispatchNetWorkTypes(activity)
						+ "\r\n" + "错误码==" + errorCodeStr + "\r\n"
						+ "截图==" + "log"
						+ (VideoTestSettings.screenShotDir.replace(
								".summary.csv", ".screenshot"))
						+ screenshotCount + "(" + errorCodeStr + ")" + ".png"
						+ "\r\n" + "," + "\r\n";
				FileUtil.WriteFile(VideoTestSettings.taskItemLogPath,
						".video.log", content3, true,
						VideoTestSettings.taskItemLogFileName);
				Bitmap bitmap = FileUtil.takeScreenShot(activity);
				FileUtil.saveBitmap(
						VideoTestSettings.taskItemLogPath,
						(VideoTestSettings.screenShotDir.replace(
								".summary.csv", ".screenshot"))
								+ screenshotCount + "(" + errorCodeStr + ")"
								+ ".png", bitmap);
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		String content2 = "所有报告写入完成===,\r\n";
		FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log",
				content2, true, VideoTestSettings.taskItemLogFileName);

	}

	private String redirectUrl = "--";
	private String hostIp = "--";
	/**
	 * Builds one CSV row: start, end, first-play time and startup ms, network type, test type,
	 * URL, play count, codes, stall count, stall delays, total ms, play ms, part lengths, traffic
	 * MB, errorCode, resultCode, ping ms, then the quoted source, host, host IP and redirect URL.
	 */
	private void writeSummaryLine() {// 单次测试结果
		String content1 = "开始写报告,\r\n";
		FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log",
				content1, true, VideoTestSettings.taskItemLogFileName);
		reportEndTime = System.currentTimeMillis();
		// This local shadows the currentUrl field and holds the last captured source, or "--".
		String currentUrl = "--";
		String loadCount = "1";
		String delay = "0";
		if (currentUrls != null && currentUrls.size() > 0) {
			currentUrl = currentUrls.get(currentUrls.size() - 1);
			
			String content2 = "目标测试URL===" + currentUrl + "==业务测试URL===" + redirectUrl + "===业务测试ip===" + hostIp
					+ ",\r\n";
			FileUtil.WriteFile(VideoTestSettings.taskItemLogPath,
					".video.log", content2, true,
					VideoTestSettings.taskItemLogFileName);
			
			List<String> getDelays = urlToPartDelays
					.get(currentUrls.get(currentUrls.size() - 1));
			if (getDelays != null && getDelays.size() > 0) {
				// Drops the first delay recorded for that source, removing it from the shared list
				// too. Example: [3000, 1200, 800] becomes [1200, 800], giving loadCount "2" and
				// delay "\"1200, 800\"".
				getDelays.remove(0);
				if (getDelays.size() > 0) {
					loadCount = Integer.toString(getDelays.size());
					delay = getDelays.toString().replace("[", "\"")
							.replace("]", "\"");
				}
			}
		}
		// With no playback seen, the play duration becomes 0.
		if (lastPlayTime == 0) {
			lastPlayTime = reportEndTime;
		}
		long temp_duration = reportEndTime - lastPlayTime;
		String content3 = "==temp_1==" + lastPlayTime + "==endPlayTime==" + reportEndTime + "==currentVideoPartTime==" + videoDuration + "==currentVideoPartTime*1000==" + videoDuration*1000 + "==temp_duration==" + temp_duration + ",\r\n";
		FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log", content3, true, VideoTestSettings.taskItemLogFileName);
		// Caps the play time at the source's length when that length is known and under four
		// hours. Example: 10000 ms on the source with videoDuration 6 is cut to 6000.
		if (temp_duration > 0 && videoDuration > 0 && videoDuration < 4*60*60 && temp_duration > videoDuration * 1000) {
			temp_duration = videoDuration * 1000;
			String content4 = "==temp_duration1111==" + temp_duration + ",\r\n";
			FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log", content4, true, VideoTestSettings.taskItemLogFileName);
		}
		String serverIp = getUrlHost(currentUrl);
		// When play never started, start equals end, so the total time column is 0.
		if (reportStartTime == 0) {
			reportStartTime = reportEndTime;
		}
		// The play count column is never lower than 1.
		if (playCount == 0) {
			playCount = 1;
		}
		StringBuilder summaryBuilder = new StringBuilder();
		summaryBuilder.append(UtilsMethod.sdFormat.format(reportStartTime))
				.append(separator);
		summaryBuilder.append(UtilsMethod.sdFormat.format(reportEndTime))
				.append(separator);
		if (playStartTime > 0) {
			summaryBuilder.append(UtilsMethod.sdFormat.format(playStartTime))
					.append(separator);
			// Time from the first play event to the first progress after the initial buffering.
			summaryBuilder.append(playStartTime - reportStartTime).append(
					separator);
		} else {
			summaryBuilder.append("--").append(separator);
			summaryBuilder.append(0).append(separator);
		}
		summaryBuilder.append(
				UtilsMethod
						.getCurrentNetworkUseMethoddispatchNetWorkTypes(activity))
				.append(separator);
		summaryBuilder
				.append(LanguageManager.getInstance().getString(
						"video_a_video_playback_test")).append(separator);
		summaryBuilder.append(currentTestUrl).append(separator);
		summaryBuilder.append(playCount).append(separator);

		// The result is either the comma-joined buffering delays or failure codes; delays come
		// from Math.abs, so a "-" marks a failure code.
		errorCodeStr = buildResult();
		// With a failure and no stall list, the delay column repeats the failure code.
		if (errorCodeStr.contains("-") && "0".equals(delay)) {
			delay = errorCodeStr;
		}
		// Example: no failure, lengths [30, 45] and minvideolen 60 give a maximum of 45, which is
		// below 60, so ",-1160" is appended and errorCode becomes "1160".
		if (!errorCodeStr.contains("-")) {
			if (validLengths.size() > 0) {
				if (Collections.max(validLengths) < VideoTestSettings.minvideolen) {// 取最大长度，低于最小有效长度
					errorCodeStr = errorCodeStr + "," + "-1160";
					errorCode = "1160";
				}
			}
		}
		if (TextUtils.isEmpty(errorCode)) {
			errorCode = "200";
		}
		String content4 = "时延===" + errorCodeStr
				+ ",\r\n";
		FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log",
				content4, true, VideoTestSettings.taskItemLogFileName);

		summaryBuilder.append("\"").append(errorCodeStr).append("\"")
				.append(separator);
		summaryBuilder.append(loadCount).append(separator);
		summaryBuilder.append(delay).append(separator);
		summaryBuilder.append(reportEndTime - reportStartTime).append(separator);
		summaryBuilder.append(temp_duration).append(separator);
		summaryBuilder.append(buildPartLengths()).append(separator);
		summaryBuilder.append(fluxMb).append(separator);
		summaryBuilder.append(errorCode).append(separator);
		summaryBuilder.append(resultCode).append(separator);
		summaryBuilder.append(pingTime).append(separator);
		summaryBuilder.append("\"" + currentUrl + "\"").append(separator);
		// The host part of the last source URL from getUrlHost, not a resolved address.
		summaryBuilder.append("\"" + serverIp + "\"").append(separator);
		summaryBuilder.append("\"" + hostIp + "\"").append(separator);
		summaryBuilder.append("\"" + redirectUrl + "\"");

		VideoTestSettings.summaryReport.add(summaryBuilder.toString()
				+ "|summaryContent");
		String content44 = "报告写入成功" + summaryBuilder.toString() + ",\r\n";
		FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log",
				content44, true, VideoTestSettings.taskItemLogFileName);

		try {
			// With several codes, the first field is only the first one; the percent is testIndex
			// over the URL count times 100, so round 2 of 4 gives 50 before formatting.
			if (errorCodeStr.contains(",")) {
				VideoTestSettings.sectionKpisStr = errorCodeStr.split(",")[0]
						+ delimiter + currentTestUrl + delimiter + playCount
						+ delimiter 
						+ errorCodeStr + delimiter
						+ (reportEndTime - reportStartTime) + delimiter
						+ UtilsMethod.decFormat3
						.format((double) testIndex
                                /VideoTestSettings.upOrDownFileList.size() * 100) + "(%)";
			} else {
				VideoTestSettings.sectionKpisStr = errorCodeStr + delimiter
						+ currentTestUrl + delimiter + playCount + delimiter 
						+ errorCodeStr + delimiter
						+ (reportEndTime - reportStartTime) + delimiter
						+ UtilsMethod.decFormat3
								.format((double) testIndex
                                        /VideoTestSettings.upOrDownFileList.size() * 100) + "(%)";
			}
			String content5 = "单次测试指标写入成功"+ ",\r\n";
			FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log",
					content5, true, VideoTestSettings.taskItemLogFileName);
		} catch (Exception e) {
			String content6 = "单次测试指标写入失败" + e.getMessage() + ",\r\n";
			FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log",
					content6, true, VideoTestSettings.taskItemLogFileName);
			e.printStackTrace();
		}

	}

	/**
	 * Quoted, comma-joined source lengths, with any length above four hours (14400 s) written as
	 * 0; with none, an unquoted 0. Example: [120, 99999] gives "\"120,0\"".
	 */
	private String buildPartLengths() {
		StringBuffer sb = new StringBuffer();
		if (partLengths.size() > 0) {
			sb.append("\"");
			for (int i = 0; i < partLengths.size(); i++) {
				long partLength = partLengths.get(i);
				if (partLength > 4 * 60 * 60) {
					partLength = 0;
				}
				sb.append(partLength);
				if (i != partLengths.size() - 1) {
					sb.append(",");
				}
			}
			sb.append("\"");
		} else {
			sb.append(0);
		}
		return sb.toString();
	}

	/**
	 * A null list sums to 0.
	 */
	private long sumList(List<Long> partList) {
		long temp = 0;
		if (partList != null) {
			for (int j = 0; j < partList.size(); j++) {
				temp += partList.get(j);
			}
		}
		return temp;
	}

	/**
	 * Returning true consumes every touch, so the page cannot be tapped; auto-play sites are
	 * locked and manual-play sites are left open for the start tap.
	 */
	private void setTouchBlocked(final boolean blocked) {// true时拦截页面触摸
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return blocked;
			}
		});
	}

	/**
	 * Every errorCodes entry is parsed as a long, failure codes included. Example: ["1200", "800"]
	 * sums to 2000 ms with max 1200 and min 800, ending in "success"; ["-330"] sums to -330 and
	 * ends in "fail".
	 */
	private String buildProgressReport() {// 详情
		List<String> cToSecond = new ArrayList<String>();
		List<Long> cTemp = new ArrayList<Long>();
		long bufferDelayCount = 0;
		if (errorCodes != null && errorCodes.size() > 0) {
			for (String temp : errorCodes) {
				cToSecond.add(UtilsMethod.decFormat
						.format((double) Long.valueOf(temp) * 1 / 1000));
				cTemp.add(Long.valueOf(temp));
			}
			bufferDelayCount = sumList(cTemp);
			bufferInfo = LanguageManager.getInstance().getString(
					"video_buffere_time", Collections.max(cTemp),
					Collections.min(cTemp), bufferDelayCount);
		} else {
			bufferInfo = LanguageManager.getInstance().getString(
					"video_bufere_info_zero");
			cToSecond.add("0");
		}
		// Layout: sum(ms)$playCount$[per-entry seconds](s)$sum in seconds(s)$success or fail,
		// appended after bufferInfo with the |result| and |kpi| markers.
		String bufferCountStr = bufferDelayCount + "(ms)" + delimiter
				+ playCount + delimiter 
				+ cToSecond.toString()
						+ "(s)" + delimiter
				+ UtilsMethod.decFormat.format((double) bufferDelayCount * 1
						/ 1000) + "(s)" + delimiter;
		if (bufferDelayCount > 0) {
			bufferCountStr += "success";
		} else {
			bufferCountStr += "fail";
		}
		return bufferInfo + "|result|" + bufferCountStr + "|kpi";
	}

	/**
	 * errorCodeStr starts as "-330" every round and is replaced in writeSummaryLine before
	 * writeReport checks it for a screenshot.
	 */
	String errorCodeStr = "-330";
	/**
	 * Milliseconds for the ping GET to return 200; stays 0 on failure or any other status.
	 */
	long pingTime = 0;

	private String buildResult() {// 生成红码
		String realError = "";
		try {
			// Failure codes are derived only when no buffering delay was recorded. If playback is
			// pending and pauseType is not 1, 2 or 3, the generic -330 with codes 330 is added.
			if (errorCodes.size() <= 0) {// 为空 =》判断未播放
				if (videoDetected) {// 视频监测
					if (playPending) {// 未播放
						if (VideoTestPopFragment.pauseType == 1) {
							errorCode = "1108";
							errorCodes.add("-1108");
						} else if (VideoTestPopFragment.pauseType == 2) {
							errorCode = "1107";
							errorCodes.add("-1107");
						} else if (VideoTestPopFragment.pauseType == 3) {
							errorCode = "1109";
							errorCodes.add("-1109");
						} else {
							errorCodes.add("-330");
							errorCode = "330";
							resultCode = "330";
						}
						
					} else {// 已播放
						// Manual-play sites that did fire play but recorded no delay get -1104; a
						// buffering period that never reached playback adds -1103.
						if (playerType(currentTestUrl) == 0) {
							errorCodes.add("-1104");
							errorCode = "1104";
						}
						if (playingFlag && !playedFlag) {
							errorCodes.add("-1103");
							errorCode = "1103";
						}
					}
				} else {
					// noVideoDetected comes from the query sent on every progress tick (onProgressKpi).
					if (noVideoDetected) {
						errorCodes.add("-1102");
						errorCode = "1102";
						resultCode = "330";
					} else {
						errorCodes.add("-330");
						errorCode = "330";
						resultCode = "330";
					}
				}
			}
			String content = "总的时延信息===========：" + errorCodes.toString() + ",\r\n";
			FileUtil.WriteFile(VideoTestSettings.taskItemLogPath,
					".video.log", content, true,
					VideoTestSettings.taskItemLogFileName);
			
			// When playback was seen but neither code above applies, errorCodes stays empty,
			// realError is empty, and "-330" is returned while errorCode keeps its value.
			realError += errorCodes.toString().replace("[", "").replace("]", "")
					.trim();
		} catch (Exception e) {
			// Any exception falls back to the generic -330 result.
			realError = "-330";
			errorCode = "330";
			resultCode = "330";
			e.printStackTrace();
		}
		return TextUtils.isEmpty(realError) ? "-330" : realError;
	}

	/**
	 * startTime is set once by startProgressTimer, so endTime minus startTime is the time since
	 * the run began.
	 */
	private long startTime = 0;
	private long endTime = 0;

	/**
	 * Runs every three seconds: rewrites progressKpis as elapsed ms$playCount$first recorded
	 * entry(ms)$URL, appends an overall percent, queries the page and honours a manual stop
	 * request.
	 */
	private void onProgressKpi() {// 进度红码
		endTime = System.currentTimeMillis();
		if (errorCodes.size() <= 0) {
			VideoTestSettings.progressKpis = (endTime - startTime) + "(ms)"
					+ delimiter + playCount + delimiter + 0 + "(ms)"
					+ delimiter + currentTestUrl;
		} else {
			try {
				VideoTestSettings.progressKpis = (endTime - startTime)
						+ "(ms)" + delimiter + playCount + delimiter
						+ errorCodes.get(0) + "(ms)" + delimiter
						+ currentTestUrl;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			// Example: 2 URLs with testTime 60 give a divisor of 120000, so 30000 ms elapsed
			// yields "25%"; a zero divisor throws and is caught, leaving the percent off.
			VideoTestSettings.progressKpis += delimiter
					+ (endTime - startTime) * 100
					/ (VideoTestSettings.upOrDownFileList.size() * VideoTestSettings.testTime * 1000)
					+ "%";
		} catch (Exception e) {
			e.printStackTrace();
		}
		queryRealUrl();
		queryNoVideo();
		// The manual stop flag is polled here and cleared after stopTask has been started.
		if (VideoTestSettings.isMuasulStop) {
			try {
				String content = "=======停止测试原因======手动 停止,\r\n";
				FileUtil.WriteFile(VideoTestSettings.taskItemLogPath,
						".video.log", content, true,
						VideoTestSettings.taskItemLogFileName);
				stopTask();
				VideoTestSettings.isMuasulStop = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * firstPlay gates the play-event setup, firstPageLoad the touch mode choice, and firstPlayLog
	 * the stamping of playStartTime; resetState sets all of them per round.
	 */
	private boolean firstPlay;
	private boolean firstPageLoad;
	private boolean firstPlayLog = true;

	class VideoWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// URLs containing any of these keywords return true so the WebView does not load them;
			// all other URLs get the default handling and load in the WebView.
			if (!url.contains("leclient") && !url.contains("ifengvideoplayer")
					&& !url.contains("letvclient") && !url.contains("xunlei")) {// 在WebView中打开
				return super.shouldOverrideUrlLoading(view, url);
			} else {
				return true;
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Only the first page start of a round picks the touch mode; manual-play sites stay
			// touchable and show a prompt to tap start.
			if (firstPageLoad) {
				
				String content = "webview开始加载URL===：" + url + ",\r\n";
				FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log", content, true, VideoTestSettings.taskItemLogFileName);
				
				if (playerType(url) == 0) {
					setTouchBlocked(false);
					Toast.makeText(activity, "点击开始按钮，开始播放",
							Toast.LENGTH_LONG).show();
				} else {
					setTouchBlocked(true);// 锁
				}
				firstPageLoad = false;
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Starts the injection loop once, when polling is still on, a title has arrived, the
			// site is not manual-play and no play event has come yet.
			if (readyPolling) {
				if (!"".equals(pageTitle)) {
					if (playerType(currentTestUrl) != 0) {
						if (playPending) {
							readyPolling = false;
							pollReadyState(url);
						}
					}
				}
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
									String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Keeps any delay already recorded and only adds -1101 when the list is empty;
			// resultCode 2302 marks a load error, unlike 2301 for a load timeout.
			if (errorCodes.size() <= 0) {
				errorCodes.add("-1101");
			}
			WebVideoView.this.errorCode = "1101";
			resultCode = "2302";
			Toast.makeText(activity,
					"页面加载" + "URL:" + failingUrl + "失败！", Toast.LENGTH_LONG).show();
			VideoTestSettings.realStatusList.add(TimesUtil.format
					.format(new Date())
					+ "页面加载"
					+ "URL:"
					+ failingUrl
					+ "失败！"
					+ "错误码：" + errorCode + "描述：" + description);
			stopSingleTask();
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Cancelling stops the load of the failing resource; the event is only logged and sets
			// no error code.
			handler.cancel();// 证书无效时不继续加载
			
			String content1 = "webview加载onReceivedSslError===：" + ",\r\n";
			FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log", content1, true, VideoTestSettings.taskItemLogFileName);
		}
	}

	/**
	 * Maps each source to its ordered list of delays; writeSummaryLine reads the last source's
	 * list.
	 */
	private Map<String, List<String>> urlToPartDelays;// url-每部分时延
	private List<String> delays;// 每部分时延，有序
	private String currentUrl;
	private boolean testDone;
	private List<String> ipUrls;

	/**
	 * Runs once, 30 seconds into a round. If the page is below 100 percent and nothing has played,
	 * it retries the injection when a video was seen and, if still no play after 5 more seconds,
	 * posts msgLoadTimeout. A fully loaded page is left to run until the test timer.
	 */
	private void checkPageLoad() {
		if (webView.getProgress() < 100) {
			if (playPending) {// 未加载完成
				if (videoDetected) {// 视频检测
					injectScript(currentTestUrl);
				}
				delayThread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(1000 * 5);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (playPending) {// 页面未加载完成
							Message msg2 = new Message();
							msg2.what = msgLoadTimeout;
							if (handler != null) {
								handler.sendEmptyMessage(msg2.what);
							}
						}
					}
				});
				delayThread.start();
			}
		}
	}

	private void onLoadTimeout() {
		// As with a load error, -1101 is added only when nothing was recorded yet.
		if (errorCodes.size() <= 0) {
			errorCodes.add("-1101");
		}
		String content1 = "===页面加载超时开始停止====,\r\n";
		FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log",
				content1, true, VideoTestSettings.taskItemLogFileName);
		
		errorCode = "1101";
		resultCode = "2301";
		stopSingleTask();
	}

	/**
	 * Runs every second: recomputes traffic since the round's baseline, logs it, starts the one
	 * ping once a source is known, and applies the traffic cap.
	 */
	private void onFluxTick() {
		endFlux = TrafficStatsUtil.getUpFluxByUid(uid)
				+ TrafficStatsUtil.getDownlFluxByUid(uid);
		// Example: 3145728 bytes divided by 1024 twice is 3.0 MB before formatting.
		fluxMb = UtilsMethod.decFormat3.format((double) (endFlux - startFlux)
				/ 1024 / 1024);
		VideoTestSettings.realStatusList.add(TimesUtil.format
				.format(new Date()) + "总流量：" + fluxMb + "MB");
		if (currentUrls.size() > 0) {
			if (pingPending) {
				pingPending = false;
				pingThread = new PingThread(currentUrls.get(0));
				pingThread.start();
			}
		}
		if (continueTest) {
			if (errorCodes.size() >= 1) {
				if (VideoTestSettings.maxflu != 0) {
					// The byte difference is divided as integers before the cast, so only whole
					// megabytes count; the cap applies only after errorCodes holds an entry and
					// when maxflu is non-zero.
					if ((double) ((endFlux - startFlux) / 1024 / 1024) > VideoTestSettings.maxflu) {
						continueTest = false;
						stopSingleTask();
					}
				}
			}
		}
	}

	/**
	 * Times one GET to the first captured source with 15 s connect and 20 s read timeouts; the
	 * time covers opening the connection through receiving the response code.
	 */
	class PingThread extends Thread {
		String url;

		public PingThread(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			super.run();
			long cTime = System.currentTimeMillis();
			HttpURLConnection connection = null;
			BufferedInputStream in = null;
			try {
				connection = (HttpURLConnection) new URL(url)
						.openConnection();
				connection.setRequestMethod("GET");
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(20000);

				connection.connect();
				if (connection.getResponseCode() == 200) {
					pingTime = System.currentTimeMillis() - cTime;
				}
			} catch (Exception e) {
				pingTime = 0L;
				e.printStackTrace();
			} finally {
				try {
					if (in != null) {
						in.close();
					}
					connection.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	private boolean running = true;

	// 0：需手动点击开始播放的站点；其他：自动注入播放
	private int playerType(String url) {
		// Plain substring tests, so a short keyword matches anywhere in the URL; callers only tell
		// 0 apart from the other values.
		if (!TextUtils.isEmpty(url)) {
			if (url.contains("youku") || url.contains("ifeng")
					|| url.contains("pptv") || url.contains("tudou")) {
				return 0;
			}
			if (url.contains("qq") || url.contains("le") || url.contains("cntv")) {
				return 1;
			}
		}
		return 2;
	}

	/**
	 * Runs all URLs one after another: writes the report headers, then for each URL resets state,
	 * resolves the URL, posts it for loading and waits for testDone before moving on.
	 */
	class TestRunThread extends Thread implements
			ServiceGetRemoteurlInterface {

		@Override
		public void run() {
			String content = "=======生成报告头信息====,\r\n";
			FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log",
					content, true, VideoTestSettings.taskItemLogFileName);
			// 生成测试报告信息
			// 添加汇总标题
			if (VideoTestSettings.summaryReport != null) {
				VideoTestSettings.summaryReport.add(LanguageManager
						.getInstance().getString("summary_header_WithoutNet")
						+ "|summaryTitle");
			}
			// 添加详情标题
			if (VideoTestSettings.detailReport != null) {
				VideoTestSettings.detailReport.add(LanguageManager
						.getInstance().getString(
								"video_test_types_video_playback_test")
						+ "|detailTitle");
			}
			// 测试
			if (VideoTestSettings.upOrDownFileList != null) {
				for (int i = 0; i < VideoTestSettings.upOrDownFileList.size(); i++) {
					String content1 = "====正在测试第" + (i + 1) + "个用例"
							+ VideoTestSettings.upOrDownFileList.get(i)
							+ ",\r\n";
					FileUtil.WriteFile(VideoTestSettings.taskItemLogPath,
							".video.log", content1, true,
							VideoTestSettings.taskItemLogFileName);
					// 线程循环每次间隔时间
					try {
						// Pauses three seconds before each URL, then stops if stopTask has cleared
						// running.
						Thread.sleep(3000);

					} catch (InterruptedException e2) {
						e2.printStackTrace();
					}
					if (!running) {
						break;
					}
					// Counts started rounds; sectionKpisStr derives its percent from it.
					testIndex++;
					resetState();
					VideoTestSettings.realStatusList.add(TimesUtil.format
							.format(new Date())
							+ LanguageManager.getInstance().getString(
									"video_test_began"));
					VideoTestSettings.realStatusList.add(LanguageManager
							.getInstance().getString(
									"test_the_basic_configuration")
							+ "\n"
							+ LanguageManager.getInstance().getString(
									"overtime_with_colon")
							+ VideoTestSettings.timeout
							+ LanguageManager.getInstance().getString(
									"second_with_bracket"));
					String url = VideoTestSettings.upOrDownFileList.get(i);
					// URLs containing this marker are resolved by ServiceGetRemoteurlThread; the
					// loop waits until remoteUrlDownResult fills currentTestUrl, which resetState
					// set to null.
					if (!url.contains("getCtpHTTPUrl")) {
						currentTestUrl = url;
					} else {
						new ServiceGetRemoteurlThread(url, TestRunThread.this)
								.start();
						while (currentTestUrl == null) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						
					}
					if (!running) {
						break;
					}
					// A failed lookup records the remote error code with resultCode 2100 and falls
					// back to the URL from getScriptUrl.
					if ("failed".equals(currentTestUrl)
							|| currentTestUrl == null) {
						errorCode = remoteErrorCode;
						resultCode = "2100";
						currentTestUrl = getScriptUrl();
					}
					if (!currentTestUrl.contains("http://")
							&& !currentTestUrl.contains("https://")) {
						currentTestUrl = "http://" + currentTestUrl;
					}
					
					if (urlList != null) {
						urlList.add(currentTestUrl);
					}
					Message message = new Message();
					message.what = msgLoadUrl;
					message.obj = currentTestUrl;
					if (handler != null) {
						handler.sendMessage(message);// 调用webview加载URL
					}
					// Blocks until finishSingleTest sets testDone on the main thread.
					while (!testDone) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
					}
					String content3 = "======准备开始第二次测试======,\r\n";
					FileUtil.WriteFile(VideoTestSettings.taskItemLogPath,
							".video.log", content3, true,
							VideoTestSettings.taskItemLogFileName);

				}
			}
			// Only a run that reached the end of the list without being stopped calls stopTask
			// here.
			if (running) {
				String content4 = "=======停止测试原因======自然挺直,\r\n";
				FileUtil.WriteFile(VideoTestSettings.taskItemLogPath,
						".video.log", content4, true,
						VideoTestSettings.taskItemLogFileName);
				stopTask();
			}
		}

		@Override
		public void remoteUrlDownResult(String url, String errorCode) {
			// Called by ServiceGetRemoteurlThread; setting the URL releases the wait loop in run.
			currentTestUrl = url;
			remoteErrorCode = errorCode;
		}
	}

	/**
	 * Reads the task's script file as the URL; with no path, no file or contents that still need a
	 * remote lookup, a fixed fallback page is returned.
	 */
	private String getScriptUrl() {

		String url = "--";
		try {
			if (VideoTestSettings.taskItemScriptPath != null
					&& !"".equals(VideoTestSettings.taskItemScriptPath)) {
				File script = new File(VideoTestSettings.taskItemScriptPath);
				if (script.exists()) {
					url = FileUtil.ReadFile(script);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if ("--".equals(url) || url.contains("getCtpHTTPUrl")) {
			url = "http://m.le.com/vplay_27692914.html";
		}
		return url;
	}

	private String resolveIp(String host) {
		String result = "--";
		if (!"--".equals(host)) {
			// A cache lifetime of 0 makes each lookup query DNS again instead of reusing a cached
			// answer.
			Security.setProperty("networkaddress.cache.ttl", "0");
			try {
				// Looks up the hostName field, which FinishThread fills through isIP and passes in
				// as host; the parameter is only checked against "--".
				InetAddress hostInetAddress = InetAddress.getByName(hostName);
				result = hostInetAddress.getHostAddress();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Follows 302 responses by hand with automatic redirects off and returns the first URL that
	 * answers 200; a Location without a scheme is returned as is, a chain ending in another status
	 * gives "--", and any other first status or an exception gives the input URL. Example: A
	 * answers 302 to B, B answers 200, result B.
	 */
	private String resolveRedirect(String url) {
		String urlStr = url;
		HttpURLConnection conn = null;
		try {
			URL serverUrl = new URL(url);
			conn = (HttpURLConnection) serverUrl.openConnection();

			conn.setInstanceFollowRedirects(false);
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);

			conn.connect();
			if (conn.getResponseCode() == 200) {
				return urlStr;
			} else if (conn.getResponseCode() == 302) {
				int reCode = conn.getResponseCode();
				while (reCode == 302) {
					urlStr = conn.getHeaderField("Location");
					if (urlStr.contains("http://") || urlStr.contains("https://")) {
						serverUrl = new URL(urlStr);
						conn = (HttpURLConnection) serverUrl.openConnection();

						conn.setInstanceFollowRedirects(false);
						conn.setRequestMethod("GET");
						conn.setConnectTimeout(10 * 1000);
						conn.setReadTimeout(10 * 1000);

						conn.connect();
						reCode = conn.getResponseCode();
						if (reCode == 200) {
							return urlStr;
						}
					} else {
						return urlStr;
					}
				}
				return "--";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return url;
	}

	/**
	 * Returns the host of url, or "--" for "--" or a URL that cannot be parsed.
	 */
	public static String getUrlHost(String url) {
		String serverHost = "--";
		try {
			if (!"--".equals(url)) {
				URL hostUrl = new URL(url);
				serverHost = hostUrl.getHost();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return serverHost;
	}
}
