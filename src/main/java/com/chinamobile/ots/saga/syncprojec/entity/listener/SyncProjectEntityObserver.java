/*
 * Reports when a batch of case downloads starts, with the ids requested, and when it ends.
 */
package com.chinamobile.ots.saga.syncprojec.entity.listener;

import java.util.List;

public interface SyncProjectEntityObserver {
    void onProjectCaseDownloadStart(String[] caseIds);

    /** Saved file paths of the cases downloaded, and the ids of those that were not. */
    void onProjectCaseDownloadFinish(List successList, List failList);
}
