/*
 * Formats DNS results as comma-separated rows and appends them to the shared static report lists
 * in DNSConfiguration. Each row ends with a "|" tag that names its kind. Every method does nothing
 * while its list is null, so the lists must be created before any rows are added. The business and
 * test process columns come from static fields that default to "--".
 */
package com.evrerel.ots.plugin.dns.report;

import com.evrerel.ping.util.LanguageManager;
import com.evrerel.ots.plugin.doman.DNSConfiguration;

import java.util.ArrayList;
import java.util.List;

/** Builds the DNS report rows into DNSConfiguration.summaryReport/detailReport, each tagged after "|". */
public class DnsReport {
	public static String businessProcess = "--";
	public static String testProcess = "--";
	public static String doll = "$";

	public static void createReportTitle() {
		if (DNSConfiguration.summaryReport != null) {
			DNSConfiguration.summaryReport.add(LanguageManager.getInstance().getString("dnsAbstractReportTitle") + "|summaryTitle");
		}
		if (DNSConfiguration.detailReport != null) {
			DNSConfiguration.detailReport.add(LanguageManager.getInstance().getString("dnsDetailReportTitle") + "|detailTitle");
		}
	}

	/** time,network,address,delay,"dns servers","ips",rate,business,test */
	public static void addSummaryReport(SummaryInfo info) {
		if (DNSConfiguration.summaryReport != null) {
			DNSConfiguration.summaryReport.add(info.getTime() + "," + info.getNetwork() + "," + info.getAddress() + ","
					+ info.getDelay() + "," + quoted(info.getDnsServers()) + "," + quoted(info.getIps()) + ","
					+ info.getSuccessRate() + "," + businessProcess + "," + testProcess + "|summaryContent");
		}
	}

	/** time,address,"ips" */
	public static void addDetailReport(String time, String addr, ArrayList<String> ips) {
		if (DNSConfiguration.detailReport != null) {
			DNSConfiguration.detailReport.add(time + "," + addr + "," + quoted(ips) + "|detailContent");
		}
	}

	/** The test scenario block after the rows: one "label,value" line per setting. */
	public static void addSummaryallReport(DNSConfiguration cfg) {
		if (DNSConfiguration.summaryReport != null) {
			LanguageManager lm = LanguageManager.getInstance();
			// One list element holds the whole block, with CRLF line breaks inside it, rather than
			// one element per line.
			DNSConfiguration.summaryReport.add("\r\n--- Test Scenario ---\r\n" + lm.getString("repeatTimes") + "," + cfg.getRepeat()
					+ "\r\n" + lm.getString("port") + "," + cfg.getPort() + "\r\n" + lm.getString("timeout") + ","
					+ cfg.getTimeOut() + "\r\n" + lm.getString("interval") + "," + cfg.getInterval() + "\r\n");
		}
	}

	private static String quoted(List<String> list) {
		return list == null ? "\"\"" : list.toString().replace("[", "\"").replace("]", "\"");
	}
}
