/*
 * One RELEASE entry, filled by Gson from the keys of the same names.
 */
package com.chinamobile.ots.saga.syncproject.bean;

import java.util.List;

public class Release {
    public String OS;
    public String PROBEID;
    public String PROBEVERSION;
    public String GROUP;
    public List<TCList> TC_LIST;
}
