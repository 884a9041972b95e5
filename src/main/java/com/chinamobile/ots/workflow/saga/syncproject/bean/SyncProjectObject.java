/*
 * Filled by SyncProjectParser: path is the folder's absolute path, and the beans are parsed from
 * its two files by Gson.
 */
package com.chinamobile.ots.workflow.saga.syncproject.bean;

import com.chinamobile.ots.saga.syncproject.bean.ProjectAccessInfoBean;
import com.chinamobile.ots.saga.syncproject.bean.ProjectDescBean;

/** One synced project folder: its prj.desc and access.info. */
public class SyncProjectObject {
    public String path;
    public ProjectDescBean descBean;
    public ProjectAccessInfoBean accessInfo;
}
