/*
 * Mutable summary row of one trace: when it ran, the address and its resolved target addresses,
 * hop count, duration, timeout, success, and the business and test process labels.
 */
package com.evrerel.ots.plugin.traceroute.report;

import java.util.List;

/** One summary row of a trace. */
public class ReportInfo {
	private String time, address, target_ip, businessProcess, testProcess;
	private int jumpTimes, timeOut;
	/**
	 * A single target_ip and a list of target_ips are both kept, and each is set separately.
	 */
	private List<String> target_ips;
	private long duration;
	/**
	 * Defaults to false, so a row that is never given a result reads as failed.
	 */
	private boolean success;

	public String getTime() { return time; }
	public void setTime(String time) { this.time = time; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getTarget_ip() { return target_ip; }
	public void setTarget_ip(String target_ip) { this.target_ip = target_ip; }
	public int getJumpTimes() { return jumpTimes; }
	public void setJumpTimes(int jumpTimes) { this.jumpTimes = jumpTimes; }
	public List<String> getTarget_ips() { return target_ips; }
	public void setTarget_ips(List<String> target_ips) { this.target_ips = target_ips; }
	public long getDuration() { return duration; }
	public void setDuration(long duration) { this.duration = duration; }
	public int getTimeOut() { return timeOut; }
	public void setTimeOut(int timeOut) { this.timeOut = timeOut; }
	public boolean isSuccess() { return success; }
	public void setSuccess(boolean success) { this.success = success; }
	public String getBusinessProcess() { return businessProcess; }
	public void setBusinessProcess(String businessProcess) { this.businessProcess = businessProcess; }
	public String getTestProcess() { return testProcess; }
	public void setTestProcess(String testProcess) { this.testProcess = testProcess; }
}
