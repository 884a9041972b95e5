/*
 * Works like the unified-login callback, but for the MOS login path. The closed flag gates the
 * identity getters, the license and heartbeat actions, the upload start, and the DataCenter
 * setters for login reply fields. It adds MOS-only members: the appid and IMEI read from
 * DataCenter, a fixed client type and a null description. The six heartbeat-related Obtain methods
 * discard what they receive. LoginController.init creates this class when OTSEngineConf.isMosSDK
 * is set, and LoginController.close closes it.
 */
package com.chinamobile.ots.workflow.saga.login;

import com.chinamobile.ots.saga.license.OTSRegister;
import com.chinamobile.ots.saga.login.callback.ILoginCallbackMos;
import com.chinamobile.ots.util.jlog.OTSLog;
import com.chinamobile.ots.workflow.saga.DataCenter;
import com.chinamobile.ots.workflow.saga.heartbeat.HeartbeatController;
import com.chinamobile.ots.workflow.saga.license.LicenseController;
import com.chinamobile.ots.workflow.saga.upload.UploadController;

public class LoginInitializationMos implements ILoginCallbackMos {

    /**
     * Set once by close and never cleared. After that, gated getters return an empty string and
     * gated actions do nothing.
     */
    private boolean closed = false;

    @Override
    public void close() {
        closed = true;
    }

    @Override
    public String getUid() {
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
        // Always an empty string, whether or not the callback is closed.
        return "";
    }

    @Override
    public String getChannel() {
        return closed ? "" : DataCenter.getInstance().getChannel();
    }

    @Override
    public String getHav() {
        // Reads the app version even after close, as getAppid and getImei below also do.
        return DataCenter.getInstance().getAppVersion();
    }

    @Override
    public void applyLicense() {
        if (!closed) {
            // The request sets only the android project code; registerCTP receives it with the
            // same fixed arguments as the unified path.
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
                // Exceptions from the check are printed and swallowed, so the caller keeps
                // running.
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


    @Override
    public void ObtainClientid(String heartbeat) {
    }

    @Override
    public void ObtainInterval(String heartbeat) {
    }

    @Override
    public void ObtainPrivilege(String heartbeat) {
    }

    @Override
    public void ObtainServer(String heartbeat) {
    }

    @Override
    public void ObtainSync(String heartbeat) {
    }

    @Override
    public void ObtainUpload(String heartbeat) {
    }

    @Override
    public String getAppid() {
        // Not gated by closed, unlike getUid.
        return DataCenter.getInstance().getAppid();
    }

    @Override
    public String getDescription() {
        // Null rather than empty, unlike the other string getters.
        return null;
    }

    @Override
    public String getImei() {
        return DataCenter.getInstance().getImei();
    }

    @Override
    public String getType() {
        // Fixed client type, identical on every call.
        return "MOBILE_ANDROID";
    }
}
