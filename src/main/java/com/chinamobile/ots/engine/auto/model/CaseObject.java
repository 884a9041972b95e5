/*
 * Gathers what one case run needs: the parsed CaseItem, run identifiers, working and report
 * folders, upload and side-task flags, and the optional monitor, packet-capture and device-info
 * helpers. CaseExecutorThread reads the capability name and the monitor from it, and the report
 * getters derive file names from fields that must already be set. clear drops only the helper
 * references; identifiers, paths and the computed stem stay.
 */
package com.chinamobile.ots.engine.auto.model;

import com.chinamobile.ots.engine.auto.executor.deviceinfo.DevicewriteCsv;
import com.chinamobile.ots.engine.auto.executor.pcap.PcapExecuteObject;
import com.chinamobile.ots.engine.auto.executor.sysmonitor.SystemMonitorExecutor;
import com.chinamobile.ots.util.jcommon.DateFormater;

import java.io.File;

/**
 * One case run: the case, who runs it, its capability and where its reports go. The report file
 * stem "planID_baseStandardNum_executeID-time" is fixed at the first call.
 */
public class CaseObject {

	private String appID = "";
	private String language = "zh";
	/**
	 * May stay null; the report stem then has an empty segment in its place.
	 */
	private CaseItem caseItem;
	private String planID = "00000000";
	private String executeID = "0";
	private String taskName = "";
	private int caseIndexID;
	/**
	 * The class name also keys the per-capability lock in CaseExecutorThread, so cases with equal
	 * names never run at the same time.
	 */
	private String caseCapacityFileName = "";
	private String caseCapacityClassName = "";
	private String caseReportOutputPath = "";
	private String caseReportZipPath = "";
	private String caseTempPath = "";
	private String caseDataPath = "";
	private String caseLogPath = "";
	private boolean uploadReportAnyNW;
	private boolean uploadReportAuto;
	private boolean monitorCase;
	private boolean capturePacket;
	private boolean deviceInfo;
	private boolean eventlogger;
	/**
	 * Null unless set; CaseExecutorThread then runs the case without a monitor.
	 */
	private SystemMonitorExecutor monitorCaseObject;
	private PcapExecuteObject pcapExecuteObject;
	private DevicewriteCsv deviceInfoWriter;
	private String reportStem;

	/**
	 * Synchronised so concurrent first calls build one stem with one timestamp. Example: output
	 * path /r, plan P1, base number 04002, execute id 0 gives /r/P1_04002_0-<time>, where <time>
	 * is DateFormater.format4 of the current clock; with no caseItem it is /r/P1__0-<time>.
	 * Setting the plan, execute id, case item or output path after this does not change the names.
	 */
	private synchronized String reportStem() {
		if (reportStem == null) {
			reportStem = caseReportOutputPath + File.separator + planID + "_"
					+ (caseItem == null ? "" : caseItem.getBaseStandardNum()) + "_" + executeID + "-"
					+ DateFormater.format4(System.currentTimeMillis());
		}
		return reportStem;
	}

	/** The summary CSV: <report folder>/<stem>.summary.csv. */
	public String getCaseAbstractReportFilePathAbsolute() {
		// Shares the stem with the detail path, so the two files always differ only in their
		// suffix.
		return reportStem() + ".summary.csv";
	}

	/** The detail CSV: <report folder>/<stem>.detail.csv. */
	public String getCaseDetailReportFilePathAbsolute() {
		return reportStem() + ".detail.csv";
	}

	public DevicewriteCsv getDeviceInfoWriter() {
		return deviceInfoWriter;
	}

	/**
	 * reportStem is not reset, so file names stay the same after clearing.
	 */
	public void clear() {
		monitorCaseObject = null;
		pcapExecuteObject = null;
		deviceInfoWriter = null;
	}

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public CaseItem getCaseItem() {
		return caseItem;
	}

	public void setCaseItem(CaseItem caseItem) {
		this.caseItem = caseItem;
	}

	public void setPlanID(String planID) {
		this.planID = planID;
	}

	public void setExecuteID(String executeID) {
		this.executeID = executeID;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public int getCaseIndexID() {
		return caseIndexID;
	}

	public void setCaseIndexID(int caseIndexID) {
		this.caseIndexID = caseIndexID;
	}

	public String getCaseCapacityFileName() {
		return caseCapacityFileName;
	}

	public void setCaseCapacityFileName(String caseCapacityFileName) {
		this.caseCapacityFileName = caseCapacityFileName;
	}

	public String getCaseCapacityClassName() {
		return caseCapacityClassName;
	}

	public void setCaseCapacityClassName(String caseCapacityClassName) {
		this.caseCapacityClassName = caseCapacityClassName;
	}

	public void setCaseReportOutputPath(String caseReportOutputPath) {
		this.caseReportOutputPath = caseReportOutputPath;
	}

	public void setCaseReportZipPath(String caseReportZipPath) {
		this.caseReportZipPath = caseReportZipPath;
	}

	public String getCaseTempPath() {
		return caseTempPath;
	}

	public void setCaseTempPath(String caseTempPath) {
		this.caseTempPath = caseTempPath;
	}

	public String getCaseDataPath() {
		return caseDataPath;
	}

	public void setCaseDataPath(String caseDataPath) {
		this.caseDataPath = caseDataPath;
	}

	public String getCaseLogPath() {
		return caseLogPath;
	}

	public void setCaseLogPath(String caseLogPath) {
		this.caseLogPath = caseLogPath;
	}

	public void setUploadReportAnyNW(boolean uploadReportAnyNW) {
		this.uploadReportAnyNW = uploadReportAnyNW;
	}

	public void setUploadReportAuto(boolean uploadReportAuto) {
		this.uploadReportAuto = uploadReportAuto;
	}

	public boolean isMonitorCase() {
		return monitorCase;
	}

	public void setMonitorCase(boolean monitorCase) {
		this.monitorCase = monitorCase;
	}

	public boolean isCapturePacket() {
		return capturePacket;
	}

	public void setCapturePacket(boolean capturePacket) {
		this.capturePacket = capturePacket;
	}

	public void setDeviceInfo(boolean deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public void setEventlogger(boolean eventlogger) {
		this.eventlogger = eventlogger;
	}

	public SystemMonitorExecutor getMonitorCaseObject() {
		return monitorCaseObject;
	}

	public void setMonitorCaseObject(SystemMonitorExecutor monitorCaseObject) {
		this.monitorCaseObject = monitorCaseObject;
	}

	public PcapExecuteObject getPcapExecuteObject() {
		return pcapExecuteObject;
	}

	public void setPcapExecuteObject(PcapExecuteObject pcapExecuteObject) {
		this.pcapExecuteObject = pcapExecuteObject;
	}
}
