/*
 * Holds both the settings of one DNS case and process-wide state that the engine polls. The static
 * report lists and KPI strings are shared by every instance, so rows from one case stay until the
 * lists are replaced. DnsReport writes into these lists and skips any list that is null. The
 * instance fields carry a single case's parameters, filled by JsonUtils.parseJson2Cfg and by the
 * other setters.
 */
package com.evrerel.ots.plugin.doman;

import com.evrerel.ots.plugin.dns.utils.DNSURLInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Parameters of one DNS case, and the report lists and KPIs the engine polls. */
public class DNSConfiguration {
	/**
	 * Copy-on-write lists let the engine read the reports while the test thread appends to them.
	 * Each append copies the whole array, so adding rows costs more as a report grows.
	 */
	public static CopyOnWriteArrayList<String> summaryReport;
	public static CopyOnWriteArrayList<String> detailReport;
	public static String obtainSectionKPI, obtainFinalKPI, obtainProgressKPI;

	/**
	 * These defaults apply when the case omits a key: one repeat, port 80, timeout 30, interval 1,
	 * and addrtype 0.
	 */
	private int addrtype, repeat = 1, port = 80, timeOut = 30, interval = 1;
	private String url, domainname;
	/**
	 * JsonUtils sets this to true when addr is an array, or takes it from an isExtDns key.
	 */
	private boolean extDns;
	private List<DNSURLInfo> dnsUrlInfoList;
	private ArrayList<String> urlLists, url0DnsLists;
	private ArrayList<ArrayList<String>> ipList;
	private long dataBaseTime;
	private String reportAbstractFilePath, reportDetailFilePath, taskItemLogPath, OTSLanguageCode, OTSCloudServerIP,
			otsCloudServerPort, otsPackageName, otsVersionName, testDescription;

	public int getAddrtype() { return addrtype; }
	public void setAddrtype(int addrtype) { this.addrtype = addrtype; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }
	public List<DNSURLInfo> getDnsUrlInfoList() { return dnsUrlInfoList; }
	public void setDnsUrlInfoList(List<DNSURLInfo> dnsUrlInfoList) { this.dnsUrlInfoList = dnsUrlInfoList; }
	public ArrayList<String> getUrlLists() { return urlLists; }
	public void setUrlLists(ArrayList<String> urlLists) { this.urlLists = urlLists; }
	public ArrayList<String> getUrl0DnsLists() { return url0DnsLists; }
	public void setUrl0DnsLists(ArrayList<String> url0DnsLists) { this.url0DnsLists = url0DnsLists; }
	public boolean isExtDns() { return extDns; }
	public void setExtDns(boolean extDns) { this.extDns = extDns; }
	public int getRepeat() { return repeat; }
	public void setRepeat(int repeat) { this.repeat = repeat; }
	public int getPort() { return port; }
	public void setPort(int port) { this.port = port; }
	public int getTimeOut() { return timeOut; }
	public void setTimeOut(int timeOut) { this.timeOut = timeOut; }
	public int getInterval() { return interval; }
	public void setInterval(int interval) { this.interval = interval; }
	public String getDomainname() { return domainname; }
	public void setDomainname(String domainname) { this.domainname = domainname; }
	public void setIpList(ArrayList<ArrayList<String>> ipList) { this.ipList = ipList; }
	public void setDataBaseTime(long dataBaseTime) { this.dataBaseTime = dataBaseTime; }
	public void setReportAbstractFilePath(String p) { this.reportAbstractFilePath = p; }
	public void setReportDetailFilePath(String p) { this.reportDetailFilePath = p; }
	public void setTaskItemLogPath(String p) { this.taskItemLogPath = p; }
	public void setOTSLanguageCode(String c) { this.OTSLanguageCode = c; }
	public void setOTSCloudServerIP(String ip) { this.OTSCloudServerIP = ip; }
	public void setOtsCloudServerPort(String port) { this.otsCloudServerPort = port; }
	public void setOtsPackageName(String name) { this.otsPackageName = name; }
	public void setOtsVersionName(String name) { this.otsVersionName = name; }
	public void setTestDescription(String d) { this.testDescription = d; }
}
