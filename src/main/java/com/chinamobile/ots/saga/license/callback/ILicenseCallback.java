/*
 * Declares what a licence host implements: the get methods supply the request's identity, and the
 * obtain methods receive the values of a granted licence. No method has a default body.
 */
package com.chinamobile.ots.saga.license.callback;

/** Identity LicenseManager sends with a licence request, and where a granted licence's values go. */
public interface ILicenseCallback {
    String getUid();

    String getProbeId();

    String getProbever();

    String getLicenseId();

    String getCliendID();

    String getAuthcookie();

    String getAppid();

    String getImei();

    String getProberev();

    void obtainUid(String uid);

    void obtainOrgId(String orgid);

    void obtainLicpath(String licpath);

    void obtainRegion(String regionCode, String province, String city);
}
