/*
 * Carries a finished run's task details, place, times and case results, all as strings, through
 * setters; taskIdTime is the only value read back out.
 */
package com.zentezo.fansclub.otssdk.beans;

import java.util.ArrayList;

/** A run's report as the crowd-test screens put it together. */
public class ReportBean {
    /**
     * Coordinates, times and the case amount are kept as text, so no parsing or range check
     * happens here.
     */
    private String taskid, taskname, taskIdTime, addr, starttime, executetime, descrip, longitude, latitude, endtime,
            caseamount, caseresultlist;
    /**
     * The case results as beans, held beside the text form in caseresultlist.
     */
    private ArrayList<ReportCaseBean> caseresultlistBeans;

    public void setTaskid(String v) { taskid = v; }
    public void setTaskname(String v) { taskname = v; }
    public String getTaskIdTime() { return taskIdTime; }
    public void setTaskIdTime(String v) { taskIdTime = v; }
    public void setAddr(String v) { addr = v; }
    public void setStarttime(String v) { starttime = v; }
    public void setExecutetime(String v) { executetime = v; }
    public void setDescrip(String v) { descrip = v; }
    public void setLongitude(String v) { longitude = v; }
    public void setLatitude(String v) { latitude = v; }
    public void setEndtime(String v) { endtime = v; }
    public void setCaseamount(String v) { caseamount = v; }
    public void setCaseresultlist(String v) { caseresultlist = v; }
    public void setCaseresultlistBeans(ArrayList<ReportCaseBean> v) { caseresultlistBeans = v; }
}
