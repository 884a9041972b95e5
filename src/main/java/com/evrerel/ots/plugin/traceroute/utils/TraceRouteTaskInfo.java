package com.evrerel.ots.plugin.traceroute.utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TraceRouteTaskInfo {
    private static TraceRouteTaskInfo instance;
	
	private static final String TAG = "PingTaskInfo";

	private List<String> excueteResult;

	public static synchronized TraceRouteTaskInfo getInstance() {
		if (instance == null) {
			instance = new TraceRouteTaskInfo();
		}
		return instance;
	}

	public Boolean addExcueteResult(List<String> excueteResult) {
		this.excueteResult = new CopyOnWriteArrayList<String>(excueteResult);
		return true;
	}

	public List<String> getExcueteResult() {
		return excueteResult;
	}
	
	/**
	 * Results are dropped unless addExcueteResult has stored a list first. Appends go into a copy
	 * of the caller's list that readers may walk while results arrive.
	 */
	public void setExcueteResult(String result) {
		if (excueteResult != null) {
			excueteResult.add(result);	
		}
	}

	/**
	 * The next getInstance() call creates a new instance.
	 */
	public void clear() {
		excueteResult = null;
		instance = null;
	}
}
