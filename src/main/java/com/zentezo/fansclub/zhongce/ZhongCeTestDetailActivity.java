/*
 * Runs a batch of network test cases on screen, shows progress per category, then writes a plan
 * report, uploads it and reports the outcome to a server. The presenter created in initTitleBar
 * loads the case list and answers through the ExecInterface callbacks, which post integer codes to
 * mainHandler. That handler drives each step on the UI thread: start (-4), case started (1),
 * progress (3), case done (2), next case or report (-5), uploaded (4) and result (-1). Cases run
 * one at a time from the selectedCases queue, while allCases keeps every case with its state for
 * the final report. A per-case Timer posts tick messages and stops a case that runs too long, and
 * onDestroy nulls both handlers so late background posts are dropped.
 */
package com.zentezo.fansclub.zhongce;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.json.stream.JsonObjectReader;
import com.zentezo.fansclub.BaseActivity;
import com.zentezo.fansclub.R;
import com.zentezo.fansclub.config.FcSharedPreference;
import com.zentezo.fansclub.me.pim.DefaultItemCreator;
import com.zentezo.fansclub.zhongce.factory.AwardExplainDataFactory;
import com.zentezo.fansclub.otssdk.OTSSdkConfig;
import com.zentezo.fansclub.otssdk.beans.ReportBean;
import com.zentezo.fansclub.otssdk.beans.ReportCaseBean;
import com.zentezo.fansclub.otssdk.beans.SelectCaseBean;
import com.zentezo.fansclub.otssdk.interfaces.ExecInterface;
import com.zentezo.fansclub.otssdk.presenters.ExecPresenter;
import com.zentezo.fansclub.otssdk.utils.CaseStyleSort;
import com.zentezo.fansclub.otssdk.utils.FileFunsUtils;
import com.zentezo.fansclub.otssdk.utils.Funs;
import com.zentezo.fansclub.otssdk.utils.SPUtils;
import com.zentezo.fansclub.otssdk.views.LoadingDialog;
import com.zentezo.fansclub.resp.ZcActivityTestResp;
import com.zentezo.fansclub.base.BaseJsonDataParser;
import com.zentezo.fansclub.views.FcToast;
import com.zentezo.fansclub.utils.LogUtils;
import com.zentezo.fansclub.views.BaseDialog.ButtonListener;
import com.zentezo.fansclub.views.HintsDialog;
import com.chinamobile.ots.conf.OTSEngine;
import com.chinamobile.ots.saga.upload.UploadImmediateCallBack;
import com.chinamobile.ots.util.common.DeviceInfoUtil;
import com.chinamobile.ots.util.jcommon.DateFormater;
import com.chinamobile.ots.util.jcommon.MD5Builder;
import com.chinamobile.ots.util.jlog.OTSLog;
import com.chinamobile.ots.videotest.popui.VideoTestPopFragment;
import com.chinamobile.ots.workflow.engine.ext.autoexec.EngineExtInfoCollector;
import com.chinamobile.ots.workflow.saga.DataCenter;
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

import rainbowbox.uiframe.activity.ListBrowserActivity;

public class ZhongCeTestDetailActivity extends BaseActivity implements
		OnClickListener, ExecInterface {

	private ProgressBar browserProgress;
	private ProgressBar videoProgress;
	private ProgressBar httpProgress;
	private ProgressBar otherProgress;

	private TextView browserPercentageTv;
	private TextView videoPercentageTv;
	private TextView httpPercentageTv;
	private TextView otherPercentageTv;

	/**
	 * Set on the stop thread in stopTest. Once true, uploadReportsDone starts no further cases and
	 * goes straight to the report.
	 */
	private boolean stopping;

	/**
	 * 申请测试人数
	 */
	private TextView applyCountTv;
	/**
	 * 流量总奖励
	 */
	private TextView awardTv;
	/**
	 * 奖励说明
	 */
	private Button awardExplainBtn;
	private ListView caseListView;
	private LoadingDialog loadingDialog;
	private ExecutorService executorService;
	private TimerTask progressTask;
	private Timer progressTimer;
	private int browserCount, videoCount, httpCount, otherCount;
	/**
	 * Every case of the plan with its state, report name and timing. It stays whole for the final
	 * report while selectedCases is consumed.
	 */
	private ArrayList<SelectCaseBean> allCases;

	/**
	 * Queue of cases still to run. The head is the running case and is removed when message 2
	 * arrives; startTest and message 4 refill it from allCases.
	 */
	private ArrayList<SelectCaseBean> selectedCases;

	private LinearLayout browserProLayout;
	private LinearLayout videoProLayout;
	private LinearLayout httpProLayout;
	private LinearLayout otherProLayout;

	private HintsDialog hintsDialog;

	/**
	 * True once a non-empty case list arrives, and false again when the report is built. It
	 * decides whether Back asks before leaving.
	 */
	private boolean hasCases = false;

	/**
	 * Set when START_TEST fails with code 1023; showResultDialog then shows only the thanks text.
	 */
	private boolean noAward = false;

	private LinearLayout fragmentContainer;

	private VideoTestPopFragment videoFragment;
	private WebBrowers1 browserFragment;
	/**
	 * Lines shown in caseListView. listHandler appends to it and showCaseFragment clears it for
	 * each new case.
	 */
	private ArrayList<String> resultList;

	private DataAdapter adapter;

	private ArrayList<String> reportList;

	private ExecPresenter execPresenter;

	private String taskName = "测试任务";
	private String planId;
	private long startTime;

	/**
	 * Timer ticks of the running case, about one per second; cancelTimer resets it to 0.
	 */
	private int elapsedTicks = 0;

	/**
	 * Advances with each started case and wraps to 0 past the last entry of allCases.
	 */
	private int currentIndex = 0;

	private int originalCaseCount;
	private String caseStyle;
	/**
	 * Number of cases started in the current run, so it is 1 while the first case runs. The
	 * progress formulas subtract the earlier groups' counts from it to find the position within a
	 * group.
	 */
	private int caseIndex;
	private String uid;

	private PowerManager powerManager;
	PowerManager.WakeLock wakeLock;
	private Map<String, String> captionNames;
	/**
	 * JSON text of the plan report. startTest adds the header, uploadReportsDone adds the case
	 * list, and uploadTask writes it to reportFileName.
	 */
	StringBuilder reportBuilder;
	private ReportBean reportBean;

	private int timerPeriod = 1000;
	private int timerDelay = 1000;

	/**
	 * True after stopTest. It makes uploadTask use the queued upload and makes message 4 close the
	 * activity instead of sending FINISH_TEST.
	 */
	private boolean finishAfterStop;

	/**
	 * startTest replaces this with planId, reportSuffix, the formatted start time and
	 * planInfoSuffix.
	 */
	private String reportFileName="2016_11_17_09_50_08.log.csv";

	private final String reportSuffix="_09900.000_0-";
	private final String planInfoSuffix=".planinfo.txt";

	private boolean isFinish;
	private String percentSuffix="%";
	/**
	 * With ticksPerStep at 15, a case is stopped after 120 ticks, and the bar moves in 120 / 15 =
	 * 8 steps of 12.5% each.
	 */
	private int timeoutTicks=120;
	private int ticksPerStep=15;
	/**
	 * Ensures the timeout stop is issued once per case; startProgressTimer clears it.
	 */
	private boolean timeoutFired;
	private boolean uploadPending = false;
	private int maxWaitSeconds=60;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhongce_test_detail);
		loadingDialog = new LoadingDialog(this);
		boolean is_appfinish = true;
		// Stores true under the preference key "0" while this screen exists; onDestroy stores
		// false.
		SPUtils.put(mContext, "0", is_appfinish);
		// initTitleBar must run before initData, because it creates the execPresenter that
		// initData asks for the case list. START_TEST is then sent without waiting for that list.
		initViews();
		initTitleBar();
		initData();
		sendTestRequest(ZhongCeTestHelper.START_TEST);

	}

	@Override
	public void onDestroy() {
		boolean is_appfinish = false;
		SPUtils.put(mContext, "0", is_appfinish);
		// Stops any running case and the presenter's pool before the handlers are dropped.
		if (execPresenter != null) {
			execPresenter.StopExec();
			execPresenter.ShutDownThreadPool();
		}
		if (executorService != null) {
			// After shutdown, uploadReports skips the upload and retryUpload finishes the activity
			// instead.
			executorService.shutdown();
		}
		EngineExtInfoCollector.removeListener();
		// Nulling both handlers makes the delayed-message thread, the timer task and the upload
		// callbacks skip their posts, since each checks for null first.
		mainHandler = null;
		listHandler = null;
		isFinish = false;
		cancelTimer();
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		loadingDialog = null;
		browserFragment = null;
		videoFragment = null;
		super.onDestroy();
	}

	private void initData() {
		allCases = new ArrayList<SelectCaseBean>();
		reportList = new ArrayList<String>();
		loadingDialog.setCancelable(false);
		captionNames = new HashMap<String, String>();
		// Runs the report upload and the retry tasks off the UI thread.
		executorService = Executors.newFixedThreadPool(5);
		captionNames = Funs.addCaptionChineseName();
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// SCREEN_DIM_WAKE_LOCK keeps the screen on, dimmed, and is held from startTest until
		// message 4 or onDestroy.
		wakeLock = powerManager.newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK, "WGW");
		uid = DataCenter.getInstance().getUid();
		reportBuilder = new StringBuilder();
		resultList = new ArrayList<String>();
		adapter = new DataAdapter(this,resultList);
		caseListView.setAdapter(adapter);
		// The presenter answers through getSelectCases and getCaseStyleCount. When exeNextTask is
		// called, the run starts.
		execPresenter.getCaseSelect(OTSSdkConfig.getTaskOne(),true);
	}

	private void initTitleBar() {
		getTitleBar().setTitle("众测详情");
		getTitleBar().setLeftBackClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackDown();
			}
		});
		// mainHandler and listHandler are field initialisers, so they already exist here and the
		// presenter gets both before any case is requested.
		execPresenter = new ExecPresenter(this,mContext);
		if (mainHandler != null)
		{
			execPresenter.setMHandler(mainHandler);
			execPresenter.setMsgHandler(listHandler);
		}
	}

	protected void onBackDown() {
		// Leaves at once when no cases are pending; otherwise asks before aborting.
		if (!hasCases) {
			finish();
		} else {
			showStopNoticeDialog();
		}
	}

	/**
	 * 展示停止提示的对话框
	 */
	protected void showStopNoticeDialog() {
		hintsDialog = new HintsDialog(mContext, "停止测试", " 是否放弃奖励，停止测试");
		// Confirm sends ABORT_TEST and then calls stopTest. Cancel only dismisses the loading
		// dialog, and the test goes on.
		hintsDialog.setButton(new ButtonListener() {
			@Override
			public void OnPositiveButtonClickListener(String msg) {
				sendTestRequest(ZhongCeTestHelper.ABORT_TEST);
				loadingDialog.dismiss();
				stopTest();
                boolean is_appfinish = false;
                SPUtils.put(mContext, "0", is_appfinish);
			}

		}, new ButtonListener() {
			@Override
			public void OnPositiveButtonClickListener(String msg) {
				loadingDialog.dismiss();
			}
		}, R.string.ok, R.string.cancel);
		hintsDialog.show();
	}

	private void initViews() {
		browserProLayout = (LinearLayout) findViewById(R.id.case_brower_pro);
		videoProLayout = (LinearLayout) findViewById(R.id.case_video_pro);
		httpProLayout = (LinearLayout) findViewById(R.id.case_http_pro);
		otherProLayout = (LinearLayout) findViewById(R.id.case_other_pro);
		caseListView = (ListView) findViewById(R.id.lv_main_ftp);
		fragmentContainer = (LinearLayout) findViewById(R.id.lnt_video);
		caseListView.setSelection(130);
		browserProgress = (ProgressBar) findViewById(R.id.pb_brower_horizontal);
		videoProgress = (ProgressBar) findViewById(R.id.pb_video_horizontal);
		httpProgress = (ProgressBar) findViewById(R.id.pb_http_horizontal);
		otherProgress = (ProgressBar) findViewById(R.id.pb_other_horizontal);
		browserProgress.setProgress(0);
		videoProgress.setProgress(0);
		httpProgress.setProgress(0);
		otherProgress.setProgress(0);

		browserPercentageTv = (TextView) findViewById(R.id.pb_brower_percentage_tv);
		videoPercentageTv = (TextView) findViewById(R.id.pb_video_percentage_tv);
		httpPercentageTv = (TextView) findViewById(R.id.pb_http_percentage_tv);
		otherPercentageTv = (TextView) findViewById(R.id.pb_other_percentage_tv);
		browserPercentageTv.setText(browserProgress.getProgress()
				+ percentSuffix);
		videoPercentageTv.setText(videoProgress.getProgress() + percentSuffix);
		httpPercentageTv.setText(httpProgress.getProgress() + percentSuffix);
		otherPercentageTv.setText(otherProgress.getProgress() + percentSuffix);

		applyCountTv = (TextView) findViewById(R.id.applycount_tv);
		int applyCount = FcSharedPreference.getZhongCeApplyCount(mContext);
		// A negative stored count shows a dash placeholder instead of a number.
		if (applyCount < 0) {
			applyCountTv.setText("————");
		} else {
			applyCountTv.setText(applyCount + "人");
		}

		awardTv = (TextView) findViewById(R.id.award_tv);
		String awardDesc = "";
		// An empty stored award description also shows the placeholder.
		if (!TextUtils.isEmpty(FcSharedPreference
				.getZhongCeAwardDesc(mContext))) {
			awardDesc = FcSharedPreference.getZhongCeAwardDesc(mContext);
		} else {
			awardDesc = "————";
		}
		awardTv.setText(awardDesc);
		awardExplainBtn = (Button) findViewById(R.id.award_explain_btn);
		awardExplainBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.award_explain_btn) {
			startAwardExplain();
		}
	}

	/**
	 * Opens a generic list screen whose rows come from AwardExplainDataFactory and are drawn by
	 * DefaultItemCreator.
	 */
	public void startAwardExplain() {
		Intent intent = ListBrowserActivity.getLaunchMeIntentExt(mContext,
				null, "", AwardExplainDataFactory.class.getName(), DefaultItemCreator.class.getName());
		mContext.startActivity(intent);
	}

	@Override
	public void setIsFinish(boolean isSucess) {
		isFinish = isSucess;
	}

	@Override
	public boolean getIsFinish() {
		return isFinish;
	}

	@Override
	public void getSelectCases(ArrayList<SelectCaseBean> datas) {
		// An empty list is ignored, so hasCases stays false. selectedCases keeps the sorted list
		// itself while allCases gets a copy of its entries, so removing items from the queue
		// leaves allCases whole. Message 0 only dismisses the loading dialog and checks the clock;
		// the run itself starts from exeNextTask.
		if (datas.size() > 0) {
			// 设置有用例状态
			hasCases = true;
			Collections.sort(datas, new CaseStyleSort());
			this.selectedCases = datas;
			if (allCases != null) {
				allCases.clear();
			}
			allCases.addAll(datas);
			if (mainHandler != null) {
				mainHandler.sendEmptyMessage(0);
			}
		}
	}

	@Override
	public void exeNextTask(ArrayList<SelectCaseBean> casebeanlists) {
		// Same as getSelectCases, but it posts -4, which starts the run.
		if (casebeanlists.size() > 0) {
			// 设置有用例状态
			hasCases = true;
			Collections.sort(casebeanlists, new CaseStyleSort());
			this.selectedCases = casebeanlists;
			if (allCases != null) {
				allCases.clear();
			}
			allCases.addAll(casebeanlists);
			if (mainHandler != null) {
				mainHandler.sendEmptyMessage(-4);
			}
		}

	}

	@Override
	public void getCaseStyleCount(int brower, int video, int http, int other) {
		this.browserCount = brower;
		this.videoCount = video;
		this.httpCount = http;
		this.otherCount = other;
		if (mainHandler != null) {
			mainHandler.sendEmptyMessage(-6);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean consumed = true;
		// When isFinish is set, Back stops the presenter and leaves. During a run with cases it
		// asks first and consumes the key. With no cases it stores true under key "0" and leaves.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (isFinish) {
				stopTest();
				consumed = super.onKeyDown(keyCode, event);
			} else {
				// 判断是否需要提示有用例执行
				if (hasCases) {
					showStopNoticeDialog();
				} else {
                    boolean is_appfinish = true;
                    SPUtils.put(mContext, "0", is_appfinish);
					consumed = super.onKeyDown(keyCode, event);
				}
			}
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}





	@Override
	public void putReportList(ArrayList<String> list) {
		reportList.addAll(list);
	}

	@SuppressWarnings("deprecation")
	private Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// -1 carries the award count from the FINISH_TEST reply in arg1.
			case -1:
				showResultDialog(msg.arg1);
				// falls through to dismiss the loading dialog and check the clock
			case 0:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				// A device year before this value only shows a warning to correct the clock; the
				// test is not blocked.
				int check_time = 2016;// 校验时间
				int beijing_year = Calendar.getInstance().get(Calendar.YEAR);
				if(beijing_year<check_time)
				{
					showAlert("系统检测到终端当前时间设置不正确， 为了保证测试正常进行，请及时修改终端系统时间后再执行测试！");
				}
				break;
			// -4 comes from exeNextTask.
			case -4:
				startTest();
				break;
			// -8 is posted by sendDelayedMessage three seconds after a case starts.
			case -8:
				SelectCaseBean bean = (SelectCaseBean) msg.obj;
				showCaseFragment(bean);
				break;
			// -6: a category with no cases hides its progress row.
			case -6:
				if (browserCount > 0) {
					browserProLayout.setVisibility(View.VISIBLE);
				} else {
					browserProLayout.setVisibility(View.GONE);
				}
				if (videoCount > 0) {
					videoProLayout.setVisibility(View.VISIBLE);
				} else {
					videoProLayout.setVisibility(View.GONE);
				}
				if (httpCount > 0) {
					httpProLayout.setVisibility(View.VISIBLE);
				} else {
					httpProLayout.setVisibility(View.GONE);
				}
				if (otherCount > 0) {
					otherProLayout.setVisibility(View.VISIBLE);
				} else {
					otherProLayout.setVisibility(View.GONE);
				}
				break;
			// -5 follows each finished case.
			case -5:
				uploadReportsDone();
				break;
			// -2 copies the report name onto the case in allCases that has the same path.
			case -2:
				SelectCaseBean casebean = (SelectCaseBean) msg.obj;
				if (allCases != null && allCases.size() > 0) {
					for (SelectCaseBean ballCases : allCases) {
						if (ballCases.getCasePath().equals(
								casebean.getCasePath())) {
							ballCases.setReportName(casebean.getReportName());
						}
					}
				}
				break;
			// -3 shows an error text from the presenter.
			case -3:
				String error = (String) msg.obj;
				Toast.makeText(mContext, "" + error, Toast.LENGTH_SHORT).show();
				break;
			// 1: a case has started. Its state in allCases becomes 2 and its case ID is copied.
			case 1:
				SelectCaseBean bean1 = (SelectCaseBean) msg.obj;
				caseStyle = bean1.getCaseStyle();
				updateProgressBarStart(bean1.getCasePath());
				if (allCases != null && allCases.size() > 0) {
					for (SelectCaseBean ballCases : allCases) {
						if (ballCases.getCasePath().equals(bean1.getCasePath())) {
							ballCases.setCaseState(2);
							ballCases.setCaseID(bean1.getCaseID());
						}
					}
				}
				// For example, with 3 cases currentIndex goes 1, 2, then back to 0.
				currentIndex++;
				if (currentIndex > (allCases.size() - 1)) {
					currentIndex = 0;
				}
				// The case view is shown three seconds later through message -8.
				sendDelayedMessage(bean1);
				break;
			case 2:
				// 2: a case has ended. cancelTimer also resets elapsedTicks for the next case.
				cancelTimer();
				SelectCaseBean bean2 = (SelectCaseBean) msg.obj;
				markProgressComplete(bean2.getCasePath());
				if (allCases != null && allCases.size() > 0) {
					for (SelectCaseBean ballCases : allCases) {
						if (ballCases.getCasePath().equals(
								bean2.getCasePath())) {
							ballCases.setCaseState(bean2.getCaseState());
							ballCases.setReportName(bean2.getReportName());
							ballCases.setCaseID(bean2.getCaseID());
						}
					}
				}

				// Dropping the head advances the queue; -5 then starts the next case or builds the
				// report.
				if (selectedCases != null && selectedCases.size() > 0) {
					selectedCases.remove(0);
				}
				// Cleared so that showCaseFragment creates new fragments for the next case.
				videoFragment = null;
				browserFragment = null;
				if (mainHandler != null)
				{
					mainHandler.sendEmptyMessage(-5);
				}
				break;
			// 3: progress of the running case, as a percentage of that case.
			case 3:
				SelectCaseBean bean3 = (SelectCaseBean) msg.obj;
				updateProgress(bean3.getCasePath(),bean3.getExeProgress());
				break;
			// 4: the report upload ended, or the user chose to upload later. A stopped run closes
			// the screen; otherwise FINISH_TEST is sent, and its reply leads to message -1. The
			// queue is then refilled from allCases, caseIndex is reset and the wake lock is
			// released.
			case 4:
				if (finishAfterStop) {
					finish();
				} else {
					sendTestRequest(ZhongCeTestHelper.FINISH_TEST);
				}
				if (selectedCases != null) {
					selectedCases.clear();
				}
				caseIndex = 0;
				selectedCases.addAll(allCases);
				if (wakeLock.isHeld()) {
					wakeLock.release();
				}
				break;
			// 5: the retry upload failed.
			case 5:
				showUploadFailDialog();
				break;
			// 7: a timer step, where arg1 is elapsedTicks / 15. With 8 steps per case, an arg1 of
			// 3 gives 3 × 12.5 = 37.5%.
			case 7:
				int ticks = msg.arg1;
				int timesPerTick = timeoutTicks / ticksPerStep;
				updateProgressByStyle(ticks * (100f / timesPerTick));
				break;
			// 8 refreshes the applicant count and the award text from preferences.
			case 8:
				updateTestNum();
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler listHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				resultList.addAll((ArrayList<String>)msg.obj);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		}
	};

	protected void updateTestNum() {

		int applyCount = FcSharedPreference.getZhongCeApplyCount(mContext);
		if (applyCount < 0) {
			applyCountTv.setText("————");
		} else {
			applyCountTv.setText(applyCount + "人");
		}

		String awardDesc = "";
		if (!TextUtils.isEmpty(FcSharedPreference
				.getZhongCeAwardDesc(mContext))) {
			awardDesc = FcSharedPreference.getZhongCeAwardDesc(mContext);
		} else {
			awardDesc = "————";
		}
		awardTv.setText(awardDesc);
	}

	/**
	 * Result of a retry. The Message built here has what 0, so it runs the case 0 branch (dismiss
	 * the loading dialog, clock check), and its text is not read there. Success then posts 4;
	 * failure posts 5 for the retry dialog.
	 */
	private UploadImmediateCallBack retryUploadCallback = new UploadImmediateCallBack() {
		@Override
		public void onUploadCallback(boolean status, ArrayList filePaths) {
			if (status) {
				if (mainHandler != null) {
					Message message = new Message();
					message.obj = "上传成功";
					mainHandler.sendMessage(message);
					mainHandler.sendEmptyMessage(4);
				}
			} else {
				if (mainHandler != null) {
					mainHandler.sendEmptyMessage(5);
					Message message = new Message();
					message.obj = "上传失败";
					mainHandler.sendMessage(message);
				}
			}
		}
	};

	/**
	 * Runs on executorService and writes the report text to reportFileName under the report record
	 * path. After a user stop it hands the file to OTSEngine.uploadReports and posts 4 at once,
	 * which closes the screen. Otherwise it uploads immediately and waits for uploadCallback.
	 */
	private Runnable uploadTask=new Runnable()	{
		@Override
		public void run() {
		  FileFunsUtils.WriteFile(OTSSdkConfig.getReportRecordPath(),reportFileName,reportBuilder.toString(),true);
          String  report= OTSSdkConfig.getReportRecordPath() + File.separator +reportFileName;
          OTSLog.e("wgw_---------------wgw_Homebb_mUploadListenerUnShow",  "----------"+report+"-----");
			if (finishAfterStop) {
				OTSEngine.uploadReports("",false,report);
				if (mainHandler != null){
					mainHandler.sendEmptyMessage(4);
				}
			}
			else {
				ArrayList<String> uploadReportList = new ArrayList<String>();
				uploadReportList.add(report);
				OTSEngine.uploadReportsImmediately_planinfo(uploadReportList, false, uploadCallback);
			}
		}
	};

	/**
	 * Result of the first upload. Success posts the what-0 message and then 4. Failure goes to
	 * retryUpload, whose own callback shows the fail dialog if the retry fails too.
	 */
	private UploadImmediateCallBack uploadCallback = new UploadImmediateCallBack() {

		@Override
		public void onUploadCallback(boolean status, ArrayList filePaths) {
			OTSLog.e("wgw_---------------wgw_Homebb_mUploadISSuccess",  "----------"+status+"-----");
			if (status) {
				if (mainHandler != null) {
					Message message = new Message();
					message.obj = "上传成功";
					mainHandler.sendMessage(message);
					mainHandler.sendEmptyMessage(4);
				}
			} else {
				retryUpload();
			}
		}
	};

	/**
	 * Does nothing once onDestroy has shut executorService down.
	 */
	private void uploadReports()
	{
		if (!executorService.isShutdown()) {
			executorService.execute(uploadTask);
		}
	}

	private void showAlert(String msg) {
		final HintsDialog dialog = new HintsDialog(this,
				HintsDialog.STYLE_SINGLE_BUTTON, "提示信息", msg);
		dialog.setButton(new ButtonListener() {
			@Override
			public void OnPositiveButtonClickListener(String buttonText) {
				dialog.dismiss();
			}
		}, R.string.ok);
		dialog.show();
	}

	/**
	   * 开启测试
	   */
	private void startTest() {
		// Needs a non-empty selectedCases; otherwise only a toast is shown.
		stopping = false;
		finishAfterStop = false;
		if (this.selectedCases != null && this.selectedCases.size() > 0) {
			caseIndex = 0;
			reportBuilder.setLength(0);
			reportBean = new ReportBean();
			// Every case is reset to state 1 with no report name, so a repeated run starts fresh.
			for (SelectCaseBean bean : allCases) {
				bean.setCaseState(1);
				bean.setReportName("");
				bean.reState();
			}
			if (selectedCases != null) {
				selectedCases.clear();
			}
			// The queue is rebuilt from allCases, so the run covers every case even if an earlier
			// run consumed the queue.
			this.selectedCases.addAll(allCases);
			fragmentContainer.setVisibility(View.GONE);
			caseListView.setVisibility(View.GONE);
			// Kept for the report, since selectedCases shrinks as cases finish.
			originalCaseCount=this.selectedCases.size();
			startTime = System.currentTimeMillis();
			OTSSdkConfig.warnLogName= DateFormater.format6(startTime)+"-erroLog.txt";
			// planId is "SP" followed by the MD5 of the probe number, uid and start time. If MD5
			// is unavailable, planId keeps its previous value.
			try {
				planId = "SP" + MD5Builder.getMD5("1054"+uid+ DateFormater.format("yyyyMMddHHmmss", startTime));
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			// retryUpload and the fail dialog rebuild this same path from reportFileName.
			reportFileName=planId+reportSuffix+DateFormater.format4(startTime)+planInfoSuffix;
			// The first case starts here and caseIndex becomes 1; uploadReportsDone starts the
			// later cases.
			execPresenter.doCapacityCase(planId, selectedCases.get(0));
			caseIndex++;
			startProgressTimer(selectedCases.get(0));
			// create report
			reportBuilder.append("{\n");
			reportBuilder.append("\"PlanID\":\"" + planId+ "\",\n");
			reportBuilder.append("\"PlanName\":\"" + "和粉一键测试" + "\",\n");
			String probeID="1054";//探针号
			reportBuilder.append("\"probeID\":\"" + probeID+ "\",\n");
			reportBuilder.append("\"UID\":\"" + uid+ "\",\n");
			reportBuilder.append("\"PlanCreateTime\":\""
					+ DateFormater.format("yyyyMMddHHmmss", startTime)
					+ "\",\n");
			reportBuilder.append("\"GPS\":\""
					+ (String) SPUtils.get(mContext, "LAT_LON", "--")
					+ "\",\n");
			reportBuilder.append("\"IMEI\":\""
					+ DeviceInfoUtil.getIMEI(mContext) + "\",\n");
			reportBuilder.append("\"addr\":\""
					+ (String) SPUtils.get(mContext, "Location_Addr", "未知")
					+ "\",\n");
			reportBuilder.append("\"expexted_starttime\":\""
					+ DateFormater.format("yyyyMMddHHmmss", startTime)
					+ "\",\n");

			reportBean.setTaskid(planId);
			reportBean.setTaskname(taskName);
			reportBean.setTaskIdTime(planId+"_"+startTime);
			reportBean.setAddr((String) SPUtils.get(mContext, "Location_Addr",
					"未知"));
			reportBean.setStarttime("" + startTime);
			reportBean.setExecutetime(DateFormater.format(
					"yyyy-MM-dd HH:mm:ss", startTime));
			reportBean.setDescrip("" + uid);
			reportBean.setLongitude((String) SPUtils.get(mContext,
					"LON", "--"));
			reportBean.setLatitude((String) SPUtils.get(mContext,
					"LAT", "--"));
			wakeLock.acquire();
		} else {
			Toast.makeText(getApplication(), "没有用例", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * At case start, the browser bar jumps to the share of browser cases already done: caseIndex 3
	 * of 4 browser cases gives (3 − 1) × 25 = 50%. The other bars are only reset when their group
	 * is empty; otherwise just their label is refreshed.
	 */
	private void updateProgressBarStart(String casePath) {
		float data ;
		if (casePath.contains("02001")) {
            if (browserCount==0){
                browserProgress.setProgress(0);
			}else {
                data=(caseIndex - 1) * (100f / (float) browserCount);
                browserProgress.setProgress((int)data);
			}
			browserPercentageTv.setText(browserProgress.getProgress()
					+ percentSuffix);
		} else if (casePath.contains("02011")) {
			if (videoCount==0){
				videoProgress.setProgress(0);
			}
			videoPercentageTv.setText(videoProgress.getProgress()
					+ percentSuffix);
		} else if (casePath.contains("03001")) {
            if (httpCount==0){
                httpProgress.setProgress(0);
            }
			httpPercentageTv.setText(httpProgress.getProgress()
					+ percentSuffix);
		} else {
            if (otherCount==0){
                otherProgress.setProgress(0);
            }
			otherPercentageTv.setText(otherProgress.getProgress()
					+ percentSuffix);
		}

	}

	/**
	 * Paths containing "02011" show the video fragment, "02001" the browser fragment, and any
	 * other path the result list. Each fragment instance is reused, and the other fragment is
	 * removed in the same transaction.
	 */
	private void showCaseFragment(SelectCaseBean bean) {
		if (bean != null) {
			String casePath=bean.getCasePath();
			if (resultList != null) {
				resultList.clear();
			}
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			if (casePath.contains("02011")) {
				fragmentContainer.setVisibility(View.VISIBLE);
				caseListView.setVisibility(View.GONE);
				if (browserFragment != null) {
					ft.remove(browserFragment);
				}
				if (videoFragment == null) {
					videoFragment = new VideoTestPopFragment();
				}
				if (mContext != null) {
					Bundle bundles = new Bundle();
					bundles.putString("app_package_name", getApplication().getPackageName());
					videoFragment.setArguments(bundles);
					ft.replace(R.id.id_fragment_content, videoFragment);
					// commitAllowingStateLoss lets the commit go through even after the activity's
					// state has been saved.
					ft.commitAllowingStateLoss();
				}
			} else if (casePath.contains("02001")) {
				fragmentContainer.setVisibility(View.VISIBLE);
				caseListView.setVisibility(View.GONE);
				if (videoFragment != null) {
					ft.remove(videoFragment);
				}
				if (browserFragment == null) {
					browserFragment = new WebBrowers1();
				}
				if (mContext != null) {
					ft.replace(R.id.id_fragment_content, browserFragment);
					ft.commitAllowingStateLoss();
				}
			} else {
				fragmentContainer.setVisibility(View.GONE);
				caseListView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Maps one case's percentage onto its group's bar. Each case owns 100 / count of the bar, and
	 * the offset subtracts the cases of earlier groups, in the order browser, video, HTTP, other.
	 * Example: browserCount 4, caseIndex 2 and 50% give 25 + 12.5 = 37.5, shown as 37. The bar
	 * only moves forward.
	 */
	private void updateProgress(String casePath,float percentage) {
		if (casePath.contains("02001")) {
			float elapsedPerBrowse=(caseIndex-1) * (100f / (float) browserCount);
			float pt = elapsedPerBrowse+ percentage / browserCount;
			if (pt > browserProgress.getProgress())
            {
                browserProgress.setProgress((int) pt);
                browserPercentageTv.setText(browserProgress.getProgress() + percentSuffix);
            }
		} else if (casePath.contains("02011")) {
            // Example: browserCount 4, videoCount 2, caseIndex 6 and 40% give (6 − 4 − 1) × 50 +
            // 20 = 70.
            float elapsedPerVideo=(caseIndex - browserCount-1) * (100f / (float) videoCount);
            float pt = elapsedPerVideo + percentage / videoCount;
			if (pt > videoProgress.getProgress())
            {
                videoProgress.setProgress((int) pt);
                videoPercentageTv.setText(videoProgress.getProgress() + percentSuffix);
            }
		} else if (casePath.contains("03001")) {
			float elapsedPerHttp = (caseIndex - browserCount-videoCount-1) * (100f / (float) httpCount);
			float pt = elapsedPerHttp + percentage / httpCount;
			if (pt > httpProgress.getProgress())
            {
                httpProgress.setProgress((int) pt);
                httpPercentageTv.setText(httpProgress.getProgress()+ percentSuffix);
            }
		} else {
            float elapsedPerOther = (caseIndex - browserCount - videoCount-httpCount-1) * (100f / (float) otherCount);
            float pt = elapsedPerOther + percentage / otherCount;
            if (pt > otherProgress.getProgress())
            {
                otherProgress.setProgress((int) pt);
                otherPercentageTv.setText(otherProgress.getProgress()+ percentSuffix);
            }
		}
	}

	/**
	 * A nonzero caseNum or a set noAward shows only the thanks; zero builds the award message. In
	 * both cases the button dismisses the dialog and finishes.
	 */
	private void showResultDialog(int caseNum) {
		String text;
		if (hintsDialog!=null)
		{
			hintsDialog.dismiss();
		}
		if (caseNum != 0 || noAward) {
			text ="感谢您的参与";
			hintsDialog = new HintsDialog(mContext, HintsDialog.STYLE_DEFAULT,
					text, "");
			hintsDialog.setStyle(HintsDialog.STYLE_SINGLE_BUTTON);
			hintsDialog.setButton(new ButtonListener() {
				@Override
				public void OnPositiveButtonClickListener(String buttonText) {
					loadingDialog.dismiss();
					finish();
				}
			}, R.string.sure);
		} else {
			String award = "200";
			String awardUnit = "M";
			String hfPazuhu = "和粉赠送您"+award+awardUnit;
			String reward = "流量，奖励将于48小时内充值到您的手机账户。";
			String tips=hfPazuhu+reward;
			text = "感谢您的参与，"+tips;
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			// No character before award is a 2, so the span starts at award and covers award plus
			// awardUnit, here 3 + 1 = 4 characters.
			int start = text.indexOf("2");
			int end = start + award.length() + awardUnit.length();
			style.setSpan(new ForegroundColorSpan(
					mContext.getResources().getColor(R.color.zc_pink)),
					start, end,  Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			hintsDialog = new HintsDialog(mContext, HintsDialog.STYLE_DEFAULT,
					"", "");
			hintsDialog.setTitleSpannableStringBuilder(style);
			hintsDialog.setStyle(HintsDialog.STYLE_SINGLE_BUTTON);
			hintsDialog.setButton(new ButtonListener() {
				@Override
				public void OnPositiveButtonClickListener(String buttonText) {
					loadingDialog.dismiss();
					finish();
				}
			}, R.string.sure);
		}
		hintsDialog.isShowHintImg(true);
		hintsDialog.setCancelable(false);
		// Not shown once the activity is finishing.
		if (!isFinishing()) {
			hintsDialog.show();
		}
	}


	/**
	 * Marks the run as a user stop and stops the presenter on a new thread. The stopping flag set
	 * there makes the next -5 build and upload the report instead of starting another case, and
	 * finishAfterStop then makes message 4 close the screen.
	 */
	private void stopTest() {
		finishAfterStop = true;
		Toast.makeText(mContext, "正在停止....", Toast.LENGTH_SHORT).show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				stopping = true;
				execPresenter.StopExec();
			}
		}).start();
	}

	/**
	 * Handles message -5. While cases remain and no stop is pending, it starts the head of the
	 * queue with its timer and counts it in caseIndex. Otherwise it completes the report text and
	 * reportBean from allCases and starts the upload.
	 */
	private void uploadReportsDone()
	{
		if (this.selectedCases != null && this.selectedCases.size() > 0 && !stopping) {
			execPresenter.doCapacityCase(planId, this.selectedCases.get(0));
			startProgressTimer(this.selectedCases.get(0));
			caseIndex++;
		} else {
			hasCases = false;
			long endTime = System.currentTimeMillis();
			ArrayList<ReportCaseBean> beans = new ArrayList<ReportCaseBean>();
			JSONArray array = new JSONArray();
			// These keys continue the object that startTest opened.
			reportBuilder.append("\"expexted_endtime\":\"" + DateFormater.format("yyyyMMddHHmmss", endTime) + "\",\n");
			reportBuilder.append("\"OriginalCaseCount\":\"" + originalCaseCount + "\",\n");
			reportBuilder.append("\"ClientNumber\":\"" + (String) SPUtils.get(mContext, "phone","") + "\",\n");
			reportBuilder.append("\"caseInfo\":\n");
			reportBuilder.append("[\n");

			// Each case adds one quoted line "number,style,name[,report]", and the last line has
			// no trailing comma so the array stays valid JSON. A case counts as success only when
			// it has a report name.
			for (int i = 0; i < allCases.size(); i++) {
				SelectCaseBean bean = allCases.get(i);
				String reportPath = bean.getReportName();
				String testStatus = null;
				String caseStyle = "";
				// Any style containing HTTP is reported as plain "HTTP".
				if (bean.getCaseStyle().contains("HTTP")) {
					caseStyle = "HTTP";
				} else {
					caseStyle = bean.getCaseStyle();
				}
				if (i == allCases.size() - 1) {
					if (reportPath != null && !reportPath.equals("")) {
						testStatus = "success";
						reportBuilder.append("\"" + bean.getCaseNumber()+ "," + caseStyle + ","
								+ bean.getCaseName() + "," + reportPath + "\"\n");
					} else {
						testStatus = "fail";
						reportBuilder.append("\"" + bean.getCaseNumber()+ "," + caseStyle + ","
								+ bean.getCaseName() + "\"\n");
					}
				} else {
					if (reportPath != null && !reportPath.equals("")) {
						testStatus = "success";
						reportBuilder.append("\"" + bean.getCaseNumber()+ "," + caseStyle + ","
								+ bean.getCaseName() + "," + reportPath
								+ "\",\n");
					} else {
						testStatus = "fail";
						reportBuilder.append("\"" + bean.getCaseNumber()+ "," + caseStyle + ","
								+ bean.getCaseName() + "\",\n");
					}
				}
				ReportCaseBean beanreport = new ReportCaseBean();
                beanreport.setTaskIdTime(reportBean.getTaskIdTime());
				beanreport.setCaseexecutetime(bean.getStartTime());
				beanreport.setCasename(bean.getCaseName());
				beanreport.setCasenumber(bean.getCaseNumber());
				beanreport.setTesttypeid(bean.getCaseID());
				beanreport.setTesttypename(caseStyle);
				beanreport.setSummaryresult("");
				beanreport.setDetailresult("");
				beanreport.setKpiresult(bean.getResultKPI());
				beanreport.setReportpath(bean.getReportPath());
				beanreport.setTestduration("" + (bean.getEndTimeL() - bean.getStartTimeL()));
				beanreport.setTeststatus(testStatus);
				if (bean.getDetailresult() != null) {
					beanreport.setDetailresult(bean.getDetailresult());
				}
				// The summary text is prefixed with the start and end times, the network name and
				// the signal strength, separated by <br><br>.
				String summaryresult = bean.getSummaryresult();
				if (summaryresult != null) {
					summaryresult= "开始执行时间：" + DateFormater.format7(bean.getStartTimeL())
							+ "<br><br>" + "执行结束时间：" + DateFormater.format7(bean.getEndTimeL())
							+ "<br><br>" + "网络名称：" + bean.getNetName()
							+ "<br><br>" + "信号强度：" + bean.getNetDBM()
							+ "dbm<br><br>" + summaryresult;
					beanreport.setSummaryresult(summaryresult);
				}
				beans.add(beanreport);
				// A case whose JSON conversion fails still goes into beans but not into array.
				try {
					array.put(beanreport.toJsonObject());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			reportBuilder.append("]\n");
			reportBuilder.append("}\n");
			reportBean.setEndtime("" + endTime);
			reportBean.setCaseamount("" + originalCaseCount);
			reportBean.setCaseresultlist(array.toString());
			reportBean.setCaseresultlistBeans(beans);
			uploadReports();
		}
	}

	/**
	 * Posts -8 with the case after a three-second sleep on a new thread. The handler is read after
	 * the sleep, so nothing is posted once onDestroy has cleared it.
	 */
	private void sendDelayedMessage(final SelectCaseBean bean) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Message message = new Message();
					message.obj = bean;
					message.what = -8;
					Thread.sleep(3000);
					Handler handler = mainHandler;
					if (handler != null) {
						handler.sendMessage(message);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}


	/**
	 * The first button retries the upload. The second posts 4, finishes, and still starts one more
	 * immediate upload of the same report with uploadCallback.
	 */
	private void showUploadFailDialog() {
		String failMessage="测试数据上传失败，建议你检查网络连通性并重新上传。选择“下次再说”"+"，"+"将在下次启动客户端时自动上传测试数据。";
		hintsDialog = new HintsDialog(mContext,"提示",failMessage);
		hintsDialog.setButton(new ButtonListener() {

			@Override
			public void OnPositiveButtonClickListener(String buttonText) {
				loadingDialog.dismiss();
				retryUpload();
			}
		}, new ButtonListener() {
			@Override
			public void OnPositiveButtonClickListener(String buttonText) {
				if (mainHandler != null) {
					mainHandler.sendEmptyMessage(4);
				}
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					finish();
				}
				ArrayList<String> uploadReportList = new ArrayList<String>();
				String  report= OTSSdkConfig.getReportRecordPath() + File.separator +reportFileName;
				uploadReportList.add(report);
				OTSEngine.uploadReportsImmediately_planinfo(uploadReportList, false, uploadCallback);
			}
		}, R.string.zhongce_upload_now,R.string.zhongce_nexy_time);
		hintsDialog.show();
	}

    /**
     * Fills a group's bar to 100 once caseIndex reaches the combined count of that group and all
     * earlier ones; with 4 browser and 2 video cases, the video bar completes at caseIndex 6.
     * Until then the bar keeps its level, except for other cases, which get their slot filled
     * through updateProgress with 100.
     */
    private void markProgressComplete(final String casePath) {
        if (casePath.contains("02001")) {
            if (caseIndex >= browserCount) {
                browserProgress.setProgress(100);
                browserPercentageTv.setText(browserProgress.getProgress()
                        + percentSuffix);
            }
        } else if (casePath.contains("02011")) {
            if (caseIndex >= (browserCount + videoCount)) {
                videoProgress.setProgress(100);
                videoPercentageTv.setText(videoProgress.getProgress()
                        + percentSuffix);
            }
        } else if (casePath.contains("03001")) {
            if (caseIndex >= (browserCount + videoCount + httpCount)) {
                httpProgress.setProgress(100);
                httpPercentageTv.setText(httpProgress.getProgress()
                        + percentSuffix);
            }
        } else {
            if (caseIndex >= (browserCount + videoCount+ httpCount+otherCount)) {
                otherProgress.setProgress(100);
                otherPercentageTv.setText(otherProgress.getProgress()
                        + percentSuffix);
            }else {
                updateProgress(casePath,100);
            }
        }
    }

	/**
	 * Uses the same slot formula as updateProgress, but picks the group from caseStyle, set in
	 * message 1, by a case-insensitive match on Browse, Video or HTTP. Only the other group checks
	 * for a zero count.
	 */
	private void updateProgressByStyle(float percentage) {
		if (caseStyle.toUpperCase().contains("Browse".toUpperCase())) {
			float pt = ((caseIndex-1) * (100f / (float) browserCount) + percentage/ browserCount);
			if (pt > browserProgress.getProgress()) {
				browserProgress.setProgress((int) pt);
				browserPercentageTv.setText(browserProgress.getProgress()+ percentSuffix);
			}
		} else if (caseStyle.toUpperCase().contains("Video".toUpperCase())) {
			float pt = ((caseIndex - browserCount-1) * (100f / (float) videoCount) + percentage/ videoCount);
			if (pt > videoProgress.getProgress()) {
				videoProgress.setProgress((int) pt);
				videoPercentageTv.setText(videoProgress.getProgress()+ percentSuffix);
			}
		} else if (caseStyle.toUpperCase().contains("HTTP".toUpperCase())) {
			float pt = ((caseIndex - browserCount-videoCount-1) * (100f / (float) httpCount) + percentage/ httpCount);
			if (pt > httpProgress.getProgress()) {
				httpProgress.setProgress((int) pt);
				httpPercentageTv.setText(httpProgress.getProgress()+ percentSuffix);
			}
		} else {
			float pt = (otherCount == 0? 0:((caseIndex - browserCount-videoCount-httpCount-1) * (100f / (float) otherCount)+ percentage/ otherCount));
			if (pt > otherProgress.getProgress()) {
				otherProgress.setProgress((int) pt);
				otherPercentageTv.setText(otherProgress.getProgress()+percentSuffix);
			}
		}
	}

	/**
	 * 重试
	 */
	private void retryUpload() {
		// Finishes the activity instead of uploading once executorService is shut down. The
		// loading dialog goes through runOnUiThread so it shows on the UI thread even when this
		// runs from an upload callback. After a two-second wait, the same report file is uploaded
		// with retryUploadCallback.
		if (executorService.isShutdown()) {
			finish();
			return;
		}
		if (loadingDialog != null && !loadingDialog.isShowing()) {
			runOnUiThread (new Runnable() {
				@Override
				public void run() {
					loadingDialog.setTitle("正在上传报告");
					loadingDialog.show();
				}

			});
		}
		executorService.execute(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				uploadPending = false;
                String  report= OTSSdkConfig.getReportRecordPath() + File.separator +reportFileName;
				ArrayList<String> uploadReportList = new ArrayList<String>();
				uploadReportList.add(report);
				OTSEngine.uploadReportsImmediately_planinfo(uploadReportList, false, retryUploadCallback);
			}
		});
	}

	/**
	 * After a one-second delay, ticks once a second for the running case. Each tick counts
	 * elapsedTicks, posts message 7 once 15 ticks have passed, and calls StopExec once after 120
	 * ticks without isFinish. A TimerTask can be scheduled only once, so cancelTimer clears both
	 * objects to give the next case a fresh Timer and task.
	 */
	private void startProgressTimer(final SelectCaseBean bean) {
		if (progressTimer == null) {
			progressTimer = new Timer();
		}
		timeoutFired = false;
		if (progressTask == null) {
			progressTask = new TimerTask() {
				@Override
				public void run() {
					if (!timeoutFired) {
						if (elapsedTicks >= timeoutTicks && !isFinish) {
							timeoutFired=true;
							progressTask.cancel();
							execPresenter.StopExec();
							OTSLog.e("wgw_abc", "调用 停止 方法 "+bean.getCaseName());
						}
					}
					if (elapsedTicks/ticksPerStep > 0 && mainHandler != null) {
						Message msg = new Message();
						msg.what = 7;
						msg.arg1 = elapsedTicks / ticksPerStep;
						mainHandler.sendMessage(msg);
					}
					elapsedTicks++;
				}
			};
		}
		if (progressTimer != null && progressTask != null) {
			progressTimer.schedule(progressTask, timerDelay, timerPeriod);
		}
	}

	private void cancelTimer() {
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}
		if (progressTask != null) {
			progressTask.cancel();
			progressTask = null;
		}
		// Resets elapsedTicks so that each case's timeout and steps count from zero.
		elapsedTicks = 0;
	}

	/**
	 * Reports a test phase (start, abort or finish) for the stored test ID and parses the reply
	 * into ZcActivityTestResp; a parse error still returns the empty object.
	 */
	private void sendTestRequest(final int requestType) {
		LogUtils.kk("makeTestInfoRequest requestType " + requestType);
		new ZhongCeTestHelper(mContext, FcSharedPreference.getZhongCeTestID(this),
				requestType).sendTestRequest(new BaseJsonDataParser(mContext) {

			@Override
			protected Object readData(JsonObjectReader reader) {
				ZcActivityTestResp data = new ZcActivityTestResp();
				try {
					reader.readObject(data);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return data;
			}

			@Override
			protected void onSuccess(Object data) {
				ZcActivityTestResp resp = (ZcActivityTestResp) data;
				if (requestType == ZhongCeTestHelper.ABORT_TEST) {
				}
				// A finish reply posts -1 with award_count, which chooses the dialog text.
				if (requestType == ZhongCeTestHelper.FINISH_TEST) {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					if (mainHandler != null) {
						Message message = new Message();
						message.arg1 = resp.award_count;
						message.what = -1;
						mainHandler.sendMessage(message);
					}
				}
			}

			@Override
			protected void onFail(int errCode, String msg) {
				// On start, code 1023 only marks noAward and shows a warning; the test still runs.
				if (requestType == ZhongCeTestHelper.START_TEST && errCode == 1023) {
					noAward = true;
					FcToast.showLongToast(ZhongCeTestDetailActivity.this.mContext, "本次测试暂无流量奖励");
				}
				if (requestType == ZhongCeTestHelper.FINISH_TEST) {
					int uploadReportsCode=1023;
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					// On finish, code 1023 shows the result dialog with a nonzero count, which
					// gives the thanks-only text; other codes show nothing more.
					if (errCode == uploadReportsCode)
					{
						showResultDialog(3);
					}
				}
			}

		});
	}

	
}
