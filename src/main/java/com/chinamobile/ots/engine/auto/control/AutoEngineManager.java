/*
 * Front door for running test cases: a caller sets plan, language and upload values, registers
 * observers, then starts a run, which builds a fresh CaseExecutor bound to this manager so the
 * executor can read these values back. stopTestEngine and waitForTestEngineEnd act on whichever
 * executor was created last and do nothing before the first start. Observers live both in the
 * local list and in the shared AutoEngineExecutionStateNotifier under this manager, so
 * unregistering removes only this manager's entries.
 */
package com.chinamobile.ots.engine.auto.control;

import android.content.Context;

import com.chinamobile.ots.engine.auto.executor.CaseExecutor;
import com.chinamobile.ots.engine.auto.model.CaseJsonBean;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionObserver;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionStateNotifier;
import com.chinamobile.ots.engine.confg.GlobalConfEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs cases for one caller: holds the run's settings, its observers and the running CaseExecutor.
 */
public class AutoEngineManager {

	private final Context context;
	private String appID = "";
	private String language = "zh";
	private String planID = "00000000";
	private String downloadFolder = "";
	private String reportNamePrefix = "";
	private String projectCode = "";
	/**
	 * Read from GlobalConfEngine once, when the manager is built; later changes to the global
	 * value do not reach an existing manager.
	 */
	private boolean uploadReportAuto = GlobalConfEngine.isUploadReportAuto;
	/**
	 * A copy-on-write list, so unregisterObserver iterates over a snapshot taken when the loop
	 * starts.
	 */
	private final List<AutoEngineExecutionObserver> observers = new CopyOnWriteArrayList<AutoEngineExecutionObserver>();
	private CaseExecutor caseExecutor;

	public AutoEngineManager(Context context) {
		this.context = context;
	}

	/** Runs the case zips at the given paths, one after the other, on the engine's own thread. */
	public void startTestEngine(String planId, ArrayList<String> casePaths, boolean stopWhenFailed) {
		// A null or empty id keeps the current planID.
		if (planId != null && planId.length() > 0) {
			planID = planId;
		}
		List<File> files = new ArrayList<File>();
		for (String path : casePaths) {
			files.add(new File(path));
		}
		// Each start replaces caseExecutor, so later stop and wait calls reach only this newest
		// run.
		caseExecutor = new CaseExecutor(context, this);
		caseExecutor.startLocalCaseFiles(files, stopWhenFailed);
	}

	/** Runs cases given as JSON text. */
	public void startTestEngine(ArrayList<CaseJsonBean> caseJsonBeans, boolean stopWhenFailed) {
		caseExecutor = new CaseExecutor(context, this);
		caseExecutor.startLocalCaseJson(caseJsonBeans, stopWhenFailed);
	}

	/** Stops the running case; the cases not yet started are skipped. */
	public void stopTestEngine() {
		if (caseExecutor != null) {
			caseExecutor.stopLocalCases();
		}
	}

	/** Blocks until the current run has ended. */
	public void waitForTestEngineEnd() {
		if (caseExecutor != null) {
			caseExecutor.waitForAllCaseExecuteEnd();
		}
	}

	public void registerObserver(AutoEngineExecutionObserver observer) {
		// Registering the same observer twice adds it twice here and calls register twice on the
		// notifier.
		observers.add(observer);
		AutoEngineExecutionStateNotifier.getInstance().register(this, observer);
	}

	/** Removes every observer this manager registered. */
	public void unregisterObserver() {
		for (AutoEngineExecutionObserver observer : observers) {
			AutoEngineExecutionStateNotifier.getInstance().unregister(this, observer);
		}
		observers.clear();
	}

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getPlanID() {
		return planID;
	}

	public void setPlanID(String planID) {
		this.planID = planID;
	}

	public boolean isUploadReportAuto() {
		return uploadReportAuto;
	}

	public void setUploadReportAuto(boolean uploadReportAuto) {
		this.uploadReportAuto = uploadReportAuto;
	}

	public String getDownloadFolder() {
		return downloadFolder;
	}

	public void setReportNamePrefix(String reportNamePrefix) {
		this.reportNamePrefix = reportNamePrefix;
	}

	public void setProjectCode(String projectCode) {
		this.projectCode = projectCode;
	}
}
