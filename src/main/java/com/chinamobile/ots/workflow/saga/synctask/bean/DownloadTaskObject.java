/*
 * Plain mutable holder that DownloadTaskController fills for each folder entry.
 */
package com.chinamobile.ots.workflow.saga.synctask.bean;

/** A task the server delivered: its id (folder or file name) and where it lies. */
public class DownloadTaskObject {
    public String taskId;
    public String path;
}
