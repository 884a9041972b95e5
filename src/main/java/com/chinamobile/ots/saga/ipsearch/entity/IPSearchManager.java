/*
 * Builds the lookup URL from IP_SEARCH, the current login cookie and the address, sends it encoded
 * through the shared async client, and turns the decoded reply into an IpSearchResponse. The
 * listener must not be null; it hears onSuccess only when the reply holds a local entry.
 */
package com.chinamobile.ots.saga.ipsearch.entity;

import com.chinamobile.ots.jcommon.saga.url.SagaUrl;
import com.chinamobile.ots.jcommon.support.OTSCTPEncryptionUtil;
import com.chinamobile.ots.saga.ipsearch.entity.listener.IPSearchListener;
import com.chinamobile.ots.saga.login.LoginManager;
import com.chinamobile.ots.util.jhttp.manager.OTSHttpClientManager;
import com.google.gson.Gson;

/**
 * Looks up an address ("local": the caller's public address) at the IP-search URL, with the
 * login's auth cookie in place of the URL's placeholder.
 */
public class IPSearchManager {

    public static void search(String ip, final IPSearchListener listener) {
        // Example: ip "local" makes the URL end in "&ip=local"; the cookie is fetched from
        // LoginManager on every call.
        final String plain = SagaUrl.IPSearchUrl.IP_SEARCH.replace("AUTH_COOKIE_PLACEHOLDER",
                LoginManager.getInstance().getAuthcookie()) + ip;
        OTSHttpClientManager.getAsyncHttpClient().get(OTSCTPEncryptionUtil.encodeUrl(plain),
                new OTSHttpClientManager.ResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String body) {
                        IpSearchResponse response = null;
                        try {
                            // Decoded with the plain URL, the one encodeUrl was given; decode or
                            // parse errors are swallowed and fall through as a null response.
                            response = new Gson().fromJson(OTSCTPEncryptionUtil.decode(plain, body), IpSearchResponse.class);
                        } catch (Exception e) {
                        }
                        if (response == null || response.local == null) {
                            // An unusable reply is passed on raw as the failure text.
                            listener.onFailure(body);
                        } else {
                            listener.onSuccess(response);
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        listener.onFailure(error);
                    }
                });
    }
}
