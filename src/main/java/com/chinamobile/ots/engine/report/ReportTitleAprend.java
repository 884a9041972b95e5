/*
 * Builds the trailing columns of a CSV report row: getCommonTitle gives the header cells and
 * getReportContentAprend the matching values. Both start with a comma and end with CRLF, so they
 * append to a row already begun. mosPhoneTest must hold the same value for both calls, since it
 * drops the WiFi column from each and the counts must match.
 */
package com.chinamobile.ots.engine.report;

import com.chinamobile.ots.util.common.support.NetworkInfoObtainer;

/**
 * The common columns every report row ends with: network, cell, signal, SINR and the average CPU
 * and memory load while the row was measured (a MOS call test leaves out the WiFi column).
 */
public class ReportTitleAprend {

	private boolean mosPhoneTest = false;

	public void setMosPhoneTest(boolean mosPhoneTest) {
		this.mosPhoneTest = mosPhoneTest;
	}

	/** ",<column titles>\r\n" in the language ("en" or Chinese). */
	public String getCommonTitle(String language) {
		// Any language other than exactly "en", including null, falls through to the Chinese
		// titles.
		if ("en".equals(language)) {
			return ",Network Type,Cell,Signal Strength(dBm),SINR(dB)" + (mosPhoneTest ? "" : ",WIFI Signal Strength(dBm)")
					+ ",CPU(%),Memory(%)\r\n";
		}
		return ",网络制式,小区信息,信号强度(dBm),SINR(dB)" + (mosPhoneTest ? "" : ",WIFI信号强度(dBm)") + ",CPU(%),内存(%)\r\n";
	}

	/** ",<values>\r\n" for the columns of getCommonTitle, "--" where a value is missing. */
	public String getReportContentAprend(NetworkInfoObtainer obtainer, String cpuAvg, String ramAvg) {
		StringBuilder sb = new StringBuilder();
		if (obtainer != null) {
			obtainer.refreshNetWorkMsg(false);
			sb.append(",").append(orLine(obtainer.getConnectedNetwork())).append(",").append(orLine(obtainer.getNet1Cell()))
					.append(",").append(orLine(obtainer.getNet1Signal())).append(",").append(orLine(obtainer.getNet1Sinr()));
			if (!mosPhoneTest) {
				sb.append(",").append(orLine(obtainer.getWifiSignal()));
			}
		} else {
			// Without an obtainer, dashes keep the column count equal to the title row: four
			// placeholders without the WiFi column, five with it.
			sb.append(mosPhoneTest ? ",--,--,--,--" : ",--,--,--,--,--");
		}
		return sb.append(",").append(orLine(cpuAvg)).append(",").append(orLine(ramAvg)).append("\r\n").toString();
	}

	private static String orLine(String value) {
		// Commas inside a value become spaces so one value never splits into two CSV cells, e.g.
		// "LTE,B3" becomes "LTE B3"; null or "" becomes "--".
		return value == null || value.length() == 0 ? "--" : value.replace(",", " ");
	}
}
