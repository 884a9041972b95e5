/*
 * Gson fills local.ip and ignores other fields; a missing local stays null.
 */
package com.chinamobile.ots.saga.ipsearch.entity;

/** Gson target of the address-lookup reply: {"local":{"ip":"..."}}. */
public class IpSearchResponse {
    public Local local;

    public static class Local {
        public String ip;
    }
}
