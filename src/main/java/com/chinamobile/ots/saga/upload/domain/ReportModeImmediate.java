/*
 * getFilePathes returns the live list, which starts empty, so callers add paths to it directly.
 */
package com.chinamobile.ots.saga.upload.domain;

import java.util.ArrayList;

/**
 * A group of files of one test mode sent by an immediate upload.
 */
public class ReportModeImmediate {

	private String testMode;

	private ArrayList filePathes = new ArrayList();

	public ReportModeImmediate(String testMode) {
		this.testMode = testMode;
	}

	public String getTestMode() {
		return testMode;
	}

	public ArrayList getFilePathes() {
		return filePathes;
	}
}
