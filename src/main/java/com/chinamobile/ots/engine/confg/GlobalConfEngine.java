/*
 * Plain static fields with no accessors, shared by the whole engine, so a new value takes effect
 * for whatever reads the field next. Nothing here resets them between runs.
 */
package com.chinamobile.ots.engine.confg;

/**
 * Engine-wide switches, set by OTSEngine from OTSEngineConf and read when cases are built.
 */
public class GlobalConfEngine {

	public static boolean isCapturePacketWhenTesting = false;
	public static boolean isUseInnerCapacity = true;
	public static boolean isDeleteSrcReportFile = false;
	public static boolean isMonitorWhenTesting = false;
	public static boolean isUploadAnyNetwork = true;
	public static boolean isUploadReportAuto = false;
	public static boolean isRecordIntoDB = false;
	/** 4 = plans come as Task.conf (CTP 3.x), anything else as Task.json. */
	public static int DebugCTPType = 0;
	/**
	 * The phone number and description strings default to "" rather than null.
	 */
	public static String selfphonenumber = "";
	public static String targetphonenumber = "";
	public static String testDescription = "";
	public static String orientation = "";
}
