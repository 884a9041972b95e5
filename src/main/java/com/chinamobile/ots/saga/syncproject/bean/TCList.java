/*
 * One TC_LIST element of a Release, holding its TC value.
 */
package com.chinamobile.ots.saga.syncproject.bean;

public class TCList {
    public String TC;
}
