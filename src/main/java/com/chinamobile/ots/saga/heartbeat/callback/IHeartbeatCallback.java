/*
 * Each method is called again for every beat, so changed values go out on the next heartbeat.
 */
package com.chinamobile.ots.saga.heartbeat.callback;

/** What each heartbeat carries, and how often it is sent (milliseconds). */
public interface IHeartbeatCallback {
    String getUid();

    String getProbeId();

    String getAuthcookie();

    int getInterval();
}
