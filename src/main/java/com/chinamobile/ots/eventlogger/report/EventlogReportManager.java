/*
 * Tracks one logging run between start and stop, writing its reports through the
 * ServiceEventReportListener given to init, so init must come before start. During the run,
 * service starts, service ends and one-off events feed per-tag first times and summed upload and
 * download sizes, and any event flagged auto turns uploading on. stop writes the monitor, summary
 * and device CSVs, merges the host's end-of-run values into the app summary, and uploads the files
 * when flagged. It then clears monitorPath so a later start begins a new run. Every method that
 * touches run state is synchronized on the singleton.
 */
package com.chinamobile.ots.eventlogger.report;

import com.chinamobile.ots.eventlogger.EventLogConfig;
import com.chinamobile.ots.eventlogger.event_record.AppSummaryRecorder;
import com.chinamobile.ots.eventlogger.event_record.ServiceRecorder;
import com.chinamobile.ots.eventlogger.ifunction.EventlogListener;
import com.chinamobile.ots.eventlogger.ifunction.ServiceEventReportListener;
import com.chinamobile.ots.eventlogger.ifunction.WriteReportCallBack;
import com.chinamobile.ots.eventlogger.utils.FormatUtils;
import com.chinamobile.ots.eventlogger.utils.JsonUtils;
import com.chinamobile.ots.jcommon.conf.OTSDirManager;
import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots.util.jcommon.DateFormater;
import com.chinamobile.ots.workflow.saga.DataCenter;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The report files of one logger run (start to stop), in the monitor report folder, named
 * eventlog_service_0-<start time>.<kind>.csv: the service-monitor CSV (a row every 10 s), and at the
 * stop the service summary CSV (one row per service tag) and the device CSV. When an event of the
 * run asked for automatic reporting (EVENT_REPORT "1") the finished files go to the upload.
 */
public class EventlogReportManager {
	private static final String LANGUAGE = "zh";
	private static EventlogReportManager instance;
	private EventLogConfig config;
	private EventlogListener eventlogListener;
	private ServiceEventReportListener reportListener;
	private String monitorPath;
	private long startTime;
	/**
	 * Sticky for the whole run: once any event passes auto = true, it stays true until the next
	 * start resets it.
	 */
	private boolean autoReport;
	/** Per service tag: time of its first start or event, and the traffic of all its runs (MB). */
	private final Map<String, double[]> traffic = new LinkedHashMap<String, double[]>();
	/**
	 * Filled only by setServiceEventListener and hanleDisposableEvent, which keep the first time
	 * per tag; a tag that only ends, with no start, has no entry, and its summary line begins with
	 * "null".
	 */
	private final Map<String, String> firstTimes = new HashMap<String, String>();

	public static synchronized EventlogReportManager getInstance() {
		if (instance == null) {
			instance = new EventlogReportManager();
		}
		return instance;
	}

	/**
	 * Only stores the references; start, stop and summaryLine use reportListener, eventlogListener
	 * and config without checking them.
	 */
	public void init(EventLogConfig config, EventlogListener eventlogListener, ServiceEventReportListener reportListener) {
		this.config = config;
		this.eventlogListener = eventlogListener;
		this.reportListener = reportListener;
	}

	public synchronized void start() {
		// monitorPath doubles as the running flag: a second start during a run is ignored and
		// keeps the first start time and file names.
		if (monitorPath == null) {
			// startTime must be set before reportPath, which builds the file name from it.
			startTime = System.currentTimeMillis();
			monitorPath = reportPath("monitor");
			autoReport = false;
			traffic.clear();
			firstTimes.clear();
			reportListener.initMonitorReport(monitorPath, LANGUAGE);
		}
	}

	/** A service run started. */
	public synchronized void setServiceEventListener(String tag, boolean auto, Long startTime) {
		// OR-assignment keeps an earlier true; a false never clears it.
		autoReport |= auto;
		if (!firstTimes.containsKey(tag)) {
			firstTimes.put(tag, JsonUtils.convertMi2String(startTime));
		}
	}

	/** A service run ended: info is the run's report (ServiceRecorder has updated its summary). */
	public synchronized void setServiceEventEnd(String tag, Map<String, String> info) {
		addRun(tag, info);
	}

	/** A one-off service event (already counted in the summary by ServiceRecorder). */
	public synchronized void hanleDisposableEvent(String tag, boolean auto, Map<String, String> info,
			EventLogConfig config, long time) {
		autoReport |= auto;
		if (!firstTimes.containsKey(tag)) {
			firstTimes.put(tag, JsonUtils.convertMi2String(time));
		}
		addRun(tag, info);
	}

	/** The run stops: summary and device reports are written; the engine's own counters go to the app summary. */
	public synchronized void stop() {
		// A stop with no running start does nothing, so a second stop writes no reports.
		if (monitorPath == null) {
			return;
		}
		// Captured in a final local because the device callback may run later, after a new start
		// has reset autoReport.
		final boolean upload = autoReport;
		// NO_WAIT ignores the write result, so the summary steps go on at once.
		reportListener.stopMonitorReport(monitorPath, LANGUAGE, NO_WAIT);
		String summaryPath = reportPath("summary");
		reportListener.initSummaryReport(summaryPath, LANGUAGE);
		// rows separated by "|summaryContent" become one CSV row each
		StringBuilder rows = new StringBuilder();
		// One row per tag of traffic, in insertion order; a tag that never ended a run or sent a
		// one-off event is absent. A separator goes only between rows, so tags A and B give
		// "lineA|summaryContentlineB".
		for (String tag : traffic.keySet()) {
			rows.append(rows.length() == 0 ? "" : "|summaryContent").append(summaryLine(tag));
		}
		reportListener.stopSummaryReport(summaryPath, LANGUAGE, rows.toString(), NO_WAIT);
		final String devicePath = reportPath("deviceinfo");
		// The device file is uploaded from its callback once the writer reports it finished, not
		// together with the other two files.
		reportListener.initDeviceReport(devicePath, LANGUAGE, new WriteReportCallBack() {
			@Override
			public void finishWrite(boolean result) {
				if (upload) {
					eventlogListener.uploadReportFile(devicePath, DataCenter.getInstance().getAppid());
				}
			}
		});
		// getRecord returns the recorder's live map, so putAll changes the app summary itself.
		AppSummaryRecorder.getInstance().getRecord().putAll(eventlogListener.recordAtEnding());
		if (upload) {
			eventlogListener.uploadReportFile(monitorPath, DataCenter.getInstance().getAppid());
			eventlogListener.uploadReportFile(summaryPath, DataCenter.getInstance().getAppid());
		}
		// Cleared last to mark the run as stopped; traffic and firstTimes stay filled until the
		// next start clears them.
		monitorPath = null;
	}

	private void addRun(String tag, Map<String, String> info) {
		// Slot 0 sums the upload size and slot 1 the download size; a missing or non-numeric value
		// adds 0.
		double[] t = traffic.get(tag);
		if (t == null) {
			t = new double[2];
			traffic.put(tag, t);
		}
		t[0] += parseDouble(info.get("EVENT_UPLOAD_SIZE"));
		t[1] += parseDouble(info.get("EVENT_DOWNLOAD_SIZE"));
	}

	/**
	 * Under the summary title: first time, network, tag, name, average duration and delay (ms),
	 * average up/down speed (Mbps), up/down traffic (MB), successes, failures, success rate.
	 */
	private String summaryLine(String tag) {
		Map<String, String> sum = new HashMap<String, String>();
		// Takes the last ServiceRecorder record whose EVENT_TAG matches; with no match, sum stays
		// empty and each get below returns null, which prints as "null".
		for (HashMap<String, String> s : ServiceRecorder.getInstance().getRecord()) {
			if (tag.equals(s.get("EVENT_TAG"))) {
				sum = s;
			}
		}
		// Counts are parsed as doubles, then truncated; e.g. a total of "5" and "3" successes give
		// 3 successes and 2 failures.
		int total = (int) parseDouble(sum.get(ServiceRecorder.EVENT_TOTAL_COUNTS));
		int succ = (int) parseDouble(sum.get("EVENT_SUCC_COUNTS"));
		// Not null here, because summaryLine is only called for keys of traffic.
		double[] t = traffic.get(tag);
		return firstTimes.get(tag) + "," + NetworkUtil.getCurrentNetwork(config.getCtx()) + "," + tag + "," + sum.get("EVENT_NAME") + ","
				+ sum.get("EVENT_AVG_DURATION") + "," + sum.get("EVENT_AVG_DELAY") + "," + sum.get("EVENT_AVG_UPLOADSPEED") + ","
				+ sum.get("EVENT_AVG_DOWNLOADSPEED") + "," + FormatUtils.formatDouble2String(t[0]) + "," + FormatUtils.formatDouble2String(t[1]) + ","
				+ succ + "," + (total - succ) + "," + sum.get("EVENT_SUCC_RATE");
	}

	private static double parseDouble(String s) {
		try {
			// Null or non-numeric text gives 0 instead of throwing; Double.parseDouble(null)
			// throws NullPointerException, which is caught here too.
			return Double.parseDouble(s);
		} catch (Exception e) {
			return 0;
		}
	}

	/** The name's third "_" field is "0-<year>...", as the upload's file check reads it. */
	private String reportPath(String kind) {
		String dir = OTSDirManager.getFullPath(OTSDirManager.OTS_MONITOR_REPORT);
		// The folder is made on every call so the writer finds it; mkdirs does nothing when the
		// folder already exists.
		new File(dir).mkdirs();
		// All files of one run share startTime, so they differ only by the kind suffix, e.g.
		// ".monitor.csv" and ".summary.csv".
		return dir + File.separator + "eventlog_service_0-" + DateFormater.format4(startTime) + "." + kind + ".csv";
	}

	/**
	 * Shared do-nothing callback for writes whose result is not needed.
	 */
	private static final WriteReportCallBack NO_WAIT = new WriteReportCallBack() {
		@Override
		public void finishWrite(boolean result) {
		}
	};
}
