/*
 * Display texts for the ping task's status events; SUCCESS and FAILURE are format patterns whose
 * %d takes the delay, so the caller formats toString() with a number.
 */
package com.evrerel.ping.task;

/** Texts of the ping task events; SUCCESS and FAILURE take the delay in ms. */
public enum DataTaskEvent {
	PING_TYPE_START("Ping test started"), PING_TYPE_SUCCESS("Ping succeeded, delay %dms"), PING_TYPE_FAILURE("Ping failed, delay %dms");

	private final String text;

	DataTaskEvent(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
