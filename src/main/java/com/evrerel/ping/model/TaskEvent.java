/*
 * Mutable message record that pairs a task type with its text.
 */
package com.evrerel.ping.model;

/** One status message of a task. */
public class TaskEvent {
	public String taskType;
	public String taskMsg;
}
