/*
 * Base task settings. Subclasses set the protected interval, and callers can only read it.
 */
package com.evrerel.ping.model;

public class TaskModel {
	protected int interVal;

	public int getInterVal() { return interVal; }
}
