/*
 * Reports a licence request's outcome as a single result string.
 */
package com.chinamobile.ots.saga.license.listener;

public interface LicenseListener {
    void onSuccess(String result);

    void onFailure(String result);
}
