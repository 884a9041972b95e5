/*
 * Immutable per-hop statistics. The delays are kept as text exactly as given, so no parsing or
 * unit conversion happens here.
 */
package com.evrerel.ots.plugin.traceroute.report;

/** One hop: its address and min/avg/max/mdev delays. */
public class TraceRouteInfo {
	/**
	 * All fields are final and set only in the constructor, so a hop's figures cannot change after
	 * creation.
	 */
	private final String traceRouteIp, minDelay, averDelay, maxDelay, averDeviate;

	public TraceRouteInfo(String traceRouteIp, String minDelay, String averDelay, String maxDelay, String averDeviate) {
		this.traceRouteIp = traceRouteIp;
		this.minDelay = minDelay;
		this.averDelay = averDelay;
		this.maxDelay = maxDelay;
		this.averDeviate = averDeviate;
	}

	public String getTraceRouteIp() { return traceRouteIp; }
	public String getMinDelay() { return minDelay; }
	public String getAverDelay() { return averDelay; }
	public String getMaxDelay() { return maxDelay; }
	public String getAverDeviate() { return averDeviate; }
}
