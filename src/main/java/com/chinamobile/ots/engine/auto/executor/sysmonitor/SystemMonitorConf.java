/*
 * Mutable public fields with no logic: strings start empty, languageCode starts as "zh", and the
 * numeric and boolean fields read zero and false until a caller sets them.
 */
package com.chinamobile.ots.engine.auto.executor.sysmonitor;

/**
 * Settings of one system-monitor run (the monitor plug-in reads them from its setup bundle).
 */
public class SystemMonitorConf {

	public String reportFilePath = "";
	public String reportZipDirPath = "";
	public String jsonParam = "";
	public String languageCode = "zh";
	public int recordInterval;
	public int writeReportInterval;
	public int dataStoreTime;
	public boolean isconsum;
	public boolean isdischarge;
	public boolean isvillage;
	public boolean isitemconsum;
}
