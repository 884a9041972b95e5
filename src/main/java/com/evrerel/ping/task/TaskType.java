/*
 * The task type name that BaseTask stamps on its events and broadcasts.
 */
package com.evrerel.ping.task;

public class TaskType {
	public static final String Ping = "Ping";
}
