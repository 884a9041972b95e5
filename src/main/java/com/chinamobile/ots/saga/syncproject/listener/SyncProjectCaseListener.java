/*
 * Start lists the case names requested; finish reports the successes and the failures separately.
 */
package com.chinamobile.ots.saga.syncproject.listener;

import java.util.List;

public interface SyncProjectCaseListener {
    void onSyncProjectCaseStart(String[] caseNameList);

    void onSyncProjectCaseFinish(List successList, List failureList);
}
