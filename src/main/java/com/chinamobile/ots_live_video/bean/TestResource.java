/*
 * Immutable record of one listing page's test settings, filled only through the constructor.
 */
package com.chinamobile.ots_live_video.bean;

/**
 * One listing page to read live rooms from: its address, the pattern, how long to wait (s), how
 * many rooms to take and how to pick them.
 */
public class TestResource {
	private String url;
	private String regexurl;
	private int getTimeOut;
	private int sourceNum;
	private int urllisttype;

	/**
	 * Values are stored as given with no range checks, so a zero timeout or a zero room count
	 * passes through unchanged.
	 */
	public TestResource(String id, String url, String regexurl, String name, String type, int getTimeOut, int sourceNum,
			int urllisttype) {
		this.url = url;
		this.regexurl = regexurl;
		this.getTimeOut = getTimeOut;
		this.sourceNum = sourceNum;
		this.urllisttype = urllisttype;
	}

	public String getUrl() {
		return url;
	}

	public String getRegexurl() {
		return regexurl;
	}

	public int getGetTimeOut() {
		return getTimeOut;
	}

	public int getSourceNum() {
		return sourceNum;
	}

	public int getUrllisttype() {
		return urllisttype;
	}
}
