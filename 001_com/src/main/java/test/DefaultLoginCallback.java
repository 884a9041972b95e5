package test;

import com.chinamobile.ots.saga.login.callback.ILoginCallback;

/**
 * Test callback: each Obtain method and checkLicenseState only prints the value it receives with a
 * label, and the license, heartbeat and upload hooks do nothing.
 */
final class DefaultLoginCallback implements ILoginCallback {

	@Override
	public final void ObtainAuthcookie(String paramString) {
		System.out.println("authcookie-->" + paramString);
	}

	@Override
	public final void ObtainHBReportupload(String paramString) {
		System.out.println("hbReportupload-->" + paramString);
	}

	@Override
	public final void ObtainLicstate(String paramString) {
		System.out.println("licstate-->" + paramString);
	}

	@Override
	public final void ObtainOrgidstate(String paramString) {
		System.out.println("orgidstate-->" + paramString);
	}

	@Override
	public final void ObtainPubIP(String paramString) {
		System.out.println("pubIP-->" + paramString);
	}

	@Override
	public final void ObtainReportupload(String paramString) {
		System.out.println("reportupload-->" + paramString);
	}

	@Override
	public final void ObtainSync_adrs(String paramString) {
		System.out.println("sync_adrs-->" + paramString);
	}

	@Override
	public final void ObtainUidstate(String paramString) {
		System.out.println("uidstate-->" + paramString);
	}

	@Override
	public final void applyLicense() {
	}

	@Override
	public final void checkLicenseState(String paramString) {
		System.out.println("licenseState-->" + paramString);
	}

	@Override
	public final String getChannel() {
		return "LM006";
	}

	@Override
	public final String getHav() {
		return "1.2";
	}

	@Override
	public final String getLicenseId() {
		// Returns null rather than an id, so anything reading the license id gets null.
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
		// Every run reports this same fixed uid.
		return "uid_00000000000000000000000000000000";
	}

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
