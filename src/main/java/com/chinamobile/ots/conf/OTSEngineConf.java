/*
 * Holds process-wide engine switches and defaults as public static fields, so every reader sees
 * whatever value was last assigned. Nothing here checks or synchronises them, and a change made
 * after init reaches only code that reads the field afterwards.
 */
package com.chinamobile.ots.conf;

import com.chinamobile.ots.jcommon.conf.GlobalConfCommon;
import com.chinamobile.ots.jcommon.conf.OTSDirManager;

/**
 * Engine settings the host app sets before OTSEngine.init.
 */
public class OTSEngineConf {

	public static boolean isDebug = false;
	public static boolean isDeleteSrcReportFile = false;
	public static boolean isMonitorDuringTest = false;
	public static boolean isUploadReportAnyNetwork = true;
	public static boolean isUploadReport = false;
	public static boolean isRecordDB = false;
	public static boolean isWeakCoverTest = false;
	public static boolean isTrace = false;
	public static boolean isMiGuSDK = false;
	public static boolean isCTP_3_1 = false;
	public static boolean isMosSDK = false;
	public static boolean isHeartbeat = false;
	public static boolean isCheckLicense = false;

	/** Root folder of every OTS folder (OTSDirManager.SD_PATH). */
	public static String ROOT_PATH = OTSDirManager.SD_PATH;
	public static String VERSION_CODE = "3.0.6";
	public static String REVISION_CODE = "";
	/**
	 * Copied once from GlobalConfCommon.defaultIP when this class is first initialised; later
	 * changes there are not seen here.
	 */
	public static String defaultIP = GlobalConfCommon.defaultIP;
	public static String defaultPort = "80";
	public static long uploadcsv_interval = 15000;
	public static int licenseApplyType = 0;
}
