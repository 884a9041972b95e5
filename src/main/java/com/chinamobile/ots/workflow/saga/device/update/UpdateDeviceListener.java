/*
 * Called on the update's own thread, at most once per update, and never for an interrupted one.
 */
package com.chinamobile.ots.workflow.saga.device.update;

/** Outcome of a device update: the server's reply, or why it failed. */
public interface UpdateDeviceListener {
    void onUpdateSuccess(String result);

    void onUpdateFailure(String result);
}
