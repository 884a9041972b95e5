/*
 * Mutable progress record for the lookups of one address. The setters fill it and toString renders
 * it as a dollar-separated status line tagged as progress.
 */
package com.evrerel.ots.plugin.dns.report;

/** Progress of the lookups of one address, shown as a status line. */
public class DNSProgressSchaduleInfo {
	private int totalRepeatTime, nowRunTime;
	private boolean singTestFinish;
	private String targetAddress;
	private long delay;

	public void setTotalRepeatTime(int totalRepeatTime) { this.totalRepeatTime = totalRepeatTime; }
	public void setNowRunTime(int nowRunTime) { this.nowRunTime = nowRunTime; }
	public void setSingTestFinish(boolean singTestFinish) { this.singTestFinish = singTestFinish; }
	public void setTargetAddress(String targetAddress) { this.targetAddress = targetAddress; }
	public void setDelay(long delay) { this.delay = delay; }
	public long getDelay() { return delay; }

	/** "address$run/total$delay(ms)$finished|progress". */
	@Override
	public String toString() {
		// Example: address a.com, run 2 of 5, delay 30, not finished gives
		// "a.com$2/5$30(ms)$false|progress". The separator comes from DnsReport.doll, so changing
		// that field changes this line too.
		return targetAddress + DnsReport.doll + nowRunTime + "/" + totalRepeatTime + DnsReport.doll + delay + "(ms)"
				+ DnsReport.doll + singTestFinish + "|progress";
	}
}
