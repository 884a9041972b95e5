/*
 * Carries the same kind of app and user identity as OTSEngineInitInfo, but for OTSEngine.initial,
 * with a district field in place of city and region code. It is a plain holder: the host fills it
 * through the setters and the engine reads it back through the getters, with no shared state and
 * no required call order.
 */
package com.chinamobile.ots.conf;

/**
 * Init values for OTSEngine.initial (library-style start).
 */
public class OTSLibraryInitInfo {

	/**
	 * All fields start as empty strings, so a property the host never sets reads as "", not null;
	 * a setter passed null stores null.
	 */
	private String appID = "";
	private String appName = "";
	private String appVersion = "";
	private String channelID = "";
	private String description = "";
	/**
	 * District is stored as given; nothing here ties it to the province value.
	 */
	private String district = "";
	private String iMEI = "";
	private String iMSI = "";
	private String phoneNum = "";
	private String probeID = "";
	private String projectCode = "";
	private String province = "";
	private String userRole = "";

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

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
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

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getUserRole() {
		return userRole;
	}

	public void setUserRole(String userRole) {
		this.userRole = userRole;
	}
}
