/*
 * Polled at recordAtBeging and at every snapshot; the recorder reports only the difference between
 * the two.
 */
package com.chinamobile.ots.monitorrecorder.callback;

/** Gives the monitor recorder the bytes the report upload has sent so far. */
public interface IMonitorRecorderCallback {
	long getUploadReportWifiTraffic();

	long getUploadReportMobileTraffic();
}
