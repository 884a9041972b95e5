// Stand-in for the carrier's one-tap sign-in SDK (outside library): the members the app calls.
package com.cmcc.sso.sdk.auth;

import org.json.JSONObject;

public interface TokenListener {
    void onGetTokenComplete(JSONObject result);
}
