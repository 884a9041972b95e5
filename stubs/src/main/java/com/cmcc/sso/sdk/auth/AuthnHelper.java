// Stand-in for the carrier's one-tap sign-in SDK (outside library): the members the app calls.
package com.cmcc.sso.sdk.auth;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import java.security.SecureRandom;

import org.json.JSONObject;

/**
 * One-tap sign-in: takes the device's own phone number (the SIM's line 1) and answers, on a worker thread, with a
 * token for it: {"resultCode":103000,"token":...,"resultString":...}. The token is "cmcc." + base64(number) + "." +
 * a random part; the app's server (here the gateway stand-in) takes the number from it. Without a number the
 * answer is resultCode 200020.
 */
public class AuthnHelper {
    private final Context context;

    private AuthnHelper(Context context) {
        this.context = context;
    }

    public static AuthnHelper getInstance(Context context) {
        return new AuthnHelper(context);
    }

    public void getAccessToken(String appId, String appKey, String phone, String mode, final TokenListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onGetTokenComplete(answer());
            }
        }, "AuthnHelper").start();
    }

    private JSONObject answer() {
        JSONObject result = new JSONObject();
        String number = null;
        try {
            number = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
        } catch (SecurityException e) {
            number = null;
        }
        try {
            if (TextUtils.isEmpty(number)) {
                result.put("resultCode", 200020);
                result.put("resultString", "未能取得本机号码");
            } else {
                byte[] nonce = new byte[8];
                new SecureRandom().nextBytes(nonce);
                result.put("resultCode", 103000);
                result.put("token", "cmcc." + Base64.encodeToString(number.getBytes("UTF-8"), Base64.NO_WRAP | Base64.URL_SAFE)
                        + "." + Base64.encodeToString(nonce, Base64.NO_WRAP | Base64.URL_SAFE));
                result.put("resultString", "成功");
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return result;
    }
}
