/*
 * Completion hook for a report write; result tells the outcome.
 */
package com.chinamobile.ots.eventlogger.ifunction;

public interface WriteReportCallBack {
	void finishWrite(boolean result);
}
