/*
 * Each getter reads the current DataCenter instance on every call, so values set after login are
 * seen at once. After DataCenter.close they become null, or 0 for the interval.
 */
package com.chinamobile.ots.workflow.saga.heartbeat;

import com.chinamobile.ots.saga.heartbeat.callback.IHeartbeatCallback;
import com.chinamobile.ots.workflow.saga.DataCenter;

/** Heartbeat values from DataCenter. */
public class HeartbeatInitialization implements IHeartbeatCallback {

    @Override
    public String getUid() {
        return DataCenter.getInstance().getUid();
    }

    @Override
    public String getProbeId() {
        return DataCenter.getInstance().getProbeid();
    }

    @Override
    public String getAuthcookie() {
        return DataCenter.getInstance().getAuthcookie();
    }

    @Override
    public int getInterval() {
        return DataCenter.getInstance().getInterval();
    }
}
