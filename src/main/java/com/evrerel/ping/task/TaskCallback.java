/*
 * Lets the code that starts a task learn when execute() has ended.
 */
package com.evrerel.ping.task;

public interface TaskCallback {
	void onTaskFinish();
}
