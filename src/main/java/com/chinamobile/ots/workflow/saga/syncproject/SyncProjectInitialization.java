/*
 * The sync address is split again on every getter call, so the parts always follow DataCenter's
 * current value.
 */
package com.chinamobile.ots.workflow.saga.syncproject;

import com.chinamobile.ots.saga.syncproject.callback.ISyncProjectCallback;
import com.chinamobile.ots.workflow.saga.DataCenter;

/** The case server from the login's sync address, "user:password@ip:port". */
public class SyncProjectInitialization implements ISyncProjectCallback {

    private String part(int index) {
        String adrs = DataCenter.getInstance().getSync_adrs();
        if (adrs == null || !adrs.contains("@")) {
            return "";
        }
        // The address is split at the last @, then each side at its first colon. "u:p@host:21"
        // gives u, p, host and 21, and the password may itself hold @ or a colon. A side without a
        // colon leaves the password or the port empty.
        String[] account = adrs.substring(0, adrs.lastIndexOf('@')).split(":", 2);
        String[] server = adrs.substring(adrs.lastIndexOf('@') + 1).split(":", 2);
        String[] all = {account[0], account.length > 1 ? account[1] : "", server[0], server.length > 1 ? server[1] : ""};
        return all[index];
    }

    @Override
    public String getUserName() {
        return part(0);
    }

    @Override
    public String getPassword() {
        return part(1);
    }

    @Override
    public String getIp() {
        return part(2);
    }

    @Override
    public String getPort() {
        return part(3);
    }
}
