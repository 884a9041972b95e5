package com.chinamobile.ots.eventlogger.ifunction;

/**
 * Writes the report files of a service event. reportPath is the file to write, testType the
 * event's type (the service tag).
 */
public interface ServiceEventReportListener {
	void initMonitorReport(String reportPath, String testType);

	void stopMonitorReport(String reportPath, String testType, WriteReportCallBack writeReportCallBack);

	void initSummaryReport(String reportPath, String testType);

	void stopSummaryReport(String reportPath, String testType, String summary, WriteReportCallBack writeReportCallBack);

	void initDeviceReport(String reportPath, String testType, WriteReportCallBack writeReportCallBack);
}
