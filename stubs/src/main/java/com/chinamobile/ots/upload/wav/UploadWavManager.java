// Stand-in for the MOS voice-test SDK's wav report uploader (not available). UploadController
// starts and stops it only when OTSEngineConf.isMosSDK is set; it keeps whether its upload is
// running and sends nothing.
package com.chinamobile.ots.upload.wav;

import android.content.Context;

public class UploadWavManager {

	private static UploadWavManager instance;

	private Context context;

	private boolean running;

	public static synchronized UploadWavManager getInstance() {
		if (instance == null) {
			instance = new UploadWavManager();
		}
		return instance;
	}

	public UploadWavManager init(Context context) {
		this.context = context;
		return this;
	}

	public void startTestReportUploadWavThread() {
		running = true;
	}

	public void stopTestReportUploadThread() {
		running = false;
	}
}
