/*
 * Gathers report entries and their queued files under one key, and after an upload either clears
 * them from the state file and the disk or leaves them for a later round.
 */
package com.chinamobile.ots.saga.upload.domain;

import com.chinamobile.ots.saga.upload.utils.GroupUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A group of queued reports sharing one state-file key (appID, region code, project code).
 */
public class ReportMode {

	private String appID;

	private String regionCode;

	private String prjCode;

	private String stateFilePath;

	/**
	 * add fills entries and files together, so index i in one list matches index i in the other.
	 */
	private ArrayList entries = new ArrayList();

	private ArrayList files = new ArrayList();

	public ReportMode(String appID, String regionCode, String prjCode, String stateFilePath) {
		this.appID = appID;
		this.regionCode = regionCode;
		this.prjCode = prjCode;
		this.stateFilePath = stateFilePath;
	}

	public void add(String entry, File file) {
		entries.add(entry);
		files.add(file);
	}

	public String getAppID() {
		return appID;
	}

	public String getRegionCode() {
		return regionCode;
	}

	public String getPrjCode() {
		return prjCode;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List getFiles() {
		return files;
	}

	/**
	 * Gives bare file names without directories, in the order they were added.
	 */
	public List getFileNames() {
		ArrayList names = new ArrayList();
		for (File file : (List<File>) files) {
			names.add(file.getName());
		}
		return names;
	}

	/**
	 * After a successful upload the group's lines leave the state file and its queued copies are
	 * deleted; a failed group stays queued.
	 */
	public void synUploadInfo(boolean success) {
		if (!success) {
			return;
		}
		// The state-file lines are removed before the queued copies are deleted.
		GroupUtils.removeEntries(stateFilePath, entries);
		for (File file : (List<File>) files) {
			file.delete();
		}
	}
}
