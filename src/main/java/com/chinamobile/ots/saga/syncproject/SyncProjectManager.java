/*
 * Shared entry point for project sync: each call makes a new handler bound to one listener and
 * passes it to the single SyncProjectEntity that performs the request. Description and access
 * requests need no callback, but case downloads read the case server's account and address from
 * the callback set by init, and do nothing before init or after close.
 */
package com.chinamobile.ots.saga.syncproject;

import com.chinamobile.ots.saga.syncprojec.entity.SyncProjectEntity;
import com.chinamobile.ots.saga.syncproject.bean.ProjectCaseRequestBean;
import com.chinamobile.ots.saga.syncproject.callback.ISyncProjectCallback;
import com.chinamobile.ots.saga.syncproject.listener.SyncProjectAccessListener;
import com.chinamobile.ots.saga.syncproject.listener.SyncProjectCaseListener;
import com.chinamobile.ots.saga.syncproject.listener.SyncProjectDescListener;
import com.chinamobile.ots.saga.syncproject.listener.SyncProjectMsgHandler;

import java.io.File;

/**
 * Project sync requests: each one gets a SyncProjectMsgHandler of its type that turns the reply
 * into the listener's typed callback. Cases are saved under request.savePath/<group>/.
 */
public class SyncProjectManager {

    private static SyncProjectManager instance;

    private ISyncProjectCallback callback;
    /**
     * One entity serves every request made through this instance.
     */
    private final SyncProjectEntity entity = new SyncProjectEntity();

    public static synchronized SyncProjectManager getInstance() {
        if (instance == null) {
            instance = new SyncProjectManager();
        }
        return instance;
    }

    public void init(ISyncProjectCallback callback) {
        this.callback = callback;
    }

    public void close() {
        callback = null;
    }

    public void syncProjectDesc(String projectId, SyncProjectDescListener listener) {
        // A new handler per call means two requests in flight never share a listener.
        SyncProjectMsgHandler handler = new SyncProjectMsgHandler(SyncProjectMsgHandler.TYPE_PRJDESC);
        handler.setSyncProjectDescListener(listener);
        entity.syncProjectDesc(projectId, handler);
    }

    public void syncProjectAccess(String projectCode, String regionCode, SyncProjectAccessListener listener) {
        SyncProjectMsgHandler handler = new SyncProjectMsgHandler(SyncProjectMsgHandler.TYPE_ACCESS);
        handler.setSyncProjectAccessListener(listener);
        entity.syncProjectAccessInfo(projectCode, regionCode, handler);
    }

    public void syncProjectCase(ProjectCaseRequestBean request, SyncProjectCaseListener listener) {
        ISyncProjectCallback cb = callback;
        // Without a callback the request is dropped and the listener is never called.
        if (cb == null) {
            return;
        }
        SyncProjectMsgHandler handler = new SyncProjectMsgHandler(SyncProjectMsgHandler.TYPE_CASE);
        handler.setSyncProjectCaseListener(listener);
        // For example, savePath "/sd/prj" with group "g1" gives "/sd/prj/g1" on a Unix-like
        // system; a null group would give "/sd/prj/null".
        entity.syncProjectCases(cb.getUserName(), cb.getPassword(), cb.getIp(), cb.getPort(), request.caseName,
                request.savePath + File.separator + request.group, handler);
    }
}
