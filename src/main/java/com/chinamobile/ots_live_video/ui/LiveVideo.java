/*
 * Runs a live-video playback test in a WebView and writes its results as CSV rows and status lines
 * into the shared lists of LiveVideoTestSettings. Each address is either tested directly (manual
 * play) or first turned into a page list by UrlDispatchThread and GetUrlList, after which
 * TestLoopThread loads one page at a time. Injected JavaScript reports video events through three
 * bridges, and a one-second task compares counts of timeupdate events to detect buffering. Timers
 * and worker threads post numbered messages to one main-looper Handler, which serializes the state
 * changes. Workers pace themselves by polling flags: reportDone ends each test, urlTestDone ends
 * each address, and testEnded ends the run.
 */
package com.chinamobile.ots_live_video.ui;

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
import android.widget.ProgressBar;
import android.widget.Toast;

import com.chinamobile.ots_live_video.GetUrlList;
import com.chinamobile.ots_live_video.bean.TestResource;
import com.chinamobile.ots_live_video.interfaces.GetUrlInterface;
import com.chinamobile.ots_live_video.interfaces.LiveVideoTestDataInterface;
import com.chinamobile.ots_live_video.interfaces.ServiceGetRemoteurlInterface;
import com.chinamobile.ots.videotest.data.BufferStack;
import com.chinamobile.ots.videotest.util.FileUtil;
import com.chinamobile.ots.weakcover.util.LanguageManager;
import com.chinamobile.ots_live_video.util.LiveVideNetUtil;
import com.chinamobile.ots_live_video.util.LiveVideoTestSettings;
import com.chinamobile.ots_live_video.util.ServiceGetRemoteurlThread;
import com.chinamobile.ots_live_video.util.TrafficStatsUtil;

import java.io.BufferedInputStream;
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
import java.util.regex.Pattern;

/**
 * 直播视频播放测试
 */
public class LiveVideo {
    public static final String TAG = "==LiveVideo==";
    /**
     * currentUrl is the address UrlDispatchThread is dispatching, reset to null on each pass so
     * its wait loop can tell when the remote lookup has answered; hostName is filled in as a side
     * effect of isIP and read right after by HostResolveThread.
     */
    private String currentUrl, hostName = "";
    /**
     * Per-test buffer durations in milliseconds, stored as decimal strings, or a single negative
     * error code when nothing was measured; computeKpi shows the first entry and buildErrorCode
     * joins them all.
     */
    private List<String> delays;
    private WebView webView;
    private int uid;
    private ProgressBar progressBar;
    /**
     * Field separator for the CSV summary rows built in writeSummary and reportConnectFailure.
     */
    private String separator = ",";
    /**
     * Epoch milliseconds; playTime is 0 until the first buffering-to-playing change sets it, and
     * writeSummary treats 0 as "never played".
     */
    private long startTime, endTime, startFlux, endFlux, playStartTime, playTime, reportEndTime = 1,
            bufferStartTime, playingTime, bufferDuration;
    /**
     * Set from ConnectTimeThread's own thread; it stays 0 unless the probe gets a 200 response.
     */
    long connectTime = 0;
    private int bufferTimes;
    private String trafficMb = "0";
    private LiveVideoTestDataInterface dataInterface;
    /**
     * Message codes for the Handler below; the buffering and playing notices use the literal codes
     * 1001 and 1000 instead.
     */
    private final int msgDispatchUrl = -2, msgUrlsReady = -1, msgUrlFailed = 0, msgStartUrl = 1,
            msgPageTimeout = 2, msgStopTask = 3, msgKpiUpdate = 4, msgTimeout = 6,
            msgTrafficUpdate = 7, msgTeardown = 8, msgReport = 9, msgStopAll = 15, msgCheckLoaded = 16;
    private Timer kpiTimer, timeoutTimer, stopTimer, trafficTimer, playTimer;
    private TimerTask kpiTask, timeoutTask, stopTask, trafficTask;
    /**
     * Incremented from the JavaScript bridge on each timeupdate event; PlaybackTimerTask compares
     * it with the snapshot held in bufferStack to decide whether video advanced during the last
     * second.
     */
    private int timeUpdateCount = 0;
    private HostResolveThread stopThread;
    private BufferStack bufferStack;
    private boolean allDone, videoFound, noVideoFound;
    private boolean firstPlay, stopRequested, urlResolved, buffering,
            playStarted, forceStop, jsPaused, reportPending = true,
            firstPageLoad = true, firstPlayTime = true;

    /**
     * Joins the fields of progressKpis, sectionKpisStr and the buffer KPI string.
     */
    private static String kpiSeparator = "$";

    private UrlDispatchThread urlThread;
    private TestLoopThread testThread;
    private Activity activity;
    /**
     * Stay "--" until HostResolveThread resolves the business URL and its IP address at the end of
     * a test.
     */
    private String businessUrl = "--", businessIp = "--";

    private ConnectTimeThread connectThread;
    /**
     * Distinct non-empty currentSrc values reported by the page's first video element, in
     * discovery order; the first feeds the connect probe and the last is treated as the test
     * target.
     */
    private List<String> urlList;
    /**
     * Maps each tested page address to the business URLs resolved for it; buildFinalKpis reads
     * this at teardown.
     */
    private Map<String, List<String>> urlMap;
    private List<String> currentUrls;
    private List<String> testUrls;
    /**
     * reportDone is set by finishTest and polled by TestLoopThread and stopLiveVideoTask;
     * doPlaying stays true until the page's video fires its first play event.
     */
    private boolean singleTestStarted, reportDone, doPlaying, testEnded;
    private String errorCode = "-330";
    private String currentTestUrl;
    /**
     * Count of tests started, divided by calcTotalCount for the percentage in sectionKpisStr.
     */
    private int testIndex;
    /**
     * Allows one ConnectTimeThread per test; cleared when the probe starts and set again by
     * initSingleTestData.
     */
    private boolean needConnectTest = true;
    private ScreenOffReceiver screenReceiver;
    private PhoneStateReceiver2 phoneReceiver;

    /**
     * Start at "200" for each test and are overwritten by the error paths (page error, timeout, no
     * video, pause reason, failed remote lookup).
     */
    private String statusCode = "200", resultCode = "200";
    private String remoteErrorCode = "200";// 远程获取地址返回的错误码
    private boolean urlResolvedOk = true, urlTestDone;// urlResolvedOk为false时使用远程错误码

    /**
     * Entry point: stores the views, resets run state, then either starts the test or, without a
     * network, reports finished at once through the data interface or the static isFinish flag.
     */
    public void initView(Activity activity, int uid, WebView webView,
                         ProgressBar progressBar) {
        this.activity = activity;
        this.uid = uid;
        this.webView = webView;
        this.progressBar = progressBar;
        // resetState runs before the network check, so even the early-return path leaves fresh
        // collections and the stop flags cleared.
        resetState();
        boolean isAvailable = LiveVideoTestSettings.isNetworkAvailable(activity);
        if (!isAvailable) {
            if (dataInterface != null) {
                dataInterface.testFinish(true);
            } else {
                LiveVideoTestSettings.isFinish = true;
            }
            Toast.makeText(activity, "没有网络...", Toast.LENGTH_SHORT).show();
            return;
        }
        startTest2();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView() {
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.addJavascriptInterface(new VideoEventBridge(), "demo");
        webView.addJavascriptInterface(new RealUrlBridge(), "videoTag");
        webView.addJavascriptInterface(new NoVideoBridge(), "noVideoTag");
        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(new ChromeClient());
    }

    /**
     * Rebuilds all run-level collections and seeds bufferStack with 0, so the first
     * PlaybackTimerTask pop has a snapshot to compare against.
     */
    private void resetState() {
        screenShotCount = 0;
        testIndex = 0;
        playTime = 0;
        firstPlayTime = true;
        allDone = false;
        testEnded = false;
        urlList = new ArrayList<String>();
        urlMap = new HashMap<String, List<String>>();
        currentUrls = new ArrayList<String>();
        LiveVideoTestSettings.isFinish = false;
        LiveVideoTestSettings.isMuasulStop = false;
        testUrls = new ArrayList<String>();
        LanguageManager.getInstance().init(LanguageManager.class, LiveVideoTestSettings.OTSLanguageCode);
        bufferStack = new BufferStack();
        bufferStack.push(timeUpdateCount);
        delays = new ArrayList<String>();
    }

    /**
     * Polls every 500 ms until either the manual stop flag is raised or the run ends by itself;
     * only the manual stop path goes on to post msgStopAll.
     */
    private void startStopWaiter() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                while (!LiveVideoTestSettings.isMuasulStop && !testEnded) {
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (testEnded) {
                    return;
                }
                // forceStop keeps TestLoopThread and UrlDispatchThread from calling
                // stopLiveVideoTask a second time after this path has already done so.
                forceStop = true;

                allDone = true;
                testEnded = true;
                handler.sendEmptyMessage(msgStopAll);
            }
        }).start();
    }

    /**
     * 每3秒刷新一次进度指标
     */
    private void startKpiTimer() {
        // Base time for the elapsed value and the overall percentage shown in progressKpis.
        startTime = System.currentTimeMillis();
        kpiTimer = new Timer();
        kpiTask = new TimerTask() {

            @Override
            public void run() {
                Message msg = new Message();
                msg.what = msgKpiUpdate;
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        };
        // First tick runs immediately, then every 3000 ms, until teardown4test cancels the timer.
        kpiTimer.schedule(kpiTask, 0, 3000);
    }

    /**
     * Builds progressKpis as elapsed(ms)$bufferTimes$first delay(ms)$current URL, then appends the
     * share of the planned total time. With 2 entries, maxurlnumber 3 and testTime 60, the planned
     * time is 2*3*60*1000 = 360000 ms, so 90000 ms elapsed gives 90000*100/360000 = 25, shown as
     * "25%".
     */
    private void computeKpi() {
        endTime = System.currentTimeMillis();
        if (delays.size() <= 0) {
            LiveVideoTestSettings.progressKpis = (endTime - startTime)
                    + "(ms)" + kpiSeparator + bufferTimes + kpiSeparator + 0
                    + "(ms)" + kpiSeparator + currentTestUrl;
        } else {
            LiveVideoTestSettings.progressKpis = (endTime - startTime)
                    + "(ms)" + kpiSeparator + bufferTimes + kpiSeparator
                    + delays.get(0) + "(ms)" + kpiSeparator + currentTestUrl;
        }
        // A non-numeric maxurlnumber or a zero denominator throws here; the exception is caught
        // and the percentage is simply left off for that tick.
        try {
            LiveVideoTestSettings.progressKpis += kpiSeparator
                    + (endTime - startTime)
                    * 100
                    / (LiveVideoTestSettings.upOrDownFileList.size()
                    * Integer.valueOf(LiveVideoTestSettings.maxurlnumber) * LiveVideoTestSettings.testTime * 1000)
                    + "%";
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each KPI tick also asks the page about its video element, which refreshes urlList,
        // videoFound and noVideoFound every three seconds.
        checkVideoState();
        checkNoVideo();
    }

    private void checkVideoState() {
        if (webView != null) {
            // Reads the first video element and passes its currentSrc, src, duration, controls and
            // readyState to RealUrlBridge.getRealUrl.
            webView.loadUrl("javascript: var v=document.getElementsByTagName('video')[0];if(v != 'undefined'){window.videoTag.getRealUrl(v.currentSrc,v.src,v.duration,v.controls,v.readyState);}");
        }
    }

    /**
     * Sets up the WebView, writes the report title lines, registers the screen-off and phone-state
     * receivers, expands the address list, starts the KPI timer and the stop waiter, and then
     * picks manual or dispatched mode.
     */
    private void startTest2() {
        configureWebView();
        if (LiveVideoTestSettings.summaryReport != null
                && LiveVideoTestSettings.detailReport != null) {
            LiveVideoTestSettings.summaryReport
                    .add(LanguageManager.getInstance().getString(
                            "summary_header_WithoutNet") + "|summaryTitle");
            LiveVideoTestSettings.detailReport
                    .add(LanguageManager.getInstance().getString(
                            "video_test_types_video_playback_test")
                            + "|detailTitle");
        }

        try {
            screenReceiver = new ScreenOffReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            // A failed registration is only printed; the test continues without that interruption
            // source.
            activity.registerReceiver(screenReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            phoneReceiver = new PhoneStateReceiver2();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.PHONE_STATE");
            activity.registerReceiver(phoneReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 重复点播清单
        repeatUrlList();

        startKpiTimer();
        // 等待手动停止
        startStopWaiter();
        // Manual play tests the list entries as page addresses; otherwise each entry first goes
        // through UrlDispatchThread to obtain a page list.
        if (LiveVideoTestSettings.isMaualPlay) {
            startUrlTests(LiveVideoTestSettings.upOrDownFileList);
        } else {
            if (urlThread != null) {
                urlThread.interrupt();
                urlThread = null;
            }
            urlThread = new UrlDispatchThread();
            urlThread.start();
        }
    }

    /**
     * 开始点播测试
     *
     * @param urls 点播清单
     */
    private void startUrlTests(List<String> urls) {
        if (testUrls == null) {
            testUrls = new ArrayList<String>();
        }
        testUrls.clear();
        testUrls.addAll(urls);
        if (testThread != null) {
            testThread.interrupt();
            testThread = null;
        }
        testThread = new TestLoopThread();
        testThread.start();
    }

    /**
     * 点播URL
     *
     * @param url
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadPageUrl(String url) {
        if (webView != null && !TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * 初始化单次测试数据
     */
    public void initSingleTestData() {
        singleTestStarted = true;
        firstPageLoad = true;
        doPlaying = true;
        businessUrl = "--";
        businessIp = "--";
        errorCode = "-330";
        playTime = 0;
        firstPlayTime = true;
        urlList.clear();
        currentUrls = new ArrayList<String>();
        currentTestUrl = "";
        // Cleared by writeReport, so only the first report attempt in a test writes rows.
        reportPending = true;
        firstPlay = true;
        stopRequested = false;
        // 0 means no interruption; ScreenOffReceiver sets 1 and PhoneStateReceiver2 sets 2, and
        // buildErrorCode turns these into error codes.
        LiveVideoFragment.pauseType = 0;
        // TestLoopThread waits on this flag right after posting the page load, so it must be false
        // before that message goes out.
        reportDone = false;
        progressBar.setProgress(0);
        statusCode = "200";
        resultCode = "200";
        delays.clear();
        jsPaused = false;
        timeUpdateCount = 0;
        bufferStack.clear();
        bufferStack.push(timeUpdateCount);
        urlResolved = false;
        playStarted = false;
        buffering = false;
        videoFound = false;
        noVideoFound = false;
        playStartTime = 0;
        reportEndTime = 1;
        bufferStartTime = 0;
        playingTime = 0;
        bufferDuration = 0;
        bufferTimes = 0;
        trafficMb = "0";
        connectTime = 0;
        needConnectTest = true;
        startStopTimer();
        startTimeoutTimer();
        startTrafficTimer();
    }

    /**
     * Records this app uid's combined upload and download byte count as the baseline, then samples
     * every second starting immediately.
     */
    private void startTrafficTimer() {
        startFlux = TrafficStatsUtil.getUpFluxByUid(uid)
                + TrafficStatsUtil.getDownlFluxByUid(uid);
        trafficTimer = new Timer();
        trafficTask = new TimerTask() {

            @Override
            public void run() {
                Message msg = new Message();
                msg.what = msgTrafficUpdate;
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        };
        trafficTimer.schedule(trafficTask, 0, 1000);
    }

    /**
     * 流量统计
     */
    private void updateTraffic() {
        endFlux = TrafficStatsUtil.getUpFluxByUid(uid)
                + TrafficStatsUtil.getDownlFluxByUid(uid);
        trafficMb = LiveVideNetUtil.decFormat3.format((endFlux - startFlux)
                / (1024.0 * 1024.0));
        LiveVideoTestSettings.realStatusList.add(LiveVideNetUtil.format
                .format(new Date())
                + "总流量："
                + trafficMb
                + "MB");
        // The first tick after a media URL has been discovered starts a single connect-time probe
        // against that first URL.
        if (urlList.size() > 0 && needConnectTest) {
            needConnectTest = false;
            connectThread = new ConnectTimeThread(urlList.get(0));
            connectThread.start();
        }
        // The flux cap is checked on every tick. The byte count is divided as long
        // before comparing, so 1.9 MB counts as 1. A maxflu of 0 turns the check off.
        if (LiveVideoTestSettings.maxflu != 0 && !stopRequested
                && (double) ((endFlux - startFlux) / 1048576L) > LiveVideoTestSettings.maxflu) {
            stopSingleTask();
        }
    }

    /**
     * Times a GET request to a media URL on its own thread; connectTime covers connecting plus
     * waiting for the response code and is set only on a 200, while any exception resets it to 0.
     */
    class ConnectTimeThread extends Thread {
        String url;

        public ConnectTimeThread(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            super.run();
            long startConnect = System.currentTimeMillis();
            java.net.URLConnection con = null;
            BufferedInputStream buis = null;
            try {
                con = new java.net.URL(url).openConnection();
                ((HttpURLConnection) con).setRequestMethod("GET");
                // Gives up after 15 s to connect or 20 s waiting for data, so a stalled probe does
                // not outlive the test by much.
                con.setConnectTimeout(15000);
                con.setReadTimeout(20000);
                con.connect();
                if (((HttpURLConnection) con).getResponseCode() == 200) {
                    connectTime = System.currentTimeMillis() - startConnect;
                }
            } catch (Exception e) {
                connectTime = 0;
                e.printStackTrace();
            } finally {
                try {
                    if (buis != null) {
                        buis.close();
                    }
                    ((HttpURLConnection) con).disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * One-shot timer that fires msgTimeout 30 s after the test starts.
     */
    private void startTimeoutTimer() {
        // 页面加载超时
        timeoutTimer = new Timer();
        timeoutTask = new TimerTask() {

            @Override
            public void run() {
                Message msg = new Message();
                msg.what = msgTimeout;
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        };
        timeoutTimer.schedule(timeoutTask, 1000L * 30);
    }

    /**
     * Acts only if the page is still below 100% and no play event has arrived; it injects the
     * listeners once more, waits 5 s off the main thread, and, if playback still has not begun,
     * posts msgPageTimeout, which ends the test as a load error.
     */
    private void onPageTimeout() {
        if (webView.getProgress() < 100 && doPlaying) {
            FileUtil.WriteFile(LiveVideoTestSettings.taskItemLogPath, ".livevideo.log", "===页面加载超时====" + ",\r\n", true, LiveVideoTestSettings.taskItemLogFileName);
            injectVideoListeners();
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        Thread.sleep(5000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    FileUtil.WriteFile(LiveVideoTestSettings.taskItemLogPath, ".livevideo.log", "===页面加载超时==doPlaying==" + doPlaying + ",\r\n", true, LiveVideoTestSettings.taskItemLogFileName);
                    if (doPlaying && handler != null) {
                        handler.sendEmptyMessage(msgPageTimeout);
                    }
                }
            }).start();
        }
    }

    /**
     * One-shot timer that ends the test after testTime seconds; for example, testTime 60 fires
     * msgStopTask after 60000 ms.
     */
    private void startStopTimer() {
        stopTimer = new Timer();
        stopTask = new TimerTask() {

            @Override
            public void run() {
                Message msg = new Message();
                msg.what = msgStopTask;
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        };
        // 到达测试时长后结束单次测试
        stopTimer
                .schedule(stopTask, LiveVideoTestSettings.testTime * 1000);
    }

    /**
     * Adds -1101 only when no buffer duration was recorded, so measured delays survive; resultCode
     * 2301 marks the timeout path, unlike 2302 from onReceivedError.
     */
    private void onLoadError() {
        if (delays.size() <= 0) {
            delays.add("-1101");
        }
        statusCode = "1101";
        resultCode = "2301";
        stopSingleTask();
    }

    /**
     * Can be reached from the stop timer, the traffic cap, page errors and manual stop; it blanks
     * the page, then HostResolveThread resolves the business address and posts msgReport, which
     * leads to finishTest.
     */
    public void stopSingleTask() {
        try {
            clearWebView();
        } catch (Exception e) {
            FileUtil.WriteFile(LiveVideoTestSettings.taskItemLogPath,
                    ".livevideo.log",
                    "stopVideo失败，失败原因=="
                            + e.getMessage() + ",\r\n", true,
                    LiveVideoTestSettings.taskItemLogFileName);
        }

        stopThread = new HostResolveThread();
        stopThread.start();
    }

    /**
     * stopRequested is set at once, so the playback sampler and the status poller stop before the
     * page is blanked; the WebView calls are posted to run on the WebView's own thread.
     */
    private void clearWebView() {
        stopRequested = true;
        if (webView != null)
            webView.post(new Runnable() {

                @Override
                public void run() {
                    webView.loadUrl("about:blank");
                    webView.clearCache(true);
                    webView.clearHistory();
                    webView.clearFormData();
                }
            });
    }


    /**
     * Runs on the main thread for msgReport; reportDone is set even when writing fails, so the
     * waiting TestLoopThread and stopLiveVideoTask still move on.
     */
    private void finishTest() {
        try {
            cancelTimers();
        } catch (Exception e) {
            FileUtil.WriteFile(LiveVideoTestSettings.taskItemLogPath,
                    ".livevideo.log",
                    "closeTimer失败，失败原因=="
                            + e.getMessage() + ",\r\n", true,
                    LiveVideoTestSettings.taskItemLogFileName);
        }
        try {
            writeReport();
        } catch (Exception e) {
            FileUtil.WriteFile(LiveVideoTestSettings.taskItemLogPath,
                    ".livevideo.log",
                    "写入报告失败，失败原因=="
                            + e.getMessage() + ",\r\n", true,
                    LiveVideoTestSettings.taskItemLogFileName);
        }
        reportDone = true;
    }

    /**
     * Releases only per-test resources; kpiTimer lives until teardown4test. Nulling playTimer
     * makes startPlayTimer create a fresh Timer, because a cancelled java.util.Timer cannot
     * schedule again.
     */
    private void cancelTimers() {
        if (playTimer != null) {
            playTimer.cancel();
            playTimer = null;
        }
        if (stopTimer != null) {
            stopTimer.cancel();
            stopTimer = null;
        }
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        if (trafficTimer != null) {
            trafficTimer.cancel();
            trafficTimer = null;
        }
        if (connectThread != null) {
            connectThread.interrupt();
            connectThread = null;
        }
        if (stopThread != null) {
            stopThread.interrupt();
            stopThread = null;
        }
    }

    /**
     * Writes each test's results once, guarded by reportPending, and stores the resolved business
     * URLs under the page address. Status lines from reportedStatusLines onward are copied into
     * detailReport, and the mark then moves to the end so no line is copied twice across tests.
     */
    private void writeReport() {
        if (reportPending) {
            reportPending = false;
            urlMap.put(currentTestUrl, currentUrls);
            LiveVideoTestSettings.realStatusList.add(buildBufferInfo());
            LiveVideoTestSettings.realStatusList.add(LiveVideNetUtil.format
                    .format(new Date())
                    + LanguageManager.getInstance().getString(
                    "test_report_has_been_generated"));
            try {
                writeSummary();
            } catch (Exception e) {
                FileUtil.WriteFile(LiveVideoTestSettings.taskItemLogPath,
                        ".livevideo.log",
                        "写入报告失败，失败原因=222="
                                + e.getMessage() + ",\r\n", true,
                        LiveVideoTestSettings.taskItemLogFileName);
            }
            if (LiveVideoTestSettings.realStatusList != null) {
                for (int i = reportedStatusLines; i < LiveVideoTestSettings.realStatusList.size(); i++) {
                    LiveVideoTestSettings.detailReport
                            .add(LiveVideoTestSettings.realStatusList.get(i)
                                    + "|detailContent");
                }
                reportedStatusLines = LiveVideoTestSettings.realStatusList.size();
            }
        }
    }

    /**
     * Builds one summary CSV row per test: start, end, first-play time, play delay, network type,
     * test type, page, buffer count, delay string, counted buffers, slip delay, durations,
     * traffic, codes, connect time, target URL, host, IP and business URL.
     */
    private void writeSummary() {
        reportEndTime = System.currentTimeMillis();
        // This local holds the last media URL found on the page, while this.businessUrl holds the
        // address reached after redirects.
        String businessUrl = "--";
        if (urlList != null && urlList.size() > 0) {
            businessUrl = urlList.get(urlList.size() - 1);
            FileUtil.WriteFile(LiveVideoTestSettings.taskItemLogPath,
                    ".livevideo.log", "目标测试URL===" + businessUrl + "==业务测试URL==="
                            + this.businessUrl + "===业务测试ip===" + businessIp
                            + ",\r\n", true,
                    LiveVideoTestSettings.taskItemLogFileName);
        }
        // Without a play event, the start time is set to the end time, so the duration columns
        // come out as 0.
        if (playStartTime == 0) {
            playStartTime = reportEndTime;
        }
        if (bufferTimes == 0) {
            bufferTimes = 1;
        }
        // Reports one fewer buffer event than counted when there are at least two: bufferTimes 3
        // gives 2, while 0 (raised to 1 above) and 1 both give 1.
        int realReportTime = (bufferTimes < 2 ? 1 : bufferTimes - 1);
        if (!TextUtils.isEmpty(currentTestUrl)) {
            StringBuilder sb = new StringBuilder();
            sb.append(LiveVideNetUtil.sdFormat.format(playStartTime)).append(
                    separator);
            sb.append(LiveVideNetUtil.sdFormat.format(reportEndTime)).append(
                    separator);// 测试结束时间
            if (playTime > 0) {
                sb.append(LiveVideNetUtil.sdFormat.format(playTime)).append(
                        separator);// 首次播放时间
                sb.append(playTime - playStartTime).append(separator);// 播放时延
            } else {
                sb.append("--").append(separator);// 首次播放时间
                sb.append(0).append(separator);// 播放时延
                // Setting playTime to the end time makes the play-duration column, reportEndTime -
                // playTime, equal 0.
                playTime = reportEndTime;
            }
            sb.append(LiveVideNetUtil
                    .getCurrentNetworkUseMethoddispatchNetWorkTypes(activity))
                    .append(separator);
            sb.append(
                    LanguageManager.getInstance().getString(
                            "video_a_video_playback_test")).append(separator);// 测试类型
            sb.append(currentTestUrl).append(separator);// 测试目标
            sb.append(bufferTimes).append(separator); // 缓冲次数
            // With delays [1200, 800], errorCode is "1200, 800" and slipBufferDelay is " 800", the
            // text after the first comma; a single non-negative value gives "0", and any string
            // containing "-" is copied whole, for example "-1101".
            errorCode = buildErrorCode();
            String slipBufferDelay = "";
            if (!errorCode.contains("-")) {
                if (errorCode.contains(",")) {
                    slipBufferDelay = errorCode.substring(errorCode.indexOf(",") + 1);
                } else {
                    slipBufferDelay = "0";
                }
            } else {
                slipBufferDelay = errorCode;
            }
            try {
                // When the remote address lookup failed, its error code replaces whatever the page
                // test produced, and resultCode becomes 2100.
                if (!urlResolvedOk) {
                    resultCode = "2100";
                    statusCode = remoteErrorCode;
                }
                sb.append("\"" + errorCode + "\"").append(separator);// 缓冲时延串
                sb.append(realReportTime).append(separator); // 有效计算缓冲次数
                sb.append("\"" + slipBufferDelay + "\"").append(separator);
                sb.append(reportEndTime - playStartTime).append(separator);
                sb.append(reportEndTime - playTime).append(separator);
                sb.append("0").append(separator);
                sb.append(trafficMb).append(separator);// 测试的总流量
                sb.append(statusCode).append(separator); //测试结果响应码
                sb.append(resultCode).append(separator); // 测试结果描述
                sb.append(connectTime);// 连接时延
                sb.append(separator);
                sb.append("\"");
                sb.append(businessUrl);
                sb.append("\"").append(separator);// 目标url
                sb.append("\"");
                sb.append(getUrlHost(businessUrl));
                sb.append("\"").append(separator); // 目标host
                sb.append("\"");
                sb.append(this.businessIp);
                sb.append("\"").append(separator); // 业务测试ip
                sb.append("\"");
                sb.append(this.businessUrl);
                sb.append("\"");
                LiveVideoTestSettings.summaryReport.add(sb.toString() + "|summaryContent");
            } catch (Exception e) {
                FileUtil.WriteFile(LiveVideoTestSettings.taskItemLogPath,
                        ".livevideo.log",
                        "写入报告失败，失败原因=111="
                                + e.getMessage() + ",\r\n", true,
                        LiveVideoTestSettings.taskItemLogFileName);
            }
            // Both branches differ only in the first field, which is the first delay; the
            // percentage divides testIndex by a double, so 1 of 4 tests gives 25.
            if (errorCode.contains(",")) {
                LiveVideoTestSettings.sectionKpisStr = errorCode.split(",")[0].replace("\"", "") + kpiSeparator + currentTestUrl + kpiSeparator + bufferTimes + kpiSeparator + errorCode.replace("\"", "")
                        + kpiSeparator + (reportEndTime - playStartTime) + kpiSeparator + LiveVideNetUtil.decFormat3.format(testIndex / calcTotalCount() * 100D) + "(%)";
            } else {
                LiveVideoTestSettings.sectionKpisStr = errorCode.replace("\"", "") + kpiSeparator + currentTestUrl + kpiSeparator + bufferTimes + kpiSeparator + errorCode.replace("\"", "")
                        + kpiSeparator + (reportEndTime - playStartTime) + kpiSeparator + LiveVideNetUtil.decFormat3.format(testIndex / calcTotalCount() * 100D) + "(%)";
            }
        }
    }

    /**
     * For urllisttype "1" or "2", each list entry counts as one test; otherwise each entry counts
     * maxurlnumber times, so 3 entries with maxurlnumber 5 give 15.
     */
    private double calcTotalCount() {
        if ("1".equals(LiveVideoTestSettings.urllisttype)
                || "2".equals(LiveVideoTestSettings.urllisttype)) {
            return LiveVideoTestSettings.upOrDownFileList.size();
        } else {
            return LiveVideoTestSettings.upOrDownFileList.size() * Integer.valueOf(LiveVideoTestSettings.maxurlnumber);
        }
    }

    /**
     * Writes a failure row in the same column layout as writeSummary, with start equal to end,
     * -1150 in the delay columns and 1150 as the response code. Setting urlTestDone lets
     * UrlDispatchThread move on to its next entry.
     */
    private void reportConnectFailure() {
        long now = System.currentTimeMillis();
        StringBuilder sb = new StringBuilder();
        sb.append(LiveVideNetUtil.sdFormat.format(now)).append(separator);
        sb.append(LiveVideNetUtil.sdFormat.format(now)).append(separator);
        sb.append("--").append(separator);
        sb.append(0).append(separator);
        sb.append(LiveVideNetUtil
                .getCurrentNetworkUseMethoddispatchNetWorkTypes(activity))
                .append(separator);
        sb.append(
                LanguageManager.getInstance().getString(
                        "video_a_video_playback_test")).append(separator);// 测试类型
        sb.append(currentUrl).append(separator);// 测试目标
        sb.append(1).append(separator); // 缓冲次数
        sb.append(-1150).append(separator);
        sb.append(1).append(separator); // 有效计算缓冲次数
        sb.append(-1150).append(separator);
        sb.append(0).append(separator);
        sb.append(0).append(separator);
        sb.append(0).append(separator);
        sb.append(0).append(separator);
        sb.append(1150).append(separator); //测试结果响应码
        sb.append(resultCode).append(separator); // 测试结果描述
        sb.append(0).append(separator);
        sb.append("--").append(separator);
        sb.append("--").append(separator);
        sb.append("--").append(separator);
        sb.append("--");
        LiveVideoTestSettings.summaryReport.add(sb.toString() + "|summaryContent");
        LiveVideoTestSettings.detailReport.add("获取直播间列表失败" + "|detailContent");
        urlTestDone = true;
    }

    private int screenShotCount;
    private int reportedStatusLines;

    /**
     * Only for the listed failure codes: logs the network type and code, then saves a capture of
     * the activity named after screenShotDir with ".summary.csv" replaced by ".screenshot", plus
     * the running count and the code, for example "...screenshot1(-330).png".
     */
    public void screenShot() {
        if ((errorCode.equals("-330")
                || errorCode.equals("-1106")
                || errorCode.equals("-1108")
                || errorCode.equals("-1107")
                || (errorCode.equals("-1109") && activity != null))) {
            screenShotCount++;
            FileUtil.WriteFile(
                    LiveVideoTestSettings.taskItemLogPath,
                    ".livevideo.log",
                    "视频播放失败：" + "当前的网络状态=="
                            + LiveVideNetUtil
                            .getCurrentNetworkUseMethoddispatchNetWorkTypes(activity) + "\r\n"
                            + "错误码==" + errorCode + "\r\n"
                            + "截图==" + "log/screenshot/" + LiveVideoTestSettings.screenShotDir.replace(".summary.csv", ".screenshot") + screenShotCount + "(" + errorCode + ").png" + "\r\n" + ",\r\n", true, LiveVideoTestSettings.taskItemLogFileName);
            Bitmap screenBitMap = FileUtil.takeScreenShot(activity);
            FileUtil.saveBitmap(LiveVideoTestSettings.taskItemLogPath, LiveVideoTestSettings.screenShotDir.replace(".summary.csv", ".screenshot") + screenShotCount + "(" + errorCode + ").png", screenBitMap);
        }
    }

    /**
     * When nothing was measured, picks one code in priority order: video found but buffering and
     * never played gives -1103; then screen off -1108, ringing -1107, pauseType 3 -1109, otherwise
     * -330; with no video, -1102 if the page reported none, else -330. The list is then joined, so
     * ["1200","800"] becomes "1200, 800".
     */
    private String buildErrorCode() {
        String totalDelay = "-330";
        try {
            if (delays != null && delays.size() <= 0) {
                if (videoFound) {
                    if (buffering && !playStarted) {
                        delays.add("-1103");
                        statusCode = "1103";
                    } else if (LiveVideoFragment.pauseType == 1) {
                        statusCode = "1108";
                        delays.add("-1108");
                    } else if (LiveVideoFragment.pauseType == 2) {
                        statusCode = "1107";
                        delays.add("-1107");
                    } else if (LiveVideoFragment.pauseType == 3) {
                        statusCode = "1109";
                        delays.add("-1109");
                    } else {
                        delays.add("-330");
                        statusCode = "330";
                        resultCode = "330";
                    }
                } else {
                    // noVideoFound comes from the query sent on every KPI tick (computeKpi).
                    if (noVideoFound) {
                        delays.add("-1102");
                        statusCode = "1102";
                        resultCode = "330";
                    } else {
                        delays.add("-330");
                        statusCode = "330";
                        resultCode = "330";
                    }
                }
            }
            FileUtil.WriteFile(LiveVideoTestSettings.taskItemLogPath,
                    ".livevideo.log", "总的时延信息===========：" + delays.toString()
                            + ",\r\n", true,
                    LiveVideoTestSettings.taskItemLogFileName);

            totalDelay = delays.toString().replace("[", "").replace("]", "")
                    .trim();
            FileUtil.WriteFile(LiveVideoTestSettings.taskItemLogPath,
                    ".livevideo.log",
                    "总的时延信息=======1111：" + totalDelay + ",\r\n", true,
                    LiveVideoTestSettings.taskItemLogFileName);
        } catch (Exception e) {
            // Any failure falls back to the generic -330 codes instead of propagating into
            // writeSummary.
            totalDelay = "-330";
            statusCode = "330";
            resultCode = "330";
        }
        return totalDelay;
    }

    //检测是当前页面有没有播放器
    private void checkNoVideo() {
        // Calls NoVideoBridge.noVideo only when the page has no video element.
        if (webView != null) {
            webView.loadUrl("javascript: var v=document.getElementsByTagName('video')[0];if(typeof v == 'undefined'){window.noVideoTag.noVideo('');}");
        }
    }

    /**
     * Turns each delay into seconds with decFormat and sums the raw milliseconds for the localized
     * max/min/total text. It then appends a KPI part total(ms)$bufferTimes$[seconds](s)$total
     * seconds(s)$success-or-fail, using the "|result|...|kpi" layout. Error codes are negative, so
     * ["-1101"] sums to -1101 and gives "fail", while [1200, 800] gives 2000 and "success".
     */
    private String buildBufferInfo() {
        List<String> tempList = new ArrayList<String>();
        List<Long> temptList1 = new ArrayList<Long>();
        long bufferTotalTime = 0;
        String realStatusText;
        if (delays != null && delays.size() > 0) {
            String delay;
            for (int i = 0; i < delays.size(); i++) {
                delay = delays.get(i);
                tempList.add(LiveVideNetUtil.decFormat.format(Long.valueOf(delay) * 1.0 / 1000));
                temptList1.add(Long.valueOf(delay));
            }
            bufferTotalTime = sumBufferTimes(temptList1);
            realStatusText = LanguageManager
                    .getInstance()
                    .getString("video_buffere_time",
                            Collections.max(temptList1),
                            Collections.min(temptList1), bufferTotalTime);
        } else {
            realStatusText = LanguageManager.getInstance().getString(
                    "video_bufere_info_zero");
            tempList.add("0");
        }
        if (dataInterface != null) {
            dataInterface.setVideoBufferInfo(realStatusText);
        }
        String realStatusStr = "";
        realStatusStr = bufferTotalTime + "(ms)" + kpiSeparator + bufferTimes + kpiSeparator + tempList.toString() + "(s)" + kpiSeparator
                + LiveVideNetUtil.decFormat.format(bufferTotalTime * 1.0 / 1000) + "(s)" + kpiSeparator;
        if (bufferTotalTime > 0) {
            realStatusStr += "success";
        } else {
            realStatusStr += "fail";
        }
        realStatusText += "|result|" + realStatusStr + "|kpi";
        return realStatusText;
    }

    /**
     * A null list sums to 0.
     */
    private long sumBufferTimes(List<Long> delays) {
        long total = 0;
        if (delays != null) {
            for (int i = 0; i < delays.size(); i++) {
                total += delays.get(i);
            }
        }
        return total;
    }

    // 如果302跳转，返回最终的业务url；跳转失败返回"--"
    // 其他情况直接返回returnUrlString
    private String resolveRedirect(String returnUrlString) {
        try {
            URL url = new URL(returnUrlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setInstanceFollowRedirects(false);
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.connect();
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                if (code == HttpURLConnection.HTTP_MOVED_TEMP) {
                    while (code == HttpURLConnection.HTTP_MOVED_TEMP) {
                        String location = conn.getHeaderField("Location");
                        if (location.contains("http://")
                                || location.contains("https://")) {
                            conn = (HttpURLConnection) new URL(location)
                                    .openConnection();
                            conn.setInstanceFollowRedirects(false);
                            conn.setRequestMethod("GET");
                            conn.setConnectTimeout(10000);
                            conn.setReadTimeout(10000);
                            conn.connect();
                            code = conn.getResponseCode();
                            if (code == HttpURLConnection.HTTP_OK) {
                                return location;
                            }
                        } else {
                            return location;
                        }
                    }
                    return "--";
                }
            } else {
                return returnUrlString;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnUrlString;
    }

    /**
     * 取出url中的主机名，判断是否为IPv4地址
     */
    public boolean isIP(String url) {
        if (url.toLowerCase().contains("http://")
                || url.toLowerCase().contains("https://")) {
            hostName = url.split("/")[2];
        } else if (url.startsWith("/")) {
            hostName = url.split("/")[1];
        } else {
            hostName = url.split("/")[0];
        }
        if (hostName.contains(":")) {
            hostName = hostName.split(":")[0];
        }
        // The 7 to 15 character check bounds the dotted-quad length before the pattern search.
        return hostName.length() >= 7 && hostName.length() <= 15
                && !"".equals(hostName)
                && Pattern
                .compile(
                        "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}")
                .matcher(hostName).find();
    }

    /**
     * 跟据URL获取主机地址
     *
     * @param url
     * @return
     */
    public static String getUrlHost(String url) {
        String host = "--";
        try {
            java.net.URL url2 = new java.net.URL(url);
            host = url2.getHost();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return host;
    }

    /**
     * 解析主机的ip
     *
     * @param url
     * @return
     */
    private String resolveHostIp(String url) {
        String hostIp = "--";
        if (!"--".equals(url)) {
            Security.setProperty("networkaddress.cache.ttl", "0");
            try {
                InetAddress address = java.net.InetAddress.getByName(url);
                hostIp = address.getHostAddress();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return hostIp;
    }

    /**
     * 添加视频监听事件，页面进度超过20时同时开始播放
     */
    private void injectVideoListeners() {
        String methods = "javascript: var v=document.getElementsByTagName('video')[0];"
                + "v.addEventListener('play',function(){window.demo.play();},true);"
                + "v.addEventListener('pause',function(){window.demo.pause();},true);"
                + "v.addEventListener('timeupdate',function(){window.demo.timeupdate();},true);"
                + "v.addEventListener('ended',function(){window.demo.ended();},true);";
        if (webView.getProgress() > 20) {
            methods += "v.play();";
        }
        if (webView != null) {
            webView.loadUrl(methods);
        }
    }

    /**
     * 开始播放后每秒检测一次播放状态
     */
    private void startPlayTimer() {
        if (playTimer == null) {
            Log.i(TAG, "========playTimer==");
            playTimer = new Timer();
        }
        playTimer.schedule(new PlaybackTimerTask(playTimer), 0, 1000);
    }

    // 正在缓冲
    private void onBufferingStart() {
        if (!buffering) {
            FileUtil.WriteFile(LiveVideoTestSettings.taskItemLogPath,
                    ".livevideo.log", "==videoBuffering==,\r\n", true, LiveVideoTestSettings.taskItemLogFileName);
            buffering = true;
            bufferStartTime = System.currentTimeMillis();
            Message msg = new Message();
            msg.what = 1001;
            handler.sendMessage(msg);
        }
    }

    // 播放恢复
    private void onPlayingResume() {
        if (buffering) {
            FileUtil.WriteFile(LiveVideoTestSettings.taskItemLogPath,
                    ".livevideo.log", "==videoPlaying==,\r\n", true, LiveVideoTestSettings.taskItemLogFileName);
            playStarted = true;
            bufferTimes++;
            playingTime = System.currentTimeMillis();
            bufferDuration = Math.abs(bufferStartTime - playingTime);
            delays.add(bufferDuration + "");
            // Only the first resume of a test sets playTime, which writeSummary uses for the
            // first-play time and the play delay.
            if (firstPlayTime) {
                playTime = System.currentTimeMillis();
                Log.i(TAG, "==videoPlayTime==" + playTime);
                firstPlayTime = false;
            }
            Message msg = new Message();
            msg.what = 1000;
            handler.sendMessage(msg);
            buffering = false;
        }
    }

    /**
     * Bound to the main looper, so every message, whichever thread sent it, is handled one at a
     * time on the UI thread where WebView and Toast calls belong.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgDispatchUrl:
                    String url = (String) msg.obj;

                    requestUrlList(url);
                    break;
                case msgUrlsReady:
                    List<String> list = (List<String>) msg.obj;
                    startUrlTests(list);
                    break;
                case msgUrlFailed:
                    reportConnectFailure();
                    break;
                case msgStartUrl:
                    currentTestUrl = (String) msg.obj;
                    loadPageUrl(currentTestUrl);
                    break;
                case msgPageTimeout:
                    onLoadError();
                    break;
                // Posted by onBufferingStart (1001) and onPlayingResume (1000) from the sampler
                // thread.
                case 1001:
                    showBufferingToast();
                    break;
                case 1000:
                    showPlayingStatus();
                    break;
                case msgStopTask:
                    stopSingleTask();
                    break;
                case msgCheckLoaded:
                    injectVideoListeners();
                    break;
                case msgKpiUpdate:
                    computeKpi();
                    break;
                case msgTimeout:
                    onPageTimeout();
                    break;
                case msgTrafficUpdate:
                    updateTraffic();
                    break;
                case msgStopAll:
                    stopLiveVideoTask();
                    break;
                case msgTeardown:
                    onTeardown();
                    break;
                case msgReport:
                    finishTest();
                    break;
            }
        }
    };

    /**
     * 拦截WebView的触摸事件
     */
    private void setTouchBlocked(final boolean stopped) {
        webView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return stopped;
            }
        });
    }

    // 等待报告写完后清理数据
    public void stopLiveVideoTask() {
        if (!reportDone) {
            stopSingleTask();
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                while (!reportDone) {
                    try {
                        Thread.sleep(2000L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Message msg = new Message();
                msg.what = msgTeardown;
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Teardown errors are only logged, so the finish signal is still sent.
     */
    private void onTeardown() {
        try {
            teardown4test();
        } catch (Exception e) {
            FileUtil.WriteFile(
                    LiveVideoTestSettings.taskItemLogPath,
                    ".livevideo.log",
                    "清理数据teardown4test失败，失败原因=="
                            + e.getMessage() + ",\r\n", true,
                    LiveVideoTestSettings.taskItemLogFileName);

        }
        if (dataInterface != null) {
            dataInterface.testFinish(true);
        } else {
            LiveVideoTestSettings.isFinish = true;
        }
    }

    /**
     * Setting urlTestDone and testEnded lets the dispatch loop, the test loop and the stop waiter
     * exit; it then records the final KPI string (empty when outputurltype is "0"), clears run
     * data, stops worker threads and the KPI timer, and unregisters both receivers.
     */
    public void teardown4test() {
        urlTestDone = true;
        testEnded = true;
        LiveVideoTestSettings.progressKpis += kpiSeparator + "100%";
        if (LiveVideoTestSettings.outputurltype.equals("0")) {
            LiveVideoTestSettings.finalKpisStr = "";
        } else {
            LiveVideoTestSettings.finalKpisStr = buildFinalKpis();
        }
        LiveVideoTestSettings.realStatusList.add(LiveVideNetUtil.format
                .format(new Date())
                + LanguageManager.getInstance().getString(
                "end_of_the_video_test"));
        urlMap.clear();
        urlList.clear();
        bufferStack.clear();
        currentUrls.clear();
        if (testThread != null) {
            testThread.interrupt();
            testThread = null;
        }
        if (urlThread != null) {
            urlThread.interrupt();
            urlThread = null;
        }
        if (kpiTimer != null) {
            kpiTimer.cancel();
            kpiTimer = null;
        }
        if (phoneReceiver != null) {
            activity.unregisterReceiver(phoneReceiver);
        }
        if (screenReceiver != null) {
            activity.unregisterReceiver(screenReceiver);
        }
    }

    /* 拼接各目标URL及其业务URL */
    private String buildFinalKpis() {
        String finalUrlPath = "path=equal="
                + LiveVideoTestSettings.taskItemOutputPath + ";semicolon;";
        if (urlMap != null && urlMap.size() > 0) {
            for (String key : urlMap.keySet()) {
                finalUrlPath += "url0=equal=" + key + "url1=equal=";
                List<String> values = urlMap.get(key);
                if (values.size() > 0) {
                    if (!LiveVideoTestSettings.outputurltype.equals("1")) {
                        for (int i = 0; i < values.size(); i++) {
                            finalUrlPath += values.get(i) + ",comma,";//重定向url
                        }
                    } else {
                        finalUrlPath += values.get(values.size() - 1)
                                + ",comma,";
                    }
                } else {
                    finalUrlPath += "--,comma,";
                }
                if (finalUrlPath.contains("comma")) {
                    finalUrlPath = finalUrlPath.substring(0, finalUrlPath
                            .lastIndexOf("comma") - 1) + ";semicolon;";
                }
            }
            finalUrlPath = finalUrlPath.substring(0, finalUrlPath
                    .lastIndexOf("semicolon") - 1);
        }
        return finalUrlPath;
    }

    public void setLiveVideoDataInterface(LiveVideoTestDataInterface dataInterface) {
        this.dataInterface = dataInterface;
    }

    /**
     * On a phone-state broadcast, a ringing call sets pauseType 2, which a test with no measured
     * delays reports as -1107.
     */
    class PhoneStateReceiver2 extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            TelephonyManager tManager = (TelephonyManager) context
                    .getSystemService(android.content.Context.TELEPHONY_SERVICE);
            int state = tManager.getCallState();
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    LiveVideoFragment.pauseType = 2;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Screen off sets pauseType 1, which a test with no measured delays reports as -1108.
     */
    class ScreenOffReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                LiveVideoFragment.pauseType = 1;
            }
        }
    }

    /**
     * Does the network work of ending a test off the main thread. With no media URL found,
     * businessUrl stays "--", isIP leaves hostName "--" and resolveHostIp returns "--". The result
     * is appended to currentUrls before msgReport triggers finishTest.
     */
    class HostResolveThread extends Thread {
        @Override
        public void run() {
            if (urlList != null && urlList.size() > 0) {
                // 拿到数组的URL最后一个
                businessUrl = resolveRedirect(urlList.get(urlList.size() - 1));
            }
            if (isIP(businessUrl)) {
                businessIp = hostName;
            } else {
                businessIp = resolveHostIp(hostName);
            }
            currentUrls.add(businessUrl);
            Message msg = new Message();
            msg.what = msgReport;
            handler.sendMessage(msg);
        }
    }

    /**
     * Walks testUrls one page at a time: a 5 s pause, the testEnded check, per-test reset, and the
     * page load posted to the main thread. It then blocks until this test's report is written,
     * which keeps tests strictly sequential.
     */
    class TestLoopThread extends Thread {
        @Override
        public void run() {
            for (int i = 0; i < testUrls.size(); i++) {
                try {
                    Thread.sleep(5000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (testEnded) {
                    break;
                }
                testIndex++;
                initSingleTestData();
                LiveVideoTestSettings.realStatusList.add(LiveVideNetUtil.format
                        .format(new Date())
                        + LanguageManager.getInstance().getString(
                        "video_test_began"));
                LiveVideoTestSettings.realStatusList
                        .add(LanguageManager.getInstance().getString(
                                "test_the_basic_configuration")
                                + "\n"
                                + LanguageManager.getInstance().getString(
                                "overtime_with_colon")
                                + LiveVideoTestSettings.testTime
                                + LanguageManager.getInstance().getString(
                                "second_with_bracket"));
                currentTestUrl = testUrls.get(i);
                if (!currentTestUrl.contains("http://")
                        && !currentTestUrl.contains("https://")) {
                    currentTestUrl = "http://" + currentTestUrl;
                }
                if (testEnded) {
                    break;
                }
                Message msg = new Message();
                msg.what = msgStartUrl;
                msg.obj = currentTestUrl;
                if (handler != null) {
                    handler.sendMessage(msg);
                }
                // reportDone was cleared by initSingleTestData above, so this waits for the
                // current test's finishTest, not a previous one.
                while (!reportDone) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Releases UrlDispatchThread's wait for this address; in manual mode nothing else ends
            // the run, so the loop stops it here unless a manual stop already did.
            urlTestDone = true;
            if (!forceStop && LiveVideoTestSettings.isMaualPlay) {
                stopLiveVideoTask();
            }
        }
    }

    /**
     * For each list entry, uses it as the address or, when it contains "getCtpHTTPUrl", starts
     * ServiceGetRemoteurlThread and waits for remoteUrlDownResult. The address is then sent to the
     * main thread to fetch its page list, and the thread waits for urlTestDone before the next
     * entry.
     */
    class UrlDispatchThread extends Thread implements ServiceGetRemoteurlInterface {
        @Override
        public void run() {
            for (int i = 0; i < LiveVideoTestSettings.upOrDownFileList.size(); i++) {
                if (allDone) {
                    break;
                }
                playTime = 0;
                firstPlayTime = true;
                currentUrl = null;
                urlResolvedOk = true;
                urlTestDone = false;
                String liveAddress = LiveVideoTestSettings.upOrDownFileList.get(i);
                if (!liveAddress.contains("getCtpHTTPUrl")) {
                    currentUrl = liveAddress;
                } else {
                    ServiceGetRemoteurlThread videoGetRemoteurlThread = new ServiceGetRemoteurlThread(liveAddress, this);
                    videoGetRemoteurlThread.start();
                    // Spins in 100 ms steps until the callback assigns currentUrl; the null reset
                    // at the top of each pass is what makes this wait meaningful.
                    while (currentUrl == null) {
                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // A failed or empty lookup falls back to a fixed page and clears urlResolvedOk, so
                // writeSummary reports the remote error code and resultCode 2100 for it.
                if ("failed".equals(currentUrl) || TextUtils.isEmpty(currentUrl)) {
                    urlResolvedOk = false;
                    currentUrl = "http://tv.cctv.com/live";
                }
                if (!currentUrl.contains("http://")
                        && !currentUrl.contains("https://")) {
                    currentUrl = "http://" + currentUrl;
                }
                if (allDone) {
                    break;
                }
                Message msg = new Message();
                msg.what = msgDispatchUrl;
                msg.obj = currentUrl;
                handler.sendMessage(msg);
                while (!urlTestDone) {
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // A manual stop has already posted msgStopAll, so the run is stopped here only when it
            // ends normally.
            if (!forceStop) {
                stopLiveVideoTask();
            }
        }

        @Override
        public void remoteUrlDownResult(String url, String remoteErrorCode) {
            currentUrl = url;
            LiveVideo.this.remoteErrorCode = remoteErrorCode;
        }
    }

    /**
     * 客户端WebViewClient
     *
     */
    class PageClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean override;
            if (url.contains("huajiao")) {
                override = true;
                if (url.startsWith("http://")) {
                    view.loadUrl(url);
                }
            } else {
                override = super.shouldOverrideUrlLoading(view, url);
            }
            return override;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            setTouchBlocked(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The first finished load of a test, before playback, starts the status poller;
            // RealUrlBridge can start it instead when readyState reaches 4, and clearing
            // firstPageLoad limits each test to one poller.
            if (firstPageLoad && doPlaying) {
                firstPageLoad = false;
                startStatusPoller();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Keeps any measured delays; resultCode 2302 tells a page load error apart from the
            // 2301 timeout path.
            if (delays.size() <= 0) {
                delays.add("-1101");
            }
            statusCode = "1101";
            resultCode = "2302";
            LiveVideoTestSettings.realStatusList
                    .add(LiveVideNetUtil.format.format(new Date()) + "页面加载"
                            + ",URL:" + failingUrl + "失败！");
            stopSingleTask();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // Cancelling makes pages with certificate errors fail to load instead of continuing.
            handler.cancel();
        }
    }

    /**
     * WebChromeClient：更新加载进度和页面标题
     *
     */
    class ChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // 更新进度条
            if (progressBar != null) {
                progressBar.setProgress(newProgress);
                progressBar.postInvalidate();
            }
        }

        /**
         * 获取页面标题
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            // The "|title" suffix tags the line type in the shared status list.
            super.onReceivedTitle(view, title);
            if (dataInterface != null) {
                dataInterface.setVideoTitle(title);
            }
            LiveVideoTestSettings.realStatusList.add(title + "|title");
        }
    }

    /**
     * JavaScript代码，与java程序交互接口
     *
     */
    class VideoEventBridge {

        @JavascriptInterface
        public void play() {
            doPlaying = false;
            jsPaused = false;
            if (firstPlay) {
                playStartTime = System.currentTimeMillis();
                firstPlay = false;
                startPlayTimer();
            }
        }

        @JavascriptInterface
        public void pause() {
            jsPaused = true;
        }

        @JavascriptInterface
        public synchronized void timeupdate() {
            timeUpdateCount++;
            urlResolved = true;
        }

        @JavascriptInterface
        public void ended() {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.onResume();
                }
            });
        }
    }

    /**
     * Each second it takes the count saved on the previous tick: an unchanged count means the
     * video did not advance, so buffering starts; a higher count with fresh events means playback
     * resumed. For example, saved 40 and current 40 starts buffering, then current 44 on the next
     * tick ends it and records a delay.
     */
    class PlaybackTimerTask extends TimerTask {
        private Timer timer;

        public PlaybackTimerTask(Timer timer) {
            this.timer = timer;
        }

        @Override
        public void run() {
            // Nothing is popped while stopped or paused, so the saved count stays for the next
            // active tick.
            if (stopRequested || jsPaused) {
                return;
            }
            int value = bufferStack.pop();
            Log.i(TAG, "========MyTimerTask===value==" + value + "=====currentCount===" + timeUpdateCount + "===isDirty==" + urlResolved);
            if (timeUpdateCount == value) {
                Log.i(TAG, "========MyTimerTask===1111111==");
                onBufferingStart();
            } else if (urlResolved && timeUpdateCount > value) {
                Log.i(TAG, "========MyTimerTask===222222==" + timer.hashCode() + "--" + playTimer.hashCode());
                onPlayingResume();
            }
            // Only a task belonging to the current playTimer saves a new count, and only when the
            // stack is empty, so leftover tasks from an older timer do not feed the comparison.
            if (bufferStack.isEmpty() && playTimer != null && timer.hashCode() == playTimer.hashCode()) {
                bufferStack.push(timeUpdateCount);
            }
            // Cleared every tick, so a resume needs events that arrived during the following
            // second.
            urlResolved = false;
        }
    }

    /**
     * 页面video标签信息回调，记录视频播放地址
     *
     * @param currentSrc 视频当前播放地址
     * @param src        视频地址
     * @param duration   视频时长
     * @param controls   是否显示控制按钮
     * @param readyState 视频当前的状态
     */
    private final class RealUrlBridge {
        RealUrlBridge() {
        }

        @JavascriptInterface
        public void getRealUrl(String currentSrc, String src, long duration, boolean controls, int readyState) {
            videoFound = true;
            if (!TextUtils.isEmpty(currentSrc)) {
                if (!urlList.contains(currentSrc)) {
                    urlList.add(currentSrc);
                }
            }
            Log.i(TAG, "===readyState==" + readyState);
            if (readyState == 4) {
                if (firstPageLoad) {
                    Log.i(TAG, "===readyState=1111111=" + readyState);
                    firstPageLoad = false;
                    startStatusPoller();
                }
            }
        }
    }

    private final class NoVideoBridge {
        NoVideoBridge() {
        }

        @JavascriptInterface
        public void noVideo(String onLine) {
            noVideoFound = true;
        }
    }

    /**
     * Runs on the main thread through message 1001, because Toast must be shown from a looper
     * thread.
     */
    private void showBufferingToast() {
        Toast.makeText(
                activity,
                LanguageManager.getInstance().getString("in_the_video_buffer")
                        + "......", Toast.LENGTH_SHORT).show();
        LiveVideoTestSettings.realStatusList.add(LiveVideNetUtil.format
                .format(new Date())
                + LanguageManager.getInstance()
                .getString("in_the_video_buffer"));
    }

    private void showPlayingStatus() {
        // Reports the running buffer count and the length of the last buffer episode recorded by
        // onPlayingResume.
        String realStatusRStr = LanguageManager.getInstance().getString("realStatusStr_end", bufferTimes, bufferDuration);
        LiveVideoTestSettings.realStatusList.add("\"" + LiveVideNetUtil.format.format(new Date()) + realStatusRStr + "\"");
        String realStatusText = "正在播放.......";
        Toast.makeText(activity, realStatusText, Toast.LENGTH_SHORT).show();
        LiveVideoTestSettings.realStatusList.add(LiveVideNetUtil.format
                .format(new Date())
                + LanguageManager.getInstance().getString("start_play_video"));
        LiveVideoTestSettings.realStatusList
                .add(LiveVideNetUtil.format.format(new Date())
                        + LanguageManager.getInstance().getString(
                        "in_the_video_playback") + ".......");
    }

    /**
     * Every second posts msgCheckLoaded so the listeners and play() are injected again; it stops
     * once playStarted is set by the first buffering-to-playing change, or once the test is
     * stopped.
     */
    private void startStatusPoller() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (!playStarted && !stopRequested) {
                    try {
                        Thread.sleep(1000);
                        Message msg = new Message();
                        msg.what = msgCheckLoaded;
                        if (handler != null) {
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * 获取直播间的播放地址列表
     */
    private void requestUrlList(final String url) {
        // Fetches the page list for one address; success posts msgUrlsReady so startUrlTests runs
        // the pages, failure posts msgUrlFailed so reportConnectFailure writes a failure row; the
        // JSON callback is not used.
        GetUrlList.getInstanse(activity, new GetUrlInterface() {

            @Override
            public void getUrlList(List<String> urls) {
                Message msg = new Message();
                msg.what = msgUrlsReady;
                msg.obj = urls;
                handler.sendMessage(msg);
            }

            @Override
            public void getUrlJson(String json) {
            }

            @Override
            public void getUrlError(String error) {
                Message msg = new Message();
                msg.what = msgUrlFailed;
                msg.obj = error;
                handler.sendMessage(msg);
            }
        }).startTest(new TestResource("", url, "", "", "",
                        LiveVideoTestSettings.testTime,
                        Integer.valueOf(LiveVideoTestSettings.maxurlnumber),
                        Integer.valueOf(LiveVideoTestSettings.urllisttype)),
                LiveVideoTestSettings.videoRegularScriptPath);
    }

    /**
     * 将原点播清单重复执行runTime次
     */
    private void repeatUrlList() {
        List<String> tmp = new ArrayList<String>();
        for (int i = 0; i < LiveVideoTestSettings.upOrDownFileList.size(); i++) {
            for (int j = 0; j < LiveVideoTestSettings.runTime; j++) {
                tmp.add(LiveVideoTestSettings.upOrDownFileList.get(i));
            }
        }
        LiveVideoTestSettings.upOrDownFileList.clear();
        LiveVideoTestSettings.upOrDownFileList.addAll(tmp);
    }
}
