/*
 * Writes a device information CSV once through a DeviceReportInfo, either on its own thread or on
 * the caller's thread, and lets other threads poll until the write ends. The runnable fills the
 * header with the construction time, flushes the report, sets the volatile finished flag, releases
 * mDetail and then notifies the listener. Because mDetail is set to null, each instance can write
 * only once.
 */
package com.chinamobile.ots.engine.auto.executor.deviceinfo;

import android.content.Context;

public class DevicewriteCsv {
    private long startTime = System.currentTimeMillis();
    private String outputPath = "";
    /**
     * volatile so that the polling loops see the writer's update; it starts true, so waiting on a
     * writer that was never started returns at once.
     */
    private volatile boolean finished = true;
    private DeviceInfoWriterListener listener = null;

    Thread writerThread = new Thread(new Runnable() {
        @Override
        public void run() {
            // writeCsvFile clears finished before start, so a wait called after it blocks until the write ends.
            finished = false;

            mDetail.fillHeader(startTime);
            mDetail.flush();
            // finished becomes true before clear and the listener run, so a waiter can resume
            // while they are still executing.
            finished = true;
            mDetail.clear();
            mDetail = null;
            if (listener != null) {
                listener.onDeviceInfoWrite(outputPath);
            }
        }
    });

    protected DeviceReportInfo mDetail;

    /**
     * 手动写csv
     *
     * @param context
     * @param filePath      绝对路径
     */
    public DevicewriteCsv(Context context, String filePath, String language) {
        this.outputPath = filePath;
        mDetail = new DeviceReportInfo(context, filePath, language);
    }

    /**
     * outputPath keeps its initial value here, so getReportOutputPath and the listener receive
     * that value instead of pcscId.
     */
    public DevicewriteCsv(Context context, String pcscId, String agentid, String taskId, String type, String status, String language) {
        mDetail = new DeviceReportInfo(context, pcscId, agentid, language);
    }

    public void setListener(DeviceInfoWriterListener listener) {
        this.listener = listener;
    }

    public String getReportOutputPath() {
        return outputPath;
    }

    public void writeCsvFile() {
        // Clearing finished before start closes the gap in which a waiter could still see the
        // initial true; a second call fails, because Thread.start throws
        // IllegalThreadStateException.
        if (writerThread.getState() == Thread.State.NEW) finished = false;
        writerThread.start();
    }

    public void writeCsvFileOnMainThread() {
        // Calls run directly, so the write blocks the caller and finished is already true when
        // this returns.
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
     * Elapsed time is checked before each 20 ms sleep, so the wait can run past the timeout; for
     * example, a timeout of 50 exits at the check near 60 ms.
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

    public interface DeviceInfoWriterListener {
        void onDeviceInfoWrite(String outputPath);
    }
}
