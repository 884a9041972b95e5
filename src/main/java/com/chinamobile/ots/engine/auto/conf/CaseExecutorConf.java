/*
 * Plain holder of per-executor switches: setters write them, the is-getters read them back, and
 * nothing is derived or combined. The primitive flags read false until a caller sets them.
 */
package com.chinamobile.ots.engine.auto.conf;

/**
 * What a CaseExecutor does besides running its cases; CaseFileParser copies it into each CaseObject.
 */
public class CaseExecutorConf {

	/**
	 * Each flag is independent; no combination is checked or rejected here.
	 */
	private boolean monitorWhenTesting;
	private boolean uploadAnyNetwork;
	private boolean uploadReportAuto;
	private boolean capturePacketWhenTesting;
	private boolean recordToDB;
	/**
	 * These two have no setter in this class, so they read false for every instance.
	 */
	private boolean deviceInfoWhenTesting = false;
	private boolean eventloggerWhenTesting = false;

	public boolean isMonitorWhenTesting() {
		return monitorWhenTesting;
	}

	public void setMonitorWhenTesting(boolean monitorWhenTesting) {
		this.monitorWhenTesting = monitorWhenTesting;
	}

	public boolean isUploadAnyNetwork() {
		return uploadAnyNetwork;
	}

	public void setUploadAnyNetwork(boolean uploadAnyNetwork) {
		this.uploadAnyNetwork = uploadAnyNetwork;
	}

	public boolean isUploadReportAuto() {
		return uploadReportAuto;
	}

	public void setUploadReportAuto(boolean uploadReportAuto) {
		this.uploadReportAuto = uploadReportAuto;
	}

	public boolean isCapturePacketWhenTesting() {
		return capturePacketWhenTesting;
	}

	public void setCapturePacketWhenTesting(boolean capturePacketWhenTesting) {
		this.capturePacketWhenTesting = capturePacketWhenTesting;
	}

	public void setRecordToDB(boolean recordToDB) {
		this.recordToDB = recordToDB;
	}

	public boolean isDeviceInfoWhenTesting() {
		return deviceInfoWhenTesting;
	}

	public boolean isEventloggerWhenTesting() {
		return eventloggerWhenTesting;
	}
}
