/*
 * Runs a test several times and reports its progress to listeners. A subclass supplies executeImp
 * for one run and quitProcess to stop its process. execute() calls executeImp repeatedly on the
 * caller's thread until repeatTimes runs are done or interrupt() has been called. It then sets
 * isFinish, calls the callback and sends the job-done broadcast, in that order. sendEventChange is
 * the path subclasses use for progress: it appends a TaskEvent to the shared ShowInfo data and
 * then broadcasts an update within the app's own package.
 */
package com.evrerel.ping.thread;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.evrerel.ping.model.TaskEvent;
import com.evrerel.ping.model.TaskModel;
import com.evrerel.ping.task.GenericData;
import com.evrerel.ping.task.ShowInfo;
import com.evrerel.ping.task.TaskCallback;
import com.evrerel.ping.task.TaskType;

/**
 * A test task: execute() runs executeImp repeatTimes times unless interrupted, then announces the
 * end. Each status message goes to ShowInfo and is announced by the broadcast the plug-in listens to.
 */
public abstract class BaseTask {
	protected Context mContext;
	protected TaskModel mModel;
	protected int repeatTimes;
	/**
	 * volatile so that a thread polling isFinish sees the write made at the end of execute().
	 */
	public volatile boolean isFinish = false;
	/**
	 * Set from another thread by interrupt(); volatile so the loop in execute() sees it at the
	 * next check.
	 */
	public volatile boolean isTestInterrupt = false;
	protected String eventPrefix = "";
	private final TaskCallback callback;

	public BaseTask(ContextWrapper context, TaskModel model, TaskCallback callback, int repeatTimes) {
		this.mContext = context;
		this.mModel = model;
		this.callback = callback;
		this.repeatTimes = repeatTimes;
	}

	public abstract void executeImp();

	public abstract void quitProcess();

	public void execute() {
		// The flag is checked only between runs, so a run in progress is not cut short. With
		// repeatTimes 3 and an interrupt during run 2, run 2 completes and run 3 is skipped. With
		// repeatTimes 0, nothing runs, but the end is still announced.
		for (int i = 0; i < repeatTimes && !isTestInterrupt; i++) {
			executeImp();
		}
		// isFinish is set before the callback, so the callback already sees the task as finished.
		isFinish = true;
		if (callback != null) {
			callback.onTaskFinish();
		}
		if (mContext != null) {
			// setPackage limits delivery to receivers in this app's own package.
			mContext.sendBroadcast(new Intent("com.wlantour.notifytestjobdone").setPackage(mContext.getPackageName())
					.putExtra("com.wlantour.createRcuFilePath", TaskType.Ping));
		}
	}

	public void interrupt() {
		isTestInterrupt = true;
	}

	/**
	 * The event is stored before the broadcast, so a receiver that reads the data when the
	 * broadcast arrives finds the new message. When ShowInfo has no data, only the broadcast is
	 * sent.
	 */
	protected void sendEventChange(String msg) {
		GenericData data = ShowInfo.getInstence().data;
		if (data != null) {
			TaskEvent event = new TaskEvent();
			event.taskType = TaskType.Ping;
			event.taskMsg = msg;
			data.addTaskEvent(event);
		}
		Context context = mContext;
		if (context != null) {
			context.sendBroadcast(new Intent("com.wlantour.testeventupdate").setPackage(context.getPackageName()));
		}
	}
}
