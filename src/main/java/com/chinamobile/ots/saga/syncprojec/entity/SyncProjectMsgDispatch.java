/*
 * Connects an HTTP response handler to a sync observer: each reply body is decoded with the key
 * tied to the request's base URL before the observer sees it, and transport errors are passed
 * straight through.
 */
package com.chinamobile.ots.saga.syncprojec.entity;

import com.chinamobile.ots.jcommon.support.OTSCTPEncryptionUtil;
import com.chinamobile.ots.saga.syncprojec.entity.listener.SyncProjectRequestObserver;
import com.chinamobile.ots.util.jhttp.manager.OTSHttpClientManager;

/** Decodes a sync reply (keyed by the request's plain base URL) and hands it to the observer. */
public class SyncProjectMsgDispatch implements OTSHttpClientManager.ResponseHandler {

    private final String baseUrl;
    private final SyncProjectRequestObserver observer;

    public SyncProjectMsgDispatch(String baseUrl, SyncProjectRequestObserver observer) {
        this.baseUrl = baseUrl;
        this.observer = observer;
    }

    @Override
    public void onSuccess(int statusCode, String body) {
        String text;
        try {
            // Only an IllegalArgumentException from decoding becomes a failure carrying the raw
            // body; any other exception goes to whoever called the handler.
            text = OTSCTPEncryptionUtil.decode(baseUrl, body);
        } catch (IllegalArgumentException e) {
            observer.onRequestFailure("response invalid: " + body);
            return;
        }
        // The status code is passed on unchanged; this class does not check it.
        observer.onRequestSuccess(statusCode, text);
    }

    @Override
    public void onFailure(String error) {
        observer.onRequestFailure(error);
    }
}
