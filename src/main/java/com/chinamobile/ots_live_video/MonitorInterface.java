/*
 * Declares the calls a test engine makes on a live video capability: setup with a context and
 * arguments, execution, stop, status and finish polling, teardown, and report and KPI retrieval.
 */
package com.chinamobile.ots_live_video;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

/**
 * What the test engine calls on a capability, by reflection.
 */
public interface MonitorInterface {
	String setup4test(Context context, Bundle arguments);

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
