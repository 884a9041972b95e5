package com.chinamobile.ots.saga.upload.utils;

import com.chinamobile.ots.saga.upload.domain.ReportMode;
import com.chinamobile.ots.saga.upload.domain.ReportModeImmediate;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

public class GroupUtils {

	/**
	 * Groups the queued files listed in the state file ("path&caseID;" or
	 * "path&caseID&caseType&prjCode;") that are among the given files and still exist, at most
	 * groupSize per group, one key (caseID, caseType, prjCode) per group.
	 */
	public static ArrayList detailGroup(ArrayList files, int groupSize, String uploadDir,
			String stateFile) {
		HashSet listed = new HashSet();
		for (Object file : files) {
			listed.add(new File(file.toString()).getAbsolutePath());
		}
		String statePath = uploadDir + File.separator + stateFile;
		ArrayList groups = new ArrayList();
		LinkedHashMap open = new LinkedHashMap();
		for (String entry : FileUtils.readFile(statePath).split(";")) {
			String[] parts = entry.trim().split("&");
			File file = new File(parts[0]);
			if (!listed.contains(file.getAbsolutePath()) || !file.exists()) {
				continue;
			}
			String appID = parts.length > 1 ? parts[1] : "";
			String caseType = parts.length > 3 ? parts[2] : "";
			String prjCode = parts.length > 3 ? parts[3] : "";
			String key = appID + "&" + caseType + "&" + prjCode;
			ReportMode mode = (ReportMode) open.get(key);
			if (mode == null || mode.getFiles().size() >= groupSize) {
				mode = new ReportMode(appID, caseType, prjCode, statePath);
				open.put(key, mode);
				groups.add(mode);
			}
			mode.add(entry.trim(), file);
		}
		return groups;
	}

	public static void removeEntries(String statePath, List entries) {
		synchronized (FileUtils.class) {
			StringBuilder kept = new StringBuilder();
			for (String entry : FileUtils.readFile(statePath).split(";")) {
				if (entry.trim().length() > 0 && !entries.contains(entry.trim())) {
					kept.append(entry.trim()).append(';');
				}
			}
			File state = new File(statePath);
			FileUtils.WriteFile(state.getParent(), state.getName(), kept.toString(), false);
		}
	}

	/**
	 * Groups paths by test mode, at most max per group, keeping the order of first appearance.
	 */
	public static ArrayList detailGroupByTestModeAndMaxCount(ArrayList filePathes, int max) {
		ArrayList groups = new ArrayList();
		LinkedHashMap open = new LinkedHashMap();
		for (String path : (ArrayList<String>) filePathes) {
			String mode = AnalysisUtils.anlyseDataFileName(new File(path).getName());
			ReportModeImmediate group = (ReportModeImmediate) open.get(mode);
			if (group == null || group.getFilePathes().size() >= max) {
				group = new ReportModeImmediate(mode);
				open.put(mode, group);
				groups.add(group);
			}
			group.getFilePathes().add(path);
		}
		return groups;
	}
}
