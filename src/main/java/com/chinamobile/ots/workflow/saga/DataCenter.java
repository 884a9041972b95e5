/*
 * A lazily made singleton that needs init before the preferences or the asset lookup work; before
 * init, the preferences are null and the lookup returns an empty region code. The string fields
 * are plain in-memory values with no locking, written and read through the accessors. Nothing
 * stores them, so close drops them: the next getInstance builds an empty object with every string
 * null and interval 0, and init must run again.
 */
package com.chinamobile.ots.workflow.saga;

import android.content.Context;

import com.chinamobile.ots.util.jdatasharing.service.SharedPreferences;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

/**
 * The engine's SAGA state: what the host app, the login and the licence supplied, kept in memory
 * for the SDK callbacks, plus the engine's configuration preferences.
 */
public class DataCenter {

    private static DataCenter instance;

    /**
     * The application context when there is one, so this long-lived singleton does not keep an
     * activity alive.
     */
    private Context context;
    private SharedPreferences preferences;

    private String appid, appName, appVersion, probeid, probever, proberev, uid, orgid, imei, channel;
    private String authcookie, reportupload, HBReportupload, regionCode, licpath, licstate, loginstatus;
    private String orgidstate, uidstate, pubIP, sync_adrs, thirdPartyReportPath, thirdPartyTaskDownloadPath;
    /**
     * The heartbeat interval; it is 0 until set.
     */
    private int interval;

    public static synchronized DataCenter getInstance() {
        if (instance == null) {
            instance = new DataCenter();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        final android.content.SharedPreferences sp = this.context.getSharedPreferences("ots_sdk_config",
                Context.MODE_PRIVATE);
        // Wraps the Android preferences file ots_sdk_config in the library's SharedPreferences
        // interface. Every call on the proxy invokes the same method on sp. An exception thrown
        // there is unwrapped from InvocationTargetException, so callers see the original one.
        preferences = (SharedPreferences) Proxy.newProxyInstance(SharedPreferences.class.getClassLoader(),
                new Class<?>[]{SharedPreferences.class}, (proxy, method, args) -> {
                    try {
                        return method.invoke(sp, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }

    /** Forgets every value, so the next start begins empty. */
    public void close() {
        // Only the static reference is cleared. Code still holding this object keeps its values,
        // while later getInstance callers get a fresh one.
        synchronized (DataCenter.class) {
            instance = null;
        }
    }

    /**
     * Null until init runs.
     */
    public SharedPreferences getConfigSharePreference() {
        return preferences;
    }

    /** Region code of the first line of asset areid.txt ("code,names...") naming both province and city. */
    public String getRegionCodeFromLocal(String province, String city) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open("areid.txt"), "UTF-8"))) {
            for (String line; (line = in.readLine()) != null; ) {
                // A plain substring test on the whole line, the code column included, and the
                // first match wins. With the line "A1,North,Riverside", province North and city
                // River return "A1", since River lies inside Riverside. A null name becomes the
                // text null.
                if (line.contains(String.valueOf(province)) && line.contains(String.valueOf(city))) {
                    // Only the first comma field is returned, trimmed.
                    return line.split(",")[0].trim();
                }
            }
        } catch (Exception e) {
        }
        // Reached when no line matches or anything fails, including a missing asset or a call
        // before init.
        return "";
    }

    public String getAppid() { return appid; }
    public void setAppid(String appid) { this.appid = appid; }
    public void setAppName(String appName) { this.appName = appName; }
    public String getAppVersion() { return appVersion; }
    public void setAppVersion(String appVersion) { this.appVersion = appVersion; }
    public String getProbeid() { return probeid; }
    public void setProbeid(String probeid) { this.probeid = probeid; }
    public String getProbever() { return probever; }
    public void setProbever(String probever) { this.probever = probever; }
    public String getProberev() { return proberev; }
    public void setProberev(String proberev) { this.proberev = proberev; }
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getOrgid() { return orgid; }
    public void setOrgid(String orgid) { this.orgid = orgid; }
    public String getImei() { return imei; }
    public void setImei(String imei) { this.imei = imei; }
    public String getChannel() { return channel; }
    public void setChannel(String channel) { this.channel = channel; }
    public String getAuthcookie() { return authcookie; }
    public void setAuthcookie(String authcookie) { this.authcookie = authcookie; }
    public String getReportupload() { return reportupload; }
    public void setReportupload(String reportupload) { this.reportupload = reportupload; }
    public String getHBReportupload() { return HBReportupload; }
    public void setHBReportupload(String HBReportupload) { this.HBReportupload = HBReportupload; }
    public String getRegionCode() { return regionCode; }
    public void setRegionCode(String regionCode) { this.regionCode = regionCode; }
    public void setLicpath(String licpath) { this.licpath = licpath; }
    public String getLicstate() { return licstate; }
    public void setLicstate(String licstate) { this.licstate = licstate; }
    public void setLoginstatus(String loginstatus) { this.loginstatus = loginstatus; }
    public void setOrgidstate(String orgidstate) { this.orgidstate = orgidstate; }
    public void setUidstate(String uidstate) { this.uidstate = uidstate; }
    public String getPubIP() { return pubIP; }
    public void setPubIP(String pubIP) { this.pubIP = pubIP; }
    public String getSync_adrs() { return sync_adrs; }
    public void setSync_adrs(String sync_adrs) { this.sync_adrs = sync_adrs; }
    public void setThirdPartyReportPath(String path) { this.thirdPartyReportPath = path; }
    public String getThirdPartyTaskDownloadPath() { return thirdPartyTaskDownloadPath; }
    public void setThirdPartyTaskDownloadPath(String path) { this.thirdPartyTaskDownloadPath = path; }
    public int getInterval() { return interval; }
    public void setInterval(int interval) { this.interval = interval; }
}
