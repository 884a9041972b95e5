/*
 * Adds device and organisation details to send and status, message and detail values to receive;
 * an implementation must also provide every ILicenseCallback method.
 */
package com.chinamobile.ots.saga.license.callback;

/** MOS licence: device details in the request, status and detail fields in the reply. */
public interface ILicenseCallbackMos extends ILicenseCallback {
    String getBelonglocation();

    String getCode();

    String getCpu();

    String getDescription();

    String getDistrict();

    String getDriver();

    String getImsi();

    /**
     * Java treats this and the inherited getLicenseId as separate methods because their case
     * differs, so both must be implemented.
     */
    String getLicenseid();

    String getMemorytotal();

    String getMfr();

    String getModel();

    String getOrg();

    String getPhoneno();

    String getRelease();

    String getResolution();

    String getRevision();

    String getToolsversion();

    String getType();

    void obtainDetailMessage(String detailMessage);

    void obtainDetailResult(String detailResult);

    void obtainDetailSuccess(String detailSuccess);

    void obtainMessage(String message);

    void obtainStatus(String status);
}
