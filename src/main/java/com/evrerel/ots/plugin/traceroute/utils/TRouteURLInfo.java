/*
 * Holder for one named group of trace route URLs: url0 is the group name and urlList holds its
 * entries. The setter takes an ArrayList, while the getter returns a List.
 */
package com.evrerel.ots.plugin.traceroute.utils;

import java.util.ArrayList;
import java.util.List;

/** One group of the ext addr list: its name and its URLs. */
public class TRouteURLInfo {
	private String url0;
	private List<String> urlList;

	public String getUrl0() { return url0; }
	public void setUrl0(String url0) { this.url0 = url0; }
	public List<String> getUrlList() { return urlList; }
	public void setUrlList(ArrayList<String> urlList) { this.urlList = urlList; }
}
