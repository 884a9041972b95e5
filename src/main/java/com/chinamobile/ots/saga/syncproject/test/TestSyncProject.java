/*
 * Command-line entry that turns on debug logging and points the sync URLs at a fixed host and
 * port. It then initializes the manager with a test listener and requests the description of one
 * project id.
 */
package com.chinamobile.ots.saga.syncproject.test;

import com.chinamobile.ots.jcommon.saga.url.SagaUrl;
import com.chinamobile.ots.saga.syncproject.SyncProjectManager;
import com.chinamobile.ots.util.jlog.IOTSLoggerConf;

public class TestSyncProject {

    public static void main(String[] args) {
        
        IOTSLoggerConf.DEBUG = true;
        SagaUrl.SyncProjectUrl.updateUrls("203.0.113.5", "3380");
        
        // init runs before the sync call so the manager has its listener when the request is made.
        SyncProjectManager.getInstance().init(new TestManagerListener());
        SyncProjectManager.getInstance().syncProjectDesc("112239", new TestDescListener());
    }
}
