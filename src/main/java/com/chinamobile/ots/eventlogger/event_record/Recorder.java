/*
 * Base for event recorders: handlerInfo takes each event map with its time and returns the map,
 * getRecord exposes the kept summary, and release ends the recorder's use.
 */
package com.chinamobile.ots.eventlogger.event_record;

import java.util.Map;

/**
 * One kind of event record: takes each event of its type and keeps the summary that getRecord
 * returns.
 */
public abstract class Recorder<T> {

	public abstract Map<String, String> handlerInfo(Map<String, String> info, long time);

	public abstract T getRecord();

	public abstract void release();
}
