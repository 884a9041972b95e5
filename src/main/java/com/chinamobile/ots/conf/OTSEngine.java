/*
 * Runs the SDK lifecycle through static calls that share one set of static fields. init fills in
 * the init info, builds the directories and the file logger, creates the init, saga, event-logger
 * and auto-engine controllers, starts the basic tests and only then sets sdkReady. close stops the
 * tests and monitors, then releases the controllers on a background thread after a short wait.
 * Most public calls check sdkReady and do nothing, or report failure, until init has finished; the
 * initializing and closing flags stand in for locks. initial wraps init in a blocking call that
 * waits for the listener's callback.
 */
package com.chinamobile.ots.conf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.os.Looper;

import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.engine.auto.model.CaseJsonBean;
import com.chinamobile.ots.engine.confg.GlobalConfEngine;
import com.chinamobile.ots.eventlogger.OTSUserInfo;
import com.chinamobile.ots.jcommon.conf.GlobalConfCommon;
import com.chinamobile.ots.jcommon.conf.OTSDirManager;
import com.chinamobile.ots.jcommon.support.OTSCTPEncryptionUtil;
import com.chinamobile.ots.jcommon.util.FileUtils;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.monitor.environment.EnvironmentMonitorManager;
import com.chinamobile.ots.saga.license.OTSRegister;
import com.chinamobile.ots.saga.license.listener.LicenseListener;
import com.chinamobile.ots.saga.synccases.listener.SynccasesListener;
import com.chinamobile.ots.saga.syncproject.bean.ProjectCaseRequestBean;
import com.chinamobile.ots.saga.syncproject.listener.SyncProjectAccessListener;
import com.chinamobile.ots.saga.syncproject.listener.SyncProjectCaseListener;
import com.chinamobile.ots.saga.syncproject.listener.SyncProjectDescListener;
import com.chinamobile.ots.saga.upload.UploadImmediateCallBack;
import com.chinamobile.ots.util.common.ComponentUtil;
import com.chinamobile.ots.util.common.DeviceInfoUtil;
import com.chinamobile.ots.util.common.SIMUtil;
import com.chinamobile.ots.util.jcommon.TextUtils;
import com.chinamobile.ots.util.jdatasharing.service.SharedPreferences;
import com.chinamobile.ots.util.jlog.IOTSLogger;
import com.chinamobile.ots.util.jlog.IOTSLoggerConf;
import com.chinamobile.ots.util.jlog.OTSFileLogger;
import com.chinamobile.ots.util.jlog.OTSLog;
import com.chinamobile.ots.workflow.crash.CrashController;
import com.chinamobile.ots.workflow.engine.AutoEngineController;
import com.chinamobile.ots.workflow.eventlogger.EventloggerController;
import com.chinamobile.ots.workflow.init.InitController;
import com.chinamobile.ots.workflow.saga.DataCenter;
import com.chinamobile.ots.workflow.saga.SagaController;
import com.chinamobile.ots.workflow.saga.device.update.UpdateDeviceController;
import com.chinamobile.ots.workflow.saga.syncproject.SyncProjectController;
import com.chinamobile.ots.workflow.saga.syncproject.bean.SyncProjectObject;
import com.chinamobile.ots.workflow.saga.synctask.DownloadTaskController;
import com.chinamobile.ots.workflow.saga.synctask.bean.DownloadTaskObject;
import com.chinamobile.ots.workflow.saga.synctask.listener.DownloadTaskListener;
import com.chinamobile.ots.workflow.saga.upload.UploadController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OTSEngine {

	/**
	 * Callbacks to the one registered listener: onInit gets sdkReady once startEngine returns,
	 * onClose(true) comes after resources are released, and onCrash comes from closeWhenCrash
	 * before teardown starts.
	 */
	public interface OTSEngineListener {

		public void onInit(boolean result);

		public void onClose(boolean result);

		public void onCrash();
	}

	/**
	 * Only one listener is held; each call to setOTSEngineListener, including the one inside
	 * initial, replaces the previous one.
	 */
	private static OTSEngineListener engineListener;
	private static Context appContext;
	private static OTSEngineInitInfo initInfo;
	/**
	 * Cached by prepareInitInfo and read later by initDirs, startEngine, startTestEngine and the
	 * upload calls, so it stays empty until init has run.
	 */
	private static String appId = "";
	private static String probeId = "";

	/**
	 * Set true only at the end of startEngine and cleared only in releaseResources; nearly every
	 * public entry point is gated on it.
	 */
	private static boolean sdkReady = false;

	private static InitController initController;
	private static SagaController sagaController;
	private static AutoEngineController autoEngineController;
	private static EventloggerController eventloggerController;

	private static IOTSLogger fileLogger = null;

	/**
	 * Set by init and cleared only when startEngine completes, so further init calls are ignored
	 * while a start is in progress.
	 */
	private static boolean initializing = false;
	/**
	 * Set by close and cleared in releaseResources, so a second close during teardown is ignored.
	 */
	private static boolean closing = false;

	public static void setOTSEngineListener(OTSEngineListener listener) {
		engineListener = listener;
	}

	public static void setOTSRemoteTaskDownloadListener(DownloadTaskListener listener) {
		DownloadTaskController.setDownloadTaskListener(listener);
	}

	public static void init(final Context context, final OTSEngineInitInfo info) {
		// A call made while a start is running returns at once without waiting for that start.
		if (initializing) {
			return;
		}
		initializing = true;
		Thread startupThread = new Thread() {
			public void run() {
				long timeStart = System.currentTimeMillis();
				long timeNow = System.currentTimeMillis();
				// If a previous session is still ready, this waits up to 6000 ms in 30 ms steps
				// for releaseResources to clear sdkReady before starting again; if none is ready,
				// it skips straight on.
				while (sdkReady && timeNow - timeStart < 6000) {
					try {
						Thread.sleep(30);
					} catch (InterruptedException ignore) {
					}
					timeNow = System.currentTimeMillis();
				}

				// appContext must be set before prepareInitInfo, which reads the package name and
				// manifest meta-data through it.
				appContext = context;
				initInfo = prepareInitInfo(info);
				startEngine();
				if (engineListener != null) {
					OTSLog.e("", "111---sdk init");
					engineListener.onInit(sdkReady);
				}
			}
		};
		// On the main thread the start runs on a new thread; on any other thread run() executes it
		// inline, so init then blocks the caller until onInit has been sent.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			startupThread.start();
		} else {
			startupThread.run();
		}
	}

	/**
	 * Does nothing unless the SDK is ready and the list is non-empty; the first element's type
	 * picks the overload.
	 */
	public static <T> void startTestEngine(ArrayList<T> testStuffs, boolean isTestReport) {
		if (sdkReady && testStuffs != null && !testStuffs.isEmpty()) {
			AutoEngineManager autoEngineManager = new AutoEngineManager(appContext);
			autoEngineManager.setAppID(appId);
			autoEngineManager.setLanguage("zh");
			autoEngineManager.setUploadReportAuto(isTestReport);
			// Example: a list whose first item is a CaseJsonBean goes to the bean overload and a
			// list of Strings to the path overload; any other element type starts nothing.
			if (testStuffs.get(0) instanceof CaseJsonBean) {
				autoEngineManager.startTestEngine((ArrayList<CaseJsonBean>) testStuffs, false);
			} else if (testStuffs.get(0) instanceof String) {
				autoEngineManager.startTestEngine("", (ArrayList<String>) testStuffs, false);
			}
		}
	}

	public static void close() {
		// Teardown starts only when the SDK is ready and no close is in progress, using the same
		// thread choice as init.
		if (sdkReady && !closing) {
			closing = true;
			Thread startupThread = new Thread() {
				public void run() {
					closeBeforeKillProcess();
				}
			};
			if (Looper.myLooper() == Looper.getMainLooper()) {
				startupThread.start();
			} else {
				startupThread.run();
			}
		}
	}

	/**
	 * Calls shutdown directly on the caller's thread without setting closing; the final release
	 * still happens later on the background thread that shutdown starts.
	 */
	public static void closeBeforeKillProcess() {
		shutdown();
	}

	/**
	 * The listener hears onCrash before the stop sequence begins.
	 */
	public static void closeWhenCrash() {
		if (engineListener != null) {
			engineListener.onCrash();
		}
		closeBeforeKillProcess();
	}

	public static void registerCTP(OTSRegister register, boolean asyncRegister, LicenseListener listener) {
		registerCTP(register, asyncRegister, null, listener);
	}

	public static void registerCTP(OTSRegister register, boolean asyncRegister, String channelId,
			LicenseListener listener) {
		// Returns silently without calling the listener when the SDK is not ready.
		if (!sdkReady || sagaController == null) {
			return;
		}

		// The async form sends no channel ID; the other form passes channelId, which may be null
		// when called through the shorter overload.
		if (asyncRegister) {
			sagaController.registerCTP(register, listener);
		} else {
			sagaController.registerCTP(register, channelId, listener);
		}
		// The account fields are copied to the event logger right after registration is issued,
		// without waiting for its result; register must be non-null because its getters are read
		// here.
		OTSUserInfo info = new OTSUserInfo();
		info.setAC_3RD_QQ(register.getAC_3RD_QQ());
		info.setAC_3RD_WEBO(register.getAC_3RD_WEBO());
		info.setAC_3RD_WECHAT(register.getAC_3RD_WECHAT());
		info.setAC_EMAIL(register.getAC_EMAIL());
		info.setAC_GUEST_COOKIE(register.getAC_GUEST_COOKIE());
		info.setAC_MIGU_ID(register.getAC_MIGU_ID());
		info.setCITY_CODE(register.getCity());
		info.setIMEI(register.getIMEI());
		info.setIMSI(register.getIMSI());
		info.setPHONE_NUMBER(register.getPhoneNum());
		info.setPROVINCE_CODE(register.getProvince());
		info.setROLE(register.getUserRole());
		EventloggerController.getInstance().updateUserInfo(info);
	}

	public static void queryLicenseGroup(LicenseListener listener) {
		if (sdkReady) {
			sagaController.queryLicenseGroup(listener);
		}
	}

	public static void doSyncCases(SynccasesListener listener) {
		if (sdkReady) {
			sagaController.syncCases(listener);
		}
	}

	public static void doSyncProjectDesc(String projectCode, SyncProjectDescListener listener) {
		if (sdkReady) {
			sagaController.syncProjectDesc(projectCode, listener);
		}
	}

	public static void doSyncPorjectAccess(String projectCode, String PhoneNumber, SyncProjectAccessListener listener) {
		if (sdkReady) {
			sagaController.syncPorjectAccess(projectCode, PhoneNumber, listener);
		}
	}

	public static void doSyncProjectCase(ProjectCaseRequestBean requestCase, SyncProjectCaseListener listener) {
		if (sdkReady) {
			sagaController.syncProjectCase(requestCase, listener);
		}
	}

	public static void doSyncProject(String AccountName, String projectId,
			SyncProjectController.OnSyncProjectListener listener) {
		if (sdkReady) {
			sagaController.syncProject(AccountName, projectId, listener);
		}
	}

	/**
	 * Unlike the sync calls above, this and updateSyncProjects have no sdkReady check;
	 * sagaController exists only after startEngine has run.
	 */
	public static List<SyncProjectObject> parseProjectFolder(String projectid) {
		return sagaController.parseProjectFolder(projectid);
	}

	public static void updateSyncProjects(List<SyncProjectObject> projectObjects,
			SyncProjectController.OnSyncProjectListener listener) {
		sagaController.updateSyncProjects(projectObjects, listener);
	}

	/**
	 * 上报指定文件
	 * 
	 * @param projectid
	 * @param isNeedZipFile
	 * @param filelist
	 */
	public static void uploadReports(String projectid, boolean isNeedZipFile, String... filelist) {
		if (sdkReady) {
			// The varargs become a fixed-size list; the upload goes to the upload directory with
			// two fixed true flags and the caller's zip choice.
			List<String> list = Arrays.asList(filelist);
			UploadController.getInstance().uploadResultFile(appId, list,
					OTSDirManager.getFullPath(OTSDirManager.OTS_UPLOAD_DIR), true, true, isNeedZipFile, projectid);
		}
	}

	public static void uploadReportsImmediately(String projectid, ArrayList<String> filelist, boolean isNeedZipFile,
			UploadImmediateCallBack uploadImmediateCallBack) {
		// When the SDK is not ready, the callback, if there is one, gets onUploadCallback(false,
		// null) straight away; otherwise the callback is passed to the controller as is.
		if (!sdkReady) {
			if (uploadImmediateCallBack != null) {
				uploadImmediateCallBack.onUploadCallback(false, null);
			}
		}else {
			UploadController.getInstance().uploadResultImmediately(appId, projectid, filelist, isNeedZipFile,
					uploadImmediateCallBack);
		}
	}

	public static void uploadReportsImmediately_planinfo(ArrayList<String> filelist, boolean isNeedZipFile,
			UploadImmediateCallBack uploadImmediateCallBack) {
		if (!sdkReady) {
			if (uploadImmediateCallBack != null) {
				uploadImmediateCallBack.onUploadCallback(false, null);
			}
		}else {
			UploadController.getInstance().uploadResultImmediately_planinfo(appId, filelist, isNeedZipFile,
					uploadImmediateCallBack);
		}
	}

	public static void startHeartbeat() {
		if (sdkReady) {
			sagaController.startHeartbeat();
		}
	}

	public static void stopHeartbeat() {
		if (sdkReady) {
			sagaController.stopHeartbeat();
		}
	}

	public static boolean isHeartbeat() {
		if (!sdkReady) {
			return false;
		}
		return sagaController.isHeartbeat();
	}

	public static void startEventLogger() {
		// The logger is not started while an init is still running, even if a previous session
		// left sdkReady true.
		if (sdkReady && !initializing) {
			eventloggerController.startEventLogger();
		}
	}

	public static void addEventLogger(Map<String, String> info) {
		if (sdkReady) {
			eventloggerController.addEventLogger(info);
		}
	}

	public static void stopEventLogger() {
		// Stopping is skipped while a close is in progress.
		if (sdkReady && !closing) {
			eventloggerController.stopEventLogger();
		}
	}

	public static void updateDeviceInfo(Map<String, String> deviceInfo) {
		// A null or empty map does nothing; keys must be non-null because equals is called on each
		// key.
		if (sdkReady && deviceInfo != null && !deviceInfo.isEmpty()) {
			Iterator<Map.Entry<String, String>> iter = deviceInfo.entrySet().iterator();
			// All recognised entries go into one editor, committed once after the loop.
			SharedPreferences.Editor editor = DataCenter.getInstance().getConfigSharePreference().edit();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				// Each recognised key sets the matching field on the shared third-party user info
				// and stores the same value under its own preference key; for example
				// {"Location_City": v} calls setCity(v) and stores v under "city_ots_sdk".
				// Unrecognised keys are ignored.
				if (entry.getKey().equals("Location_Addr")) {
					EnvironmentInfo.getInstance().getThirdPartUserInfo().setAddress(entry.getValue());
					editor.putString("address_ots_sdk", entry.getValue());
				} else if (entry.getKey().equals("Location_Province")) {
					EnvironmentInfo.getInstance().getThirdPartUserInfo().setProvince(entry.getValue());
					editor.putString("province_ots_sdk", entry.getValue());
				} else if (entry.getKey().equals("Location_City")) {
					EnvironmentInfo.getInstance().getThirdPartUserInfo().setCity(entry.getValue());
					editor.putString("city_ots_sdk", entry.getValue());
				} else if (entry.getKey().equals("Location_District")) {
					EnvironmentInfo.getInstance().getThirdPartUserInfo().setDistrict(entry.getValue());
					editor.putString("district_ots_sdk", entry.getValue());
				} else if (entry.getKey().equals("Phone_Number")) {
					EnvironmentInfo.getInstance().getThirdPartUserInfo().setPhoneNum(entry.getValue());
					editor.putString("phonenumber_ots_sdk", entry.getValue());
				} else if (entry.getKey().equals("Description")) {
					EnvironmentInfo.getInstance().getThirdPartUserInfo().setDescription(entry.getValue());
					editor.putString("description_ots_sdk", entry.getValue());
				} else if (entry.getKey().equals("Location_Manual")) {
					EnvironmentInfo.getInstance().getThirdPartUserInfo().setLocationManual(entry.getValue());
					editor.putString("location_manual_ots_sdk", entry.getValue());
				} else if (entry.getKey().equals("ISP_Manual")) {
					EnvironmentInfo.getInstance().getThirdPartUserInfo().setIspManual(entry.getValue());
					editor.putString("isp_manual_ots_sdk", entry.getValue());
				} else if (entry.getKey().equals("PhoneNumber_Broadband")){
					EnvironmentInfo.getInstance().getThirdPartUserInfo().setPhoneNumberBroadband(entry.getValue());
					editor.putString("phonenumber_broadband_ots_sdk", entry.getValue());
				}
				else if (entry.getKey().equals("Region_Code")) {
					// This key is stored in upper case, unlike the other preference keys here.
					EnvironmentInfo.getInstance().getThirdPartUserInfo().setRegionCode(entry.getValue());
					editor.putString("REGION_CODE", entry.getValue());
				}
				
				else if (entry.getKey().equals("Test_Scene")) {
					EnvironmentInfo.getInstance().getThirdPartUserInfo().setTestScene(entry.getValue());
					editor.putString("test_scene_ots_sdk", entry.getValue());
				}
				
			}
			editor.commit();
		}
	}

	/**
	 * Both overloads delegate straight to the download controller without checking sdkReady.
	 */
	public static List<DownloadTaskObject> checkDownloadedTask() {
		return DownloadTaskController.checkDownloadedTask();
	}

	public static List<DownloadTaskObject> checkDownloadedTask(String taskId) {
		return DownloadTaskController.checkDownloadedTask(taskId);
	}

	/**
	 * Needs startEngine to have run, since autoEngineController is created there.
	 */
	public static AutoEngineManager getAutoEngineManager() {
		return autoEngineController.getAutoEngineManager();
	}

	private static boolean startEngine() {
		// Directories come first so the log directory exists before the file logger is built on
		// it; initDirs uses appId and probeId, so prepareInitInfo must already have run.
		initDirs();
		IOTSLoggerConf.DEBUG = OTSEngineConf.isDebug;
		// The file logger is added before any controller is built, so controller logging can reach
		// the file; releaseResources removes the same instance.
		fileLogger = new OTSFileLogger(OTSDirManager.getFullPath(OTSDirManager.OTS_LOG_DIR));
		OTSLog.addOTSLogger(fileLogger);
		CrashController.enable(appContext);
		initController = new InitController(appContext, initInfo);
		initController.copyTestData();
		initController.setIP();

		sagaController = new SagaController(appContext, initInfo);
		// Register info is saved here, before login is called further down.
		sagaController.saveRegisterInfo();

		eventloggerController = EventloggerController.getInstance().init(appContext, initInfo);

		// These engine-wide flags are assigned before the AutoEngineController below is
		// constructed.
		GlobalConfEngine.isCapturePacketWhenTesting = false;
		GlobalConfEngine.isUseInnerCapacity = true;
		GlobalConfEngine.isDeleteSrcReportFile = OTSEngineConf.isDeleteSrcReportFile;
		GlobalConfEngine.isMonitorWhenTesting = OTSEngineConf.isMonitorDuringTest;
		GlobalConfEngine.isUploadAnyNetwork = OTSEngineConf.isUploadReportAnyNetwork;
		GlobalConfEngine.isUploadReportAuto = OTSEngineConf.isUploadReport;
		GlobalConfEngine.isRecordIntoDB = OTSEngineConf.isRecordDB;
		autoEngineController = new AutoEngineController(appContext, initInfo.getAppID());
		sagaController.login();
		// The probe ID is compared as the exact string "1048"; only that value starts the silent
		// monitor here and stops it in shutdown.
		if (initInfo.getProbeID().equals("1048")) {
			autoEngineController.startSlientMonitor("zh", initInfo.getAppName());
		}
		if (OTSEngineConf.isWeakCoverTest) {
			autoEngineController.startWeakCoverTest();
		}
		String case_sip04002_path = OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_FILE_BUILDIN) + File.separator
				+ "OSQ.V1.0-04002.9003.zip";
		String case_sip04003_path = OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_FILE_BUILDIN) + File.separator
				+ "OSQ.V1.0-04003.9003.zip";
		String case_sip04004_path = OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_FILE_BUILDIN) + File.separator
				+ "OSQ.V1.0-04004.9003.zip";
		String case_ping02001_path = OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_FILE_BUILDIN) + File.separator
				+ "OSQ.V1.0-02001.9003.zip";
		String case_locationbaidu_path = OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_FILE_BUILDIN) + File.separator
				+ "OSQ.V1.0-06001.9003.zip";
		ArrayList<String> casefilepath = new ArrayList<String>();

		// The default project code and the built-in case list depend on the probe ID. Example:
		// probe "1048" gives the one location zip and "700010"; "1054" gives no cases and
		// "700021"; "1012" gives no cases and keeps "999999"; any other probe gives the 04002 and
		// 04004 zips and "999999".
		GlobalConfCommon.PRJ_CODE_DEFALUT = "999999";
		if (initInfo.getProbeID().equals("1048")) {
			casefilepath.add(case_locationbaidu_path);
			GlobalConfCommon.PRJ_CODE_DEFALUT = "700010";
		} else if (initInfo.getProbeID().equals("1054")) {
			casefilepath.clear();
			GlobalConfCommon.PRJ_CODE_DEFALUT = "700021";
		} else if (initInfo.getProbeID().equals("1012")) {
			casefilepath.clear();
		} else {
			// 在一般测试中默认加入音视频用例
			casefilepath.add(case_sip04002_path);
			casefilepath.add(case_sip04004_path);
		}

		// After the probe choice, one app ID, compared without regard to case, also adds the 02001
		// zip.
		if (appId.equalsIgnoreCase("zz.dela.cmcc.traffic")) {
			casefilepath.add(case_ping02001_path);
		}
		// The basic test starts even when the list is empty.
		autoEngineController.startBasicTest("zh", casefilepath);

		UpdateDeviceController.updateDeviceInfo(appContext, null);
		// sdkReady is set only after every step above has returned, so a throw in any earlier step
		// leaves both flags unchanged; the result is always true when reached, and init ignores
		// it.
		sdkReady = true;
		initializing = false;

		return sdkReady;
	}

	/**
	 * Fills in every missing init field from the device and the manifest, then caches appId and
	 * probeId for the rest of the class.
	 */
	private static OTSEngineInitInfo prepareInitInfo(OTSEngineInitInfo initInfo) {
		// A null argument is replaced by an empty info, so every field is then derived.
		if (initInfo == null) {
			initInfo = new OTSEngineInitInfo();
		}
		String packageName = "";
		if (appContext != null) {
			packageName = appContext.getPackageName();
		}
		// Example: with no app ID given and a package name of "a.b", appId becomes "a.b".
		if (TextUtils.isEmpty(initInfo.getAppID())) {
			initInfo.setAppID(packageName);
		}
		if (TextUtils.isEmpty(initInfo.getAppVersion())) {
			initInfo.setAppVersion(ComponentUtil.getAPPVersionName(appContext, packageName));
		}
		// A probe key set on the info wins; otherwise it is read from the PROBE_KEY meta-data, and
		// a failed lookup only logs and leaves the key empty.
		String probeKey = initInfo.getProbeID();
		if (TextUtils.isEmpty(probeKey)) {
			try {
				ApplicationInfo appInfo = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(),
						PackageManager.GET_META_DATA);
				probeKey = appInfo.metaData.getString("PROBE_KEY");
			} catch (Exception e) {
				OTSLog.e("", "获取PROBE_KEY失败,找不到" + appContext.getPackageName() + ",或者没有metadata元素");
			}
		}
		// A numeric key is used as is; anything else, empty included, is passed to decode keyed
		// with OTSEngineConf.defaultIP.
		probeKey = TextUtils.isNumeric(probeKey) ? probeKey
				: OTSCTPEncryptionUtil.decode(OTSEngineConf.defaultIP, probeKey);
		initInfo.setProbeID(probeKey);
		if (TextUtils.isEmpty(initInfo.getIMEI())) {
			initInfo.setIMEI(DeviceInfoUtil.getIMEI(appContext));
		}
		if (TextUtils.isEmpty(initInfo.getIMSI())) {
			initInfo.setIMSI(SIMUtil.getIMSI(appContext));
		}
		// CHANNEL_ID comes from the same meta-data lookup; a failure only logs, naming a null
		// context when there is one.
		if (TextUtils.isEmpty(initInfo.getChannelID())) {
			try {
				ApplicationInfo appInfo = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(),
						PackageManager.GET_META_DATA);
				initInfo.setChannelID(appInfo.metaData.getString("CHANNEL_ID"));
				OTSLog.e("", "111----channelid-->" + appInfo.metaData.getString("CHANNEL_ID"));
			} catch (Exception e) {
				OTSLog.e("",
						"获取CHANNEL_ID失败," + (appContext == null ? "Context为空!"
								: "找不到" + appContext.getPackageName() + ",或者没有metadata元素"));
			}
		}
		appId = initInfo.getAppID();
		probeId = initInfo.getProbeID();
		// The project code is always overwritten with "android", whatever the caller supplied.
		initInfo.setProjectCode("android");
		return initInfo;
	}

	private static void shutdown() {
		if (sdkReady) {
			// Does nothing unless ready; stops the basic test, the probe-specific monitor, the
			// weak-cover test, the environment monitor and tracing, in that order.
			autoEngineController.stopBasicTest();
			if (initInfo.getProbeID().equals("1048")) {
				autoEngineController.stopSlientMonitor();
			}
			if (OTSEngineConf.isWeakCoverTest) {
				autoEngineController.stopWeakCoverTest();
			}
			EnvironmentMonitorManager.getInstance().stop();
			if (OTSEngineConf.isTrace) {
				Debug.stopMethodTracing();
			}
			// The stop listener only logs; teardown below does not wait for it.
			autoEngineController.stopBasicAndServiceTest(new AutoEngineController.BasicAndServiceTestStopListener() {

				@Override
				public void onStop() {
					OTSLog.e("", "111----BasicAndServiceTestStopListener onStop");
				}
			});

			new Thread() {
				public void run() {
					long timeStart = System.currentTimeMillis();
					long timeNow = System.currentTimeMillis();
					// Waits up to 1000 ms in 30 ms steps while sdkReady stays true, giving the
					// stop calls time to finish before releaseResources runs on this thread.
					while (sdkReady && timeNow - timeStart < 1000) {
						try {
							Thread.sleep(30);
						} catch (InterruptedException ignore) {
						}
						timeNow = System.currentTimeMillis();
					}

					releaseResources();
				}
			}.start();
		}
	}

	/**
	 * Runs only while ready; it closes the controllers, clears the temp folder and removes the
	 * file logger that startEngine added.
	 */
	private static void releaseResources() {
		if (sdkReady) {
			autoEngineController.close();
			sagaController.close();
			initController.clearTempFolder();
			initController.exit();
			OTSLog.removeOTSLogger(fileLogger);
			// Clearing sdkReady and closing here lets init start a new session and lets close be
			// used again.
			appContext = null;
			sdkReady = false;
			closing = false;
			// The listener is told onClose(true) only after all state has been reset.
			if (engineListener != null && !sdkReady) {
				engineListener.onClose(true);
			}
			OTSLog.e("", "111---sdk close");
		}
	}

	private static void initDirs() {
		// Root path and version codes must be assigned before updateDir and initOTSRootDir build
		// the tree.
		OTSDirManager.SD_PATH = OTSEngineConf.ROOT_PATH;
		OTSDirManager.OTS_VERSION_CODE = OTSEngineConf.VERSION_CODE;
		OTSDirManager.OTS_REVISION_CODE = OTSEngineConf.REVISION_CODE;
		OTSDirManager.updateDir();
		OTSDirManager.initOTSRootDir();
		// Creates the per-app report directory and the per-probe task directory from the cached
		// IDs.
		OTSDirManager.checkDir(OTSDirManager.getFullPath(OTSDirManager.OTS_THIRDPART_REPORT) + File.separator + appId,
				OTSDirManager.getFullPath(OTSDirManager.OTS_TASK_DIR) + File.separator + probeId);
		// The local case, plan and monitor execution directories are emptied on every start.
		FileUtils.delAllFile(OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_EXECUTE_DIR_LOCAL));
		FileUtils.delAllFile(OTSDirManager.getFullPath(OTSDirManager.OTS_PLAN_EXECUTE_DIR_LOCAL));
		FileUtils.delAllFile(OTSDirManager.getFullPath(OTSDirManager.OTS_MONITOR_EXECUTE_DIR_LOCAL));
	}

	/**
	 * Volatile because the init thread writes it while initial's caller polls it.
	 */
	private static volatile boolean callbackReceived = false;

	/**
	 * Copies the library init info into an engine init info, replaces any listener set earlier,
	 * runs init and returns once its onInit (or an onClose) has come. It always returns true.
	 */
	public static boolean initial(Context context, OTSLibraryInitInfo initInfo) {
		// Builds a fresh engine info from the library info, field by field.
		OTSEngineInitInfo otsengineiniifo = new OTSEngineInitInfo();
		otsengineiniifo.setAppID(initInfo.getAppID());
		otsengineiniifo.setAppName(initInfo.getAppName());
		otsengineiniifo.setAppVersion(initInfo.getAppVersion());
		otsengineiniifo.setChannelID(initInfo.getChannelID());
		otsengineiniifo.setDescription(initInfo.getDescription());
		otsengineiniifo.setCity(initInfo.getDistrict());
		otsengineiniifo.setIMEI(initInfo.getIMEI());
		otsengineiniifo.setIMSI(initInfo.getIMSI());
		otsengineiniifo.setPhoneNum(initInfo.getPhoneNum());
		otsengineiniifo.setProbeID(initInfo.getProbeID());
		otsengineiniifo.setProjectCode(initInfo.getProjectCode());
		otsengineiniifo.setProvince(initInfo.getProvince());
		otsengineiniifo.setUserRole(initInfo.getUserRole());
		// The listener set here replaces any listener the app set earlier and stays in place after
		// initial returns.
		OTSEngine.setOTSEngineListener(new OTSEngineListener() {

			@Override
			public void onInit(boolean result) {
				callbackReceived = true;
			}

			@Override
			public void onCrash() {

			}

			@Override
			public void onClose(boolean result) {
				callbackReceived = true;
			}
		});
		// Reset before init so that a callback from an earlier session does not end the wait.
		callbackReceived = false;
		OTSEngine.init(context, otsengineiniifo);
		// Polls every 20 ms with no timeout; if init was already running, the wait ends on that
		// run's onInit or on a later onClose.
		while (!callbackReceived) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException ignore) {
			}
		}
		return true;
	}
}
