/*
 * License callback used when OTSEngineConf.isMosSDK is set. The methods it shares with
 * LicenseInitialization behave the same way and read from and write to DataCenter. The extra MOS
 * fields come from EnvironmentInfo at call time, the OS release comes from Build.VERSION.RELEASE,
 * and the rest are fixed constants or empty strings. The five obtainDetail, obtainMessage and
 * obtainStatus callbacks ignore their arguments, so those results are not kept.
 */
package com.chinamobile.ots.workflow.saga.license;

import android.os.Build;
import android.util.Log;

import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.saga.license.callback.ILicenseCallbackMos;
import com.chinamobile.ots.util.jlog.OTSLog;
import com.chinamobile.ots.workflow.saga.DataCenter;

public class LicenseInitializationMos implements ILicenseCallbackMos {

	@Override
	public String getUid() {
		return DataCenter.getInstance().getUid();
	}

	@Override
	public String getProbeId() {
		return DataCenter.getInstance().getProbeid();
	}

	@Override
	public String getProbever() {
		return DataCenter.getInstance().getProbever();
	}

	@Override
	public String getLicenseId() {
		return null;
	}

	@Override
	public String getCliendID() {
		return "";
	}

	@Override
	public String getAuthcookie() {
		return DataCenter.getInstance().getAuthcookie();
	}

	@Override
	public String getAppid() {
		Log.e("", "111-3-licenseinit" + "--getAppid-->"
				+ DataCenter.getInstance().getAppid());
		return DataCenter.getInstance().getAppid();
	}

	@Override
	public void obtainUid(String uid) {
		OTSLog.e("", "111---licenseobtain" + "--uid->" + uid);
		DataCenter.getInstance().setUid(uid);
	}

	@Override
	public void obtainOrgId(String orgid) {
		OTSLog.e("", "111---licenseobtain" + "--orgid->" + orgid);
		DataCenter.getInstance().setOrgid(orgid);
	}

	@Override
	public void obtainLicpath(String licpath) {
		OTSLog.e("", "111---licenseobtain" + "--licpath->" + licpath);
		DataCenter.getInstance().setLicpath(licpath);
	}

	@Override
	public void obtainRegion(String regionCode, String province, String city) {
		OTSLog.e("", "111---licenseobtain" + "--regionCode-0->" + regionCode);
		// Same rule as in LicenseInitialization: "-1" is replaced by the local lookup on province
		// and city, and any other code is stored unchanged.
		if (regionCode.equals("-1")) {
			regionCode = DataCenter.getInstance().getRegionCodeFromLocal(
					province, city);
		}
		OTSLog.e("", "111---licenseobtain" + "--regionCode-1->" + regionCode);
		DataCenter.getInstance().setRegionCode(regionCode);
	}

	@Override
	public String getImei() {
		return DataCenter.getInstance().getImei();
	}

	@Override
	public String getProberev() {
		return DataCenter.getInstance().getProberev();
	}

	/**
	 * The province comes from EnvironmentInfo's current location data, read on each call.
	 * getDistrict below returns the city from the same data.
	 */
	@Override
	public String getBelonglocation() {
		return EnvironmentInfo.getInstance().getLocationData().province;
	}

	@Override
	public String getCode() {
		return "android";
	}

	@Override
	public String getCpu() {
		return EnvironmentInfo.getInstance().getDeviceInfo().getCpu();
	}

	@Override
	public String getDescription() {
		// A fixed description string, returned as it stands.
		return "||||android";
	}

	@Override
	public String getDistrict() {
		return EnvironmentInfo.getInstance().getLocationData().city;
	}

	@Override
	public String getDriver() {
		return "SPEEDTESTING_FOR_MOBILE";
	}

	/**
	 * The IMSI is taken from EnvironmentInfo's SIM info, not from SIMUtil as in UpdateDeviceBean.
	 */
	@Override
	public String getImsi() {
		return EnvironmentInfo.getInstance().getSimInfo().getImsi();
	}

	@Override
	public String getLicenseid() {
		return "";
	}

	@Override
	public String getMemorytotal() {
		return EnvironmentInfo.getInstance().getDeviceInfo().getMemory();
	}

	@Override
	public String getMfr() {
		return EnvironmentInfo.getInstance().getDeviceInfo().getMfr();
	}

	@Override
	public String getModel() {
		return EnvironmentInfo.getInstance().getDeviceInfo().getModel();
	}

	@Override
	public String getOrg() {
		return "";
	}

	@Override
	public String getPhoneno() {
		return "";
	}

	@Override
	public String getRelease() {
		// Returns the Android release string of the running device.
		return Build.VERSION.RELEASE;
	}

	@Override
	public String getResolution() {
		return "1440*2560";
	}

	@Override
	public String getRevision() {
		return "";
	}

	@Override
	public String getToolsversion() {
		
		// The tools version reported to the license flow is the app version held by DataCenter.
		return DataCenter.getInstance().getAppVersion();
	}

	@Override
	public String getType() {
		return "MOBILE_ANDROID";
	}

	/**
	 * No-op; nothing from the detail callbacks is stored.
	 */
	@Override
	public void obtainDetailMessage(String detailMessage) {
		
	}

	@Override
	public void obtainDetailResult(String detailResult) {
		
	}

	@Override
	public void obtainDetailSuccess(String detailSuccess) {
		
	}

	@Override
	public void obtainMessage(String message) {
		
	}

	@Override
	public void obtainStatus(String status) {
		
	}

}
