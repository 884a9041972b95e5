/*
 * Runs one OnHandlerWorking either inline after a blocking sleep, or by posting it to a
 * HandlerThread that is started on first use. quite() stops that thread, and a later async work()
 * call starts a new one.
 */
package com.chinamobile.ots.util.handler;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runs one piece of work after an optional delay (ms; 0 or less for none): on the caller's thread,
 * returning its result, or on the manager's own handler thread when async (returning null).
 * quite() ends the handler thread.
 */
public class HandlerWorkingManager {

    private final OnHandlerWorking working;
    private HandlerThread thread;

    public HandlerWorkingManager(OnHandlerWorking working) {
        this.working = working;
    }

    public Object work(long delayMillis, boolean async, final Object[] params) {
        if (!async) {
            if (delayMillis > 0) {
                try {
                    Thread.sleep(delayMillis);
                } catch (InterruptedException e) {
                    // An interrupt during the sleep skips the work entirely, and the method
                    // returns null.
                    return null;
                }
            }
            return working.handlerWorking(params);
        }
        // The thread is created on the first async call and reused for every later post until
        // quite().
        if (thread == null) {
            thread = new HandlerThread("ots-handler-working");
            thread.start();
        }
        // A negative delay is raised to 0, so postDelayed runs the work at once.
        new Handler(thread.getLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                working.handlerWorking(params);
            }
        }, Math.max(delayMillis, 0));
        return null;
    }

    public void quite() {
        if (thread != null) {
            thread.quit();
            thread = null;
        }
    }
}
