/*
 * Control stays on the caller's thread: startCaseExecuteThread takes the capability's lock object,
 * starts the monitor if there is one, tells CaseExecutorImpl to run and waits for its thread, then
 * stops the monitor and waits for it, all before releasing the lock. The monitor therefore covers
 * the whole case. The other methods forward straight to CaseExecutorImpl and may be called from
 * another thread.
 */
package com.chinamobile.ots.engine.auto.executor;

import android.content.Context;

import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.engine.auto.executor.sysmonitor.SystemMonitorExecutor;
import com.chinamobile.ots.engine.auto.model.CaseObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs one CaseObject: its capability through CaseExecutorImpl and, when the case has one, the
 * system monitor beside it. startCaseExecuteThread returns when the case has ended.
 */
public class CaseExecutorThread {

	private static final long MONITOR_END_TIMEOUT = 5000;

	/**
	 * A capability keeps its run in static fields, and its classes are built into the app (not loaded per run from
	 * its own jar), so two runs of one capability at once (a screen's case and an extra-info run) would share them:
	 * one case per capability runs at a time, the next waits for it.
	 */
	private static final Map<String, Object> CAPABILITY_RUNS = new ConcurrentHashMap<String, Object>();

	private final CaseObject caseObject;
	private final CaseExecutorImpl executor;

	public CaseExecutorThread(Context context, CaseObject caseObject, Object unused, AutoEngineManager manager) {
		this.caseObject = caseObject;
		this.executor = new CaseExecutorImpl(context, caseObject, manager);
	}

	public CaseObject getCaseObject() {
		return caseObject;
	}

	public void startCaseExecuteThread(boolean stopWhenFailed) {
		// The lock key is the capability class name passed through String.valueOf, so every case
		// with a null class name shares the one "null" lock.
		synchronized (CAPABILITY_RUNS.computeIfAbsent(String.valueOf(caseObject.getCaseCapacityClassName()), k -> new Object())) {
			SystemMonitorExecutor monitor = caseObject.getMonitorCaseObject();
			if (monitor != null) {
				monitor.start();
			}
			executor.executeCase();
			executor.waitForThreadEnd();
			if (monitor != null) {
				monitor.stop();
				monitor.waitForEnd(MONITOR_END_TIMEOUT);
			}
		}
	}

	/**
	 * Not synchronised, so another thread can stop the case while startCaseExecuteThread holds the
	 * capability lock.
	 */
	public void stopCaseExecuteThread() {
		executor.stopTask();
	}

	public boolean isCaseExecuteThreadFinish() {
		return executor.isTaskThreadFinish();
	}

	public void waitForCaseExecuteThreadEnd() {
		executor.waitForThreadEnd();
	}

	public void clear() {
		executor.clear();
	}
}
