package com.chinamobile.ots.engine.auto.executor.sysmonitor;

/**
 * Monitor settings the host may change.
 */
public class SystemMonitorExternalSettings {

	/** Seconds between two monitor records. */
	public static int monitor_interval = 1;
}
