/*
 * Runs on its own thread: it announces the case ids, downloads them one after another, and reports
 * two lists at the end. A case fails when download returns false or throws, and the loop always
 * moves on to the next id, so one bad case does not stop the rest.
 */
package com.chinamobile.ots.saga.syncprojec.entity;

import com.chinamobile.ots.saga.syncprojec.entity.listener.SyncProjectEntityObserver;
import com.chinamobile.ots.util.jhttp.manager.OTSHttpClientManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads each case zip from the case server at ip:port (user and password as HTTP basic
 * authentication) into savePath/<caseId>.zip.
 */
public class CaseSyncThread extends Thread {

    private final SyncProjectEntityObserver observer;
    private final String[] caseIds;
    private final String user, password, ip, port, savePath;

    public CaseSyncThread(SyncProjectEntityObserver observer, String[] caseIds, String user, String password,
                          String ip, String port, String savePath) {
        this.observer = observer;
        this.caseIds = caseIds;
        this.user = user;
        this.password = password;
        this.ip = ip;
        this.port = port;
        this.savePath = savePath;
    }

    @Override
    public void run() {
        observer.onProjectCaseDownloadStart(caseIds);
        List<String> ok = new ArrayList<String>();
        List<String> fail = new ArrayList<String>();
        for (String caseId : caseIds) {
            // The file is named after the id; for example, caseId "c1" with savePath "/data/g"
            // gives /data/g/c1.zip.
            File file = new File(savePath, caseId + ".zip");
            try {
                if (OTSHttpClientManager.download("http://" + ip + ":" + port + "/v3/ots/project/case/" + caseId,
                        user + ":" + password, file)) {
                    // The success list holds absolute file paths, while the failure list holds
                    // case ids.
                    ok.add(file.getAbsolutePath());
                    continue;
                }
            } catch (Exception e) {
            }
            fail.add(caseId);
        }
        // Called once, after every id has been tried; an empty caseIds still produces a start call
        // and then a finish call with two empty lists.
        observer.onProjectCaseDownloadFinish(ok, fail);
    }
}
