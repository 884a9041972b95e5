/*
 * Receives login outcomes; when a reply arrives, loginResonse is called before the success or
 * failure call.
 */
package com.chinamobile.ots.saga.login.listener;

public interface LoginListener {
    void onLoginSuccess();

    void onLoginFailure(String errorMessage);

    /** The reply as it came: HTTP status and decoded body. */
    void loginResonse(int responseCode, String rawData);

    void onRelogin();
}
