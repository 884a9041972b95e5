/*
 * Writer for three report kinds. The monitor and summary reports each take an init call and a stop
 * call, and the summary's stop call carries the row text. The device report is written by a single
 * init call, which reports completion through WriteReportCallBack.
 */
package com.chinamobile.ots.eventlogger.ifunction;

/**
 * Writes the report files of an event logger run. reportPath is the file to write, language the
 * report language ("zh" or "en").
 */
public interface ServiceEventReportListener {
	void initMonitorReport(String reportPath, String language);

	void stopMonitorReport(String reportPath, String language, WriteReportCallBack writeReportCallBack);

	void initSummaryReport(String reportPath, String language);

	void stopSummaryReport(String reportPath, String language, String summary, WriteReportCallBack writeReportCallBack);

	void initDeviceReport(String reportPath, String language, WriteReportCallBack writeReportCallBack);
}
