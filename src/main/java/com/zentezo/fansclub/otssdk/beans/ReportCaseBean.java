/*
 * Holds one case's result fields as strings and turns them into a JSON object for the report.
 */
package com.zentezo.fansclub.otssdk.beans;

import org.json.JSONException;
import org.json.JSONObject;

/** One case of a run's report (ReportBean.caseresultlist). */
public class ReportCaseBean {
    /**
     * All values are text, durations and ids included, and none is checked or converted.
     */
    private String taskIdTime, caseexecutetime, casename, casenumber, testtypeid, testtypename, summaryresult,
            detailresult, kpiresult, reportpath, testduration, teststatus;

    public void setTaskIdTime(String v) { taskIdTime = v; }
    public void setCaseexecutetime(String v) { caseexecutetime = v; }
    public void setCasename(String v) { casename = v; }
    public void setCasenumber(String v) { casenumber = v; }
    public void setTesttypeid(String v) { testtypeid = v; }
    public void setTesttypename(String v) { testtypename = v; }
    public void setSummaryresult(String v) { summaryresult = v; }
    public void setDetailresult(String v) { detailresult = v; }
    public void setKpiresult(String v) { kpiresult = v; }
    public void setReportpath(String v) { reportpath = v; }
    public void setTestduration(String v) { testduration = v; }
    public void setTeststatus(String v) { teststatus = v; }

    /**
     * Each key is spelled exactly as its field, taskIdTime included, so the receiving side must
     * use the same names. A field left null gets no key, since JSONObject.put drops a name whose
     * value is null.
     */
    public JSONObject toJsonObject() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("taskIdTime", taskIdTime);
        o.put("caseexecutetime", caseexecutetime);
        o.put("casename", casename);
        o.put("casenumber", casenumber);
        o.put("testtypeid", testtypeid);
        o.put("testtypename", testtypename);
        o.put("summaryresult", summaryresult);
        o.put("detailresult", detailresult);
        o.put("kpiresult", kpiresult);
        o.put("reportpath", reportpath);
        o.put("testduration", testduration);
        o.put("teststatus", teststatus);
        return o;
    }
}
