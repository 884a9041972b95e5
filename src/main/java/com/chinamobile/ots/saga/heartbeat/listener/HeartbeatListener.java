/*
 * Called on the heartbeat thread once per beat, with the decoded reply or an error text.
 */
package com.chinamobile.ots.saga.heartbeat.listener;

public interface HeartbeatListener {
    void onHeartbeatSuccess(String result);

    void onHeartbeatFailure(String result);
}
