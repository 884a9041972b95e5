/*
 * Same lazy singleton as the other tag counters: one shared instance, dropped by release so the
 * next getInstance starts with no tags.
 */
package com.chinamobile.ots.eventlogger.event_record;

/** Page events, counted per page tag. */
public class PageSummaryRecorder extends TagCountRecorder {
	private static PageSummaryRecorder instance;

	public static synchronized PageSummaryRecorder getInstance() {
		if (instance == null) {
			instance = new PageSummaryRecorder();
		}
		return instance;
	}

	@Override
	public void release() {
		instance = null;
	}
}
