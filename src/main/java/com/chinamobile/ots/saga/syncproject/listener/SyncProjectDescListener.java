/*
 * Success gives the status, the raw reply and the parsed description bean; failure gives only an
 * error message.
 */
package com.chinamobile.ots.saga.syncproject.listener;

import com.chinamobile.ots.saga.syncproject.bean.ProjectDescBean;

public interface SyncProjectDescListener {
    void onSyncProjectRequestSuccess(int responseCode, String rawData, ProjectDescBean descBean);

    void onSyncProjectRequestFailure(String errorMessage);
}
