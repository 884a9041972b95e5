/*
 * Fetches a JSON document from a given address on a background thread and reports one string to
 * the listener: the document's url field, or "failed". run calls fetch, which makes up to three
 * GET attempts through requestJson until one yields parseable JSON, then passes it to
 * handleResponse to read the status and url fields. The attempt counter, the last HTTP response
 * code and the reported result are fields shared across these steps. Every report goes through
 * notifyResult together with the last response code.
 */
package com.chinamobile.ots_live_video.util;

import com.chinamobile.ots.videotest.util.FileUtil;
import com.chinamobile.ots_live_video.interfaces.ServiceGetRemoteurlInterface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceGetRemoteurlThread extends Thread {
    private static final String TAG = ServiceGetRemoteurlThread.class.getName();
    private static final String KEY_STATUS = "status";
    private static final String KEY_URL = "url";
    /**
     * Counts requests made; starting at 1 accounts for the first request that runs before the
     * retry loop.
     */
    private int attempts = 1;
    private String url;
    private ServiceGetRemoteurlInterface listener;
    /**
     * Holds the value last reported; it stays "failed" unless a url is read, so the JSONException
     * path in handleResponse reports "failed".
     */
    private String status = "failed";
    /**
     * Code of the most recent request as a decimal string; stays null if no request got as far as
     * a response, and is sent with every result.
     */
    private String responseCode;

    public ServiceGetRemoteurlThread(String url, ServiceGetRemoteurlInterface listener) {
        super();
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void run() {
        fetch();
    }

    private void fetch() {
        JSONObject json = requestJson();
        if (json == null) {
            // With attempts starting at 1 this retries at most twice, three requests in all; a
            // failed request returns null rather than throwing.
            while (json == null && attempts < 3) {
                json = requestJson();
                attempts++;
            }
            if (json == null) {
                status = "failed";
                notifyResult(status);
            } else {
                attempts = 1;
                handleResponse(json);
            }
        } else {
            handleResponse(json);
        }
    }

    private JSONObject requestJson() {
        HttpURLConnection connection = null;
        InputStream in = null;
        try {
            URL u = new URL(url);
            connection = (HttpURLConnection) u.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(20000);
            connection.connect();
            // Captured before getInputStream, so an HTTP error status is still recorded for the
            // listener even when reading the body throws and null is returned.
            responseCode = "" + connection.getResponseCode();
            in = connection.getInputStream();
            String data = readStream(in);
            return new JSONObject(data);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike, closing the stream and releasing the connection
            // after each attempt.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    private void handleResponse(JSONObject json) {
        // Local int shadowing the String field, hence this.status below for the value that is
        // reported.
        int status = 0;
        try {
            status = json.getInt(KEY_STATUS);
            // A status of 1 ends as "failed"; any other status reports the url field.
            if (status == 1) {
                while (status == 0 && attempts <=3) {
                    json = requestJson();
                    status = json.getInt(KEY_STATUS);
                    attempts++;
                }
                if (status == 1) {
                    this.status = "failed";
                    notifyResult(this.status);
                } else {
                    this.status = json.getString(KEY_URL);
                    notifyResult(this.status);
                }
            } else {
                this.status = json.getString(KEY_URL);
                notifyResult(this.status);
            }
            // Appends the url, or an empty string via optString when it is absent, to the task log
            // after a result was notified; a JSONException above skips this step.
            FileUtil.WriteFile(LiveVideoTestSettings.taskItemLogPath, ".livevideo.log", "==获取远程的URL===="
                    + json.optString(KEY_URL) + ",\r\n", true, LiveVideoTestSettings.taskItemLogFileName);
        } catch (JSONException e) {
            e.printStackTrace();
            // Reached when status or url is missing or of the wrong type; this.status is still
            // "failed" at that point.
            notifyResult(this.status);
        }
    }

    private String readStream(InputStream in) throws IOException {
        // Joins lines without separators, so line breaks in the body are dropped; the reader
        // decodes with the platform default charset.
        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        StringBuffer buf = new StringBuffer();
        String temp;
        while ((temp = br.readLine()) != null) {
            buf.append(temp);
        }
        return buf.toString();
    }

    private void notifyResult(String result) {
        // With no listener the result is discarded.
        if (listener != null) {
            listener.remoteUrlDownResult(result, responseCode);
        }
    }

}
