/*
 * Both methods go through DataCenter's preferences, so DataCenter.init must have run first.
 */
package com.chinamobile.ots.workflow.saga.license;

import com.chinamobile.ots.saga.license.OTSRegister;
import com.chinamobile.ots.workflow.saga.DataCenter;
import com.google.gson.Gson;

/**
 * The last successful registration, kept as JSON in the engine preferences. Before any there is an
 * empty OTSRegister.
 */
public class RegisterInfoStoreage {

    private static final String KEY = "register_info_ots_sdk";

    public OTSRegister getOTSRegisterObject() {
        String json = DataCenter.getInstance().getConfigSharePreference().getString(KEY, "");
        // An empty stored string, or JSON that Gson reads as null, gives a new OTSRegister instead
        // of null.
        OTSRegister register = json.isEmpty() ? null : new Gson().fromJson(json, OTSRegister.class);
        return register == null ? new OTSRegister() : register;
    }

    public void setOTSRegisterObject(OTSRegister register) {
        // The whole object is serialised and replaces the earlier entry, and the change is
        // committed at once.
        DataCenter.getInstance().getConfigSharePreference().edit().putString(KEY, new Gson().toJson(register)).commit();
    }
}
