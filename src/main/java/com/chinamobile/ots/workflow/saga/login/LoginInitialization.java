/*
 * Gives LoginManager the identity values it needs and stores the values it parses from the login
 * reply. Both directions go through the DataCenter singleton. It is also the hook through which
 * license registration, license checks, heartbeat and upload are started during login. A single
 * closed flag, set by close, makes the gated getters return an empty string and the gated actions
 * and setters do nothing. getHav and getLicenseId ignore that flag.
 */
package com.chinamobile.ots.workflow.saga.login;

import com.chinamobile.ots.saga.license.OTSRegister;
import com.chinamobile.ots.saga.login.callback.ILoginCallback;
import com.chinamobile.ots.util.jlog.OTSLog;
import com.chinamobile.ots.workflow.saga.DataCenter;
import com.chinamobile.ots.workflow.saga.heartbeat.HeartbeatController;
import com.chinamobile.ots.workflow.saga.license.LicenseController;
import com.chinamobile.ots.workflow.saga.upload.UploadController;

public class LoginInitialization implements ILoginCallback {

    /**
     * Never reset once set; LoginController.init creates a new instance instead of reopening this
     * one.
     */
    private boolean closed = false;

    @Override
    public void close() {
        closed = true;
    }

    @Override
    public String getUid() {
        // Returns an empty string rather than null after close; the probe, org and channel getters
        // follow the same pattern.
        return closed ? "" : DataCenter.getInstance().getUid();
    }

    @Override
    public String getProbeId() {
        return closed ? "" : DataCenter.getInstance().getProbeid();
    }

    @Override
    public String getOrgId() {
        return closed ? "" : DataCenter.getInstance().getOrgid();
    }

    @Override
    public String getLicenseId() {
        return "";
    }

    @Override
    public String getChannel() {
        return closed ? "" : DataCenter.getInstance().getChannel();
    }

    @Override
    public String getHav() {
        // Not gated by closed, so it still reads DataCenter after close.
        return DataCenter.getInstance().getAppVersion();
    }

    @Override
    public void applyLicense() {
        if (!closed) {
            // Builds a registration with only the project code set and passes it to
            // LicenseController.registerCTP along with fixed extra arguments.
            OTSRegister register = new OTSRegister();
            register.setProjectCode("android");
            LicenseController.getInstance().registerCTP(register, true, "", null);
        }
    }

    @Override
    public void startHeartbeat() {
        if (!closed) {
            HeartbeatController.getInstance().startHeartbeat();
        }
    }

    @Override
    public void stopHeartbeat() {
        if (!closed) {
            HeartbeatController.getInstance().stopHeartbeat();
        }
    }

    @Override
    public void startUploadModel() {
        if (!closed) {
            OTSLog.e("", "111----start Upload");
            UploadController.getInstance().startUpload();
        }
    }

    @Override
    public void checkLicenseState(String probeId) {
        if (!closed) {
            try {
                // Any exception from the license check is printed and swallowed, so it never
                // propagates back into the login flow.
                LicenseController.getInstance().checkLicenseState(probeId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void ObtainAuthcookie(String authcookie) {
        if (!closed) {
            DataCenter.getInstance().setAuthcookie(authcookie);
        }
    }

    @Deprecated
    public void ObtainLoginstatus(String loginstatus) {
        if (!closed) {
            DataCenter.getInstance().setLoginstatus(loginstatus);
        }
    }

    @Override
    public void ObtainPubIP(String pubIP) {
        if (!closed) {
            DataCenter.getInstance().setPubIP(pubIP);
        }
    }

    @Override
    public void ObtainSync_adrs(String sync_adrs) {
        if (!closed) {
            DataCenter.getInstance().setSync_adrs(sync_adrs);
        }
    }

    @Override
    public void ObtainReportupload(String reportupload) {
        if (!closed) {
            DataCenter.getInstance().setReportupload(reportupload);
        }
    }

    @Override
    public void ObtainOrgidstate(String orgidstate) {
        if (!closed) {
            DataCenter.getInstance().setOrgidstate(orgidstate);
        }
    }

    @Override
    public void ObtainLicstate(String licstate) {
        if (!closed) {
            DataCenter.getInstance().setLicstate(licstate);
        }
    }

    @Override
    public void ObtainUidstate(String uidstate) {
        if (!closed) {
            DataCenter.getInstance().setUidstate(uidstate);
        }
    }

    @Override
    public void ObtainHBReportupload(String HBReportupload) {
        if (!closed) {
            DataCenter.getInstance().setHBReportupload(HBReportupload);
        }
    }
}
