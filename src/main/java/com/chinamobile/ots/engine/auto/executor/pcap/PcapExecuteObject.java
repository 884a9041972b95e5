/*
 * Holds the PcapConfiguration given at construction and returns that same instance, so path
 * changes made through the getter are seen by every holder.
 */
package com.chinamobile.ots.engine.auto.executor.pcap;

import android.content.Context;

/**
 * A packet capture beside a case. The engine always runs with capture off
 * (GlobalConfEngine.isCapturePacketWhenTesting), so only its report paths are used.
 */
public class PcapExecuteObject {

	private final PcapConfiguration conf;

	public PcapExecuteObject(Context context, PcapConfiguration conf) {
		this.conf = conf;
	}

	public PcapConfiguration getPcapConfiguration() {
		return conf;
	}
}
