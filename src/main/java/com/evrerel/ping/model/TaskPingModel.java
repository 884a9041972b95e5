/*
 * Snapshot of the ping settings. Every field is copied from the static TestSettings.PingSetting
 * when the object is built, so later changes to those settings do not reach an existing model.
 */
package com.evrerel.ping.model;

import com.evrerel.ping.util.TestSettings;

/** The ping settings of one run, taken from TestSettings.PingSetting. */
public class TaskPingModel extends TaskModel {
	private final int pingCount = TestSettings.PingSetting.repeat, size = TestSettings.PingSetting.size,
			timeout = TestSettings.PingSetting.timeout, ttlSize = TestSettings.PingSetting.ttlSize,
			ipCount = TestSettings.PingSetting.ipCount;
	/**
	 * The arrays are taken by reference, not copied, so later edits to their elements still show
	 * through in this model.
	 */
	private final String[] ip = TestSettings.PingSetting.ip, ipSegment = TestSettings.PingSetting.ipSegment;
	private final boolean testSegment = TestSettings.PingSetting.isTestIPSegment;

	public TaskPingModel() {
		interVal = TestSettings.PingSetting.interval;
	}

	public int getPingCount() { return pingCount; }
	public int getSize() { return size; }
	public int getTimeout() { return timeout; }
	public int getTtlSize() { return ttlSize; }
	public String[] getIp() { return ip; }
	public int getIpCount() { return ipCount; }
	public String[] getIpSegment() { return ipSegment; }
	public boolean isTestSegment() { return testSegment; }
}
