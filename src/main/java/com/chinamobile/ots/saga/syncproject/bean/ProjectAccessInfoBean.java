/*
 * The fields are public and named like the reply's JSON keys, so Gson fills them directly.
 */
package com.chinamobile.ots.saga.syncproject.bean;

import java.util.List;

/** Gson target of the access-info reply; regionCode is added locally before access.info is written. */
public class ProjectAccessInfoBean {
    public List<Release> RELEASE;
    public String regionCode;
}
