/*
 * Holds the address of one trace; only a setter is defined.
 */
package com.evrerel.ots.plugin.traceroute;

public class TraceRouteParam {
	private String ip;

	public void setIp(String ip) { this.ip = ip; }
}
