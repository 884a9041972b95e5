/*
 * Each outcome arrives as a single string, with no status code or parsed form.
 */
package com.chinamobile.ots.saga.synccases.listener;

/** Reply of the case-list request: the server's list of cases, or why there is none. */
public interface SynccasesListener {
    void onSuccess(String result);

    void onFailure(String result);
}
