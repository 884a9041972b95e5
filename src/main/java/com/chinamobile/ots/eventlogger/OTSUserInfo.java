/*
 * Plain holder of a user's identifiers and region codes, all strings and null until set. Every
 * field has a setter, but only CITY_CODE, PHONE_NUMBER, PROVINCE_CODE and ROLE can be read back
 * through this class.
 */
package com.chinamobile.ots.eventlogger;

/**
 * The user the logged events belong to (from the CTP registration).
 */
public class OTSUserInfo {
	/**
	 * Field names are upper case with underscores, and the accessor names repeat them as they
	 * stand, e.g. setAC_3RD_QQ and getCITY_CODE.
	 */
	private String AC_3RD_QQ;
	private String AC_3RD_WEBO;
	private String AC_3RD_WECHAT;
	private String AC_EMAIL;
	private String AC_GUEST_COOKIE;
	private String AC_MIGU_ID;
	private String CITY_CODE;
	private String IMEI;
	private String IMSI;
	private String PHONE_NUMBER;
	private String PROVINCE_CODE;
	private String ROLE;

	public void setAC_3RD_QQ(String AC_3RD_QQ) {
		this.AC_3RD_QQ = AC_3RD_QQ;
	}

	public void setAC_3RD_WEBO(String AC_3RD_WEBO) {
		this.AC_3RD_WEBO = AC_3RD_WEBO;
	}

	public void setAC_3RD_WECHAT(String AC_3RD_WECHAT) {
		this.AC_3RD_WECHAT = AC_3RD_WECHAT;
	}

	public void setAC_EMAIL(String AC_EMAIL) {
		this.AC_EMAIL = AC_EMAIL;
	}

	public void setAC_GUEST_COOKIE(String AC_GUEST_COOKIE) {
		this.AC_GUEST_COOKIE = AC_GUEST_COOKIE;
	}

	public void setAC_MIGU_ID(String AC_MIGU_ID) {
		this.AC_MIGU_ID = AC_MIGU_ID;
	}

	public void setCITY_CODE(String CITY_CODE) {
		this.CITY_CODE = CITY_CODE;
	}

	/**
	 * Returns null when setCITY_CODE was never called; the same holds for the other getters.
	 */
	public String getCITY_CODE() {
		return CITY_CODE;
	}

	public void setIMEI(String IMEI) {
		this.IMEI = IMEI;
	}

	public void setIMSI(String IMSI) {
		this.IMSI = IMSI;
	}

	public void setPHONE_NUMBER(String PHONE_NUMBER) {
		this.PHONE_NUMBER = PHONE_NUMBER;
	}

	public String getPHONE_NUMBER() {
		return PHONE_NUMBER;
	}

	public void setPROVINCE_CODE(String PROVINCE_CODE) {
		this.PROVINCE_CODE = PROVINCE_CODE;
	}

	public String getPROVINCE_CODE() {
		return PROVINCE_CODE;
	}

	public void setROLE(String ROLE) {
		this.ROLE = ROLE;
	}

	public String getROLE() {
		return ROLE;
	}
}
