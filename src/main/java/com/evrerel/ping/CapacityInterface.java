/*
 * Declares the ping capability's lifecycle as the engine sees it: setup with a context and data
 * bundle, run, stop, status polling, teardown, and report and KPI retrieval.
 */
package com.evrerel.ping;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

/** What the test engine calls on the ping capability (by reflection, by name). */
public interface CapacityInterface {
	String setup4test(Context context, Bundle data);
	void executeTest();
	void stopTask();
	List<String> checkStatus2();
	boolean isTestFinish();
	void teardown4test();
	List<String> obtainDetailReportInfo();
	List<String> obtainSummaryReportInfo();
	String obtainSectionKPI();
	String obtainFinalKPI();
	String obtainProgressKPI();
}
