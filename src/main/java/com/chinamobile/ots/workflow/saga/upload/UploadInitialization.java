/*
 * Implements the upload callbacks using an Android context. Each finished upload is logged with
 * its outcome and folder, and the network check reads the active connection.
 */
package com.chinamobile.ots.workflow.saga.upload;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.chinamobile.ots.saga.upload.UploadListener;
import com.chinamobile.ots.util.jlog.OTSLog;

/**
 * The upload part's listener on the device: logs each periodic upload and tells whether the
 * phone is on Wi-Fi.
 */
public class UploadInitialization implements UploadListener {

	private Context context;

	public UploadInitialization(Context context) {
		this.context = context;
	}

	@Override
	public void onSingleFileUpload(boolean success, String uploadDir) {
		// Logged at error level for both outcomes, so successful uploads also appear among the
		// error logs.
		OTSLog.e("UploadInitialization", "upload " + (success ? "success" : "failed") + ": " + uploadDir);
	}

	@Override
	public boolean isWifiNetwork() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service or no active network counts as not Wi-Fi, so the method returns
		// false when offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
