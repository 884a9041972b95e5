/*
 * Thin wrapper that builds its SystemMonitorExecuteThread from the conf at construction and
 * forwards start and stop to it; CaseExecutorThread calls start, stop, then waitForEnd, in that
 * order.
 */
package com.chinamobile.ots.engine.auto.executor.sysmonitor;

import android.content.Context;

/**
 * The system monitor that runs beside a case (CaseObject.getMonitorCaseObject), over SystemMonitorExecuteThread.
 */
public class SystemMonitorExecutor {

	private final SystemMonitorConf conf;
	private final SystemMonitorExecuteThread thread;

	public SystemMonitorExecutor(Context context, SystemMonitorConf conf) {
		this.conf = conf;
		this.thread = new SystemMonitorExecuteThread(context, conf);
	}

	public SystemMonitorConf getMonitorConfiguration() {
		return conf;
	}

	public void start() {
		thread.startMonitor();
	}

	public void stop() {
		thread.stopMonitor();
	}

	public void waitForEnd(long timeout) {
		thread.waitForMonitorEnd(timeout);
		// clear4Monitor runs only after waitForMonitorEnd has returned.
		thread.clear4Monitor();
	}
}
