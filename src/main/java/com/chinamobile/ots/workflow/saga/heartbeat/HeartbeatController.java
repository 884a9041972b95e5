/*
 * Process-wide singleton that wraps HeartBeatManager. init creates the manager with a
 * HeartbeatInitialization callback, startHeartbeat attaches a logging listener and starts the
 * heartbeat, and close stops it and releases the manager. init must run before startHeartbeat or
 * close, because those two use the field directly. stopHeartbeat and isHeartbeat go through
 * HeartBeatManager.getInstance(), so they do not depend on init.
 */
package com.chinamobile.ots.workflow.saga.heartbeat;

import com.chinamobile.ots.saga.heartbeat.HeartBeatManager;
import com.chinamobile.ots.saga.heartbeat.listener.HeartbeatListener;
import com.chinamobile.ots.util.jlog.OTSLog;

public class HeartbeatController {

	private HeartBeatManager heartBeatManager;
	
	private static HeartbeatController instance;

	/**
	 * The second null check inside the lock stops two threads from each creating an instance.
	 */
	public static HeartbeatController getInstance() {
		if (instance == null) {
			synchronized (HeartbeatController.class) {
				if (instance == null) {
					instance = new HeartbeatController();
				}
			}
		}
		return instance;
	}
	
	private HeartbeatController() {
	}

	/**
	 * Repeated calls keep the existing manager. The method returns the singleton so calls can be
	 * chained.
	 */
	public HeartbeatController init() {
		if (heartBeatManager == null) {
			heartBeatManager = HeartBeatManager.getInstance().init(
					new HeartbeatInitialization());
		}

		return instance;
	}
	
	/**
	 * After close the field is null, so init must run again before startHeartbeat.
	 */
	public void close(){
		stopHeartbeat();
		heartBeatManager.close();
		heartBeatManager = null;
	}
	
	/**
	 * 开始心跳
	 */
	public void startHeartbeat(){
		heartBeatManager.setListener(new HeartbeatListener() {
			
			@Override
			public void onHeartbeatSuccess(String result) {
				OTSLog.e("", "111---onHeartbeatSuccess-->" + result);
			}
			
			@Override
			public void onHeartbeatFailure(String result) {
				OTSLog.e("", "111---onHeartbeatFailure-->" + result);
			}
		});
		heartBeatManager.startHeartbeat();
	}
	
	public void stopHeartbeat(){
		if (HeartBeatManager.getInstance() != null) {
			HeartBeatManager.getInstance().stopHeartbeat();
		}
	}
	
	/**
	 * 心跳是否开启
	 */
	public boolean  isHeartbeat(){
		if (HeartBeatManager.getInstance() != null && 
		!HeartBeatManager.getInstance().isHeartbeatStop()) {
			return true;
		}else{
			return false;
		}
		
	}

}
