/*
 * Builds traceroute report rows in the shared Constance.summaryReport and Constance.detailReport
 * lists. Each row is comma-joined fields followed by "|" and a tag that marks it as a title or a
 * content row. A run is expected to call reset, then createReportHeader, then add one detail row
 * per hop and a summary row. pasreTraceRouteIp turns one raw hop line into the fields of a detail
 * row and may set the plugin's businessProcess and testProcess codes.
 */
package com.evrerel.ots.plugin.traceroute.report;

import com.evrerel.ots.plugin.traceroute.Constance;
import com.evrerel.ots.plugin.traceroute.OTSTraceRoutePlug;
import com.evrerel.ots.plugin.traceroute.utils.LanguageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Comment for <生成报告信息>
 * 
 */
public class CreateReportInfo {
	/**
	 * Separator placed between the values of one row.
	 */
	private static String dot = ",";

	public static void createReportHeader() {
		String abstractReportTitle = LanguageManager.getInstance().getString(
				"abstractReportTitle");
		String detailReportTitle = LanguageManager.getInstance().getString(
				"detailReportTitle");

		// The "|" suffix tags the row kind, so title rows can be told apart from content rows.
		Constance.detailReport.add(detailReportTitle + "|" + "detailTitle");
		Constance.summaryReport.add(abstractReportTitle + "|" + "summaryTitle");
	}

	public static void reset() {
		Constance.detailReport.clear();
		if (Constance.summaryReport != null) {
			Constance.summaryReport.clear();
		}
	}

	public static void addSummaryReport(ReportInfo reportInfo) {
		StringBuilder sb = new StringBuilder();
		try {
			sb.append(reportInfo.getTime()).append(dot);
			sb.append(reportInfo.getAddress()).append(dot);
			sb.append(reportInfo.getTarget_ip()).append(dot);
			sb.append(reportInfo.getJumpTimes()).append(dot);

			// The list's brackets become quotes, so the commas between IPs stay inside one quoted
			// field; for example [a, b] becomes "a, b".
			sb.append(
					reportInfo.getTarget_ips().toString()
							.replace("[", "\"").replace("]", "\""))
					.append(dot);
			sb.append(reportInfo.getDuration()).append(dot);
			sb.append(reportInfo.getTimeOut()).append(dot);
			sb.append(reportInfo.isSuccess() ? "成功" : "失败").append(dot);
			sb.append(reportInfo.getBusinessProcess()).append(dot);
			sb.append(reportInfo.getTestProcess());
			if (Constance.summaryReport != null) {
				// 报告汇总Constance.summaryReport
				Constance.summaryReport.add(sb.toString() + "|" + "summaryContent");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void addDetailReport(String time, String adrress,
			String dnsIpAddress) {
		// Parsing runs outside the try, so its exceptions reach the caller; a null result fails
		// inside the try instead, and no row is added.
		TraceRouteInfo TraceRoute = pasreTraceRouteIp(dnsIpAddress);
		// 创建写出报告
		StringBuilder sb = new StringBuilder();
		try {
			sb.append(time).append(dot);
			sb.append(adrress).append(dot);
			sb.append(TraceRoute.getTraceRouteIp()).append(dot);
			sb.append(TraceRoute.getMinDelay()).append(dot);
			sb.append(TraceRoute.getAverDelay()).append(dot);
			sb.append(TraceRoute.getMaxDelay()).append(dot);
			sb.append(TraceRoute.getAverDeviate());

			// 报告汇总Constance.detailReport
			Constance.detailReport.add(sb.toString() + "|" + "detailContent");
		} catch (Exception e) {
		}
	}

	public static TraceRouteInfo pasreTraceRouteIp(String runTraceIpAddress) {
		TraceRouteInfo runTraceInfo = null;
		if (runTraceIpAddress != null) {

			if (runTraceIpAddress.contains("*")
					|| "".equals(runTraceIpAddress)) {
				// Any timed-out probe or blank line yields a placeholder hop with empty delays.
				runTraceInfo = new TraceRouteInfo("* * * *", "", "", "", "");
			} else {
				String[] runTraceIps = runTraceIpAddress.split("\\s");
				List<String> runTraceInfoList = new ArrayList<String>();
				for (String item : runTraceIps) {
					item = item.trim();
					if (!"".equals(item)) {
						runTraceInfoList.add(item);
					}
				}
				if (runTraceInfoList.toString().contains("/")) {
					String[] delays4 = runTraceInfoList.get(2).split("/");
					if (delays4.length >= 4) {
						runTraceInfo = new TraceRouteInfo(runTraceInfoList
								.get(1), delays4[0], delays4[1], delays4[2],
								delays4[3]);
						try {
							double a = Double.parseDouble(delays4[0]);
							double b = Double.parseDouble(delays4[1]);
							double c = Double.parseDouble(delays4[2]);
							double d = Double.parseDouble(delays4[3]);
							if (a < 0 || b < 0 || c < 0 || d < 0) {
								// 延迟为负数时标记为异常
								OTSTraceRoutePlug.businessProcess = "1110";
								OTSTraceRoutePlug.testProcess = "200";
							}
						} catch (Exception e) {
							// Unparsable delays get their own business code, distinct from the
							// code for negative ones.
							OTSTraceRoutePlug.businessProcess = "1120";
							OTSTraceRoutePlug.testProcess = "200";
							e.printStackTrace();
						}
					}
				} else {
					if (runTraceInfoList.size() >= 2) {
						runTraceInfo = new TraceRouteInfo(runTraceInfoList
								.get(1).replace(":", "").trim(), "", "", "", "");
					}
				}
			}
		} else {
			runTraceInfo = new TraceRouteInfo("", "", "", "", "");
		}

		return runTraceInfo;
	}
}
