/*
 * Called once per matching entry on every folder check, so an entry is reported again on each
 * check.
 */
package com.chinamobile.ots.workflow.saga.synctask.listener;

import com.chinamobile.ots.workflow.saga.synctask.bean.DownloadTaskObject;

public interface DownloadTaskListener {
    void onTaskDownloaded(DownloadTaskObject task);
}
