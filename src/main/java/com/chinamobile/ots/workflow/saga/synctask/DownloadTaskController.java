/*
 * Lists the entries of the task download folder as DownloadTaskObject records, either all of them
 * or only the one with a given name, and passes each record to a single static listener as it is
 * found. The listener is shared by every caller, so set it before checking. A later set replaces
 * it.
 */
package com.chinamobile.ots.workflow.saga.synctask;

import com.chinamobile.ots.workflow.saga.DataCenter;
import com.chinamobile.ots.workflow.saga.synctask.bean.DownloadTaskObject;
import com.chinamobile.ots.workflow.saga.synctask.listener.DownloadTaskListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the tasks downloaded into the probe's task folder (DataCenter thirdPartyTaskDownloadPath);
 * each one found is also reported to the listener.
 */
public class DownloadTaskController {

    /**
     * Static, so one listener serves the whole process; while it is null, entries are only
     * returned.
     */
    private static DownloadTaskListener listener;

    public static void setDownloadTaskListener(DownloadTaskListener downloadTaskListener) {
        listener = downloadTaskListener;
    }

    public static List<DownloadTaskObject> checkDownloadedTask() {
        return checkDownloadedTask(null);
    }

    /** Only the task named taskId when it is not null. */
    public static List<DownloadTaskObject> checkDownloadedTask(String taskId) {
        List<DownloadTaskObject> tasks = new ArrayList<DownloadTaskObject>();
        String dir = DataCenter.getInstance().getThirdPartyTaskDownloadPath();
        // A null path or a folder that cannot be listed gives an empty list, not an exception.
        File[] files = dir == null ? null : new File(dir).listFiles();
        if (files == null) {
            return tasks;
        }
        for (File file : files) {
            // Matching is on the exact entry name, so taskId "t1" skips "t1.zip". Both files and
            // subfolders count as tasks.
            if (taskId != null && !file.getName().equals(taskId)) {
                continue;
            }
            DownloadTaskObject task = new DownloadTaskObject();
            task.taskId = file.getName();
            task.path = file.getAbsolutePath();
            tasks.add(task);
            if (listener != null) {
                listener.onTaskDownloaded(task);
            }
        }
        return tasks;
    }
}
