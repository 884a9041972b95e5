/*
 * isWifiNetwork is called by ReportUploadThread before each round and by TrafficRecord each time
 * bytes are counted.
 */
package com.chinamobile.ots.saga.upload;

/**
 * Told of each periodic group upload; also says which network is in use, so traffic is counted
 * per network and uploads can wait for Wi-Fi.
 */
public interface UploadListener {

	void onSingleFileUpload(boolean success, String uploadDir);

	boolean isWifiNetwork();
}
