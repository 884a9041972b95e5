package com.evrerel.ots.plugin.traceroute.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Asks the remote-address service for a test address: GET requestUrl (5 s connect, 20 s read, up
 * to 3 tries), answer {"status":0|1,"url":"..."}. The listener gets the url, or "failed" when no
 * answer came, the status is 1 or the url is missing. The ping, DNS and traceroute plug-ins share
 * this copy; the app's copies (browse, video, live video) log into their own capability's files.
 */
public class ServiceGetRemoteurlThread extends Thread {
	private final String requestUrl;
	private final ServiceGetRemoteurlInterface listener;

	public ServiceGetRemoteurlThread(String requestUrl, ServiceGetRemoteurlInterface listener) {
		this.requestUrl = requestUrl;
		this.listener = listener;
	}

	@Override
	public void run() {
		JSONObject json = null;
		for (int retryCount = 1; json == null && retryCount <= 3; retryCount++) {
			json = fetchJson();
		}
		String result = "failed";
		if (json != null && json.optInt("status", 1) != 1) {
			result = json.optString("url", "failed");
		}
		if (listener != null) {
			listener.remoteUrlDownResult(result);
		}
	}

	private JSONObject fetchJson() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(requestUrl).openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(20 * 1000);
			StringBuilder sb = new StringBuilder();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
				String line;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
			}
			return new JSONObject(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
