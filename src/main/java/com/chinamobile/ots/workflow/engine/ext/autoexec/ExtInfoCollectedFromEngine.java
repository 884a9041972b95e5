/*
 * Plain public fields that Gson fills by name from the .ext JSON, so renaming a field breaks
 * reading files already saved.
 */
package com.chinamobile.ots.workflow.engine.ext.autoexec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One saved extra-info description (the .ext file, Gson): where it came from, the URL groups to
 * test, and the run state of each follow-up case: idle, start-<ms>, finish or N/A.
 */
public class ExtInfoCollectedFromEngine {
	public String caseID;
	public String planID;
	public String projectCode;
	public String probeID;
	/**
	 * The three executeState fields hold the per-case run states, one each for DNS, ping and
	 * trace-route.
	 */
	public String executeStateDNS;
	public String executeStatePING;
	public String executeStateTraceRoute;
	public String namePrefix;
	public String namePrefixDns;
	public String namePrefixPing;
	public String namePrefixTraceRoute;
	public ArrayList<Map<String, List<String>>> urlList;
}
