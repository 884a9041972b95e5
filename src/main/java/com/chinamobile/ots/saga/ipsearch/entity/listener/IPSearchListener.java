/*
 * onSuccess always gets a non-null local; onFailure gets the raw body or the client's error.
 */
package com.chinamobile.ots.saga.ipsearch.entity.listener;

import com.chinamobile.ots.saga.ipsearch.entity.IpSearchResponse;

public interface IPSearchListener {
    void onSuccess(IpSearchResponse response);

    void onFailure(String result);
}
