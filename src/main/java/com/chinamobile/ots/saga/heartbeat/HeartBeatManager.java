/*
 * Runs a daemon thread that posts an encoded uid, probe id and auth cookie to the heartbeat URL,
 * then sleeps for the callback's interval, until stopped. init must supply a callback before
 * startHeartbeat does anything, and the listener is optional. The callback, the listener and the
 * URL are read again for each beat, so changes take effect on the next one.
 */
package com.chinamobile.ots.saga.heartbeat;

import com.chinamobile.ots.jcommon.saga.url.SagaUrl;
import com.chinamobile.ots.jcommon.support.OTSCTPEncryptionUtil;
import com.chinamobile.ots.saga.heartbeat.callback.IHeartbeatCallback;
import com.chinamobile.ots.saga.heartbeat.listener.HeartbeatListener;
import com.chinamobile.ots.util.jhttp.manager.OTSHttpClientManager;
import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends a heartbeat to the SAGA server every callback.getInterval() ms on its own thread, from
 * startHeartbeat until stopHeartbeat; each reply goes to the listener.
 */
public class HeartBeatManager {

    private static HeartBeatManager instance = new HeartBeatManager();

    private IHeartbeatCallback callback;
    private HeartbeatListener listener;
    private Thread beatThread;

    public static HeartBeatManager getInstance() {
        return instance;
    }

    public HeartBeatManager init(IHeartbeatCallback callback) {
        this.callback = callback;
        return this;
    }

    public void setListener(HeartbeatListener listener) {
        this.listener = listener;
    }

    public synchronized void startHeartbeat() {
        if (beatThread != null || callback == null) {
            return;
        }
        beatThread = new Thread("saga-heartbeat") {
            public void run() {
                // Loops only while this thread is still the current one; stopHeartbeat clears the
                // field, so the loop ends even if the interrupt arrived outside the sleep.
                while (beatThread == this) {
                    beat();
                    IHeartbeatCallback cb = callback;
                    if (cb == null) {
                        return;
                    }
                    try {
                        // Clamped to at least 100 ms: an interval of 0 or less gives 100 ms, and
                        // 30000 gives 30 s. The first beat goes out at once, before any sleep.
                        Thread.sleep(Math.max(cb.getInterval(), 100));
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        beatThread.setDaemon(true);
        beatThread.start();
    }

    public synchronized void stopHeartbeat() {
        if (beatThread != null) {
            beatThread.interrupt();
            beatThread = null;
        }
    }

    public boolean isHeartbeatStop() {
        // True as soon as stopHeartbeat runs, although a beat already in progress still finishes
        // and may still reach the listener.
        return beatThread == null;
    }

    /**
     * After close, startHeartbeat does nothing until init supplies a callback again.
     */
    public void close() {
        stopHeartbeat();
        callback = null;
        listener = null;
    }

    private void beat() {
        // Local copies keep a concurrent close() from nulling the callback or listener halfway
        // through a beat.
        IHeartbeatCallback cb = callback;
        HeartbeatListener l = listener;
        if (cb == null) {
            return;
        }
        Map<String, String> body = new LinkedHashMap<String, String>();
        body.put("uid", cb.getUid());
        body.put("probeid", cb.getProbeId());
        body.put("authcookie", cb.getAuthcookie());
        String url = SagaUrl.DevicestandbyUrl.HEARTBEAT;
        try {
            OTSHttpClientManager.Response r = OTSHttpClientManager.request("POST", url,
                    OTSCTPEncryptionUtil.encode(url, new Gson().toJson(body)), null);
            String reply = OTSCTPEncryptionUtil.decode(url, r.body);
            if (l != null) {
                // Any status other than 200 is reported as "code reply", e.g. "500 ..."; an
                // exception, including a network failure, is reported as its string form.
                if (r.code == 200) {
                    l.onHeartbeatSuccess(reply);
                } else {
                    l.onHeartbeatFailure(r.code + " " + reply);
                }
            }
        } catch (Exception e) {
            if (l != null) {
                l.onHeartbeatFailure(String.valueOf(e));
            }
        }
    }
}
