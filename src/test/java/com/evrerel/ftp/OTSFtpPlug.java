package com.evrerel.ftp;

import android.content.Context;
import android.os.Bundle;

import com.chinamobile.ots.util.common.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Test capability under the class name the engine dispatches "ftpdownload" cases to. Follows the
 * engine's reflective contract. Its parameter file picks the behaviour: "failsetup" refuses setup,
 * "endless" runs until stopTask, anything else finishes after three polls with one report row each.
 */
public class OTSFtpPlug {

	private String mode = "";
	private int polls;
	private volatile boolean stopped;
	private boolean reported;

	public OTSFtpPlug() {
	}

	private String setup4test(Context context, Bundle bundle) {
		mode = FileUtils.ReadFile(bundle.getString("taskItemParamPath"), "");
		return mode.contains("failsetup") ? "no server|fail" : "ok";
	}

	private void executeTest() {
	}

	private void stopTask() {
		stopped = true;
	}

	public boolean isTestFinish() {
		return stopped || (!mode.contains("endless") && polls >= 3);
	}

	public List<String> checkStatus2() {
		polls++;
		List<String> status = new ArrayList<String>();
		status.add("download " + polls + "|progress");
		return status;
	}

	public List<String> obtainSummaryReportInfo() {
		List<String> lines = new ArrayList<String>();
		if (polls >= 3 && !reported) {
			reported = true;
			lines.add("Rate(kbps),Result|summaryTitle");
			lines.add("512,ok|summaryContent");
		}
		return lines;
	}

	public List<String> obtainDetailReportInfo() {
		List<String> lines = new ArrayList<String>();
		if (polls == 1) {
			lines.add("Time,Bytes|detailTitle");
		}
		lines.add("t" + polls + "," + polls * 1024 + "|detailContent");
		return lines;
	}

	public String obtainFinalKPI() {
		return polls >= 3 ? "rate=512" : null;
	}

	public void teardown4test() {
	}
}
