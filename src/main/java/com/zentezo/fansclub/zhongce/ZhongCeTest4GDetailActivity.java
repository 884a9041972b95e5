/*
 * Runs network test cases one after another through ExecPresenter. While a case runs it shows
 * grouped progress bars and a browser or video fragment; afterwards it writes a plan report file,
 * uploads it and reports results to a server. Presenter callbacks, timers and background threads
 * post numbered messages to mainHandler, which starts the run (-4), moves to the next case (2,
 * then -5), updates progress (1, 3, 7) and ends the run (4). pendingCases is the queue whose head
 * is the running case, selectedCases keeps the full set for a rerun, and finishedCases holds
 * copies for the report. The flags stopRequested, exitRequested, networkLost and stopping decide
 * what follows when a case ends.
 */
package com.zentezo.fansclub.zhongce;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.json.stream.JsonObjectReader;
import com.zentezo.fansclub.R;
import com.zentezo.fansclub.base.BaseActivity;
import com.zentezo.fansclub.base.BaseJsonDataParser;
import com.zentezo.fansclub.base.BaseStringEntity;
import com.zentezo.fansclub.config.FcSharedPreference;
import com.zentezo.fansclub.entities.OTSSDKCaseExecEntity;
import com.zentezo.fansclub.me.pim.DefaultItemCreator;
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
import com.zentezo.fansclub.resp.BaseResp;
import com.zentezo.fansclub.resp.ZcActivityTestResp;
import com.zentezo.fansclub.utils.AppUtils;
import com.zentezo.fansclub.utils.DataLoaderUtils;
import com.zentezo.fansclub.utils.LogUtils;
import com.zentezo.fansclub.utils.TimeUtils;
import com.zentezo.fansclub.views.BaseDialog;
import com.zentezo.fansclub.views.FcToast;
import com.zentezo.fansclub.views.HintsDialog;
import com.zentezo.fansclub.views.ShareDialog;
import com.zentezo.fansclub.zhongce.factory.AwardExplainDataFactory;
import com.chinamobile.ots.conf.OTSEngine;
import com.chinamobile.ots.saga.upload.UploadImmediateCallBack;
import com.chinamobile.ots.util.common.DeviceInfoUtil;
import com.chinamobile.ots.util.common.NetworkUtil;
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
import org.json.JSONObject;

import rainbowbox.uiframe.activity.ListBrowserActivity;

/**
 * Implements ExecInterface so the presenter created in initPresenter, which is given this
 * activity, can hand back the case list, the per-group counts, the finish flag and the per-case
 * execution results.
 */
public class ZhongCeTest4GDetailActivity extends BaseActivity implements View.OnClickListener,
        ExecInterface {
    /**
     * True from the moment a non-empty case list arrives until advanceCases runs out of cases. The
     * back key and the title-bar back use it to choose between leaving at once and asking for
     * confirmation first.
     */
    private boolean running = false;
    /**
     * Passed to every doCapacityCase call and set to false straight after, so only the first case
     * started during this activity's life receives true.
     */
    private boolean firstCase = true;
    private CustomDialog stopDialog;

    /**
     * One timer and task per running case. scheduleProgressTimer creates them when null and
     * cancelProgressTimer cancels and nulls them when the case ends, so each case starts with
     * fresh objects and a zero tick count.
     */
    private Timer progressTimer;
    private TimerTask progressTask;
    /**
     * Group sizes set by getCaseStyleCount. Ping and DNS cases have no bar of their own; they
     * share the HTTP bar with HTTP cases.
     */
    private int browseCount;
    private int videoCount;
    private int httpCount;
    /**
     * Share of the HTTP bar given to HTTP cases, with pingPercent and dnsPercent splitting the
     * rest. All three keep their start value of 100 unless getCaseStyleCount sees ping or DNS
     * cases.
     */
    private int httpPercent = 100;
    private int pingCount;
    private int dnsCount;
    private int otherCount;
    private int pingPercent = 100;
    private int dnsPercent = 100;
    /**
     * Run queue. Index 0 is the case now running; it is removed only when that case ends normally
     * in message 2, so a case interrupted by network loss stays at the head and can be run again.
     */
    private ArrayList<SelectCaseBean> pendingCases;

    /**
     * Full sorted case set for the task. It is kept intact so startTest and message 4 can refill
     * pendingCases from it for another run.
     */
    private ArrayList<SelectCaseBean> selectedCases;
    /**
     * Copies of each ended case in the order they ended. advanceCases turns them into the caseInfo
     * lines and the ReportCaseBean list of the report.
     */
    private ArrayList<SelectCaseBean> finishedCases;
    private ArrayList<String> reportList;
    /**
     * Cases started in the current run, counting the running one, so it is 1 during the first
     * case. The progress formulas subtract the sizes of earlier groups from it to find the running
     * case's place within its own group.
     */
    private int executedCount;

    private Map<String, String> captionNames;
    /**
     * Browse, video and HTTP counts plus the ping and DNS counts when they are positive.
     * completeCaseProgress fills the HTTP bar to 100 once executedCount reaches this value.
     */
    private int totalCount;

    private LoadingDialog loadingDialog;

    private String userId;

    private LocalBroadcastManager broadcastManager;

    private String taskCode;

    private String planId;

    /**
     * JSON-like plan text. startTest opens it with "{" and the plan fields, advanceCases appends
     * the end fields, the case list and "}", and uploadTask writes the result to reportFileName.
     */
    StringBuilder reportBuilder;
    private ReportBean report;

    private String taskTitleText = "测试任务";
    private String caseStyle;

    /**
     * Timer runs since this case's timer was scheduled. At one run per 1000 ms period it counts
     * roughly seconds; it is compared with timeoutSeconds and divided by progressIntervalSec.
     */
    private int elapsedTicks = 0;
    private int caseIndex = 0;

    /**
     * Period and first delay in milliseconds handed to Timer.schedule in scheduleProgressTimer.
     */
    private int timerPeriod = 1000;

    private int timerDelay = 1000;
    /**
     * Set once the timeout has fired for the current case, so later timer runs do not call
     * StopExec again; scheduleProgressTimer clears it.
     */
    private boolean timedOut;

    // seconds after which a running case is stopped
    private int timeoutSeconds = 120;
    // seconds between two progress updates from the timer
    private int progressIntervalSec = 15;
    private int intervalSeconds = 60;
    private ArrayList<SelectCaseBean> backupCases = null;

    private ExecutorService threadPool;

    /**
     * Replaced in startTest by a name built from planId and the start time. uploadTask,
     * retryUpload and the upload-fail dialog all build the report path from this field.
     */
    private String reportFileName = "2016_11_17_09_50_08.log.csv";
    private final String reportNameInfix = "_09900.000_0-";
    private final String planInfoSuffix = ".planinfo.txt";

    /**
     * Written only through setIsFinish. While it is true the timer does not stop the case on
     * timeout, and a back press stops the run and then leaves.
     */
    private boolean finished;

    /**
     * stopRequested makes advanceCases write the report instead of starting another case.
     * exitRequested makes uploadTask use the plain upload and makes message 4 close the screen;
     * both are set by stopTest and cleared by startTest.
     */
    private boolean stopRequested;
    private boolean exitRequested;

    private TextView browserPercentText;
    private TextView videoPercentText;
    private TextView httpPercentText;
    private TextView otherPercentText;

    private ProgressBar browseProgressBar;
    private ProgressBar videoProgressBar;
    private ProgressBar httpProgressBar;
    private ProgressBar otherProgressBar;
    private final static int bufferSize = 4096;

    private VideoTestPopFragment videoFragment;
    private WebBrowers1 browserFragment;

    private LinearLayout browseLayout;
    private LinearLayout videoLayout;
    private LinearLayout httpLayout;
    private LinearLayout otherLayout;

    private TextView applyCountText;
    private TextView awardText;
    private Button awardExplainButton;
    private Button actionButton;

    private HintsDialog hintsDialog;
    private LinearLayout videoContainer;
    private View uploadDownloadView;
    private PowerManager powerManager;

    PowerManager.WakeLock wakeLock;

    private ShareReceiver shareReceiver;


    /**
     * Shows a share dialog for each broadcast it receives; the intent's contents are not read.
     */
    private class ShareReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ShareDialog shareDialog = new ShareDialog(ZhongCeTest4GDetailActivity.this);
            shareDialog.show();
        }
    }


    /**
     * Opens the list screen with AwardExplainDataFactory as its data factory and
     * DefaultItemCreator as its item creator; the title argument is empty.
     */
    public void startAwardExplain() {

        Intent mIntent = ListBrowserActivity.getLaunchMeIntentExt(mContext, null, "", AwardExplainDataFactory.class.getName(), DefaultItemCreator.class.getName());
        mContext.startActivity(mIntent);
    }

    /**
     * Must run after initPresenter, because it calls execPresenter, and after loadingDialog is
     * created in onCreate, because it calls setCancelable on it.
     */
    private void initData() {
        selectedCases = new ArrayList<SelectCaseBean>();
        finishedCases = new ArrayList<SelectCaseBean>();
        reportList = new ArrayList<String>();

        loadingDialog.setCancelable(false);
        captionNames = new HashMap<String, String>();

        // Five-thread pool used for the report upload and the upload retries. onDestroy shuts it
        // down, after which submitReport skips the upload and retryUpload finishes the screen
        // instead.
        threadPool = Executors.newFixedThreadPool(5);
        captionNames = Funs.addCaptionChineseName();

        // The screen-dim wake lock keeps the screen on while a plan runs. startTest acquires it,
        // and message 4 or onDestroy releases it when it is held.
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Dim wake lock, acquired in startTest and released in message 4 or onDestroy.
        wakeLock = this.powerManager.newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK, "WGW");
        // The user ID becomes part of the planId hash and is written into the report as UID and as
        // the description.
        userId = DataCenter.getInstance().getUid();
        reportBuilder = new StringBuilder();
        reportNames = new ArrayList<String>();
        // Requests the case list of the task folder. Results come back through the ExecInterface
        // methods below: getSelectCases or exeNextTask with the cases, and getCaseStyleCount with
        // the group sizes.
        execPresenter.getCaseSelect(OTSSdkConfig.getTaskOne() + File.separator + "700031", true,
                "LTE");

    }


    /**
     * Sets the title, routes the title-bar back button to onBackDown, and creates the presenter,
     * which every later step of the run depends on.
     */
    private void initPresenter() {
        getTitleBar().setTitle("众测详情");
        getTitleBar().setLeftBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackDown();
            }
        });
        execPresenter = new ExecPresenter(this, mContext);
        // mainHandler is a field initializer, so it is set before onCreate runs. The presenter
        // receives it and messageHandler so it can post to both.
        if (mainHandler != null) {
            execPresenter.setMHandler(mainHandler);
            execPresenter.setMsgHandler(messageHandler);
        }

    }

    /**
     * Leaves at once when no run is active; otherwise asks the user to confirm first, because
     * leaving abandons the test.
     */
    protected void onBackDown() {
        if (!running) {
            this.finish();
        } else {
            showStopNoticeDialog();
        }
    }

    /**
     * If user click the back in the TestingActivtiy, remind user that he done
     * will lost the reward.
     */
    protected void showStopNoticeDialog() {
        // Confirm sends request type 97, stops the run and sets the key "0" preference to false;
        // cancel only dismisses the loading dialog. requestTestInfo acts on a type-97 reply only
        // when it fails with error 1015.
        hintsDialog = new HintsDialog(mContext, "停止测试", " 是否放弃奖励，停止测试");
        hintsDialog.setButton(new BaseDialog.ButtonListener() {
            @Override
            public void OnPositiveButtonClickListener(String value) {
                requestTestInfo(97);
                loadingDialog.dismiss();
                stopTest();
                SPUtils.put(mContext, "0", false);
            }
        }, new BaseDialog.ButtonListener() {
            @Override
            public void OnPositiveButtonClickListener(String value) {
                loadingDialog.dismiss();
                return;
            }
        }, R.string.ok, R.string.cancel);
        hintsDialog.show();

    }

    /**
     * Binds the four group rows, the four bars and their labels, and the video area. Every bar
     * starts at 0 and is shown as "0%" until getCaseStyleCount and the progress messages update
     * it.
     */
    private void initViews() {

        browseLayout = (LinearLayout) findViewById(R.id.case_brower_pro);
        videoLayout = (LinearLayout) findViewById(R.id.case_video_pro);
        httpLayout = (LinearLayout) findViewById(R.id.case_http_pro);
        otherLayout = (LinearLayout) findViewById(R.id.case_other_pro);

        videoContainer = (LinearLayout) findViewById(R.id.lnt_video);
        uploadDownloadView = findViewById(R.id.upload_download_iv);

        browseProgressBar = (ProgressBar) findViewById(R.id.pb_brower_horizontal);
        videoProgressBar = (ProgressBar) findViewById(R.id.pb_video_horizontal);
        httpProgressBar = (ProgressBar) findViewById(R.id.pb_http_horizontal);
        otherProgressBar = (ProgressBar) findViewById(R.id.pb_other_horizontal);

        browseProgressBar.setProgress(0);
        videoProgressBar.setProgress(0);
        httpProgressBar.setProgress(0);
        otherProgressBar.setProgress(0);

        browserPercentText = (TextView) findViewById(R.id.pb_brower_percentage_tv);
        videoPercentText = (TextView) findViewById(R.id.pb_video_percentage_tv);
        httpPercentText = (TextView) findViewById(R.id.pb_http_percentage_tv);
        otherPercentText = (TextView) findViewById(R.id.pb_other_percentage_tv);

        browserPercentText.setText(browseProgressBar.getProgress() + percentSign);
        videoPercentText.setText(videoProgressBar.getProgress() + percentSign);
        httpPercentText.setText(httpProgressBar.getProgress() + percentSign);
        otherPercentText.setText(otherProgressBar.getProgress() + percentSign);

        applyCountText = (TextView) findViewById(R.id.applycount_tv);
        // A negative stored apply count shows a dash placeholder instead of a number; zero or more
        // is shown with the person suffix.
        int count = FcSharedPreference.getZhongCeApplyCount(mContext);
        if (count < 0) {
            applyCountText.setText("————");
        } else {
            applyCountText.setText(count + "人");
        }

        awardText = (TextView) findViewById(R.id.award_tv);
        // Falls back to the same dash placeholder when no award description is stored.
        String award = TextUtils.isEmpty(FcSharedPreference.getZhongCeAwardDesc(mContext)) ?
                "————" : FcSharedPreference.getZhongCeAwardDesc(mContext);
        awardText.setText(award);

        awardExplainButton = (Button) findViewById(R.id.award_explain_btn);
        awardExplainButton.setOnClickListener(this);

    }

    /**
     * Field initializers run before onCreate, so initViews can use percentSign even though it is
     * declared lower in the class.
     */
    private String percentSign = "%";
    private boolean uploading = false;
    private ArrayList<String> reportNames;

    /**
     * The stop button asks for confirmation in a dialog that cannot be closed by touching outside.
     * Only the confirm button stops the run; cancel leaves the test running.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.stop_test_btn:
                CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                builder.setMessage(" 是否放弃测试");
                builder.setTitle("停止测试");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        stopTest();
                        SPUtils.put(mContext, "0", false);

                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                stopDialog = builder.create();
                stopDialog.setCanceledOnTouchOutside(false);
                stopDialog.show();
                break;
            case R.id.award_explain_btn:
                startAwardExplain();
                break;
            default:
                break;
        }
    }

    /**
     * Starts a repeating task on the timer's own thread. The task stops a case that runs too long
     * and sends message 7 so the main thread can move the bar while the case has not reported
     * progress itself.
     */
    private void scheduleProgressTimer(SelectCaseBean caseBean) {
        if (progressTimer == null) {
            progressTimer = new Timer();
        }

        timedOut = false;
        if (progressTask == null) {
            progressTask = new TimerTask() {
                @Override
                public void run() {
                    // After timeoutSeconds ticks (120) the task cancels itself and asks the
                    // presenter to stop the case, unless setIsFinish has already marked it
                    // finished. The stop is expected to end the case through message 2 as usual.
                    if (!timedOut && elapsedTicks >= timeoutSeconds) {
                        // time out, stop progressTimer, and cancle this case
                        if (!finished) {
                            timedOut = true;
                            progressTask.cancel();
                            execPresenter
                                    .StopExec();
                        }

                    }

                    // From tick 15 onward, each run posts message 7 with arg1 = ticks / 15. For
                    // example, tick 45 gives 3, and tick 120 gives 8, which message 7 turns into a
                    // full share.
                    if (elapsedTicks / progressIntervalSec > 0) {
                        if (mainHandler != null) {
                            Message msg = new Message();
                            msg.what = 7;
                            msg.arg1 = elapsedTicks / progressIntervalSec;
                            mainHandler.sendMessage(msg);
                        }

                    }

                    elapsedTicks++;
                }
            };
        }

        // Runs first after timerDelay and then every timerPeriod, both 1000 ms.
        if (progressTimer != null && progressTask != null) {
            progressTimer.schedule(progressTask, timerDelay, timerPeriod);

        }
    }

    /**
     * A cancelled Timer cannot schedule again, so both objects are dropped and the tick count is
     * reset; the next scheduleProgressTimer call then builds new ones.
     */
    private void cancelProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }

        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }

        this.elapsedTicks = 0;
    }

    /**
     * Creates loadingDialog before initData uses it, sets the key "0" preference to true, then
     * builds the views, the presenter and the data in that order. A toast tells the user when
     * is4gOver reports true.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhongce_test_detail);
        loadingDialog = new LoadingDialog(this);
        SPUtils.put(mContext, "0", true);

        initViews();

        initPresenter();

        initData();

        if (FcSharedPreference.is4gOver(this)) {
            FcToast.showLongToast(this, "本次测试无流量奖励");
        }

    }


    private ExecPresenter execPresenter;
    private boolean networkLost;
    private boolean exiting = false;
    private final int invalidValue = -1;
    private final int highlightColor = -372094;

    private boolean bandwidthError = false;

    /**
     * Clears the shared execution info, stops the running case and shuts down the presenter's pool
     * and this class's pool. After this, submitReport does nothing and retryUpload only finishes
     * the screen.
     */
    @Override
    public void onDestroy() {
        OTSSdkCaseExecInfo.getInstance().clear();
        SPUtils.put(mContext, "0", false);
        execPresenter.StopExec();

        execPresenter.ShutDownThreadPool();

        if (threadPool != null) {
            threadPool.shutdown();
        }

        EngineExtInfoCollector.removeListener();

        // With the handlers null, the timer, the delayed-message thread and the upload callbacks
        // stop posting, since each of them checks mainHandler for null first.
        mainHandler = null;
        messageHandler = null;
        finished = false;
        cancelProgressTimer();
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        loadingDialog = null;
        browserFragment = null;
        videoFragment = null;
        // sign is static and shared by every instance of this screen, so clearing it here also
        // clears it for the next instance until it is set again.
        sign = null;
        super.onDestroy();
    }

    private String productCode = "700031";

    @Override
    public void setIsFinish(boolean isFinish) {
        finished = isFinish;
    }

    @Override
    public boolean getIsFinish() {
        return finished;
    }

    @Override
    public void getSelectCases(ArrayList<SelectCaseBean> beanList) {

        if (beanList.size() > 0) {
            running = true;
            Collections.sort(beanList, new CaseStyleSort());
            // pendingCases holds the caller's list object itself. Later remove and clear calls
            // therefore change that list, while selectedCases is filled as a separate list.
            pendingCases = beanList;

            if (selectedCases != null) {
                selectedCases.clear();
            }
            selectedCases.addAll(beanList);

            if (mainHandler != null) {

                mainHandler
                        .sendEmptyMessage(0);
            }
        }
    }

    @Override
    public void exeNextTask(ArrayList<SelectCaseBean> beanList, String code) {
        if (beanList.size() > 0) {
            running = true;
            Collections.sort(beanList, new CaseStyleSort());
            pendingCases = beanList;
            if (selectedCases != null) {
                selectedCases.clear();
            }
            selectedCases.addAll(beanList);

            selectedCases = CaseStyleSort.Sort(selectedCases);

            if (mainHandler != null) {
                Message msg = Message.obtain();
                msg.what = -4;
                msg.obj = code;
                mainHandler.sendMessage(msg);

            }
        }
    }

    @Override
    public void getCaseStyleCount(int browseCount, int videoCount,
                                  int httpCount, int pingCount, int dnsCount, int otherCount) {
        this.browseCount = browseCount;
        this.videoCount = videoCount;
        this.httpCount = httpCount;
        this.otherCount = otherCount;
        this.pingCount = pingCount;
        this.dnsCount = dnsCount;
        totalCount = browseCount + videoCount + httpCount;
        if (pingCount > 0 && dnsCount > 0) {
            totalCount = browseCount + videoCount + httpCount + pingCount + dnsCount;
        } else if (pingCount > 0 && dnsCount <= 0) {
            totalCount = browseCount + videoCount + httpCount + pingCount;
        } else if (pingCount <= 0 && dnsCount > 0) {
            totalCount = browseCount + videoCount + httpCount + dnsCount;
        }

        // With both ping and DNS present, each gets (100 - 90) / 2 = 5. With neither present, no
        // branch runs and the three shares keep their current values.
        if (pingCount > 0 && dnsCount > 0) {
            httpPercent = 90;
            pingPercent = (100 - httpPercent) / 2;
            dnsPercent = (100 - httpPercent) / 2;
        } else if (pingCount > 0 && dnsCount <= 0) {
            httpPercent = 90;
            pingPercent = 100 - httpPercent;
            dnsPercent = 0;
        } else if (pingCount <= 0 && dnsCount > 0) {
            httpPercent = 90;
            pingPercent = 0;
            dnsPercent = 100 - httpPercent;
        }
        if (mainHandler != null) {
            mainHandler.sendEmptyMessage(-6);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (finished) {
                stopTest();
                result = super.onKeyDown(keyCode, event);
            } else if (running) {
                showStopNoticeDialog();

            } else {
                SPUtils.put(mContext, "0", true);
                result = super.onKeyDown(keyCode, event);
            }

        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void putReportList(ArrayList<String> reports) {
        reportList.addAll(reports);

    }

    /**
     * Shows a toast and closes the screen at once. The stop flag and StopExec run on a new thread
     * so the main thread is not blocked.
     */
    public void showNetWorkTestDailog() {
        FcToast.showLongToast(mContext, "您的测试环境异常，本次测试中断请重新测试");
        SPUtils.put(mContext, "0", false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                stopRequested = true;
                execPresenter.StopExec();
            }
        }).start();
        finish();
    }

    @Override
    public void onCaseExecuteFinishCallback(OTSSDKCaseExecEntity data) {
        Message msg = Message.obtain();
        msg.what = 8;
        msg.obj = data;
        mainHandler.sendMessage(msg);
    }

    private int bufferTime;

    /**
     * Size of the run queue when startTest began, written to the report as the case count.
     */
    private int caseTotal;

    /**
     * Starts the next queued case, or ends the run when the queue is empty or a stop was
     * requested. It does nothing while networkLost is set, because showTestDailog decides what
     * happens in that state.
     */
    private void advanceCases() {
        if (networkLost) {
            return;
        }
        // The head of pendingCases is the next case to run, since message 2 has already removed
        // the one that just ended.
        if (pendingCases != null && pendingCases.size() > 0 && !stopRequested) {
            execPresenter.doCapacityCase(planId,
                    pendingCases.get(0), productCode, taskCode, FcSharedPreference.getMobile(mContext)
                    , FcSharedPreference.getZhongCeTestID(mContext), sign, firstCase);
            firstCase = false;
            scheduleProgressTimer(pendingCases.get(0));
            executedCount++;
        } else {
            running = false;
            long endTime = System.currentTimeMillis();
            ArrayList<ReportCaseBean> list = new ArrayList<>();
            JSONArray jsonArray = new JSONArray();
            reportBuilder.append("\"expexted_endtime\":\"" + DateFormater
                    .format("yyyyMMddHHmmss", endTime) + "\",\n");
            reportBuilder.append("\"OriginalCaseCount\":\"" + caseTotal + "\",\n");
            reportBuilder.append("\"ClientNumber\":\"" + (String) SPUtils.get(mContext, "phone", "")
                    + "\",\n");
            reportBuilder.append("\"caseInfo\":\n");
            reportBuilder.append("[\n");
            for (int i = 0; i < finishedCases.size(); i++) {
                SelectCaseBean bean = finishedCases.get(i);
                String reportName = bean.getReportName();

                // Any style that contains "HTTP" is reported simply as "HTTP".
                String caseStyle = bean.getCaseStyle().contains("HTTP") ? "HTTP" : bean
                        .getCaseStyle();
                String state = "success";
                // The last line gets no trailing comma so the array closes cleanly. A case with an
                // empty or null report name is marked "fail" and its line carries no report name;
                // otherwise it is "success" and the name is appended.
                if (i == finishedCases.size() - 1) {
                    if (reportName == null || reportName.equals("")) {
                        state = "fail";
                        reportBuilder.append("\"" + bean.getCaseNumber() + "," + caseStyle + ","
                                + bean.getCaseName()
                                + "\"\n");
                    } else {
                        state = "success";
                        reportBuilder.append("\"" + bean.getCaseNumber() + "," + caseStyle + ","
                                + bean.getCaseName()
                                + "," + reportName + "\"\n");
                    }
                } else {
                    if (reportName == null || reportName.equals("")) {
                        state = "fail";
                        reportBuilder.append("\"" + bean.getCaseNumber() + "," + caseStyle + ","
                                + bean.getCaseName()
                                + "\",\n");
                    } else {
                        state = "success";
                        reportBuilder.append("\"" + bean.getCaseNumber() + "," + caseStyle + ","
                                + bean.getCaseName()
                                + "," + reportName + "\",\n");
                    }
                }
                ReportCaseBean caseBean = new ReportCaseBean();
                caseBean.setTaskIdTime(report.getTaskIdTime());
                caseBean.setCaseexecutetime(bean.getStartTime());
                caseBean.setCasename(bean.getCaseName());
                caseBean.setCasenumber(bean.getCaseNumber());
                caseBean.setTesttypeid(bean.getCaseID());
                caseBean.setTesttypename(caseStyle);
                caseBean.setSummaryresult("");
                caseBean.setDetailresult("");
                caseBean.setKpiresult(bean.getResultKPI());
                caseBean.setReportpath(bean.getReportPath());
                // Duration is end time minus start time as recorded on the bean, both long values.
                caseBean.setTestduration("" + (bean.getEndTimeL() - bean.getStartTimeL()));
                caseBean.setTeststatus(state);

                if (bean.getDetailresult() != null) {
                    caseBean.setDetailresult(bean.getDetailresult());
                }

                // When the case has a summary, it is prefixed with the start time, end time,
                // network name and signal strength, joined by double line-break tags.
                String resultSummary = bean.getSummaryresult();
                if (resultSummary != null) {
                    caseBean.setSummaryresult("开始执行时间："
                            + DateFormater.format7(bean.getStartTimeL()) + "<br><br>执行结束时间："
                            + DateFormater.format7(bean.getEndTimeL()) + "<br><br>网络名称："
                            + bean.getNetName()
                            + "<br><br>信号强度：" + bean.getNetDBM() + "dbm<br><br>" + resultSummary);
                }

                list.add(caseBean);

                // A case whose JSON cannot be built is left out of caseresultlist but stays in the
                // bean list.
                try {
                    jsonArray.put(caseBean.toJsonObject());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            reportBuilder.append("]\n");
            reportBuilder.append("}\n");

            report.setEndtime("" + endTime);
            report.setCaseamount("" + caseTotal);
            report.setCaseresultlist(jsonArray.toString());
            report.setCaseresultlistBeans(list);

            submitReport();

        }
    }

    /**
     * Runs uploadTask on the pool unless onDestroy has shut the pool down.
     */
    private void submitReport() {
        if (!threadPool.isShutdown()) {
            threadPool.execute(uploadTask);
        }

    }

    /**
     * Single-button notice whose only action closes it.
     */
    private void showMessageDialog(String message) {
        final HintsDialog dialog = new HintsDialog(this, HintsDialog.STYLE_SINGLE_BUTTON, "提示信息", message);
        dialog.setButton(new BaseDialog.ButtonListener() {

            @Override
            public void OnPositiveButtonClickListener(String value) {
                dialog.dismiss();
            }
        }, new int[]{R.string.ok});
        dialog.show();
    }

    /**
     * Resets the stop flags, refills the queue from selectedCases, derives planId and the report
     * file name, starts the first case directly rather than through advanceCases, writes the
     * report header and acquires the wake lock. With no pending cases it only shows a toast and
     * returns before any of this.
     */
    private void startTest(String code) {
        stopRequested = false;
        exitRequested = false;
        networkLost = false;
        if (pendingCases == null || pendingCases.size() <= 0) {
            FcToast.showShortToast(mContext, "没有用例");
            return;
        }
        executedCount = 0;

        reportBuilder.setLength(0);
        report = new ReportBean();

        // Each selected case is reset to state 1 with an empty report name, so results from an
        // earlier run do not leak into this one.
        for (SelectCaseBean bean : selectedCases) {
            bean.setCaseState(1);
            bean.setReportName("");
            bean.reState();
        }
        if (pendingCases != null) {
            pendingCases.clear();
        }
        pendingCases.addAll(selectedCases);

        videoContainer.setVisibility(View.GONE);
        uploadDownloadView.setVisibility(View.GONE);

        caseTotal = pendingCases.size();

        startTime = System.currentTimeMillis();


        OTSSdkConfig.warnLogName = DateFormater.format6(startTime) + "-erroLog.txt";
        try {
            // The plan ID is "SP" followed by the MD5 of the fixed probe ID, the user ID and the
            // start time as yyyyMMddHHmmss. If MD5 is unavailable, planId keeps its previous
            // value.
            planId = "SP" + MD5Builder.getMD5("1054" + userId + DateFormater
                    .format("yyyyMMddHHmmss", startTime));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        reportFileName = planId + "_09900.000_0-" + DateFormater
                .format4(startTime) + ".planinfo.txt";

        resetProgressBars();

        // The first case is started here, so executedCount becomes 1 before any progress message
        // arrives.
        execPresenter.doCapacityCase(planId,
                pendingCases.get(0), productCode, code, FcSharedPreference.getMobile(mContext), FcSharedPreference
                .getZhongCeTestID(mContext), sign, firstCase);
        firstCase = false;
        executedCount++;
        scheduleProgressTimer(pendingCases.get(0));

        reportBuilder.append("{\n");
        reportBuilder.append("\"PlanID\":\"" + planId + "\",\n");
        reportBuilder.append("\"PlanName\":\"" + "和粉4G_ANDROID" + "\",\n");

        reportBuilder.append("\"probeID\":\"" + "1054" + "\",\n");
        reportBuilder.append("\"UID\":\"" + userId + "\",\n");
        reportBuilder.append("\"PlanCreateTime\":\"" + DateFormater.format("yyyyMMddHHmmss",
                startTime) + "\",\n");
        reportBuilder.append("\"GPS\":\"" + (String) SPUtils.get(mContext, "LAT_LON", "--") + "\",\n");
        reportBuilder.append("\"IMEI\":\"" + DeviceInfoUtil.getIMEI(mContext) + "\",\n");
        reportBuilder.append("\"addr\":\"" + (String) SPUtils.get(mContext, "Location_Addr", "未知") + "\",\n");
        reportBuilder.append("\"expexted_starttime\":\"" + DateFormater.format("yyyyMMddHHmmss",
                startTime) + "\",\n");

        // The same planId and start time fill the ReportBean. advanceCases later adds the end
        // time, the case count and the case results to it.
        report.setTaskid(planId);
        report.setTaskname(taskTitleText);
        report.setTaskIdTime(planId + "_" + startTime);
        report.setAddr((String) SPUtils.get(mContext, "Location_Addr", "未知"));
        report.setStarttime("" + startTime);
        report.setExecutetime(DateFormater.format("yyyy-MM-dd HH:mm:ss", startTime));
        report.setDescrip("" + userId);
        report.setLongitude((String) SPUtils.get(mContext, "LON", "--"));
        report.setLatitude((String) SPUtils.get(mContext, "LAT", "--"));

        // Held for the whole plan and released in message 4 or onDestroy.
        wakeLock.acquire();
    }

    /**
     * Clears only the bars of groups that have cases. The HTTP bar is cleared when HTTP, ping or
     * DNS cases exist.
     */
    private void resetProgressBars() {
        if (browseCount > 0)
            browseProgressBar.setProgress(0);
        if (videoCount > 0)
            videoProgressBar.setProgress(0);
        if (httpCount > 0 || pingCount > 0 || dnsCount > 0)
            httpProgressBar.setProgress(0);
        if (otherCount > 0)
            otherProgressBar.setProgress(0);
    }

    /**
     * 将该用例类型的进度条重置为0
     */
    private void resetCaseProgress(String caseCode) {


        // Group is chosen by substring of the case path: 02001 is browse, 02011 or 02015 is video,
        // 03001 is HTTP, and anything else falls to the other group.
        if (caseCode.contains("02001")) {
            if (browseCount > 0)
                browseProgressBar.setProgress(0);

        } else if (caseCode.contains("02011")
                || caseCode.contains("02015")) {
            if (videoCount > 0)
                videoProgressBar.setProgress(0);

        } else if (caseCode.contains("03001")) {

            if (httpCount > 0)
                httpProgressBar.setProgress(0);

        } else {

            if (otherCount > 0)
                otherProgressBar.setProgress(0);

        }
    }

    /**
     * Called from message 1 when a case reports its state. The browse bar jumps to where the
     * current case begins; the other groups only refresh their labels, or drop to 0 when they have
     * no cases.
     */
    private void updateCaseProgressText(String caseCode) {

        if (caseCode.contains("02001")) {
            if (browseCount == 0) {
                browseProgressBar.setProgress(0);
            } else {
                // Start of the current browse case: with 4 browse cases and executedCount 3, the
                // bar is set to 2 × 25 = 50.
                float percent = (executedCount - 1) * (100f / browseCount);
                browseProgressBar.setProgress((int) percent);
            }
            browserPercentText.setText(browseProgressBar.getProgress() + percentSign);
        } else if (caseCode.contains("02011")
                || caseCode.contains("02015")) {
            if (videoCount == 0) {
                videoProgressBar.setProgress(0);
            }
            videoPercentText.setText(videoProgressBar.getProgress() + percentSign);
        } else if (caseCode.contains("03001")) {
            if (httpCount == 0) {
                httpProgressBar.setProgress(0);
            }
            httpPercentText.setText(httpProgressBar.getProgress() + percentSign);
        } else {
            if (otherCount == 0) {
                otherProgressBar.setProgress(0);
            }
            otherPercentText.setText(otherProgressBar.getProgress() + percentSign);
        }
    }

    /**
     * Picks the view for the case by path: 02015 shows the live-video fragment, 02011 the video
     * fragment, 02001 the browser fragment, and any other path hides the container and shows the
     * upload and download view. reportNames is cleared on every call.
     */
    private void showCaseFragment(SelectCaseBean caseBean) {
        if (caseBean == null) {
            return;
        }
        String caseCode = caseBean.getCasePath();
        if (reportNames != null) {
            reportNames.clear();
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The browser fragment is removed before a video fragment replaces the content, and the
        // video fragment is removed before the browser one.
        if (caseCode.contains("02015")) {
            videoContainer.setVisibility(View.VISIBLE);
            uploadDownloadView.setVisibility(View.GONE);
            if (browserFragment != null) {
                transaction.remove(browserFragment);
            }
            if (videoFragment == null) {
                liveFragment = new LiveVideoFragment();
            }
            if (mContext == null)
                return;
            Bundle bundle = new Bundle();
            bundle.putString("app_package_name", getApplication().getPackageName());
            liveFragment.setArguments(bundle);

            // commitAllowingStateLoss lets the commit go through even after the activity has saved
            // its state, which a plain commit would reject with an exception.
            transaction.replace(R.id.id_fragment_content, liveFragment);
            transaction.commitAllowingStateLoss();
        } else if (caseCode.contains("02011")) {
            videoContainer.setVisibility(View.VISIBLE);
            uploadDownloadView.setVisibility(View.GONE);
            if (browserFragment != null) {
                transaction.remove(browserFragment);
            }
            if (videoFragment == null) {
                videoFragment = new VideoTestPopFragment();
            }
            if (mContext == null)
                return;
            Bundle bundle = new Bundle();
            bundle.putString("app_package_name", getApplication().getPackageName());
            videoFragment.setArguments(bundle);
            transaction.replace(R.id.id_fragment_content, videoFragment);
            transaction.commitAllowingStateLoss();
        } else if (caseCode.contains("02001")) {
            videoContainer.setVisibility(View.VISIBLE);
            uploadDownloadView.setVisibility(View.GONE);
            if (videoFragment != null) {
                transaction.remove(videoFragment);
            }
            if (browserFragment == null) {
                browserFragment = new WebBrowers1();
            }
            if (mContext == null)
                return;
            transaction.replace(R.id.id_fragment_content, browserFragment);
            transaction.commitAllowingStateLoss();
        } else {
            videoContainer.setVisibility(View.GONE);
            uploadDownloadView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Main-thread dispatcher for the run. Every step that touches views or run state goes through
     * here, whether it comes from presenter callbacks, the timer, the delayed-message thread or
     * the upload callbacks.
     */
    private Handler mainHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message -9 marks the stop as coming from here. When the case then ends in
                // message 2, showNetWorkTestDailog closes the screen instead of moving on.
                case -9:
                    // stop the running case
                    stopping = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            execPresenter.StopExec();
                        }
                    }).start();

                    break;
                case -8:
                    SelectCaseBean selectCaseBean2 = (SelectCaseBean) msg.obj;
                    showCaseFragment(selectCaseBean2);
                    break;
                case -7:
                    // network changed: stop unless on WIFI
                    if (!NetworkUtil.getCurrentConnectedNetworkType(mContext).equals("WIFI")) {
                        // Any network other than WIFI sets networkLost. advanceCases then stands
                        // still, and message 2 keeps the interrupted case at the head and shows
                        // the abort-or-continue dialog.
                        networkLost = true;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                execPresenter.StopExec();
                            }
                        }).start();
                    }
                    break;
                case -6:
                    // case type counts arrived
                    if (browseCount > 0) {
                        // Each group row is shown only when it has cases; the HTTP row is shown
                        // for HTTP, ping or DNS cases.
                        browseLayout.setVisibility(View.VISIBLE);
                    } else {
                        browseLayout.setVisibility(View.GONE);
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
                // Posted by message 2 after the finished case is removed from the queue.
                case -5:
                    advanceCases();
                    break;
                // Posted by exeNextTask. The task code is kept in taskCode, and advanceCases uses
                // it for every case after the first.
                case -4:
                    taskCode = (String) msg.obj;
                    startTest(taskCode);
                    break;
                // Shows the text carried in obj as a short toast.
                case -3:
                    String paramValue = (String) msg.obj;
                    FcToast.showShortToast(ZhongCeTest4GDetailActivity.this, paramValue);
                    break;
                // Copies a report name onto every selected case with the same path, so a later
                // rerun or message 2 sees it.
                case -2:
                    SelectCaseBean beanReportName = (SelectCaseBean) msg.obj;
                    if (selectedCases != null && selectedCases.size() > 0) {
                        for (SelectCaseBean bean1 : selectedCases) {
                            if (bean1.getCasePath().equals(beanReportName.getCasePath())) {
                                bean1.setReportName(beanReportName.getReportName());
                            }
                        }
                    }
                    break;
                // Also reached by messages sent with no what set, such as the upload-success text,
                // which arrive as 0; obj is not read here. It dismisses the loading dialog and
                // warns when the device clock's year is earlier than the one checked.
                case -1:
                case 0:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // 系统时间早于2017年
                    if (Calendar.getInstance().get(Calendar.YEAR) < 2017) {
                        showMessageDialog("系统检测到终端当前时间设置不正确， 为了保证测试正常进行，请及时修改终端系统时间后再执行测试！");
                    }
                    break;
                case 1:
                    // 测试中 的 刷新 状态
                    SelectCaseBean caseBean = (SelectCaseBean) msg.obj;
                    // caseStyle is what message 7 and updateCurrentProgress use to choose a bar,
                    // so it must be set before the first timer tick of the case.
                    caseStyle = caseBean.getCaseStyle();
                    updateCaseProgressText(caseBean.getCasePath());
                    // Cycles from 0 to selectedCases.size() - 1 and wraps: with 3 cases it goes 1,
                    // 2, 0, 1 and so on.
                    caseIndex++;
                    if (caseIndex > (selectedCases.size() - 1)) {
                        caseIndex = 0;
                    }
                    // The fragment for this case is shown three seconds later, through message -8.
                    sendDelayedCaseMessage(caseBean);
                    break;
                case 2:
                    // a case finished executing
                    cancelProgressTimer();
                    // Message 2 ends a case: the timer stops, a copy of the result joins
                    // finishedCases, the matching selected cases take its state, report name and
                    // ID, and both fragments are dropped so the next case builds new ones.
                    SelectCaseBean selectCaseBean = (SelectCaseBean) msg.obj;
                    // finishedCases keeps a copy, so later changes to the bean passed in do not
                    // alter the recorded result.
                    finishedCases.add(copyCaseInfo(selectCaseBean));

                    if (selectedCases != null && selectedCases.size() > 0) {
                        for (SelectCaseBean bean : selectedCases) {
                            if (bean.getCasePath().equals(selectCaseBean.getCasePath())) {
                                bean.setCaseState(selectCaseBean.getCaseState());
                                bean.setReportName(selectCaseBean.getReportName());
                                bean.setCaseID(selectCaseBean.getCaseID());
                            }
                        }
                    }

                    videoFragment = null;
                    browserFragment = null;

                    // Network loss takes priority: the head stays in the queue and the user
                    // chooses between abort and continue. A stop from message -9 closes the
                    // screen. Otherwise the head is removed and message -5 moves to the next case.
                    if (networkLost) {
                        stopping = false;
                        showTestDailog();
                    } else if (stopping && !networkLost) {
                        showNetWorkTestDailog();
                    } else {
                        if (pendingCases != null && pendingCases.size() > 0) {
                            pendingCases.remove(0);
                        }

                        if (mainHandler != null) {
                            mainHandler.sendEmptyMessage(-5);
                        }
                    }

                    break;
                case 3:
                    // progress reported by the running case
                    SelectCaseBean bean = (SelectCaseBean) msg.obj;

                    // HTTP, ping and DNS share one bar: HTTP uses 0 to httpPercent, ping the next
                    // pingPercent, DNS the last dnsPercent. Example: an HTTP case at 50 with
                    // httpPercent 90 passes 45 on.
                    if (bean.getCasePath().contains("03001")) {
                        updateCaseProgress(bean.getCasePath(), bean.getExeProgress()
                                * httpPercent / 100f);
                    } else if (bean.getCasePath().contains("04002")) {
                        // Ping at 50 with httpPercent 90 and pingPercent 10 passes 50 × 10 / 100 +
                        // 90 = 95.
                        updateCaseProgress(bean.getCasePath(), bean.getExeProgress()
                                * pingPercent / 100f + httpPercent);
                    } else if (bean.getCasePath().contains("04003")) {
                        updateCaseProgress(bean.getCasePath(), bean.getExeProgress()
                                * dnsPercent / 100f + httpPercent + pingPercent);
                    } else {
                        updateCaseProgress(bean.getCasePath(), bean.getExeProgress());
                    }
                    break;
                case 4:
                    // all cases done and report handled
                    if (exitRequested) {
                        finish();
                    } else {
                        requestTestInfo(99);
                    }
                    // The queue is refilled from selectedCases and executedCount reset, so another
                    // run could start from a full list.
                    if (pendingCases != null) {
                        pendingCases.clear();
                    }
                    executedCount = 0;
                    pendingCases.addAll(selectedCases);
                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                    break;
                // Posted by retryUploadCallback when the retry also fails.
                case 5:
                    showUploadFailDialog();
                    break;
                case 7:
                    // progress tick from the timer
                    int pro = msg.arg1;

                    // totalTime is 120 / 15 = 8 steps. Example: arg1 3 on a browse case gives 3 ×
                    // 12.5 = 37.5; on an HTTP case with httpPercent 90 it gives 33.75.
                    int totalTime = timeoutSeconds / progressIntervalSec;
                    if (caseStyle.toUpperCase().contains("HTTP".toUpperCase())) {
                        updateCurrentProgress(pro * (100f / totalTime) * httpPercent / 100);
                    } else if (caseStyle.toUpperCase().contains("ping".toUpperCase())) {
                        updateCurrentProgress(pro * (100f / totalTime) * pingPercent / 100
                                + httpPercent);
                    } else if (caseStyle.toUpperCase().contains("dns".toUpperCase())) {
                        updateCurrentProgress(pro * (100f / totalTime) * dnsPercent / 100
                                + httpPercent + pingPercent);
                    } else {

                        updateCurrentProgress(pro * (100f / totalTime));
                    }
                    break;
                case 8:
                    OTSSDKCaseExecEntity dataBean = (OTSSDKCaseExecEntity) msg.obj;
                    // Each callback adds its network value and a "|" separator to caseSymbols;
                    // reportTotalResult later drops the final separator.
                    if (caseSymbols != null) {
                        caseSymbols.append(dataBean.getNetwork()).append("|");
                    }
                    // callbackIndex starts at 1 and is pre-incremented, so the first case callback
                    // is sent with action 2.
                    sendCaseCallback(dataBean, ++callbackIndex);
                    LogUtils.d("zc4g", "OTSSDKCaseExecEntity--回调的信息->data---" + dataBean.toString());
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private LiveVideoFragment liveFragment;
    private StringBuilder caseSymbols = new StringBuilder();
    /**
     * Collects report name lists posted as message 0. showCaseFragment clears the list at the
     * start of each case.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 0:

                    ArrayList<String> listBean = (ArrayList<String>) msg.obj;
                    reportNames.addAll(listBean);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Shows the final result text and closes the screen with result code 2 when the user confirms.
     * The dialog cannot be cancelled, so the button is the only way out.
     */
    private void showResultDialog(String message) {
        if (hintsDialog != null) {
            hintsDialog.dismiss();
        }

        final String strKeyword1 = "[";
        final String strKeyword2 = "]";
        // Only the first "[" and the first "]" are located. The highlight is applied only when
        // both exist; otherwise the text is shown as it is.
        int i1 = message.indexOf(strKeyword1);
        int i2 = message.indexOf(strKeyword2);

        SpannableStringBuilder style = null;
        if (i1 != -1 && i2 != -1) {
            message = message.replace("[", "").replace("]", "");
            style = new SpannableStringBuilder(message);
            ForegroundColorSpan foreSpan = new ForegroundColorSpan(
                    mContext.getResources().getColor(R.color.zc_pink));

            // Removing "[" moves the "]" position back by one, so the span ends at i2 - 1.
            // Example: "ab[cd]e" becomes "abcde" with "cd" (2 to 4) coloured.
            style.setSpan(foreSpan, i1, i2 - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        } else {
            style = new SpannableStringBuilder(message);
        }


        hintsDialog = new HintsDialog(mContext, HintsDialog.STYLE_DEFAULT, "", "");
        hintsDialog.setTitleSpannableStringBuilder(style);
        hintsDialog.setStyle(HintsDialog.STYLE_SINGLE_BUTTON);
        hintsDialog.setButton(new BaseDialog.ButtonListener() {
            @Override
            public void OnPositiveButtonClickListener(String value) {
                loadingDialog.dismiss();
                setResult(2);
                finish();

            }
        }, new int[]{R.string.sure});
        hintsDialog.isShowHintImg(true);
        hintsDialog.setCancelable(false);
        if (!isFinishing()) {//判斷此Activity是否finish的，如果是finis就不顯示
            hintsDialog.show();
        }

    }


    private long startTime;


    /**
     * exitRequested makes the end of the run use the plain upload and close the screen in message
     * 4. stopRequested is set on the background thread just before StopExec, so advanceCases will
     * not start another case when the current one ends.
     */
    private void stopTest() {
        exitRequested = true;
        FcToast.showLongToast(this, "正在停止....");
        new Thread(new Runnable() {
            @Override
            public void run() {
                stopRequested = true;
                execPresenter.StopExec();
            }
        }).start();

    }

    /**
     * Runs on the pool. It writes reportBuilder to the report file, then uploads the report. After
     * a user stop it uses the plain upload and posts message 4 straight away; otherwise it uses
     * the immediate upload and waits for uploadCallback.
     */
    private Runnable uploadTask = new Runnable() {

        @Override
        public void run() {
            FileFunsUtils.WriteFile(OTSSdkConfig.getReportRecordPath(), reportFileName, reportBuilder.toString(), true);

            String reportPath = OTSSdkConfig.getReportRecordPath()
                    + File.separator + reportFileName;

            if (exitRequested) {
                OTSEngine.uploadReports(productCode, false, reportPath);
                if (mainHandler != null) {
                    mainHandler.sendEmptyMessage(4);
                }
            } else {

                ArrayList<String> reportList = new ArrayList<String>();
                reportList.add(reportPath);
                OTSEngine.uploadReportsImmediately_planinfo(reportList, false, uploadCallback);
            }
        }
    };


    /**
     * Success posts an untyped text message (arriving as 0), then 4 to finish the run and -1 to
     * dismiss the loading dialog. Failure goes to one automatic retry through retryUpload.
     */
    private UploadImmediateCallBack uploadCallback = new UploadImmediateCallBack() {

        @Override
        public void onUploadCallback(boolean status, ArrayList filePaths) {

            if (status) {
                if (mainHandler != null) {
                    Message msg = new Message();
                    msg.obj = "上传成功";
                    mainHandler.sendMessage(msg);
                    mainHandler.sendEmptyMessage(4);
                    mainHandler.sendEmptyMessage(-1);
                }
            } else {
                retryUpload();
            }
        }
    };

    /**
     * Upload now retries through retryUpload. Next time posts message 4, closes the screen when
     * the loading dialog still exists, and starts one more immediate upload with uploadCallback.
     */
    private void showUploadFailDialog() {

        hintsDialog = new HintsDialog(mContext, "提示", "测试数据上传失败，建议你检查网络连通性并重新上传。选择“下次再说”，将在下次启动客户端时自动上传测试数据。");
        hintsDialog.setButton(new BaseDialog.ButtonListener() {
            @Override
            public void OnPositiveButtonClickListener(String value) {
                loadingDialog.dismiss();
                retryUpload();
            }
        }, new BaseDialog.ButtonListener() {

            @Override
            public void OnPositiveButtonClickListener(String value) {

                if (mainHandler != null) {
                    mainHandler.sendEmptyMessage(4);
                }
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    finish();
                }

                String reportPath = OTSSdkConfig.getReportRecordPath()
                        + File.separator + reportFileName;
                ArrayList<String> reportList = new ArrayList<String>();
                reportList.add(reportPath);
                OTSEngine.uploadReportsImmediately_planinfo(reportList, false, uploadCallback);
            }
        }, R.string.zhongce_upload_now, R.string.zhongce_nexy_time);
        hintsDialog.show();
    }

    /**
     * Set only by message -9 and cleared when network loss is handled in message 2.
     */
    private boolean stopping = false;


    /**
     * Used only by the continue path of showTestDailog, after the head case's bar has been reset.
     * It fills the group bar to 100 when executedCount has reached the group's end, and otherwise
     * sets it as if the case had run to completion.
     */
    private void completeCaseProgress(String caseCode) {

        if (caseCode.contains("02001")) {
            if (executedCount >= browseCount) {
                browseProgressBar.setProgress(100);
                browserPercentText.setText(browseProgressBar.getProgress() + percentSign);
            } else {
                updateCaseProgress(caseCode, 100);
            }

        } else if (caseCode.contains("02011") || caseCode
                .contains("02015")) {
            if (executedCount >= browseCount + videoCount) {
                videoProgressBar.setProgress(100);
                videoPercentText.setText(videoProgressBar.getProgress() + percentSign);
            } else {
                updateCaseProgress(caseCode, 100);
            }

        } else if (caseCode.contains("03001")) {
            // HTTP, ping and DNS all compare against totalCount because they share the HTTP bar.
            // Below that count, HTTP completion stops at httpPercent and ping completion at
            // httpPercent + pingPercent.
            if (executedCount >= totalCount) {
                httpProgressBar.setProgress(100);
                httpPercentText.setText(httpProgressBar.getProgress() + percentSign);
            } else {
                updateCaseProgress(caseCode, httpPercent);
            }
        } else if (caseCode.contains("04002")) {
            if (executedCount >= totalCount) {
                httpProgressBar.setProgress(100);
                httpPercentText.setText(httpProgressBar.getProgress() + percentSign);
            } else {
                updateCaseProgress(caseCode, httpPercent + pingPercent);
            }
        } else if (caseCode.contains("04003")) {
            if (executedCount >= totalCount) {
                httpProgressBar.setProgress(100);
                httpPercentText.setText(httpProgressBar.getProgress() + percentSign);
            } else {
                updateCaseProgress(caseCode, 100);
            }
        } else {
            if (executedCount >= browseCount + videoCount + httpCount
                    + otherCount) {
                otherProgressBar.setProgress(100);
                otherPercentText.setText(otherProgressBar.getProgress() + percentSign);
            } else {
                updateCaseProgress(caseCode, 100);
            }
        }
    }

    /**
     * Converts a case's own progress into its group bar's value through calcProgress and only ever
     * raises the bar. A lower value is ignored, so the bar does not move back during a case; only
     * the reset methods lower it.
     */
    private void updateCaseProgress(String caseCode, float executeProgress) {

        if (caseCode.contains("02001")) {
            float preExecuted = calcProgress(caseCode, executeProgress,
                    executedCount, browseCount);
            if (preExecuted > browseProgressBar.getProgress()) {
                browseProgressBar.setProgress((int) preExecuted);
                browserPercentText.setText(browseProgressBar.getProgress() + percentSign);
            }
        } else if (caseCode.contains("02011") || caseCode
                .contains("02015")) {
            float preExecuted = calcProgress(caseCode, executeProgress,
                    executedCount, videoCount);
            if (preExecuted > videoProgressBar.getProgress()) {
                videoProgressBar.setProgress((int) preExecuted);
                videoPercentText.setText(videoProgressBar.getProgress() + percentSign);
            }
        } else if (caseCode.contains("03001")) {
            float preExecuted = calcProgress(caseCode, executeProgress,
                    executedCount, httpCount);
            if (preExecuted > httpProgressBar.getProgress()) {
                httpProgressBar.setProgress((int) preExecuted);
                httpPercentText.setText(httpProgressBar.getProgress() + percentSign);
            }
        } else if (caseCode.contains("04002")) {
            float preExecuted = calcProgress(caseCode, executeProgress,
                    executedCount, pingCount);
            if (preExecuted > httpProgressBar.getProgress()) {
                httpProgressBar.setProgress((int) preExecuted);
                httpPercentText.setText(httpProgressBar.getProgress() + percentSign);
            }
        } else if (caseCode.contains("04003")) {
            float preExecuted = calcProgress(caseCode, executeProgress,
                    executedCount, dnsCount);
            if (preExecuted > httpProgressBar.getProgress()) {
                httpProgressBar.setProgress((int) preExecuted);
                httpPercentText.setText(httpProgressBar.getProgress() + percentSign);
            }
        } else {
            float preExecuted = calcProgress(caseCode, executeProgress,
                    executedCount, otherCount);
            if (preExecuted > otherProgressBar.getProgress()) {
                otherProgressBar.setProgress((int) preExecuted);
                otherPercentText.setText(otherProgressBar.getProgress() + percentSign);
            }
        }
    }

    /**
     * Same as updateCaseProgress, but it picks the group from caseStyle, which message 1 set,
     * instead of from a case path. This lets timer ticks move the bar for the running case.
     */
    private void updateCurrentProgress(float executeProgress) {

        if (caseStyle.toUpperCase().contains(
                "Browse".toUpperCase())) {
            float preExecuted = calcProgress("02001",
                    executeProgress, executedCount, browseCount);

            if (preExecuted > browseProgressBar.getProgress()) {
                browseProgressBar.setProgress((int) preExecuted);
                browserPercentText.setText(browseProgressBar.getProgress() + percentSign);
            }
        } else if (caseStyle.toUpperCase().contains(
                "Video".toUpperCase())) {
            float preExecuted = calcProgress("02011",
                    executeProgress, executedCount, videoCount);
            if (preExecuted > videoProgressBar.getProgress()) {
                videoProgressBar.setProgress((int) preExecuted);
                videoPercentText.setText(videoProgressBar.getProgress() + percentSign);
            }
        } else if (caseStyle.toUpperCase().contains(
                "HTTP".toUpperCase())) {
            float preExecuted = calcProgress("03001",
                    executeProgress, executedCount, httpCount);
            if (preExecuted > httpProgressBar.getProgress()) {
                httpProgressBar.setProgress((int) preExecuted);
                httpPercentText.setText(httpProgressBar.getProgress() + percentSign);
            }
        } else if (caseStyle.toUpperCase().contains(
                "ping".toUpperCase())) {
            float preExecuted = calcProgress("04002",
                    executeProgress, executedCount, pingCount);
            if (preExecuted > httpProgressBar.getProgress()) {
                httpProgressBar.setProgress((int) preExecuted);
                httpPercentText.setText(httpProgressBar.getProgress() + percentSign);
            }
        } else if (caseStyle.toUpperCase().contains(
                "dns".toUpperCase())) {
            float preExecuted = calcProgress("04003",
                    executeProgress, executedCount, dnsCount);
            if (preExecuted > httpProgressBar.getProgress()) {
                httpProgressBar.setProgress((int) preExecuted);
                httpPercentText.setText(httpProgressBar.getProgress() + percentSign);
            }
        } else {
            float preExecuted;
            if (otherCount == 0) {
                preExecuted = 0;
            } else {
                // Example: 2 other cases, 3 cases in the earlier groups, executedCount 5 and
                // progress 40 give (5 − 3 − 1) × 50 + 40 / 2 = 70.
                preExecuted = (executedCount - browseCount - videoCount
                        - httpCount - 1) * (100f / otherCount)
                        + executeProgress / otherCount;
            }
            if (preExecuted > otherProgressBar.getProgress()) {
                otherProgressBar.setProgress((int) preExecuted);
                otherPercentText.setText(otherProgressBar.getProgress() + percentSign);
            }
        }
    }

    /**
     * Bar value = completed cases in the group × share per case + the current case's progress /
     * group size. Subtracting earlier groups from executedCount gives the position within the
     * group only when those groups' cases ran first.
     */
    private float calcProgress(String caseCode, float executeProgress,
                               int executedCount, int caseCount) {

        float preExecuted;
        if (caseCode.contains("03001")) {
            // Example: no browse or video cases, 2 HTTP cases, httpPercent 90, second case
            // (executedCount 2) at an already-scaled 45: (2 − 1) × 45 + 45 / 2 = 67.5.
            preExecuted = (executedCount - browseCount - videoCount - 1)
                    * ((float) httpPercent / caseCount) + executeProgress
                    / caseCount;
        } else if (caseCode.contains("04002")) {
            preExecuted = (executedCount - browseCount - videoCount - httpCount - 1)
                    * ((float) pingPercent / caseCount) + executeProgress
                    / caseCount;
        } else if (caseCode.contains("04003")) {
            preExecuted = (executedCount - browseCount - videoCount - httpCount - pingCount - 1)
                    * ((float) dnsPercent / caseCount) + executeProgress
                    / caseCount;
        } else if (caseCode.contains("02001")) {
            // Example: 4 browse cases, executedCount 2, progress 50: 1 × 25 + 50 / 4 = 37.5.
            preExecuted = (executedCount - 1) * (100f / caseCount)
                    + executeProgress / caseCount;
        } else if (caseCode.contains("02011")
                || caseCode.contains("02015")) {
            preExecuted = (executedCount - browseCount - 1) * (100f / caseCount)
                    + executeProgress / caseCount;
        } else {
            preExecuted = (executedCount - browseCount - videoCount - httpCount - pingCount - dnsCount - 1)
                    * (100f / caseCount) + executeProgress / caseCount;
        }
        return preExecuted;
    }

    /**
     * One more upload attempt after a two-second pause on the pool. The loading dialog is shown
     * through runOnUiThread because this can be called from an upload callback thread.
     */
    private void retryUpload() {
        // After onDestroy has shut the pool down, no upload can be queued, so the screen just
        // finishes.
        if (threadPool.isShutdown()) {
            this.finish();
            return;
        }
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.setTitle("正在上传报告");
                    loadingDialog.show();
                }
            });
        }
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                uploading = false;
                String reportPath = OTSSdkConfig.getReportRecordPath()
                        + File.separator + reportFileName;
                ArrayList<String> reportList = new ArrayList<String>();
                reportList.add(reportPath);
                OTSEngine.uploadReportsImmediately_planinfo(reportList, false, retryUploadCallback);
            }
        });

    }

    /**
     * Unlike uploadCallback, a failure here does not retry; it posts message 5 for the choice
     * dialog and an untyped failure-text message that arrives as 0.
     */
    private UploadImmediateCallBack retryUploadCallback = new UploadImmediateCallBack() {

        @Override
        public void onUploadCallback(boolean status, ArrayList filePaths) {

            if (status) {
                if (mainHandler != null) {
                    Message msg = new Message();
                    msg.obj = "上传成功";
                    mainHandler.sendMessage(msg);
                    mainHandler.sendEmptyMessage(4);
                }
            } else {
                if (mainHandler != null) {
                    mainHandler.sendEmptyMessage(5);

                    Message msg = new Message();
                    msg.obj = "上传失败";
                    mainHandler.sendMessage(msg);
                }
            }
        }
    };


    /**
     * Passed to every case start and server request. sendCaseCallback and reportTotalResult parse
     * it with Long.valueOf, and a null or non-numeric value lands in their catch and leaves the
     * entity null.
     */
    public static String sign = null;


    /**
     * Shown by message 2 when the network was lost. Abort closes the screen while networkLost is
     * still set; continue clears it and runs the interrupted case again.
     */
    public void showTestDailog() {
        hintsDialog = new HintsDialog(mContext, "提示", "来电话了，是否终止测试？");
        hintsDialog.setButton(new BaseDialog.ButtonListener() {
            @Override
            public void OnPositiveButtonClickListener(String value) {
                if (networkLost) {
                    SPUtils.put(mContext, "0", false);
                    loadingDialog.dismiss();
                    finish();
                }
            }
        }, new BaseDialog.ButtonListener() {

            @Override
            public void OnPositiveButtonClickListener(String value) {
                networkLost = false;
                resetCaseProgress(pendingCases.get(0).getCasePath());
                // The head case was not removed in message 2, so advanceCases runs it again.
                // Decrementing first keeps executedCount unchanged after advanceCases adds one
                // back.
                executedCount--;
                completeCaseProgress(pendingCases.get(0).getCasePath());
                advanceCases();
                loadingDialog.dismiss();
            }
        }, R.string.abort_test, R.string.continue_test);
        hintsDialog.setCancelable(false);
        hintsDialog.show();
    }

    /**
     * Copies case number, report name, style and name, and what the run recorded (ID, times, KPI,
     * report path, results, network), into a new bean. The report name is copied only when the
     * case number is non-empty.
     */
    private SelectCaseBean copyCaseInfo(SelectCaseBean beanOld) {
        // Only the listed fields are carried over; every other field of the new bean keeps its
        // default.
        SelectCaseBean beanNew = new SelectCaseBean();
        if (!TextUtils.isEmpty(beanOld.getCaseNumber())) {
            beanNew.setCaseNumber(beanOld.getCaseNumber());
        }
        if (!TextUtils.isEmpty(beanOld.getCaseNumber())) {
            beanNew.setReportName(beanOld.getReportName());
        }
        if (!TextUtils.isEmpty(beanOld.getCaseStyle())) {
            beanNew.setCaseStyle(beanOld.getCaseStyle());
        }
        if (!TextUtils.isEmpty(beanOld.getCaseName())) {
            beanNew.setCaseName(beanOld.getCaseName());
        }
        beanNew.setCaseID(beanOld.getCaseID());
        beanNew.setStartTime(beanOld.getStartTime());
        beanNew.setStartTimeL(beanOld.getStartTimeL());
        beanNew.setEndTimeL(beanOld.getEndTimeL());
        beanNew.setResultKPI(beanOld.getResultKPI());
        beanNew.setReportPath(beanOld.getReportPath());
        beanNew.setDetailresult(beanOld.getDetailresult());
        beanNew.setSummaryresult(beanOld.getSummaryresult());
        beanNew.setNetName(beanOld.getNetName());
        beanNew.setNetDBM(beanOld.getNetDBM());
        return beanNew;
    }


    /**
     * Numbers case callbacks; pre-incremented in message 8, so the first action value sent is 2.
     */
    private int callbackIndex = 1;

    /**
     * 众测测试请求
     *
     * @param requestType
     */
    private void requestTestInfo(final int requestType) {
        LogUtils.kk("makeTestInfoRequest requestType " + requestType);
        // Sends the test ID, the request type and sign through ZhongCeTestHelper. Only type 99
        // shows the result dialog and sends the total result, on success as well as on failure, so
        // the run always ends in that dialog.
        new ZhongCeTestHelper(mContext, FcSharedPreference.getZhongCeTestID(this), requestType,
                sign).sendTestRequestFor4g(new BaseJsonDataParser(mContext) {
            @Override
            protected Object readData(JsonObjectReader reader) {
                ZcActivityTestResp respBean = new ZcActivityTestResp();
                // A reply that fails to parse still yields an empty response bean, so onSuccess
                // can run with empty fields.
                try {
                    reader.readObject(respBean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return respBean;

            }

            @Override
            protected void onSuccess(Object result) {
                ZcActivityTestResp bean = (ZcActivityTestResp) result;
                if (requestType == 99) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    showResultDialog(bean.result_msg);
                    reportTotalResult();
                }
            }

            @Override
            protected void onFail(int errorCode, String errorMsg) {
                // Error 1015 stops a running test, or closes the screen when no test is running,
                // whatever the request type was.
                if (errorCode == 1015) {
                    if (running) {
                        stopTest();
                        SPUtils.put(mContext, "0", false);
                    } else {
                        finish();
                    }
                } else if (requestType == 1 && errorCode == 1023) {
                    // Only a type-1 request failing with 1023 sets bandwidthError.
                    bandwidthError = true;
                }
                if (requestType == 99) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    showResultDialog(errorMsg);
                    reportTotalResult();
                }
            }
        });
    }

    /**
     * Sleeps three seconds on a new thread, then posts message -8 with the case. The handler is
     * read into a local variable so a null check and the send see the same value even if onDestroy
     * clears the field in between.
     */
    private void sendDelayedCaseMessage(final SelectCaseBean caseBean) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Message msg = new Message();
                    msg.obj = caseBean;
                    msg.what = -8;
                    // 延时三秒
                    Thread.sleep(3000);
                    Handler handler = mainHandler;
                    if (handler != null) {
                        handler.sendMessage(msg);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }


    /**
     * Sends one finished case's times, network, device and location data to the case-finish
     * endpoint. The reply is only logged, and a failure does not affect the run.
     */
    private void sendCaseCallback(OTSSDKCaseExecEntity dataBean, int caseIndex) {
        JSONObject jsonObject = new JSONObject();
        BaseStringEntity entity = null;
        try {
            jsonObject.put("mobile", FcSharedPreference.getMobile(mContext));
            jsonObject.put("zc_id", FcSharedPreference.getZhongCeTestID(mContext));
            jsonObject.put("action", caseIndex);
            jsonObject.put("scene", FcSharedPreference.get4gTestScene(mContext));
            jsonObject.put("place", FcSharedPreference.get4gTestPlace(mContext));
            jsonObject.put("imei", AppUtils.getIMEI(mContext));
            jsonObject.put("case_begin_time", TimeUtils.transferLongToString(dataBean.getStarttime()));
            jsonObject.put("case_end_time", TimeUtils.transferLongToString(dataBean.getEndtime()));
            jsonObject.put("stage", dataBean.getTexttype());
            jsonObject.put("network_type", dataBean.getNetwork());
            jsonObject.put("network_operator", dataBean.getOperationName());
            jsonObject.put("terminal_mac", dataBean.getMac());
            jsonObject.put("terminal", dataBean.getModel());
            jsonObject.put("terminal_inner_ip", dataBean.getLocalIP());
            jsonObject.put("terminal_outer_ip", dataBean.getPublicIP());
            jsonObject.put("brand", dataBean.getMfr());
            jsonObject.put("sign", Long.valueOf(sign));
            LogUtils.i("zc4g", "sendCaseCallBackDataToService---->");
            entity = new BaseStringEntity(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
            entity = null;
        }

        DataLoaderUtils.loadUrl(ZhongCeTest4GDetailActivity.this, "zcActivityTestV3CaseFinish", entity, new BaseJsonDataParser(ZhongCeTest4GDetailActivity.this) {
            @Override
            protected Object readData(JsonObjectReader reader) {
                BaseResp bean = new BaseResp();
                try {
                    reader.readObject(bean);
                } catch (Exception e) {

                    e.printStackTrace();
                }
                return bean;
            }

            @Override
            protected void onSuccess(Object result) {
                BaseResp bean = (BaseResp) result;
                LogUtils.i("zc4g", "onSuccess--result_code>" + bean.result_code);
                LogUtils.i("zc4g", "onSuccess--result_code>" + bean.result_code);
            }

            @Override
            protected void onFail(int errorCode, String errorMsg) {
                LogUtils.i("zc4g", "onFail--errorCode>" + errorCode + "---errorMsg---->" + errorMsg);
            }
        });
    }

    /**
     * Sends the joined network list of all case callbacks to the unified endpoint. On success it
     * triggers a refresh of the user's test status.
     */
    private void reportTotalResult() {
        JSONObject jsonObject = new JSONObject();
        BaseStringEntity entity = null;
        try {
            jsonObject.put("mobile", FcSharedPreference.getMobile(mContext));
            jsonObject.put("zc_id", FcSharedPreference.getZhongCeTestID(mContext));
            jsonObject.put("scene", FcSharedPreference.get4gTestScene(mContext));
            jsonObject.put("place", FcSharedPreference.get4gTestPlace(mContext));
            jsonObject.put("imei", AppUtils.getIMEI(mContext));
            // Drops the trailing "|": "A|B|" becomes "A|B". With no callbacks, substring(0, -1)
            // throws, and the catch leaves the entity null.
            jsonObject.put("case_symbol", caseSymbols.substring(0, caseSymbols.length() - 1));
            jsonObject.put("sign", Long.valueOf(sign));
            LogUtils.i("zc4g", "sendTotalCaseCallBackDataToService---->");
            entity = new BaseStringEntity(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
            entity = null;
        }

        DataLoaderUtils.loadUrl(ZhongCeTest4GDetailActivity.this, "zcActivityTestV3Unified", entity, new BaseJsonDataParser(ZhongCeTest4GDetailActivity.this) {
            @Override
            protected Object readData(JsonObjectReader reader) {
                BaseResp bean = new BaseResp();
                try {
                    reader.readObject(bean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return bean;
            }

            @Override
            protected void onSuccess(Object result) {
                BaseResp bean = (BaseResp) result;
                AppUtils.getUserTestStatusRequest(mContext);
                LogUtils.i("zc4g", "onSuccess--result_code>" + bean.result_code);
                LogUtils.i("zc4g", "onSuccess--result_code>" + bean.result_code);
            }

            @Override
            protected void onFail(int errorCode, String errorMsg) {
                LogUtils.i("zc4g", "onFail--errorCode>" + errorCode + "---errorMsg---->" + errorMsg);
            }
        });
    }
}
