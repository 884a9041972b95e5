/*
 * Holds public fields only; SyncProjectManager reads caseName, savePath and group, and nothing
 * checks them for null.
 */
package com.chinamobile.ots.saga.syncproject.bean;

/** One release group's cases to download, and the project folder they go under. */
public class ProjectCaseRequestBean {
    public String group;
    public String projectCode;
    public String region;
    public String stype;
    public String[] caseName;
    public String savePath;
}
