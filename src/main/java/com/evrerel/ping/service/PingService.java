/*
 * Starts one PingTest, built from a fresh TaskPingModel, on a background thread. It stops the test
 * by interrupting it and halting the native ping, and reports finished once the test's flag is
 * set.
 */
package com.evrerel.ping.service;

import android.content.Context;
import android.content.ContextWrapper;

import com.evrerel.ping.handler.PingDetailReportInfo;
import com.evrerel.ping.model.TaskPingModel;
import com.evrerel.ping.thread.PingTest;

/** Runs one PingTest on its own thread with the settings in TestSettings.PingSetting. */
public class PingService extends BaseService {
	private final Context context;
	private PingTest task;

	public PingService(Context context) {
		this.context = context;
	}

	@Override
	public void onStart() {
		task = new PingTest((ContextWrapper) context, new TaskPingModel(), null, 1, new PingDetailReportInfo(context));
		// Each call builds and starts a new test; stop and release act only on the most recent
		// one.
		new Thread(task::execute, "PingService").start();
	}

	@Override
	public void stop() {
		if (task != null) {
			task.interrupt();
			task.OTSCapacityNativeMethod.stoptcpping();
		}
	}

	@Override
	public void release() {
		if (task != null) {
			task.clear();
		}
	}

	@Override
	public boolean serviceFinish() {
		// Returns false before onStart, so the engine sees no finish until a test exists.
		return task != null && task.isFinish;
	}
}
