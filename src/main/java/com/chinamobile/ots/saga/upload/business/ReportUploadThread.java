/*
 * Runs the periodic upload on its own thread and stops when stopUploadThread is called, when an
 * interrupt arrives during the sleep, or after one round if the config has no interval. Each round
 * builds a new UploadService over the current contents of the upload dir.
 */
package com.chinamobile.ots.saga.upload.business;

import com.chinamobile.ots.saga.upload.UploadConfig;
import com.chinamobile.ots.saga.upload.UploadListener;
import com.chinamobile.ots.saga.upload.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Periodic upload: every interval, the files queued in the upload dir go through
 * UploadService.uploadFile; while the server only answered "500" it asks again, at most
 * retryCount times. Without isUploadAnyNetwork it uploads on Wi-Fi only.
 */
public class ReportUploadThread extends Thread {

	private UploadConfig config;

	private UploadListener listener;

	/**
	 * Volatile so that the loop and the retry check see a stop requested from another thread.
	 */
	private volatile boolean stopped = false;

	public ReportUploadThread(UploadConfig config, UploadListener listener) {
		this.config = config;
		this.listener = listener;
	}

	@Override
	public void run() {
		while (!stopped) {
			if (config.isUploadAnyNetwork() || listener.isWifiNetwork()) {
				uploadQueued();
			}
			// Without interval mode the thread does one round and then ends.
			if (!config.isInterval()) {
				break;
			}
			try {
				// An interrupt from stopUploadThread during the sleep ends the thread at once.
				Thread.sleep(config.getInterval());
			} catch (InterruptedException e) {
				break;
			}
		}
	}

	private void uploadQueued() {
		File[] queued = new File(config.getUploadDir()).listFiles();
		// listFiles returns null when the upload dir is missing or is not a directory; the round
		// is then skipped.
		if (queued == null) {
			return;
		}
		ArrayList files = new ArrayList(Arrays.asList(queued));
		UploadService service = new UploadService(config);
		try {
			// A true result from uploadFile means ask again. With retryCount 2 and every answer
			// true, uploadFile is called three times, because each call runs before the count
			// check.
			for (int retry = 0; service.uploadFile(files, listener) && retry < config.getRetryCount()
					&& !stopped; retry++) {
				LogUtil.log("ReportUploadThread-->debug-->server busy, retry " + (retry + 1));
			}
		} catch (Exception e) {
			LogUtil.log("ReportUploadThread-->error-->" + e.getMessage());
		}
	}

	public void stopUploadThread() {
		stopped = true;
		interrupt();
	}
}
