/*
 * Construction initialises the singleton controllers. Every later method only delegates to one of
 * them, except syncCases, which sends its own request, and saveRegisterInfo, which writes the
 * engine preferences. The only state held here is the init info given at construction, and only
 * saveRegisterInfo reads it. close undoes the construction, so a new SagaController is needed
 * after it before the controllers are used again.
 */
package com.chinamobile.ots.workflow.saga;

import android.content.Context;

import com.chinamobile.ots.conf.OTSEngineInitInfo;
import com.chinamobile.ots.jcommon.saga.url.SagaUrl;
import com.chinamobile.ots.jcommon.support.OTSCTPEncryptionUtil;
import com.chinamobile.ots.saga.license.OTSRegister;
import com.chinamobile.ots.saga.license.listener.LicenseListener;
import com.chinamobile.ots.saga.synccases.listener.SynccasesListener;
import com.chinamobile.ots.saga.syncproject.bean.ProjectCaseRequestBean;
import com.chinamobile.ots.saga.syncproject.listener.SyncProjectAccessListener;
import com.chinamobile.ots.saga.syncproject.listener.SyncProjectCaseListener;
import com.chinamobile.ots.saga.syncproject.listener.SyncProjectDescListener;
import com.chinamobile.ots.util.jcommon.TextUtils;
import com.chinamobile.ots.util.jhttp.manager.OTSHttpClientManager;
import com.chinamobile.ots.workflow.saga.heartbeat.HeartbeatController;
import com.chinamobile.ots.workflow.saga.license.LicenseController;
import com.chinamobile.ots.workflow.saga.login.LoginController;
import com.chinamobile.ots.workflow.saga.syncproject.SyncProjectController;
import com.chinamobile.ots.workflow.saga.syncproject.bean.SyncProjectObject;
import com.chinamobile.ots.workflow.saga.upload.UploadController;

import java.util.List;

/**
 * The engine's link to the SAGA server: creating it initialises the licence, login, heartbeat,
 * upload and project-sync controllers (in that order, so login's callbacks find them ready);
 * the engine then logs in and calls through here.
 */
public class SagaController {

    private final OTSEngineInitInfo initInfo;

    public SagaController(Context context, OTSEngineInitInfo initInfo) {
        // Kept only for saveRegisterInfo; login and sync receive their part of it in the init
        // calls below.
        this.initInfo = initInfo;
        LicenseController.getInstance().init();
        LoginController.getInstance().init(initInfo);
        HeartbeatController.getInstance().init();
        UploadController.getInstance().init(context);
        SyncProjectController.getInstance().init(initInfo.getAppID());
    }

    /** Keeps the host's province, city and phone number for the automatic registration. */
    public void saveRegisterInfo() {
        // DataCenter.init must have run, since the preferences come from it. An empty province,
        // city or phone leaves the stored value untouched, and all puts land in one commit.
        com.chinamobile.ots.util.jdatasharing.service.SharedPreferences.Editor editor =
                DataCenter.getInstance().getConfigSharePreference().edit();
        if (!TextUtils.isEmpty(initInfo.getProvince())) {
            editor.putString("province_ots_sdk", initInfo.getProvince());
        }
        if (!TextUtils.isEmpty(initInfo.getCity())) {
            editor.putString("city_ots_sdk", initInfo.getCity());
        }
        if (!TextUtils.isEmpty(initInfo.getPhoneNum())) {
            editor.putString("phonenumber_ots_sdk", initInfo.getPhoneNum());
        }
        editor.commit();
    }

    public void login() {
        LoginController.getInstance().login();
    }

    public void registerCTP(OTSRegister register, LicenseListener listener) {
        // This overload passes true with an empty condition to LicenseController; the one below
        // passes false with the caller's condition. Both hand the listener on unchanged.
        LicenseController.getInstance().registerCTP(register, true, "", listener);
    }

    public void registerCTP(OTSRegister register, String registerCondition, LicenseListener listener) {
        LicenseController.getInstance().registerCTP(register, false, registerCondition, listener);
    }

    public void queryLicenseGroup(LicenseListener listener) {
        LicenseController.getInstance().queryLicenseGroup(listener);
    }

    /** Asks the server for the case list of this probe; the reply goes to the listener. */
    public void syncCases(final SynccasesListener listener) {
        // The probe ID is read when the call is made, so it must be set first; if it is unset, it
        // appears as the text null in the query.
        final String url = SagaUrl.SyncCasesUrl.SYNCCASES + "?probeid=" + DataCenter.getInstance().getProbeid();
        // The request goes to the encoded URL, while the plain URL string is also passed to decode
        // together with the reply.
        OTSHttpClientManager.getAsyncHttpClient().get(OTSCTPEncryptionUtil.encodeUrl(url),
                new OTSHttpClientManager.ResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String body) {
                        // Whatever the client reports as success is passed on, whatever its status
                        // code. The listener is used without a null check, so it must not be null.
                        listener.onSuccess(OTSCTPEncryptionUtil.decode(url, body));
                    }

                    @Override
                    public void onFailure(String error) {
                        listener.onFailure(error);
                    }
                });
    }

    public void syncProjectDesc(String projectCode, SyncProjectDescListener listener) {
        SyncProjectController.getInstance().doSyncProjectDesc(projectCode, listener);
    }

    public void syncPorjectAccess(String projectCode, String regionCode, SyncProjectAccessListener listener) {
        SyncProjectController.getInstance().doSyncProjectAccess(projectCode, regionCode, listener);
    }

    public void syncProjectCase(ProjectCaseRequestBean request, SyncProjectCaseListener listener) {
        SyncProjectController.getInstance().doSyncProjectCase(request, listener);
    }

    public void syncProject(String projectCode, String regionCode, SyncProjectController.OnSyncProjectListener listener) {
        // The region code here is the one the caller supplies; DataCenter's stored region is not
        // read.
        SyncProjectController.getInstance().doSyncProject(projectCode, regionCode, listener);
    }

    public List<SyncProjectObject> parseProjectFolder(String folderPath) {
        return SyncProjectController.getInstance().parseProjectFolder(folderPath);
    }

    public void updateSyncProjects(List<SyncProjectObject> projects, SyncProjectController.OnSyncProjectListener listener) {
        SyncProjectController.getInstance().updateSyncProjects(projects, listener);
    }

    public void startHeartbeat() {
        HeartbeatController.getInstance().startHeartbeat();
    }

    public void stopHeartbeat() {
        HeartbeatController.getInstance().stopHeartbeat();
    }

    public boolean isHeartbeat() {
        return HeartbeatController.getInstance().isHeartbeat();
    }

    /** Closes each controller; the next start initialises them again. */
    public void close() {
        // Heartbeat goes first, then login, licence, upload and sync. DataCenter and its values
        // are left as they are.
        HeartbeatController.getInstance().close();
        LoginController.getInstance().close();
        LicenseController.getInstance().close();
        UploadController.getInstance().close();
        SyncProjectController.getInstance().close();
    }
}
