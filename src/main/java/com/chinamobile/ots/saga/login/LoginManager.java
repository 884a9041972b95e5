/*
 * Builds a login request from the callback's identity, posts it encoded with its own URL, decodes
 * the reply and passes its fields to the callback before starting the follow-up work. One shared
 * instance must be given its callback through init before login or loginForMos; without one, both
 * return at once and no listener hears anything. The auth cookie from the last login is shared
 * state: getAuthcookie reads it, logout sends it, and logout and close reset it to "".
 */
package com.chinamobile.ots.saga.login;

import com.chinamobile.ots.jcommon.saga.url.SagaUrl;
import com.chinamobile.ots.jcommon.support.OTSCTPEncryptionUtil;
import com.chinamobile.ots.saga.login.callback.ILoginCallback;
import com.chinamobile.ots.saga.login.callback.ILoginCallbackMos;
import com.chinamobile.ots.saga.login.listener.LoginListener;
import com.chinamobile.ots.util.jhttp.manager.OTSHttpClientManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Logs in to the SAGA server on the caller's thread (the engine's start thread, never the main
 * thread), so the reply is handled before login returns and the engine's start is heard of. The
 * reply's fields go to the callback's Obtain* methods; then the listener hears of success, and the
 * callback is asked to apply for a licence (when the server reports no uid or licence), check the
 * licence state, start the heartbeat and start the upload model.
 */
public class LoginManager {

    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static LoginManager instance;

    private ILoginCallback callback;

    /**
     * Starts as "" and is only ever set to "" or to a field() result, and field() gives "" for a
     * missing or null key.
     */
    private String authcookie = "";

    /**
     * Synchronized so that two threads calling it for the first time get the same instance.
     */
    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Replaces any earlier callback; the last call wins.
     */
    public void init(ILoginCallback callback) {
        this.callback = callback;
    }

    public void login(boolean isHeartbeat, boolean isCheckLicense, LoginListener listener) {
        start(SagaUrl.LoginUrl.LOGIN, false, isHeartbeat, isCheckLicense, listener);
    }

    public void loginForMos(boolean isHeartbeat, boolean isCheckLicense, LoginListener listener) {
        start(SagaUrl.MosURL.LOGIN, true, isHeartbeat, isCheckLicense, listener);
    }

    /** Auth cookie of the last successful login ("" before one). */
    public String getAuthcookie() {
        return authcookie;
    }

    /** Tells the server to drop the cookie; on the caller's thread. */
    public void logout() {
        // A LinkedHashMap keeps the keys in insertion order in the JSON sent.
        Map<String, String> body = new LinkedHashMap<String, String>();
        body.put("authcookie", authcookie);
        try {
            String url = SagaUrl.LoginUrl.LOGOUT;
            // A failing request is ignored here, and the cookie is still cleared below, so after
            // logout getAuthcookie returns "" whatever the server did.
            OTSHttpClientManager.request("POST", url, OTSCTPEncryptionUtil.encode(url, new Gson().toJson(body)), null);
        } catch (Exception e) {
        }
        authcookie = "";
    }

    /**
     * Does not contact the server; after close, login and loginForMos return without effect until
     * init is called again.
     */
    public void close() {
        callback = null;
        authcookie = "";
    }

    private void start(String url, boolean mos, boolean isHeartbeat, boolean isCheckLicense,
                       LoginListener listener) {
        // Read once into a local so every later use sees the same callback, even if close runs on
        // another thread in the meantime.
        ILoginCallback cb = callback;
        if (cb == null) {
            return;
        }
        Map<String, String> body = new LinkedHashMap<String, String>();
        body.put("uid", cb.getUid());
        body.put("probeid", cb.getProbeId());
        body.put("orgid", cb.getOrgId());
        body.put("licenseid", cb.getLicenseId());
        body.put("channel", cb.getChannel());
        body.put("hav", cb.getHav());
        if (mos) {
            // loginForMos requires a callback that implements ILoginCallbackMos, otherwise this
            // cast throws ClassCastException.
            ILoginCallbackMos m = (ILoginCallbackMos) cb;
            body.put("appid", m.getAppid());
            body.put("description", m.getDescription());
            body.put("imei", m.getImei());
            body.put("type", m.getType());
        }
        OTSHttpClientManager.Response reply;
        String raw;
        try {
            // Both the request and the decode are inside the try: if either throws, the listener
            // gets "login failed: " followed by the exception, and loginResonse is not called.
            reply = OTSHttpClientManager.request("POST", url,
                    OTSCTPEncryptionUtil.encode(url, new Gson().toJson(body)), null);
            raw = OTSCTPEncryptionUtil.decode(url, reply.body);
        } catch (Exception e) {
            if (listener != null) {
                listener.onLoginFailure("login failed: " + e);
            }
            return;
        }
        // Runs for every reply that arrives, before the status check, so the listener also sees
        // the bodies of non-200 replies.
        if (listener != null) {
            listener.loginResonse(reply.code, raw);
        }
        // On a non-200 reply no Obtain method is called and the cookie from the previous login is
        // kept.
        if (reply.code != 200) {
            if (listener != null) {
                listener.onLoginFailure(raw);
            }
            return;
        }
        // This line is outside the try, so if the body is not a JSON object the exception Gson
        // throws reaches the caller of login.
        JsonObject json = new Gson().fromJson(raw, JsonObject.class);
        // The cookie is stored before the callbacks run, so a getAuthcookie call from inside an
        // Obtain method already returns the new value.
        authcookie = field(json, "authcookie");
        cb.ObtainAuthcookie(authcookie);
        cb.ObtainPubIP(field(json, "pubIP"));
        cb.ObtainSync_adrs(field(json, "sync_adrs"));
        cb.ObtainReportupload(field(json, "reportupload"));
        cb.ObtainHBReportupload(field(json, "HBReportupload"));
        cb.ObtainOrgidstate(field(json, "orgidstate"));
        cb.ObtainLicstate(field(json, "licstate"));
        cb.ObtainUidstate(field(json, "uidstate"));
        if (mos) {
            ILoginCallbackMos m = (ILoginCallbackMos) cb;
            m.ObtainClientid(field(json, "clientid"));
            m.ObtainInterval(field(json, "interval"));
            m.ObtainPrivilege(field(json, "privilege"));
            m.ObtainServer(field(json, "server"));
            m.ObtainSync(field(json, "sync"));
            m.ObtainUpload(field(json, "upload"));
        }
        // Success is reported only after every Obtain call and before any follow-up work starts.
        if (listener != null) {
            listener.onLoginSuccess();
        }
        // For example, uidstate "0" with licstate "1" applies for a licence; a missing field reads
        // as "", which does not match, so there is no apply.
        if ("0".equals(field(json, "uidstate")) || "0".equals(field(json, "licstate"))) {
            cb.applyLicense();
        }
        if (isCheckLicense) {
            cb.checkLicenseState(cb.getProbeId());
        }
        if (isHeartbeat) {
            cb.startHeartbeat();
        }
        // Runs after every successful login, whatever the two flags are.
        cb.startUploadModel();
    }

    /**
     * A missing key or a JSON null gives ""; a JSON number is returned as its text, so 30 gives
     * "30".
     */
    private static String field(JsonObject json, String name) {
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : "";
    }
}
