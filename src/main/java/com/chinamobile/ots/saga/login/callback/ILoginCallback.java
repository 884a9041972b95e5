/*
 * Declares the host side of a login: getters for the request's identity, one Obtain method per
 * reply field, and the actions LoginManager starts after a successful login.
 */
package com.chinamobile.ots.saga.login.callback;

/**
 * What LoginManager asks of its host: identity for the request, a place for each reply field,
 * and the work to start after a login.
 */
public interface ILoginCallback {
    String getUid();

    String getProbeId();

    String getOrgId();

    String getLicenseId();

    String getChannel();

    String getHav();

    void applyLicense();

    void startHeartbeat();

    void stopHeartbeat();

    void startUploadModel();

    void checkLicenseState(String probeId);

    void ObtainAuthcookie(String authcookie);

    void ObtainPubIP(String pubIP);

    void ObtainSync_adrs(String sync_adrs);

    void ObtainReportupload(String reportupload);

    void ObtainOrgidstate(String orgidstate);

    void ObtainLicstate(String licstate);

    void ObtainUidstate(String uidstate);

    void ObtainHBReportupload(String HBReportupload);

    /**
     * Has an empty default, so an implementation need not override it.
     */
    default void close() {
    }
}
