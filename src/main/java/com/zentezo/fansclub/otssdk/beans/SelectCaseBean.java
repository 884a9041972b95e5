/*
 * Holds a case's fixed details (name, number, path, style, id, zip file name) next to its run-time
 * state. The execution observer writes the state, progress, times, network and KPI fields as the
 * engine reports them. The screens read them back through the getters to draw the case. reState
 * clears the run results before a rerun.
 */
package com.zentezo.fansclub.otssdk.beans;

/**
 * One case zip of a task as the crowd-test screens run it: what its case.json names, and what its
 * last run gave (ExecAutoEngineExecutionObserver fills the run fields).
 */
public class SelectCaseBean {
    private String caseName;
    private String caseNumber;
    private String casePath;
    private String caseStyle;
    private String caseID;
    private String fileName;
    /**
     * Starts at -1 until setExeOrder gives the case a place in the run order.
     */
    private int exeOrder = -1;
    /** 1 queued, 2 running, 3 finished, 4 failed or stopped. */
    private int caseState;
    /**
     * Set from the file name of the second report path when a case finishes; the observer counts
     * the case as passed only when this is non-empty. reState leaves it as it is.
     */
    private String reportName;

    /**
     * Percent done: the observer raises it by 10 per progress notice up to 90 and sets 100 only
     * when the case succeeds.
     */
    private int exeProgress;
    /**
     * The same moment as startTimeL, formatted as yyyy-MM-dd HH:mm:ss for display.
     */
    private String startTime;
    private long startTimeL;
    private long endTimeL;
    /**
     * resultKPI and summaryresult both receive the final KPI string, while detailresult receives
     * the latest section KPI.
     */
    private String resultKPI;
    private String reportPath;
    private String detailresult;
    private String summaryresult;
    private String netName;
    /**
     * The Wi-Fi signal reading when the case starts on Wi-Fi, otherwise "--".
     */
    private String netDBM;

    /** Forgets what the last run gave. */
    public void reState() {
        // Case identity, exeOrder, caseState and reportName are kept, so the caller sets the state
        // for the next run itself.
        exeProgress = 0;
        startTime = null;
        startTimeL = 0;
        endTimeL = 0;
        resultKPI = null;
        reportPath = null;
        detailresult = null;
        summaryresult = null;
        netName = null;
        netDBM = null;
    }

    public String getCaseName() { return caseName; }
    public void setCaseName(String caseName) { this.caseName = caseName; }
    public String getCaseNumber() { return caseNumber; }
    public void setCaseNumber(String caseNumber) { this.caseNumber = caseNumber; }
    public String getCasePath() { return casePath; }
    public void setCasePath(String casePath) { this.casePath = casePath; }
    public String getCaseStyle() { return caseStyle; }
    public void setCaseStyle(String caseStyle) { this.caseStyle = caseStyle; }
    public String getCaseID() { return caseID; }
    public void setCaseID(String caseID) { this.caseID = caseID; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public int getExeOrder() { return exeOrder; }
    public void setExeOrder(int exeOrder) { this.exeOrder = exeOrder; }
    public int getCaseState() { return caseState; }
    public void setCaseState(int caseState) { this.caseState = caseState; }
    public String getReportName() { return reportName; }
    public void setReportName(String reportName) { this.reportName = reportName; }
    public int getExeProgress() { return exeProgress; }
    public void setExeProgress(int exeProgress) { this.exeProgress = exeProgress; }
    public String getStartTime() { return startTime; }
    public void setStartTime(String startTime) { this.startTime = startTime; }
    public long getStartTimeL() { return startTimeL; }
    public void setStartTimeL(long startTimeL) { this.startTimeL = startTimeL; }
    public long getEndTimeL() { return endTimeL; }
    public void setEndTimeL(long endTimeL) { this.endTimeL = endTimeL; }
    public String getResultKPI() { return resultKPI; }
    public void setResultKPI(String resultKPI) { this.resultKPI = resultKPI; }
    public String getReportPath() { return reportPath; }
    public void setReportPath(String reportPath) { this.reportPath = reportPath; }
    public String getDetailresult() { return detailresult; }
    public void setDetailresult(String detailresult) { this.detailresult = detailresult; }
    public String getSummaryresult() { return summaryresult; }
    public void setSummaryresult(String summaryresult) { this.summaryresult = summaryresult; }
    public String getNetName() { return netName; }
    public void setNetName(String netName) { this.netName = netName; }
    public String getNetDBM() { return netDBM; }
    public void setNetDBM(String netDBM) { this.netDBM = netDBM; }
}
