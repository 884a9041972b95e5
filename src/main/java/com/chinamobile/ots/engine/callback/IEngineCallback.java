/*
 * Host hooks the engine calls out to: adding and removing event-logger folders, uploading a result
 * folder or a result set with its task name, test id, serial and comment, and supplying the uid,
 * probe id and auth cookie.
 */
package com.chinamobile.ots.engine.callback;

import android.os.Handler;

/**
 * Implemented by a host app that wants the engine's event logger folders, result uploads and
 * identity to go through it (EngineProxy.setCallback).
 */
public interface IEngineCallback {
    void addEventloggerPath(String folderpath);

    void removeEventloggerPath(String folderpath);

    void uploadResultFolder(String rootpath, String taskname, String testid, String serial, String comment,
            boolean uploadAuto, Handler handler, boolean onlycompresstest);

    void uploadResult(String rootpath, String taskname, String testid, String serial, String comment,
            boolean isfull, boolean isrealtime, boolean uploadTestPlanZip);

    String getUid();

    String getProbeid();

    String getAuthcookie();
}
