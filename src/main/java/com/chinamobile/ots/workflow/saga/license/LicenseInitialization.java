/*
 * Callback handed to LicenseManager through LicenseController.init when isMosSDK is off. Its
 * getters supply identity values read from DataCenter at call time. Its obtain methods store the
 * values returned by the license flow back into DataCenter, so later DataCenter readers see the
 * new uid, org id, license path and region code. getLicenseId returns null and getCliendID returns
 * an empty string.
 */
package com.chinamobile.ots.workflow.saga.license;

import android.util.Log;

import com.chinamobile.ots.saga.license.callback.ILicenseCallback;
import com.chinamobile.ots.util.jlog.OTSLog;
import com.chinamobile.ots.workflow.saga.DataCenter;

public class LicenseInitialization implements ILicenseCallback{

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
		// Returns null, unlike getCliendID, which returns an empty string.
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
		// Overwrites the uid in DataCenter, which getUid above reads on later calls.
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
		// A region code of "-1" is replaced by DataCenter.getRegionCodeFromLocal(province, city).
		// Any other value is stored as given. For example, ("-1", province, city) stores the local
		// lookup result, while ("110000", ...) stores "110000".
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

}
