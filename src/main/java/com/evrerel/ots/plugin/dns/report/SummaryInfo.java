/*
 * Immutable row describing the lookup outcome for one address; DnsReport.addSummaryReport reads it
 * to build a summary line.
 */
package com.evrerel.ots.plugin.dns.report;

import java.util.ArrayList;
import java.util.List;

/** One summary row: the lookups of one address. */
public class SummaryInfo {
	/**
	 * The success rate is kept as text and printed exactly as given, so its format is set by
	 * whoever builds the row.
	 */
	private final String time, network, address, successRate;
	private final long delay;
	private final List<String> dnsServers;
	private final ArrayList<String> ips;

	/**
	 * The lists are stored by reference, so later changes the caller makes to them show up in the
	 * row.
	 */
	public SummaryInfo(String time, String network, String address, long delay, List<String> dnsServers,
			ArrayList<String> ips, String successRate) {
		this.time = time;
		this.network = network;
		this.address = address;
		this.delay = delay;
		this.dnsServers = dnsServers;
		this.ips = ips;
		this.successRate = successRate;
	}

	public String getTime() { return time; }
	public String getNetwork() { return network; }
	public String getAddress() { return address; }
	public long getDelay() { return delay; }
	public List<String> getDnsServers() { return dnsServers; }
	public ArrayList<String> getIps() { return ips; }
	public String getSuccessRate() { return successRate; }
}
