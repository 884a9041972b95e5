/*
 * Receives one sync request's decoded reply and its status code, or an error text.
 */
package com.chinamobile.ots.saga.syncprojec.entity.listener;

public interface SyncProjectRequestObserver {
    void onRequestSuccess(int statusCode, String response);

    void onRequestFailure(String error);
}
