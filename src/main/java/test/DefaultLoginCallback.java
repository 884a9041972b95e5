/*
 * Supplies the login manager with fixed client identity values and prints each value the manager
 * hands back, prefixed by a label and an arrow. The license, heartbeat and upload-model hooks have
 * empty bodies, so calls to them do nothing here.
 */
package test;

import com.chinamobile.ots.saga.login.callback.ILoginCallback;

final class DefaultLoginCallback implements ILoginCallback {

	/**
	 * Each Obtain method only prints its argument, so the console shows values in the order the
	 * caller delivers them.
	 */
	@Override
	public final void ObtainAuthcookie(String authcookie) {
		System.out.println("authcookie-->" + authcookie);
	}

	@Override
	public final void ObtainHBReportupload(String hbReportupload) {
		System.out.println("hbReportupload-->" + hbReportupload);
	}

	@Override
	public final void ObtainLicstate(String paramString) {
		System.out.println("licstate-->" + paramString);
	}

	@Override
	public final void ObtainOrgidstate(String orgidstate) {
		System.out.println("orgidstate-->" + orgidstate);
	}

	@Override
	public final void ObtainPubIP(String pubIP) {
		System.out.println("pubIP-->" + pubIP);
	}

	@Override
	public final void ObtainReportupload(String reportupload) {
		System.out.println("reportupload-->" + reportupload);
	}

	@Override
	public final void ObtainSync_adrs(String sync_adrs) {
		System.out.println("sync_adrs-->" + sync_adrs);
	}

	@Override
	public final void ObtainUidstate(String uidstate) {
		System.out.println("uidstate-->" + uidstate);
	}

	/**
	 * Empty body, so a license request has no effect in this class.
	 */
	@Override
	public final void applyLicense() {
	}

	@Override
	public final void checkLicenseState(String paramString) {
		System.out.println("licenseState-->" + paramString);
	}

	/**
	 * Identity getters return the same constant strings on every call.
	 */
	@Override
	public final String getChannel() {
		return "LM006";
	}

	@Override
	public final String getHav() {
		return "1.2";
	}

	/**
	 * Returns null rather than an ID, as getOrgId does below.
	 */
	@Override
	public final String getLicenseId() {
		return null;
	}

	@Override
	public final String getOrgId() {
		return null;
	}

	@Override
	public final String getProbeId() {
		return "1006";
	}

	@Override
	public final String getUid() {
		return "uid_00000000000000000000000000000000";
	}

	/**
	 * Heartbeat start and stop and upload-model start are empty, so this class starts no
	 * background work.
	 */
	@Override
	public final void startHeartbeat() {
	}

	@Override
	public final void startUploadModel() {
	}

	@Override
	public final void stopHeartbeat() {
	}
}
