/*
 * Mutable settings of one trace route case: the targets, repeat count, hop limit, timeout,
 * interval between runs, and whether an extended address list with group names is used.
 */
package com.evrerel.ots.plugin.domain;

import java.util.ArrayList;
import java.util.List;

public class RouteConfiguration {
	/**
	 * Timeout and hop limit are kept as text, unlike repeat and interval, which are ints.
	 */
	private String timeOut;
	private ArrayList<String> url;
	private int repeat;
	private String maxHop;
	private int taskinterval;
	private boolean extTraceRoute;
	/**
	 * The setter accepts only an ArrayList, while the getter returns a List.
	 */
	private List<String> url0s;

	public String getTimeOut() { return timeOut; }
	public void setTimeOut(String timeOut) { this.timeOut = timeOut; }
	public ArrayList<String> getUrl() { return url; }
	public void setUrl(ArrayList<String> url) { this.url = url; }
	public int getRepeat() { return repeat; }
	public void setRepeat(int repeat) { this.repeat = repeat; }
	public String getMaxHop() { return maxHop; }
	public void setMaxHop(String maxHop) { this.maxHop = maxHop; }
	public int getTaskinterval() { return taskinterval; }
	public void setTaskinterval(int taskinterval) { this.taskinterval = taskinterval; }
	public boolean isExtTraceRoute() { return extTraceRoute; }
	public void setExtTraceRoute(boolean extTraceRoute) { this.extTraceRoute = extTraceRoute; }
	public List<String> getUrl0s() { return url0s; }
	public void setUrl0s(ArrayList<String> url0s) { this.url0s = url0s; }
}
