/*
 * Lazy singleton over the per-tag counting of TagCountRecorder. release clears the instance, so
 * the next getInstance starts counting from an empty list.
 */
package com.chinamobile.ots.eventlogger.event_record;

/** The host's own (custom) events, counted per tag. */
public class CustomSummaryRecorder extends TagCountRecorder {
	private static CustomSummaryRecorder instance;

	public static synchronized CustomSummaryRecorder getInstance() {
		if (instance == null) {
			instance = new CustomSummaryRecorder();
		}
		return instance;
	}

	@Override
	public void release() {
		instance = null;
	}
}
