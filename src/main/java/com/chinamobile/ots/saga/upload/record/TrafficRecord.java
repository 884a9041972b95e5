/*
 * Keeps two running byte totals in one shared instance; counting, reading and release are
 * synchronized, so uploads on several threads do not lose each other's counts.
 */
package com.chinamobile.ots.saga.upload.record;

import com.chinamobile.ots.saga.upload.UploadListener;

/**
 * Bytes sent by uploads, counted on the network the listener reports at the time.
 */
public class TrafficRecord {

	private static TrafficRecord instance;

	private UploadListener listener;

	private long wifiTraffic;

	private long mobileTraffic;

	public static synchronized TrafficRecord getInstance() {
		if (instance == null) {
			instance = new TrafficRecord();
		}
		return instance;
	}

	public void init(UploadListener listener) {
		this.listener = listener;
	}

	public synchronized void release() {
		listener = null;
		wifiTraffic = 0;
		mobileTraffic = 0;
	}

	public synchronized void addTraffic(long bytes) {
		// With no listener, before init or after release, all bytes count as mobile;
		// addTraffic(1024) while Wi-Fi is reported adds 1024 to wifiTraffic.
		if (listener != null && listener.isWifiNetwork()) {
			wifiTraffic += bytes;
		} else {
			mobileTraffic += bytes;
		}
	}

	public synchronized long getWifiTraffic() {
		return wifiTraffic;
	}

	public synchronized long getMobileTraffic() {
		return mobileTraffic;
	}
}
