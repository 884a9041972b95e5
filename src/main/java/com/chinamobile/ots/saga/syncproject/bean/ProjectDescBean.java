/*
 * Gson fills this holder from the project-description JSON. Each field name must match its JSON
 * key exactly as spelled, so renaming a field stops it from being filled. Every value is kept as a
 * string except NETWORK, which is a nested object.
 */
package com.chinamobile.ots.saga.syncproject.bean;

public class ProjectDescBean {
    
    public String PRJ_ID;

    public String PRJ_TYPE;

    public String CHN_NANE;

    public String EN_NAME;

    public String PUBLISHER;

    public String STATUS;

    public String REL_DATE;

    public String UPD_DATE;

    public String EXP_DATE;

    public String PRJ_EXEC_TMIEOUT;

    public String PRJ_CACHE;

    public String PRJ_SYNC_RETRY;

    public String TC_TIMEOUT;

    public String TC_CACHE;

    public String TC_ACCESS;

    public String TC_SYNC_RETRY;

    public String EXEC_POLICY;

    public NetWork NETWORK;

    public class NetWork {

        public String WIFI;

        @Override
        public final String toString() {
            return "[WIFI: " + WIFI + "]";
        }
    }

    @Override
    public final String toString() {
        // NETWORK.toString() is called directly, so this throws a NullPointerException when the
        // JSON had no NETWORK object.
        return "PRJ_ID: " + PRJ_ID + ", PRJ_TYPE: " + PRJ_TYPE + ", CHN_NANE: " + CHN_NANE + ", EN_NAME: " + EN_NAME + ", PUBLISHER: "
                + PUBLISHER + ", STATUS: " + STATUS + ", REL_DATE: " + REL_DATE + ", UPD_DATE: " + UPD_DATE + ", EXP_DATE: " + EXP_DATE
                + ", PRJ_EXEC_TMIEOUT: " + PRJ_EXEC_TMIEOUT + ", PRJ_CACHE: " + PRJ_CACHE + ", PRJ_SYNC_RETRY: " + PRJ_SYNC_RETRY
                + ", TC_TIMEOUT: " + TC_TIMEOUT + ", TC_CACHE: " + TC_CACHE + ", TC_ACCESS: " + TC_ACCESS + ", TC_SYNC_RETRY: " + TC_SYNC_RETRY
                + ", EXEC_POLICY: " + EXEC_POLICY + ", NetWork: " + NETWORK.toString();
    }
}
