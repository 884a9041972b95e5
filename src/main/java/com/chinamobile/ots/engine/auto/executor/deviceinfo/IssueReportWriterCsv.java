/*
 * Writes an issue report CSV once: the longer device information rows from DeviceReportInfo,
 * followed by one row per feedback map entry. Set the map with setFeedbackMap before the write
 * runs, because the runnable reads it through getFeedbackMap only when flushing; a null map writes
 * the device rows only. The thread, the finished flag and both waits work as in DevicewriteCsv:
 * write on a new thread or on the caller's thread, then poll until finished or until the timeout.
 */
package com.chinamobile.ots.engine.auto.executor.deviceinfo;

import android.content.Context;

import java.util.Map;

public class IssueReportWriterCsv {
    private long startTime = System.currentTimeMillis();
    private String outputPath = "";
    private volatile boolean finished = true;
    private IssueReportListener listener = null;

    /**
     * Stores the reference rather than a copy, so entries added to the map before the writer
     * reaches flush still appear in the file.
     */
    private Map<String, String> feedbackMap = null;

    Thread writerThread = new Thread(new Runnable() {
        @Override
        public void run() {
            // writeCsvFile clears finished before starting this thread, so waiting does not return early.
            finished = false;

            mDetail.fillHeader(startTime);
            // flush with a map always writes the version that includes the radio rows, unlike the
            // no-argument flush.
            mDetail.flush(getFeedbackMap());
            // Set only after flush has closed the file, and before clear and the listener, so
            // waiters wake once the file is complete.
            finished = true;
            mDetail.clear();
            mDetail = null;
            if (listener != null) {
                listener.onIssueReport(outputPath);
            }
        }
    });

    protected DeviceReportInfo mDetail;

    public IssueReportWriterCsv(Context context, String fileName, String language) {
        this.outputPath = fileName;
        mDetail = new DeviceReportInfo(context, outputPath, language);
    }

    @Deprecated
    public IssueReportWriterCsv(Context context, String pcscId, String type, String status, String tag1, String value, String language) {
        // pcscId serves as both the reported output path and the file that DeviceReportInfo
        // writes.
        this.outputPath = pcscId;
        mDetail = new DeviceReportInfo(context, pcscId, type, language);
    }

    public Map<String, String> getFeedbackMap() {
        return feedbackMap;
    }

    public void setFeedbackMap(Map<String, String> feedbackMap) {
        this.feedbackMap = feedbackMap;
    }

    public void setListener(IssueReportListener listener) {
        this.listener = listener;
    }

    public String getReportOutputPath() {
        return outputPath;
    }

    public void writeCsvFile() {
        // Clearing finished first stops a waiter from returning on the initial true; because the
        // thread object is reused, only the first call can start it.
        if (writerThread.getState() == Thread.State.NEW) finished = false;
        writerThread.start();
    }

    public void writeCsvFileOnMainThread() {
        // Runs the write on the calling thread; afterwards mDetail is null, so neither write
        // method can be used again.
        writerThread.run();
    }

    public void waitForWriterThreadEnd() {
        while (!finished) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
            }
            if (finished)
                break;
        }
    }

    /**
     * The timeout is checked before each 20 ms sleep, so a timeout of 0 returns after one check,
     * and a timeout of 50 can last until about 60 ms.
     */
    public void waitForWriterThreadEnd(long timeout) {
        long start = System.currentTimeMillis();
        long now = System.currentTimeMillis();
        while (!finished) {
            now = System.currentTimeMillis();
            if (now - start > timeout)
                break;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
            }
            if (finished)
                break;
        }
    }

    public interface IssueReportListener {
        void onIssueReport(String outputPath);
    }
}
