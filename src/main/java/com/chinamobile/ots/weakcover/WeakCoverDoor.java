/*
 * Runs a timed signal-strength survey. setup4test resets the shared WeakCoverSetting state and
 * reads the case parameters. executeTest starts a Timer whose thread calls record once immediately
 * and then every interval. Each tick writes one detail row, an event and the progress text, until
 * the timeout or the stop flag makes finishTest write the summary and the final KPI. Running
 * totals live in instance fields and the report lists in WeakCoverSetting, while the engine polls
 * isTestFinish and the obtain methods from its own thread.
 */
package com.chinamobile.ots.weakcover;

import android.content.Context;
import android.os.Bundle;
import android.telephony.CellInfo;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.chinamobile.ots.weakcover.util.EngineReportStringUtil;
import com.chinamobile.ots.weakcover.util.FileUtil;
import com.chinamobile.ots.weakcover.util.LanguageManager;
import com.chinamobile.ots.weakcover.util.UtilsMethod;
import com.chinamobile.ots.weakcover.util.WeakCoverSetting;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Weak-coverage test: samples the serving cell's signal every recordinterval seconds (0: every
 * second) until timeout ms or a stop, marks a sample weak when a threshold applies (condition not
 * "0") and the signal is below that of its generation, and reports a row per sample and a summary.
 */
public class WeakCoverDoor {
	/**
	 * Separator between the fields of the KPI strings.
	 */
	private static final String SEP = "$";
	private Context context;
	private Timer timer;
	private long startTime;
	/**
	 * Running totals for the summary, reset by executeTest. min and max start at the int extremes
	 * so that the first sample replaces both.
	 */
	private int samples, weakCount, minDbm, maxDbm;
	private long sumDbm;
	/**
	 * Last network type and operator seen; finishTest reuses them for the summary row.
	 */
	private String netType = "--", operator = "--";

	public String setup4test(Context context, Bundle bundle) {
		this.context = context;
		try {
			if (bundle.getString("taskItemOutputPath") != null) {
				WeakCoverSetting.reportDir = bundle.getString("taskItemOutputPath");
				// Example: an output path ending in case1.summary.csv gives the log file name
				// case1.
				WeakCoverSetting.taskItemLogFileName = new File(WeakCoverSetting.reportDir).getName().replace(".summary.csv", "");
			}
			if (bundle.getString("taskItemOutputDetailReportPath") != null) {
				WeakCoverSetting.detailReportDir = bundle.getString("taskItemOutputDetailReportPath");
			}
			WeakCoverSetting.taskItemLogPath = bundle.getString("taskItemLogPath");
			// An absent or empty language code falls back to zh.
			WeakCoverSetting.languageCode = TextUtils.isEmpty(bundle.getString("OTSLanguageCode")) ? "zh" : bundle.getString("OTSLanguageCode");
			WeakCoverSetting.testTitle = bundle.getString("taskItemChildFileName");
			WeakCoverSetting.testLocation = EngineReportStringUtil.verifyToNa(bundle.getString("TestDescription"));
			WeakCoverSetting.Debug = bundle.getBoolean("Debug", true);
			WeakCoverSetting.detailReport = new CopyOnWriteArrayList<String>();
			WeakCoverSetting.summaryReport = new CopyOnWriteArrayList<String>();
			WeakCoverSetting.tempDetailReport = new ArrayList<String>();
			WeakCoverSetting.tempSummaryReport = new ArrayList<String>();
			WeakCoverSetting.events = new CopyOnWriteArrayList<String>();
			WeakCoverSetting.isfinish = false;
			WeakCoverSetting.isMasulStopTask = false;
			WeakCoverSetting.progresskpiStr = null;
			WeakCoverSetting.sectionkpiStr = null;
			WeakCoverSetting.finalkpiStr = null;
			String json = bundle.getString("taskItemParam");
			if (TextUtils.isEmpty(json)) {
				// Only read when no inline taskItemParam was given.
				json = FileUtil.ReadFile(new File(bundle.getString("taskItemParamPath", "")));
			}
			JSONObject para = new JSONObject(json).getJSONObject("taskitempara");
			// Thresholds stay strings. The defaults are a 120000 ms run, condition 0 (no threshold
			// applied), -90 dBm for 2G and 3G, -110 dBm for 4G and a 0 s interval.
			WeakCoverSetting.timeout = para.optString("timeout", "120000");
			WeakCoverSetting.condition = para.optString("condition", "0");
			WeakCoverSetting.thresholdsignal2g = para.optString("thresholdsignal2g", "-90");
			WeakCoverSetting.thresholdsignal3g = para.optString("thresholdsignal3g", "-90");
			WeakCoverSetting.thresholdsignal4g = para.optString("thresholdsignal4g", "-110");
			WeakCoverSetting.recordinterval = para.optString("recordinterval", "0");
			// These parses only validate: a non-numeric timeout or interval throws here, so setup
			// returns fail instead of executeTest or record failing later.
			Long.parseLong(WeakCoverSetting.timeout);
			Integer.parseInt(WeakCoverSetting.recordinterval);
		} catch (Exception e) {
			e.printStackTrace();
			return "fail";
		}
		return "success";
	}

	public void executeTest() {
		LanguageManager lm = LanguageManager.getInstance();
		lm.init(WeakCoverDoor.class, WeakCoverSetting.languageCode);
		// Title rows are added first so that they come before every content row.
		WeakCoverSetting.summaryReport.add(lm.getString("weakcover_summary_title") + "|summaryTitle");
		WeakCoverSetting.detailReport.add(lm.getString("weakcover_detail_title") + "|detailTitle");
		WeakCoverSetting.events.add(time() + lm.getString("weakcover_start", WeakCoverSetting.testTitle));
		samples = 0;
		weakCount = 0;
		sumDbm = 0;
		minDbm = Integer.MAX_VALUE;
		maxDbm = Integer.MIN_VALUE;
		startTime = System.currentTimeMillis();
		// An interval of 0 or less becomes 1 s, and 5 gives a 5000 ms period. The first tick runs
		// with no delay.
		int interval = Integer.parseInt(WeakCoverSetting.recordinterval);
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				record();
			}
		}, 0, (interval <= 0 ? 1 : interval) * 1000L);
	}

	/**
	 * One timer tick. synchronized guards the running totals, and the isfinish check drops any
	 * tick that arrives after finishTest.
	 */
	private synchronized void record() {
		if (WeakCoverSetting.isfinish) {
			return;
		}
		LanguageManager lm = LanguageManager.getInstance();
		long elapsed = System.currentTimeMillis() - startTime;
		// Parsed on every tick; setup4test has already checked that it is a number.
		long timeout = Long.parseLong(WeakCoverSetting.timeout);
		// Network type and operator are refreshed on every tick, even when no cell signal is
		// found.
		netType = EngineReportStringUtil.na_Unknown2Line(UtilsMethod.getCurrentNetworkUseMethoddispatchNetWorkTypes(context));
		try {
			operator = EngineReportStringUtil.na_Unknown2Line(UtilsMethod.getOperationInfo(context));
		} catch (SecurityException e) {
			// When reading the operator throws SecurityException, the row shows --.
			operator = "--";
		}
		CellSignalStrength cell = servingCell();
		String dbm = "--", threshold = "--", weak = "--";
		if (cell != null) {
			int value = cell.getDbm();
			// Condition 0 turns the threshold off, so the sample is never weak and the threshold
			// column shows --.
			threshold = "0".equals(WeakCoverSetting.condition) ? "--" : thresholdOf(cell);
			// Weak means strictly below: with threshold -110, -111 dBm is weak and -110 is normal.
			boolean isWeak = !"--".equals(threshold) && value < Integer.parseInt(threshold);
			// Ticks without a cell signal are not counted, so the summary reflects measured
			// samples only.
			samples++;
			sumDbm += value;
			minDbm = Math.min(minDbm, value);
			maxDbm = Math.max(maxDbm, value);
			if (isWeak) {
				weakCount++;
			}
			dbm = String.valueOf(value);
			weak = lm.getString(isWeak ? "weakcover_weak" : "weakcover_normal");
			// Updated only when a signal was read, so a tick without a cell keeps the previous
			// section KPI.
			WeakCoverSetting.sectionkpiStr = dbm + "(dBm)" + SEP + netType + SEP + weak;
		}
		// A row is written on every tick; without a cell, dbm, threshold and weak all show --.
		WeakCoverSetting.detailReport.add(UtilsMethod.sdFormat.format(new Date()) + "," + netType + "," + operator + "," + dbm + "," + threshold + "," + weak
				+ "|detailContent");
		WeakCoverSetting.events.add(time() + lm.getString("weakcover_sample", netType, dbm, weak));
		// The percentage is elapsed * 100 / timeout capped at 100: 30000 ms of a 120000 ms run
		// gives 25 before df formats it, and a late tick at 130000 ms still shows 100.
		WeakCoverSetting.progresskpiStr = elapsed + "(ms)" + SEP + timeout + "(ms)"
				+ SEP + WeakCoverSetting.df.format(Math.min(100.0, elapsed * 100.0 / timeout)) + "(%)";
		// Checked after the row is written, so the last tick's sample is still counted. A stop
		// takes effect on the next tick, up to one interval later.
		if (elapsed >= timeout || WeakCoverSetting.isMasulStopTask) {
			finishTest();
		}
	}

	/**
	 * The first valid signal of the serving cell, or null when the phone reports none.
	 */
	private CellSignalStrength servingCell() {
		// A missing telephony service or signal counts as no signal. Otherwise the first entry
		// whose dBm is not CellInfo.UNAVAILABLE is used.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		SignalStrength signal = tm == null ? null : tm.getSignalStrength();
		if (signal != null) {
			for (CellSignalStrength cell : signal.getCellSignalStrengths()) {
				if (cell.getDbm() != CellInfo.UNAVAILABLE) {
					return cell;
				}
			}
		}
		return null;
	}

	private static String thresholdOf(CellSignalStrength cell) {
		// LTE and NR share the 4G threshold, and WCDMA and TD-SCDMA share the 3G one. Every other
		// type, GSM and CDMA included, uses the 2G threshold.
		if (cell instanceof CellSignalStrengthLte || cell instanceof CellSignalStrengthNr) {
			return WeakCoverSetting.thresholdsignal4g;
		}
		if (cell instanceof CellSignalStrengthWcdma || cell instanceof CellSignalStrengthTdscdma) {
			return WeakCoverSetting.thresholdsignal3g;
		}
		return WeakCoverSetting.thresholdsignal2g;
	}

	private void finishTest() {
		// Timer allows cancel from inside its own task: the current tick finishes and no further
		// tick runs.
		timer.cancel();
		LanguageManager lm = LanguageManager.getInstance();
		// With no samples the ratio is 0.00 and min, average and max show --, so nothing is
		// divided by zero. Example: 3 weak out of 12 samples gives a ratio of 25.
		String ratio = samples == 0 ? "0.00" : WeakCoverSetting.df.format(weakCount * 100.0 / samples);
		String avg = samples == 0 ? "--" : WeakCoverSetting.df.format(sumDbm * 1.0 / samples);
		String min = samples == 0 ? "--" : String.valueOf(minDbm);
		String max = samples == 0 ? "--" : String.valueOf(maxDbm);
		WeakCoverSetting.summaryReport.add(UtilsMethod.sdFormat.format(new Date(startTime)) + ","
				+ UtilsMethod.sdFormat.format(new Date()) + "," + netType + "," + operator + ","
				+ EngineReportStringUtil.addQuotes(WeakCoverSetting.condition) + "," + samples + "," + weakCount + "," + ratio + ","
				+ min + "," + avg + "," + max + "|summaryContent");
		// The final KPI carries the report path as its last field, after path=equal=.
		WeakCoverSetting.finalkpiStr = samples + SEP + weakCount + SEP + ratio + "(%)" + SEP + avg + "(dBm)" + SEP
				+ "path=equal=" + WeakCoverSetting.reportDir;
		// This event embeds the final KPI after |result| and ends with |kpi.
		WeakCoverSetting.events.add(lm.getString("weakcover_result", samples, weakCount, ratio, avg) + "|result|"
				+ WeakCoverSetting.finalkpiStr + "|kpi");
		WeakCoverSetting.events.add(time() + lm.getString("weakcover_end"));
		// Set last, after the summary row and the final KPI have been written.
		WeakCoverSetting.isfinish = true;
	}

	private static String time() {
		// Prefix for event lines: the timestamp followed by two spaces.
		return UtilsMethod.sdFormat.format(new Date()) + "  ";
	}

	public void stopTask() {
		// Only a flag: the running timer notices it on its next tick and finishes then.
		WeakCoverSetting.isMasulStopTask = true;
	}

	public boolean isTestFinish() {
		return WeakCoverSetting.isfinish;
	}

	public List<String> checkStatus2() {
		// Returns the live event list itself.
		return WeakCoverSetting.events;
	}

	public List<String> obtainDetailReportInfo() {
		return UtilsMethod.takeNew(WeakCoverSetting.detailReport, WeakCoverSetting.tempDetailReport);
	}

	public List<String> obtainSummaryReportInfo() {
		return UtilsMethod.takeNew(WeakCoverSetting.summaryReport, WeakCoverSetting.tempSummaryReport);
	}


	public String obtainSectionKPI() {
		return WeakCoverSetting.sectionkpiStr;
	}

	public String obtainFinalKPI() {
		return WeakCoverSetting.finalkpiStr;
	}

	public String obtainProgressKPI() {
		return WeakCoverSetting.progresskpiStr;
	}

	public void teardown4test() {
		// Covers a teardown without executeTest; cancelling a Timer that is already cancelled has
		// no effect.
		if (timer != null) {
			timer.cancel();
		}
		// setup4test must have run before, because it creates these lists.
		WeakCoverSetting.detailReport.clear();
		WeakCoverSetting.summaryReport.clear();
		WeakCoverSetting.tempDetailReport.clear();
		WeakCoverSetting.tempSummaryReport.clear();
		WeakCoverSetting.events.clear();
		LanguageManager.getInstance().clear();
	}
}
