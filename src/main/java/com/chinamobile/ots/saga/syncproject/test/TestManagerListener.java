/*
 * Returns fixed values, so case downloads go to the SagaUrl host and port with an empty user and
 * password, which CaseSyncThread joins into the credential string ":".
 */
package com.chinamobile.ots.saga.syncproject.test;

import com.chinamobile.ots.jcommon.saga.url.SagaUrl;
import com.chinamobile.ots.saga.syncproject.callback.ISyncProjectCallback;

/** Manual-run callback: no account, and the case server is the SAGA server's base address. */
public class TestManagerListener implements ISyncProjectCallback {
    @Override
    public String getUserName() {
        return "";
    }

    @Override
    public String getPassword() {
        return "";
    }

    @Override
    public String getIp() {
        return SagaUrl.IP;
    }

    @Override
    public String getPort() {
        return SagaUrl.PORT;
    }
}
