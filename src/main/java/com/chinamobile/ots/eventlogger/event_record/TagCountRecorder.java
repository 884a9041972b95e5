/*
 * Counts events by their EVENT_TAG value, keeping one summary map per distinct tag in first-seen
 * order. Each map holds the tag's log type and name taken from its first event, a running total,
 * and the time of the latest event.
 */
package com.chinamobile.ots.eventlogger.event_record;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one summary per EVENT_TAG: its name, how often it came and when it came last.
 */
abstract class TagCountRecorder extends Recorder<List<HashMap<String, String>>> {

	private List<HashMap<String, String>> records = new ArrayList<HashMap<String, String>>();

	@Override
	public synchronized Map<String, String> handlerInfo(Map<String, String> info, long time) {
		// Each event must carry EVENT_TAG; without it, tag is null and tag.equals below throws.
		String tag = info.get("EVENT_TAG");
		HashMap<String, String> record = null;
		for (HashMap<String, String> r : records) {
			if (tag.equals(r.get("EVENT_TAG"))) {
				record = r;
			}
		}
		if (record == null) {
			record = new HashMap<String, String>();
			record.put("EVENT_TAG", tag);
			record.put("EVENT_LOG_TYPE", info.get("EVENT_LOG_TYPE"));
			record.put("EVENT_NAME", info.get("EVENT_NAME"));
			record.put("EVENT_TOTAL_COUNTS", "0");
			records.add(record);
		}
		// The count is stored as a string and parsed again on every event: "0" becomes "1" on the
		// first event and "2" on the next.
		record.put("EVENT_TOTAL_COUNTS", (Integer.parseInt(record.get("EVENT_TOTAL_COUNTS")) + 1) + "");
		record.put("LAST_TIME", time + "");
		return info;
	}

	@Override
	public List<HashMap<String, String>> getRecord() {
		return records;
	}
}
