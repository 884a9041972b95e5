/*
 * Appends a copy of every test result event to one list in arrival order, with the event time
 * added as START_TIME. Nothing is merged or counted.
 */
package com.chinamobile.ots.eventlogger.event_record;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Test result events, kept in the order they came. */
public class TestResultSummaryRecorder extends Recorder<List<HashMap<String, String>>> {
	private static TestResultSummaryRecorder instance;
	private List<HashMap<String, String>> records = new ArrayList<HashMap<String, String>>();

	public static synchronized TestResultSummaryRecorder getInstance() {
		if (instance == null) {
			instance = new TestResultSummaryRecorder();
		}
		return instance;
	}

	@Override
	public synchronized Map<String, String> handlerInfo(Map<String, String> info, long time) {
		// Copying means later changes the caller makes to info do not reach the stored record, and
		// START_TIME is not added to the caller's map.
		HashMap<String, String> record = new HashMap<String, String>(info);
		record.put("START_TIME", time + "");
		records.add(record);
		return info;
	}

	@Override
	public List<HashMap<String, String>> getRecord() {
		return records;
	}

	@Override
	public void release() {
		instance = null;
	}
}
