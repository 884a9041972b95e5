/*
 * A list of status events that one thread can append to while another reads it by index, so a
 * reader can track how many it has already shown.
 */
package com.evrerel.ping.task;

import com.evrerel.ping.model.TaskEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The status messages of the running test, added by the task thread and read by the plug-in. */
public class GenericData {
	/**
	 * CopyOnWriteArrayList lets the task thread add events while the reader iterates or indexes,
	 * without any locking here.
	 */
	private final List<TaskEvent> events = new CopyOnWriteArrayList<TaskEvent>();

	public void addTaskEvent(TaskEvent event) { events.add(event); }
	public int getTaskEventSize() { return events.size(); }
	/**
	 * An index at or past the end gives null rather than throwing: with 3 events, index 3 returns
	 * null. A negative index still throws.
	 */
	public TaskEvent getTaskEvent(int i) { return i < events.size() ? events.get(i) : null; }
	public void clearTaskEvent() { events.clear(); }
}
