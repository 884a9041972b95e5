/*
 * Marker values matched against event values. AppSummaryRecorder checks only VALUE_APP_START and
 * treats any other event as an end.
 */
package com.chinamobile.ots.eventlogger.type;

/**
 * Values of a TYPE_PAGE event that mark the start and the end of the whole app.
 */
public class PageEvent {
	public static final String VALUE_APP_START = "APP_START";
	public static final String VALUE_APP_END = "APP_END";
}
