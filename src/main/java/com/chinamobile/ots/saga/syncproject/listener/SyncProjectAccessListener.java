/*
 * Success carries the status code, the raw reply and the parsed bean; failure carries only a
 * message.
 */
package com.chinamobile.ots.saga.syncproject.listener;

import com.chinamobile.ots.saga.syncproject.bean.ProjectAccessInfoBean;

public interface SyncProjectAccessListener {
    void onSyncProjectRequestSuccess(int responseCode, String rawData, ProjectAccessInfoBean accessInfoBean);

    void onSyncProjectRequestFailure(String errorMessage);
}
