/*
 * Three report path strings, each empty until a caller assigns it; nothing here checks them.
 */
package com.chinamobile.ots.engine.auto.executor.pcap;

/**
 * Where a packet capture beside a case writes its reports.
 */
public class PcapConfiguration {

	public String reportDetailFilePath = "";
	public String reportAbstractFilePath = "";
	public String reportZipDirPath = "";
}
