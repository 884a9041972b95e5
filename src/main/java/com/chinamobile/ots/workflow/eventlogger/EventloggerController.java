/*
 * A lazily made singleton. init must come first, since it builds the config that startEventLogger
 * requires. Each init closes the previous EventloggerInitialization before wiring a new one into
 * EventlogReportManager. The started flag, guarded by the instance lock, makes start and stop
 * idempotent, and events added outside a start-stop window are dropped.
 */
package com.chinamobile.ots.workflow.eventlogger;

import android.content.Context;
import android.text.TextUtils;

import com.chinamobile.ots.conf.OTSEngineInitInfo;
import com.chinamobile.ots.eventlogger.EventLogConfig;
import com.chinamobile.ots.eventlogger.OTSUserInfo;
import com.chinamobile.ots.eventlogger.event_record.SummaryRecordControler;
import com.chinamobile.ots.eventlogger.report.EventlogReportManager;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;

import java.util.Map;

/**
 * The engine's event logger: events given between startEventLogger and stopEventLogger are
 * recorded and summarised (SummaryRecordControler), and the run's reports written by
 * EventloggerInitialization's hooks (EventlogReportManager).
 */
public class EventloggerController {
	private static EventloggerController instance;
	private EventloggerInitialization initialization;
	private EventLogConfig config;
	private boolean started = false;

	public static synchronized EventloggerController getInstance() {
		if (instance == null) {
			instance = new EventloggerController();
		}
		return instance;
	}

	public EventloggerController init(Context context, OTSEngineInitInfo initInfo) {
		if (initialization != null) {
			initialization.close();
		}
		config = new EventLogConfig(context);
		initialization = new EventloggerInitialization(context);
		EventlogReportManager.getInstance().init(config, initialization, initialization);
		return this;
	}

	/** The registered user: kept with the logger and shown in the reports' header rows. */
	public void updateUserInfo(OTSUserInfo userInfo) {
		// Before init there is no config, yet the fields below still reach EnvironmentInfo.
		if (config != null) {
			config.setUserInfo(userInfo);
		}
		EnvironmentInfo.ThirdPartUserInfo user = EnvironmentInfo.getInstance().getThirdPartUserInfo();
		// Empty values are skipped, so a partial update keeps the earlier phone, province, city or
		// role.
		if (!TextUtils.isEmpty(userInfo.getPHONE_NUMBER())) {
			user.setPhoneNum(userInfo.getPHONE_NUMBER());
		}
		if (!TextUtils.isEmpty(userInfo.getPROVINCE_CODE())) {
			user.setProvince(userInfo.getPROVINCE_CODE());
		}
		if (!TextUtils.isEmpty(userInfo.getCITY_CODE())) {
			user.setCity(userInfo.getCITY_CODE());
		}
		if (!TextUtils.isEmpty(userInfo.getROLE())) {
			user.setUserRole(userInfo.getROLE());
		}
	}

	public synchronized void startEventLogger() {
		// Without a config (no init yet) the call does nothing and started stays false, so later
		// events are dropped too.
		if (!started && config != null) {
			started = true;
			// a new run starts from empty records; the last run's stay readable until then
			SummaryRecordControler.release();
			EventlogReportManager.getInstance().start();
		}
	}

	/**
	 * One event; EVENT_TAG and EVENT_LOG_TYPE (TYPE_SERVICE, TYPE_PAGE, TYPE_CUSTOM, TYPE_HTML,
	 * TYPE_TESTRESULT) are required, service events also carry EVENT_TYPE (APP_SERVICE_START,
	 * _PAUSE, _RESUME, _END or _EVENT).
	 */
	public synchronized void addEventLogger(Map<String, String> info) {
		if (started) {
			// Each event is stamped with the time it is added.
			SummaryRecordControler.dispatchRecod(info, System.currentTimeMillis(), config);
		}
	}

	public synchronized void stopEventLogger() {
		if (started) {
			// Clearing the flag before stopping the reports makes further adds and a second stop
			// do nothing.
			started = false;
			EventlogReportManager.getInstance().stop();
		}
	}
}
