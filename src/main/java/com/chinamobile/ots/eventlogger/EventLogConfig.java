/*
 * Holder passed to the event logger. The Android Context is fixed at construction, while the user
 * info starts null and is set later through setUserInfo.
 */
package com.chinamobile.ots.eventlogger;

import android.content.Context;

/**
 * Settings of one event logger run: the context whose traffic is measured and the user the events
 * belong to.
 */
public class EventLogConfig {
	private Context ctx;
	private OTSUserInfo userInfo;

	public EventLogConfig(Context ctx) {
		this.ctx = ctx;
	}

	public Context getCtx() {
		return ctx;
	}

	public OTSUserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(OTSUserInfo userInfo) {
		this.userInfo = userInfo;
	}
}
