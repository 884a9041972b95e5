/*
 * Carries the host app's identity and user details into OTSEngine.init as plain string properties:
 * the host creates one, calls the setters it needs and hands it over. Every field starts as an
 * empty string rather than null, so an unset property reads back as "" and can be tested for
 * blankness without a null check. Each getter returns exactly what the matching setter last
 * stored.
 */
package com.chinamobile.ots.conf;

/**
 * What the host app tells OTSEngine.init; blank values are filled in by the engine.
 */
public class OTSEngineInitInfo {

	/**
	 * None of the fields is checked or trimmed here; a setter given null replaces the empty
	 * default with null, and that null is what the engine then reads.
	 */
	private String appID = "";
	private String appName = "";
	private String appVersion = "";
	private String channelID = "";
	private String description = "";
	private String city = "";
	private String province = "";
	/**
	 * IMEI and IMSI are kept as opaque text; no length or digit rule is applied.
	 */
	private String iMEI = "";
	private String iMSI = "";
	private String phoneNum = "";
	private String probeID = "";
	private String projectCode = "";
	private String userRole = "";
	private String regionCode = "";

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getChannelID() {
		return channelID;
	}

	public void setChannelID(String channelID) {
		this.channelID = channelID;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getIMEI() {
		return iMEI;
	}

	public void setIMEI(String iMEI) {
		this.iMEI = iMEI;
	}

	public String getIMSI() {
		return iMSI;
	}

	public void setIMSI(String iMSI) {
		this.iMSI = iMSI;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getProbeID() {
		return probeID;
	}

	public void setProbeID(String probeID) {
		this.probeID = probeID;
	}

	public String getProjectCode() {
		return projectCode;
	}

	public void setProjectCode(String projectCode) {
		this.projectCode = projectCode;
	}

	public String getUserRole() {
		return userRole;
	}

	public void setUserRole(String userRole) {
		this.userRole = userRole;
	}

	public String getRegionCode() {
		return regionCode;
	}

	public void setRegionCode(String regionCode) {
		this.regionCode = regionCode;
	}
}
