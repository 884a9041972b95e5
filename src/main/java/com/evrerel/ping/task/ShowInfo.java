/*
 * A lazily created, lock-guarded single holder of the status data that BaseTask writes to.
 */
package com.evrerel.ping.task;

/** Holds the status messages shown for the running test. */
public class ShowInfo {
	private static ShowInfo instance;
	public GenericData data;

	/**
	 * The class lock keeps two threads from each making an instance.
	 */
	public static synchronized ShowInfo getInstence() {
		if (instance == null) {
			instance = new ShowInfo();
		}
		return instance;
	}

	/**
	 * After this, the next getInstence call builds a fresh holder whose data is null until it is
	 * set.
	 */
	public static synchronized void release() {
		instance = null;
	}
}
