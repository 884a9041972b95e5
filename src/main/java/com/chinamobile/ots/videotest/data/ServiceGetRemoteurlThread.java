/*
 * Fetches a JSON document from the given URL with an HTTP GET on its own thread, then reads its
 * status and url fields and passes the resulting string, plus the last HTTP response code, to the
 * callback. A failed fetch or parse is retried, with retryCount capping the attempts. Progress
 * lines go to the shared status list in VideoTestSettings, and the chosen URL is appended to the
 * task log file. result starts as "failed", so a path that never reads a url reports that value.
 */
package com.chinamobile.ots.videotest.data;

import com.chinamobile.ots.videotest.util.FileUtil;
import com.chinamobile.ots.weakcover.util.LanguageManager;
import com.chinamobile.ots.videotest.util.TimesUtil;
import com.chinamobile.ots.videotest.util.VideoTestSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceGetRemoteurlThread extends Thread {

	private String url;
	/**
	 * Counts attempts, starting at 1 for the first request. Example: after a first failure the
	 * fetch loop runs with 1 and then 2, making two more requests and stopping at 3, for three
	 * requests in total.
	 */
	private int retryCount = 1;
	private String result = "failed";
	private ServiceGetRemoteurlInterface callback;
	/**
	 * Status code of the most recent response, as a string; it stays empty until a response code
	 * is read and is sent with every callback.
	 */
	private String responseCode = "";
	private final static String STATUS_KEY = "status";
	private final static String URL_KEY = "url";
	private final static String TAG = ServiceGetRemoteurlThread.class.getName();

	public ServiceGetRemoteurlThread(String url, ServiceGetRemoteurlInterface callback) {
		this.url = url;
		this.callback = callback;
	}

	@Override
	public void run() {
		fetchRemoteUrl();
	}

	private void fetchRemoteUrl() {
		JSONObject resultObject = requestJson();
		if (resultObject == null) {
			while (resultObject == null && retryCount < 3) {
				resultObject = requestJson();
				retryCount++;
			}

			if (resultObject == null) {
				this.result = "failed";
				notifyResult(this.result);
			} else {
				VideoTestSettings.realStatusList
						.add(TimesUtil.format.format(new Date()) + LanguageManager.getInstance().getString("service_request_is_successful"));
				retryCount = 1;
				handleResponse(resultObject);
			}
		} else {
			handleResponse(resultObject);
		}
	}

	private JSONObject requestJson() {
		String jsonString = null;
		JSONObject jsonObject = null;
		HttpURLConnection conn = null;
		InputStream inStream = null;
		try {
			VideoTestSettings.realStatusList
					.add(TimesUtil.format.format(new Date()) + LanguageManager.getInstance().getString("started_to_ask_for_video_broadcast_address"));
			URL serverUrl = new URL(this.url);
			// Sets a JVM-wide property, so it turns off connection keep-alive for every
			// HttpURLConnection in the process, not only this one.
			System.setProperty("http.keepAlive", "false");
			conn = (HttpURLConnection) serverUrl.openConnection();
			conn.setRequestMethod("GET");
			// Allows 5 s to connect and 20 s to wait for data; a timeout raises an IOException,
			// which ends in a null return and so in a retry.
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(20 * 1000);
			conn.connect();
			responseCode = conn.getResponseCode() + "";
			// For error statuses such as 404, getInputStream throws an IOException, but
			// responseCode has already been stored, so the callback still receives it.
			inStream = conn.getInputStream();
			jsonString = readStream(inStream);
			jsonObject = new JSONObject(jsonString);
			return jsonObject;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Runs on success and failure alike, closing the stream first and then the connection.
			try {
				if (inStream != null) {
					inStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Null means the request or the parsing failed, and fetchRemoteUrl treats it as a reason
		// to retry.
		return null;
	}

	private void handleResponse(JSONObject resultObject) {
		try {
			// getInt throws JSONException when status is missing or not a number, which lands in
			// the catch and reports the current result.
			int status = resultObject.getInt(STATUS_KEY);
			// A status of 1 ends as "failed"; any other status takes the url field as the result.
			if (status == 1) {
				while (status == 0 && retryCount <= 3) {
					resultObject = requestJson();
					status = resultObject.getInt(STATUS_KEY);
					retryCount++;
				}
				if (status == 1) {
					this.result = "failed";
					notifyResult(this.result);
				} else {
					this.result = resultObject.getString(URL_KEY);
					notifyResult(this.result);
				}
			} else {
				this.result = resultObject.getString(URL_KEY);
				notifyResult(this.result);
			}
			// Runs after the callback has fired; optString yields an empty string instead of
			// throwing when url is absent.
			FileUtil.WriteFile(VideoTestSettings.taskItemLogPath,
					".video.log",
					"==" + "获取远程的URL====" + resultObject.optString(URL_KEY)
							+ ",\r\n", true,
					VideoTestSettings.taskItemLogFileName);
		} catch (JSONException e) {
			e.printStackTrace();
			notifyResult(this.result);
		}
	}

	/**
	 * Joins all lines with their line terminators dropped, decoding with the platform default
	 * charset.
	 */
	private String readStream(InputStream is) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String line;
		StringBuffer sb = new StringBuffer();
		while ((line = reader.readLine()) != null) {
			sb.append(line);
		}
		return sb.toString();
	}

	/**
	 * Does nothing when no callback was supplied.
	 */
	private void notifyResult(String result) {
		if (callback != null) {
			callback.remoteUrlDownResult(result, responseCode);
		}
	}
}
