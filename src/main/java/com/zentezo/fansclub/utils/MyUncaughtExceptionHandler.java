/*
 * Install one instance as the default handler; it passes each crash on to the handler it captured
 * when it was built.
 */
package com.zentezo.fansclub.utils;

import android.util.Log;

/** Logs an uncaught exception, then hands it to the handler that was the default before (which ends the process). */
public class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Captured at construction, so build the instance before calling
	 * setDefaultUncaughtExceptionHandler. Built afterwards, it would capture itself.
	 */
	private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		LogUtils.e("FcCrash", thread.getName() + ": " + Log.getStackTraceString(ex));
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
