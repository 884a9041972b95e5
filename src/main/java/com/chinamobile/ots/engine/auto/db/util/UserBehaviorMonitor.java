/*
 * Tracks one user action at a time: recordBeginningAction inserts a row and keeps its row id, then
 * recordEndingActionIntoDB and insertKpiToDB attach the end time, report files and KPIs to that
 * id. When disabled, the database is never opened and every method returns at once.
 */
package com.chinamobile.ots.engine.auto.db.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Records monitored user actions (begin, end, report files) and their KPIs in the app database
 * ots_behavior.db. SystemMonitorExecuteThread creates it only when user-behaviour recording is on.
 */
public class UserBehaviorMonitor {

	private final SQLiteDatabase db;
	/**
	 * Stays -1 until the first begin; an end or KPI recorded before that targets id -1, which
	 * matches no action row.
	 */
	private long actionId = -1;

	public UserBehaviorMonitor(Context context, boolean enabled) {
		db = enabled ? context.openOrCreateDatabase("ots_behavior.db", Context.MODE_PRIVATE, null) : null;
		if (db != null) {
			db.execSQL("CREATE TABLE IF NOT EXISTS action (id INTEGER PRIMARY KEY, name TEXT, begin INTEGER, end INTEGER, files TEXT)");
			db.execSQL("CREATE TABLE IF NOT EXISTS kpi (action INTEGER, kpi TEXT, start INTEGER)");
		}
	}

	public void recordBeginningAction(String action) {
		if (db != null) {
			db.execSQL("INSERT INTO action (name, begin) VALUES (?, ?)", new Object[] { action, System.currentTimeMillis() });
			actionId = android.database.DatabaseUtils.longForQuery(db, "SELECT last_insert_rowid()", null);
		}
	}

	public void recordEndingActionIntoDB(String[] files) {
		if (db != null) {
			// The files are stored as one text joined by ";", e.g. a.csv and b.csv become
			// "a.csv;b.csv".
			db.execSQL("UPDATE action SET end = ?, files = ? WHERE id = ?",
					new Object[] { System.currentTimeMillis(), String.join(";", files), actionId });
		}
	}

	public void insertKpiToDB(String kpi, long startTime) {
		if (db != null) {
			db.execSQL("INSERT INTO kpi (action, kpi, start) VALUES (?, ?, ?)", new Object[] { actionId, kpi, startTime });
		}
	}
}
