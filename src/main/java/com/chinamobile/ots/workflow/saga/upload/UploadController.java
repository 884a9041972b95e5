/*
 * Wraps the shared UploadManager for the test workflow. init builds an upload configuration from
 * DataCenter identity and report URLs, device details from EnvironmentInfo and OTSEngineConf
 * flags, and hands it to UploadManager. startUpload refreshes the user ID and URLs, then starts
 * the upload thread once per start/stop cycle, with a WAV report thread alongside under the MOS
 * SDK flag. close stops everything, releases the manager and drops the singleton. The remaining
 * methods queue result folders or files, or send them at once, tagged with DataCenter's region
 * code.
 */
package com.chinamobile.ots.workflow.saga.upload;

import android.content.Context;

import com.chinamobile.ots.conf.OTSEngineConf;
import com.chinamobile.ots.jcommon.conf.OTSDirManager;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.saga.upload.UploadConfig;
import com.chinamobile.ots.saga.upload.UploadImmediateCallBack;
import com.chinamobile.ots.saga.upload.UploadManager;
import com.chinamobile.ots.upload.wav.UploadWavManager;
import com.chinamobile.ots.workflow.saga.DataCenter;

import java.util.ArrayList;
import java.util.List;

public class UploadController {
	private Context context;

	/**
	 * Created lazily by getInstance and set back to null by close, so after close getInstance
	 * builds a new controller that needs init again.
	 */
	private static UploadController instance;
	/**
	 * Guards startUpload so the upload thread starts once; init and stopUpload reset it.
	 */
	private boolean started = false;

	private UploadController() {
	}

	/**
	 * Double-checked locking: the outer check skips the lock once the controller exists, and the
	 * inner check stops two threads from both constructing one.
	 */
	public static UploadController getInstance() {
		if (instance == null) {
			synchronized (UploadController.class) {
				if (instance == null) {
					instance = new UploadController();
				}
			}
		}
		return instance;
	}

	/**
	 * Must run before startUpload, since UploadManager receives its full configuration only here;
	 * resetting started lets a later startUpload start the thread again. Returns the singleton so
	 * calls can chain.
	 */
	public UploadController init(Context context) {
		this.context = context;
		started = false;
		UploadConfig uploadConfig = new UploadConfig(true);
		// CTP 3.1 builds use debug CTP type 5, all other builds 4.
		if (OTSEngineConf.isCTP_3_1) {
			uploadConfig.setDebugCTPType(5);
		} else {
			uploadConfig.setDebugCTPType(4);
		}
		uploadConfig.setInterval(OTSEngineConf.uploadcsv_interval);
		uploadConfig.setUploadCodeURL(DataCenter.getInstance()
				.getReportupload());
		uploadConfig.setUploadHBURL(DataCenter.getInstance()
				.getHBReportupload());
		uploadConfig.setAppUID(DataCenter.getInstance().getUid());
		uploadConfig.setProbeID(DataCenter.getInstance().getProbeid());
		uploadConfig.setDefaultAppid(DataCenter.getInstance().getAppid());

		uploadConfig.setDevImei(EnvironmentInfo.getInstance().getDeviceInfo()
				.getImei());
		uploadConfig.setDevMAC(EnvironmentInfo.getInstance().getDeviceInfo()
				.getMac());
		uploadConfig.setDevModel(EnvironmentInfo.getInstance().getDeviceInfo()
				.getModel());
		uploadConfig.setDevType("Mobile");

		uploadConfig.setUploadDir(OTSDirManager
				.getFullPath(OTSDirManager.OTS_UPLOAD_DIR));
		// MiGu SDK and CTP 3.1 builds send upload parameters as non-XML; other builds keep
		// UploadConfig's default.
		if (OTSEngineConf.isMiGuSDK || OTSEngineConf.isCTP_3_1) {
			uploadConfig.setUploadParamIsXML(false);
		}
		uploadConfig.setMosSDK(OTSEngineConf.isMosSDK);
		UploadManager.getInstance().init(uploadConfig,
				new UploadInitialization(context));
		return instance;
	}

	/**
	 * 开始上传线程
	 */
	public void startUpload() {
		// Carries only the user ID and the two report URLs, so values changed in DataCenter after
		// init reach the manager on every call.
		UploadConfig uploadConfig = new UploadConfig();
		uploadConfig.setAppUID(DataCenter.getInstance().getUid());
		uploadConfig.setUploadCodeURL(DataCenter.getInstance()
				.getReportupload());
		uploadConfig.setUploadHBURL(DataCenter.getInstance()
				.getHBReportupload());
		UploadManager.getInstance().updateUploadConfig(uploadConfig, false);
		// Repeated calls only refresh the config; the thread is not started again until stopUpload
		// or init clears the flag.
		if (!started) {
			UploadManager.getInstance().startUploadThread();
			started = true;
			if (OTSEngineConf.isMosSDK) {
				// 测试报告上传线程处理
				UploadWavManager.getInstance().init(context)
						.startTestReportUploadWavThread();
			}
		}
	}

	/**
	 * 停止上传线程
	 */
	public void stopUpload() {
		UploadManager.getInstance().stopUploadThreads();
		started = false;
		if (OTSEngineConf.isMosSDK) {
			UploadWavManager.getInstance().stopTestReportUploadThread();
		}
	}

	/**
	 * 关闭上传服务
	 */
	public void close() {
		// Threads are stopped before the manager is released.
		stopUpload();
		UploadManager.getInstance().release();
		context = null;
		instance = null;
	}

	/**
	 * 添加一个结果目录到待上传目录中
	 */
	public void uploadResultFolder(String exeType, String taskid, String appid,
			boolean upNow, boolean del_old_res, final String strCheckSum) {
		// The region code is read from DataCenter at call time, so a region change affects only
		// later calls.
		UploadManager.getInstance().putDirFiles2UploadDir(taskid, appid, upNow,
				del_old_res, null, exeType, strCheckSum,
				DataCenter.getInstance().getRegionCode());
	}

	/**
	 * 添加一个结果文件到待上传目录中
	 * 
	 */
	public void uploadResultFile(String exeType, String filename,
			String appid, boolean custom_upload, boolean del_old_res,
			boolean del_on_success, final String strCheckSum) {
		List<String> filename_list = new ArrayList<String>();
		// Wraps the single name in a list so it takes the same putFile2UploadDir path as the list
		// overload.
		filename_list.add(filename);
		UploadManager.getInstance().putFile2UploadDir(filename_list, appid,
				custom_upload, del_on_success, null, exeType, strCheckSum,
				DataCenter.getInstance().getRegionCode(), false);
	}

	/**
	 * 添加一个结果文件到待上传目录中
	 * 
	 */
	public void uploadResultFile(String exeType, List<String> filename_list,
			String appid, boolean custom_upload, boolean del_old_res,
			boolean del_on_success, final String strCheckSum) {
		UploadManager.getInstance().putFile2UploadDir(filename_list, appid,
				custom_upload, del_on_success, null, exeType, strCheckSum,
				DataCenter.getInstance().getRegionCode(), false);
	}

	/**
	 * 添加一个结果文件到立即上传目录中
	 * 
	 */
	public void uploadResultImmediately(String exeType, String appid,
			ArrayList<String> filename_list, boolean isUpTestResult,
			UploadImmediateCallBack uploadImmediateCallBack) {
		// Sends at once instead of queuing, handing the callback and the OTSDirManager version
		// code on to UploadManager.
		UploadManager.getInstance().uploadFileImmediate(filename_list,
				exeType, uploadImmediateCallBack, isUpTestResult, true,
				OTSDirManager.OTS_VERSION_CODE, appid,
				DataCenter.getInstance().getRegionCode());

	}

	/**
	 * 添加一个结果文件到立即上传目录中（上传遍历计划信息）
	 * 
	 */
	public void uploadResultImmediately_planinfo(String exeType,
			ArrayList<String> filename_list, boolean isUpTestResult,
			UploadImmediateCallBack uploadImmediateCallBack) {
		// Unlike uploadResultImmediately, no appid or region code is passed.
		UploadManager.getInstance().uploadFileImmediate_planinfo(filename_list,
				exeType, uploadImmediateCallBack, isUpTestResult, true,
				OTSDirManager.OTS_VERSION_CODE);

	}
}
