/*
 * Pure string helper with no state.
 */
package com.chinamobile.ots.saga.upload.utils;

public class AnalysisUtils {

	/**
	 * The test mode is the kind part of a report name, the one before its extension:
	 * "P1_09900.000_0-2017.planinfo.txt" gives "planinfo", "x.summary.csv" gives "summary".
	 */
	public static String anlyseDataFileName(String fileName) {
		int end = fileName.lastIndexOf('.');
		// "a.txt" has a single dot, so the whole base "a" is returned; ".txt" gives "".
		if (end <= 0) {
			return "";
		}
		String base = fileName.substring(0, end);
		return base.substring(base.lastIndexOf('.') + 1);
	}
}
