/*
 * Sends licence requests as encoded JSON POSTs to the SAGA server and reports the outcome.
 * Requests carry the callback's uid, probe id and auth cookie; apply adds device, app and
 * registration details, posts on a new thread and hands the granted values back through the
 * callback. init must come first: without a callback apply sends nothing and the other requests go
 * out without the identity fields.
 */
package com.chinamobile.ots.saga.license;

import com.chinamobile.ots.jcommon.saga.url.SagaUrl;
import com.chinamobile.ots.jcommon.support.OTSCTPEncryptionUtil;
import com.chinamobile.ots.saga.license.callback.ILicenseCallback;
import com.chinamobile.ots.saga.license.callback.ILicenseCallbackMos;
import com.chinamobile.ots.saga.license.listener.LicenseListener;
import com.chinamobile.ots.util.jhttp.manager.OTSHttpClientManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Licence requests to the SAGA server. A licence counts only when the server grants it (HTTP 200):
 * then its values go to the callback and the listener hears onSuccess; any other answer is
 * onFailure (and checkLicenseState throws).
 */
public class LicenseManager {

    private static LicenseManager instance;

    private ILicenseCallback callback;

    /**
     * Sent as "applytype"; 0 until setLicenseApplyType is called.
     */
    private int licenseApplyType;

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized LicenseManager getInstance() {
        if (instance == null) {
            instance = new LicenseManager();
        }
        return instance;
    }

    public void init(ILicenseCallback callback) {
        this.callback = callback;
    }

    public void setLicenseApplyType(int licenseApplyType) {
        this.licenseApplyType = licenseApplyType;
    }

    /**
     * Clears only the callback; afterwards apply returns at once and identity() is empty.
     */
    public void close() {
        callback = null;
    }

    public void applyLicense(OTSRegister register, LicenseListener listener) {
        apply(SagaUrl.LicenseUrl.APPLY, register, listener, false);
    }

    public void applyLicenseForMos(OTSRegister register, LicenseListener listener) {
        apply(SagaUrl.MosURL.LICENSE, register, listener, true);
    }

    /** Asks which licence group the device is in; onSuccess gets the reply ({"name": ...}). */
    public void queryLicenseGroup(final LicenseListener listener) {
        // The body is built on the caller's thread before the request thread starts; the listener
        // must not be null and is called on that request thread.
        final Map<String, String> body = identity();
        new Thread("saga-license-group") {
            public void run() {
                String[] reply = post(SagaUrl.LicenseUrl.GROUP, body);
                if ("200".equals(reply[0])) {
                    listener.onSuccess(reply[1]);
                } else {
                    listener.onFailure(reply[1]);
                }
            }
        }.start();
    }

    /** Asks the server whether the device's licence allows action; throws unless it does. */
    public void checkLicenseState(String action) throws Exception {
        // Blocks the caller for the whole round trip. Example: an unreachable server gives status
        // "-1", so it throws "license state refused: " followed by the exception text.
        Map<String, String> body = identity();
        body.put("action", action);
        String[] reply = post(SagaUrl.LicenseUrl.STATE, body);
        if (!"200".equals(reply[0])) {
            throw new Exception("license state refused: " + reply[1]);
        }
    }

    private void apply(final String url, final OTSRegister register, final LicenseListener listener, final boolean mos) {
        final ILicenseCallback cb = callback;
        // Without init this returns silently and the listener is never called.
        if (cb == null) {
            return;
        }
        final Map<String, String> body = identity();
        body.put("probever", cb.getProbever());
        body.put("proberev", cb.getProberev());
        body.put("licenseid", cb.getLicenseId());
        body.put("clientid", cb.getCliendID());
        body.put("appid", cb.getAppid());
        body.put("imei", cb.getImei());
        body.put("applytype", String.valueOf(licenseApplyType));
        // register must not be null; its values are read now, on the caller's thread.
        body.put("projectcode", register.getProjectCode());
        body.put("province", register.getProvince());
        body.put("city", register.getCity());
        body.put("phonenum", register.getPhoneNum());
        body.put("description", register.getDescription());
        body.put("userrole", register.getUserRole());
        body.put("regioncode", register.getRegionCode());
        if (mos) {
            // With mos set, the callback must also implement ILicenseCallbackMos, or this cast
            // throws on the caller's thread.
            ILicenseCallbackMos m = (ILicenseCallbackMos) cb;
            body.put("type", m.getType());
            body.put("model", m.getModel());
            body.put("mfr", m.getMfr());
            body.put("release", m.getRelease());
        }
        new Thread("saga-license") {
            public void run() {
                String[] reply = post(url, body);
                JsonObject json = null;
                try {
                    json = new Gson().fromJson(reply[1], JsonObject.class);
                } catch (Exception e) {
                }
                // The MOS status and message reach the callback whenever the reply parses, even
                // for a refused licence.
                if (mos && json != null) {
                    ILicenseCallbackMos m = (ILicenseCallbackMos) cb;
                    m.obtainStatus(field(json, "status"));
                    m.obtainMessage(field(json, "message"));
                }
                // Fails when the status is not 200 or the body did not parse to a JSON object; the
                // listener gets the raw decoded body or the error text.
                if (!"200".equals(reply[0]) || json == null) {
                    if (listener != null) {
                        listener.onFailure(reply[1]);
                    }
                    return;
                }
                // Missing or JSON-null fields are passed as "", so field() never hands the
                // callback a null.
                cb.obtainUid(field(json, "uid"));
                cb.obtainOrgId(field(json, "orgid"));
                cb.obtainLicpath(field(json, "licpath"));
                cb.obtainRegion(field(json, "regioncode"), field(json, "province"), field(json, "city"));
                if (listener != null) {
                    listener.onSuccess(reply[1]);
                }
            }
        }.start();
    }

    private Map<String, String> identity() {
        Map<String, String> body = new LinkedHashMap<String, String>();
        ILicenseCallback cb = callback;
        if (cb != null) {
            body.put("uid", cb.getUid());
            body.put("probeid", cb.getProbeId());
            body.put("authcookie", cb.getAuthcookie());
        }
        return body;
    }

    /** {status, decoded body}; status "-1" when the server could not be reached. */
    private static String[] post(String url, Map<String, String> body) {
        // Body keys keep insertion order because identity() and apply() use LinkedHashMap. Any
        // exception from encoding, transport or decoding becomes status "-1" with the exception
        // text, so callers get it as a value instead of an exception.
        try {
            OTSHttpClientManager.Response r = OTSHttpClientManager.request("POST", url,
                    OTSCTPEncryptionUtil.encode(url, new Gson().toJson(body)), null);
            return new String[]{String.valueOf(r.code), OTSCTPEncryptionUtil.decode(url, r.body)};
        } catch (Exception e) {
            return new String[]{"-1", String.valueOf(e)};
        }
    }

    private static String field(JsonObject json, String name) {
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : "";
    }
}
