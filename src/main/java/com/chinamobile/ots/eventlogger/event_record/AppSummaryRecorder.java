/*
 * Keeps one map of app start time, end time and duration, driven by events. An event whose values
 * include the app-start marker resets the map and remembers its time. Any other event stamps the
 * end time and, once a start is known, the duration in milliseconds.
 */
package com.chinamobile.ots.eventlogger.event_record;

import com.chinamobile.ots.eventlogger.type.PageEvent;
import com.chinamobile.ots.eventlogger.utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's own run: start time from the app-start page event, end time and duration from the
 * app-end one.
 */
public class AppSummaryRecorder extends Recorder<HashMap<String, String>> {
	private static AppSummaryRecorder instance;
	private HashMap<String, String> record = new HashMap<String, String>();
	private long startTime = -1;

	public static synchronized AppSummaryRecorder getInstance() {
		if (instance == null) {
			instance = new AppSummaryRecorder();
		}
		return instance;
	}

	@Override
	public Map<String, String> handlerInfo(Map<String, String> info, long time) {
		// The marker is matched against every value of the event, not one particular key.
		if (info.values().contains(PageEvent.VALUE_APP_START)) {
			startTime = time;
			record.clear();
			record.put("APP_START_TIME", JsonUtils.convertMi2String(time));
		} else {
			record.put("APP_END_TIME", JsonUtils.convertMi2String(time));
			// startTime stays -1 until a start event, so an end without a start gets an end time
			// but no duration; e.g. start 1000 and end 4500 give "3500".
			if (startTime >= 0) {
				record.put("APP_DURATION", (time - startTime) + "");
			}
		}
		return info;
	}

	@Override
	public HashMap<String, String> getRecord() {
		return record;
	}

	@Override
	public void release() {
		// Only the static reference is dropped: the next getInstance builds a fresh recorder,
		// while callers still holding the old one keep its map.
		instance = null;
	}
}
