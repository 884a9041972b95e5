package com.chinamobile.ots.engine.auto.db.util;

import android.content.Context;

/**
 * Records user actions and KPIs of monitor runs. SystemMonitorExecuteThread creates it only when
 * user-behaviour recording is on, which it never is, so nothing is stored.
 */
public class UserBehaviorMonitor {

	public UserBehaviorMonitor(Context context, boolean enabled) {
	}

	public void recordBeginningAction(String action) {
	}

	public void recordEndingActionIntoDB(String[] values) {
	}

	public void insertKpiToDB(String kpi, long time) {
	}
}
