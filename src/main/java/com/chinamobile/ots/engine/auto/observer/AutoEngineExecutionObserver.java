/*
 * Callback contract for an automatic test run at two levels. Task (plan) events cover the overall
 * start, each plan's start and finish, and then an interrupt or finish. Case events cover KPI text
 * updates, progress messages, pre-start status, start, interrupt and the report paths at finish.
 */
package com.chinamobile.ots.engine.auto.observer;

import com.chinamobile.ots.engine.auto.model.CaseExecuteStatusObject;
import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.engine.auto.model.TaskObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * What a run tells its AutoEngineManager's observers (through AutoEngineExecutionStateNotifier).
 * Calls come on the engine's threads.
 */
public interface AutoEngineExecutionObserver {

	void onTaskStart(int numPlans);

	void onTaskInterrupt();

	void onTaskFinish();

	void onSingleTaskStart(TaskObject task, int numPlans, int numFinished);

	void onSingleTaskFinish(TaskObject task);

	void onSingleCaseSectionKPI(CaseObject caseScene, String kpi);

	void onSingleCaseProgressKPI(CaseObject caseScene, String kpi);

	void onSingleCaseFinalKPI(CaseObject caseScene, String kpi);

	void onSingleCaseProgress(CaseObject caseScene, ArrayList<String> messages);

	void onSingleCasePreStart(CaseExecuteStatusObject statusObject);

	/** Paths: detail, summary, device info, monitor, pcap ("" when absent). */
	void onSingleCaseFinish(String... reportFilePath);

	void onCaseStart(List<File> caseFiles);

	void onCaseProgress();

	void onCaseInterrupt();

	void onCaseFinish();

	/**
	 * eventType is a free string; this interface defines no fixed set of values for it.
	 */
	void onSystemEventCallback(String eventType, CaseObject caseScene);
}
