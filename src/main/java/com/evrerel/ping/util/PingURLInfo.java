/*
 * A bean for one named group of ping target URLs: url0 holds the group's name and url1List holds
 * its addresses.
 */
package com.evrerel.ping.util;

import java.util.ArrayList;
import java.util.List;

/** One group of the ext addr list: its name and its URLs. */
public class PingURLInfo {
	private String url0;
	private List<String> url1List;

	public String getUrl0() { return url0; }
	public void setUrl0(String url0) { this.url0 = url0; }
	public List<String> getUrl1List() { return url1List; }
	/**
	 * The list is stored as given, not copied, so later changes by the caller show through
	 * getUrl1List.
	 */
	public void setUrl1List(ArrayList<String> url1List) { this.url1List = url1List; }
}
