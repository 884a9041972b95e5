/*
 * Background thread that fetches a JSON document from requestUrl with a plain GET. It reports
 * either the document's "url" field or "failed" to the listener, together with the last HTTP
 * response code as text. run retries while a request or the JSON parse fails, then hands the
 * parsed object to parseResponse, which decides the result from its "status" field. retryCount and
 * responseCode live on the instance and carry over between attempts.
 */
package com.evrerel.browse.remoteurl;

import android.util.Log;

import com.evrerel.browse.util.BrowseTestSettings;
import com.chinamobile.ots.videotest.util.FileUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 远程获取下载文件url的线程
 */
public class ServiceGetRemoteurlThread extends Thread{
	
	private static final String LOG_TAG = com.evrerel.browse.remoteurl.ServiceGetRemoteurlThread.class.getName();
	private static final String STATUS_KEY = "status";
	private static final String URL_KEY = "url";
	/**
	 * Used in the per-attempt log line; it starts at 1, and the retry loop in run stops once it
	 * reaches 3.
	 */
	private int retryCount =1;
	private String  downloadResult = "failed";
	/**
	 * Starts at 200 and is overwritten only when a response code is actually read, so a failure
	 * before any response reports 200 or the code from an earlier attempt.
	 */
	private int responseCode = 200;
	private String requestUrl;
	private ServiceGetRemoteurlInterface listener;
	
	public ServiceGetRemoteurlThread(String requestUrl , ServiceGetRemoteurlInterface listener){
		this.requestUrl = requestUrl;
		this.listener = listener;
	}
	
	@Override
	public void run(){
		JSONObject json = fetchJson();
		if(json == null){
			// Trace: the first fetch runs with retryCount 1; after a null, the loop fetches again
			// at 1 and at 2, so at most three attempts are made before "failed" is reported.
			while(json == null && retryCount < 3 ){
				json = fetchJson();
				retryCount ++;
			}
			if(json == null){
				downloadResult = "failed";
				notifyResult(downloadResult ,Integer.toString(responseCode));
			}else{
				// 每次请求下载前请重置重试次数 
				retryCount = 1;
				parseResponse(json);
			}
			return;
		}
		parseResponse(json);
		
	}
	
	private JSONObject fetchJson(){
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			Log.e(LOG_TAG, "getRemoteDownloadUrl:开始第" + retryCount + "次请求" );
			final URL url = new URL(requestUrl);
			// This sets a process-wide system property on every attempt, which affects every
			// HttpURLConnection in the process, not only this one.
			System.setProperty("http.keepAlive", "false");
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(20 * 1000);
			conn.connect();
			// The code is read before getInputStream because, for error statuses, getInputStream
			// throws IOException; that path returns null but keeps the code for the failure
			// report.
			responseCode = conn.getResponseCode();
			in = conn.getInputStream();
			String recieve = readStream(in);
			// The body must be a single JSON object; a parse failure is treated like a network
			// failure and leads to a retry.
			JSONObject json = new JSONObject(recieve);
			FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log", "远程获取===json==" + recieve + ",\r\n" , true, BrowseTestSettings.taskItemLogFileName);
			return json;
		} catch (IOException e) {
			e.printStackTrace();
		}catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}
	
	private void parseResponse(JSONObject json) {
		try {
			int status = json.getInt(STATUS_KEY);
			// A status of 1 ends in "failed"; any other value reports the "url" field as the
			// result.
			if (status == 1) {
				while (status == 0 && retryCount <= 3) {
					json = fetchJson();
					status = json.getInt(STATUS_KEY);
					retryCount++;
				}
				if (status == 1) {
					downloadResult = "failed";
					notifyResult(downloadResult ,Integer.toString(responseCode));
				} else {
					downloadResult = json.getString(URL_KEY);
					notifyResult(downloadResult ,Integer.toString(responseCode));
				}
			} else {
				downloadResult = json.getString(URL_KEY);
				notifyResult(downloadResult ,Integer.toString(responseCode));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			notifyResult(downloadResult ,Integer.toString(responseCode));
		}
	}
	
	/**
	 * Read input stream to string
	 * @param in InputStream
	 * @return Content of the input stream.
	 * @throws IOException 
	 */
	private String readStream(InputStream in) throws IOException {
		// Reads with the platform default charset and joins lines with no separator, so line
		// breaks in the body are dropped.
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		StringBuffer sb = new StringBuffer();
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line);
		}
		return sb.toString();
	}
	
	private void notifyResult(String result ,String returnCode){
		// With no listener the result is dropped silently.
		if(listener != null){
			listener.remoteUrlDownResult(result , returnCode);
		}
	}
}
