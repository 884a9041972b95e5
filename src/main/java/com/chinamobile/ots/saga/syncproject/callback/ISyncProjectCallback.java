/*
 * SyncProjectManager reads all four values on every case-sync request, not once at init.
 */
package com.chinamobile.ots.saga.syncproject.callback;

/** The case server's address and account, as the login handed them out. */
public interface ISyncProjectCallback {
    String getUserName();

    String getPassword();

    String getIp();

    String getPort();
}
