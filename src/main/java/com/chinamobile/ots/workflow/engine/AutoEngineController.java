/*
 * Each run gets its own AutoEngineManager from newManager, carrying this app's ID. The caller's
 * manager exists from construction. The basic-test, weak-coverage and monitor objects appear only
 * when their start method is called, which is why every stop method checks for null first.
 * Starting a run again replaces its field, so the matching stop and close reach only the latest
 * one. close stops every run, then unregisters the caller's manager's observer.
 */
package com.chinamobile.ots.workflow.engine;

import android.content.Context;

import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.engine.auto.executor.sysmonitor.SystemMonitorConf;
import com.chinamobile.ots.engine.auto.executor.sysmonitor.SystemMonitorExecutor;
import com.chinamobile.ots.engine.auto.executor.sysmonitor.SystemMonitorExternalSettings;
import com.chinamobile.ots.engine.auto.model.CaseJsonBean;
import com.chinamobile.ots.jcommon.conf.OTSDirManager;
import com.chinamobile.ots.util.jcommon.DateFormater;

import java.io.File;
import java.util.ArrayList;

/**
 * The engine's runs for one app: the caller's manager, the basic test of the built-in cases, the
 * silent system monitor and the weak-coverage test.
 */
public class AutoEngineController {

	public interface BasicAndServiceTestStopListener {
		void onStop();
	}

	private final Context context;
	private final String appId;
	private final AutoEngineManager autoEngineManager;
	private AutoEngineManager basicTestManager;
	private AutoEngineManager weakCoverManager;
	private SystemMonitorExecutor slientMonitor;

	public AutoEngineController(Context context, String appId) {
		this.context = context;
		this.appId = appId;
		this.autoEngineManager = newManager("zh");
	}

	private AutoEngineManager newManager(String language) {
		AutoEngineManager manager = new AutoEngineManager(context);
		manager.setAppID(appId);
		manager.setLanguage(language);
		return manager;
	}

	public AutoEngineManager getAutoEngineManager() {
		return autoEngineManager;
	}

	/** Runs the given case zips once, in the background. */
	public void startBasicTest(String language, ArrayList<String> caseZips) {
		// A null or empty list returns before a manager is made, so stopBasicTest still reaches
		// whichever basic-test manager was made earlier.
		if (caseZips == null || caseZips.isEmpty()) {
			return;
		}
		// The language applies to this run only; the caller's manager stays on zh.
		basicTestManager = newManager(language);
		basicTestManager.startTestEngine("", caseZips, false);
	}

	public void stopBasicTest() {
		if (basicTestManager != null) {
			basicTestManager.stopTestEngine();
		}
	}

	/** Starts the system monitor, writing <monitor report folder>/<appName>_<time>.monitor.csv. */
	public void startSlientMonitor(String language, String appName) {
		SystemMonitorConf conf = new SystemMonitorConf();
		// For example, appName Foo gives <report folder>/Foo_<time>.monitor.csv, with the time
		// text coming from DateFormater.format4 at start.
		conf.reportFilePath = OTSDirManager.getFullPath(OTSDirManager.OTS_MONITOR_REPORT) + File.separator + appName
				+ "_" + DateFormater.format4(System.currentTimeMillis()) + ".monitor.csv";
		conf.reportZipDirPath = OTSDirManager.getFullPath(OTSDirManager.OTS_MONITOR_EXECUTE_DIR_LOCAL) + File.separator;
		// The record interval is read from SystemMonitorExternalSettings at each start, so a
		// change there takes effect from the next start.
		conf.recordInterval = SystemMonitorExternalSettings.monitor_interval;
		conf.writeReportInterval = 2;
		conf.languageCode = language;
		slientMonitor = new SystemMonitorExecutor(context, conf);
		slientMonitor.start();
	}

	public void stopSlientMonitor() {
		if (slientMonitor != null) {
			slientMonitor.stop();
		}
	}

	/** Runs the weak-coverage capability as a case given in JSON. */
	public void startWeakCoverTest() {
		CaseJsonBean bean = new CaseJsonBean();
		// The case is built in code rather than read from a zip, so this run needs no case files.
		bean.setCaseJson("{\"basestandardnum\":\"weakcover\",\"childfilename\":\"WeakCover\",\"taskitemname\":\"weakcover\"}");
		bean.setCaseParamJson("{\"taskitemid\":\"weakcover\",\"taskitempara\":{}}");
		ArrayList<CaseJsonBean> cases = new ArrayList<CaseJsonBean>();
		cases.add(bean);
		weakCoverManager = newManager("zh");
		weakCoverManager.startTestEngine(cases, false);
	}

	public void stopWeakCoverTest() {
		if (weakCoverManager != null) {
			weakCoverManager.stopTestEngine();
		}
	}

	/** Stops the basic test and the caller's run; the listener hears when both have ended. */
	public void stopBasicAndServiceTest(final BasicAndServiceTestStopListener listener) {
		// Stop requests go out on the caller's thread. Only the waiting moves to a new thread, so
		// the caller never blocks, and the listener is called on that thread after both managers
		// end. A basic test that never started is skipped in the wait.
		stopBasicTest();
		autoEngineManager.stopTestEngine();
		new Thread() {
			public void run() {
				if (basicTestManager != null) {
					basicTestManager.waitForTestEngineEnd();
				}
				autoEngineManager.waitForTestEngineEnd();
				if (listener != null) {
					listener.onStop();
				}
			}
		}.start();
	}

	public void close() {
		stopBasicTest();
		stopWeakCoverTest();
		stopSlientMonitor();
		autoEngineManager.stopTestEngine();
		autoEngineManager.unregisterObserver();
	}
}
