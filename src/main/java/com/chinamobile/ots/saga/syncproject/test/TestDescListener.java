/*
 * Writes both outcomes to standard output and keeps no state, so one instance can serve several
 * requests.
 */
package com.chinamobile.ots.saga.syncproject.test;

import com.chinamobile.ots.saga.syncproject.bean.ProjectDescBean;
import com.chinamobile.ots.saga.syncproject.listener.SyncProjectDescListener;

/** Manual-run listener: prints the description it receives, or the failure. */
public class TestDescListener implements SyncProjectDescListener {
    @Override
    public void onSyncProjectRequestSuccess(int responseCode, String rawData, ProjectDescBean descBean) {
        System.out.println("desc-->" + responseCode + " " + rawData);
        // The bean is printed through string concatenation, so a null bean prints as "null".
        System.out.println("bean-->" + descBean);
    }

    @Override
    public void onSyncProjectRequestFailure(String errorMessage) {
        System.out.println("desc failed-->" + errorMessage);
    }
}
