/*
 * Takes baseline counters in recordAtBeging and reports the growth since then: the app's uplink
 * and downlink traffic by uid and the report-upload traffic from the callback. getMonitorMap can
 * be called any number of times; recordAtEnding returns the same map plus an end time, and clear
 * resets the baselines.
 */
package com.chinamobile.ots.monitorrecorder;

import android.content.Context;

import com.chinamobile.ots.monitorrecorder.callback.IMonitorRecorderCallback;
import com.chinamobile.ots_live_video.util.TrafficStatsUtil;
import com.chinamobile.ots.eventlogger.utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Measures what the engine itself costs while the event logger runs: the app's own traffic and the
 * bytes the report upload sent, from recordAtBeging until now (getMonitorMap) or until
 * recordAtEnding.
 */
public class OTSMonitorRecoder {
	private Context context;
	private IMonitorRecorderCallback callback;
	private long beginTime;
	private long beginUp;
	private long beginDown;
	private long beginUploadWifi;
	private long beginUploadMobile;

	public OTSMonitorRecoder(Context context, IMonitorRecorderCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	/**
	 * Must run before getMonitorMap; otherwise the baselines are 0, the start time is the epoch
	 * and each value is the raw counter.
	 */
	public void recordAtBeging() {
		int uid = context.getApplicationInfo().uid;
		beginTime = System.currentTimeMillis();
		beginUp = TrafficStatsUtil.getUpFluxByUid(uid);
		beginDown = TrafficStatsUtil.getDownlFluxByUid(uid);
		beginUploadWifi = callback.getUploadReportWifiTraffic();
		beginUploadMobile = callback.getUploadReportMobileTraffic();
	}

	public Map<String, String> getMonitorMap() {
		int uid = context.getApplicationInfo().uid;
		long now = System.currentTimeMillis();
		Map<String, String> map = new HashMap<String, String>();
		map.put("MONITOR_START_TIME", JsonUtils.convertMi2String(beginTime));
		// Every value is a decimal string of a difference; example: uplink at 1500 against a 1000
		// baseline gives APP_UPLOAD_FLUX "500". The duration is in milliseconds.
		map.put("MONITOR_DURATION", (now - beginTime) + "");
		map.put("APP_UPLOAD_FLUX", (TrafficStatsUtil.getUpFluxByUid(uid) - beginUp) + "");
		map.put("APP_DOWNLOAD_FLUX", (TrafficStatsUtil.getDownlFluxByUid(uid) - beginDown) + "");
		map.put("REPORT_UPLOAD_WIFI_TRAFFIC", (callback.getUploadReportWifiTraffic() - beginUploadWifi) + "");
		map.put("REPORT_UPLOAD_MOBILE_TRAFFIC", (callback.getUploadReportMobileTraffic() - beginUploadMobile) + "");
		return map;
	}

	public Map<String, String> recordAtEnding() {
		Map<String, String> map = getMonitorMap();
		// Taken by a separate clock read, so it can be a few milliseconds past the end of the
		// reported duration.
		map.put("MONITOR_END_TIME", JsonUtils.convertMi2String(System.currentTimeMillis()));
		return map;
	}

	public void clear() {
		beginTime = 0;
		beginUp = beginDown = beginUploadWifi = beginUploadMobile = 0;
	}
}
