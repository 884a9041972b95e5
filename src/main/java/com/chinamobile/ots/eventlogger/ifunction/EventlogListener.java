/*
 * Host callbacks for the event logger: a map of monitor counters, a map of end-of-run values
 * (which EventlogReportManager merges into the app summary at stop), and uploads of a finished
 * report file or folder.
 */
package com.chinamobile.ots.eventlogger.ifunction;

import java.util.Map;

/**
 * The host side of the event logger: its own monitor counters and the upload of finished reports.
 * reportPath is the file or folder, testType the upload case type.
 */
public interface EventlogListener {
	Map<String, String> getMonitorMap();

	Map<String, String> recordAtEnding();

	void uploadReportFile(String reportPath, String testType);

	void uploadReportFolder(String reportPath, String testType);
}
