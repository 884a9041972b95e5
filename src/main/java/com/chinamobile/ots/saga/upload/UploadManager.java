/*
 * A process-wide singleton that gates file staging and upload work behind init, which stores the
 * config and listener and sets initialized. Most operations check that flag first. Files are
 * staged by putFile2UploadDir or putDirFiles2UploadDir. Each wraps copyAndRecord in a
 * CopyRunnable, which copies every file into the upload directory and appends one record per copy
 * to a state file there. startUploadThread launches ReportUploadThread workers kept in
 * reportThreads. The uploadFileImmediate variants filter out missing paths and hand the rest to a
 * new UploadService. release stops the workers, clears all state and drops the singleton, so the
 * next getInstance builds a new, uninitialised manager.
 */
package com.chinamobile.ots.saga.upload;

import com.chinamobile.ots.jcommon.conf.GlobalConfCommon;
import com.chinamobile.ots.jcommon.conf.OTSDirManager;
import com.chinamobile.ots.saga.upload.business.ReportUploadThread;
import com.chinamobile.ots.saga.upload.business.UploadService;
import com.chinamobile.ots.saga.upload.record.TrafficRecord;
import com.chinamobile.ots.saga.upload.utils.ArrayUtils;
import com.chinamobile.ots.saga.upload.utils.FileUtils;
import com.chinamobile.ots.saga.upload.utils.LogUtil;
import com.chinamobile.ots.util.jcommon.TextUtils;
import com.chinamobile.ots.util.jlog.OTSLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadManager {

	/**
	 * Holds the singleton; release sets it back to null, so getInstance creates a fresh manager
	 * afterwards.
	 */
	public static UploadManager instance = null;
	UploadConfig config;

	private UploadListener listener;

	/**
	 * Raw list of ReportUploadThread workers started by startUploadThread; created lazily on the
	 * first start and set to null by release.
	 */
	private List reportThreads = null;

	/**
	 * Set only by a successful init and cleared by release; staging and upload methods refuse to
	 * run while it is false.
	 */
	boolean initialized = false;

	private UploadManager() {

	}

	/**
	 * Returns null when the config is missing or invalid, when init has not run, or when the list
	 * is empty, so callers treat null as nothing to upload. Otherwise it returns the paths whose
	 * files exist, e.g. [a, b] with only b on disk gives [b]. The callback hears failure only in
	 * the not-initialised and empty-list cases.
	 */
	private ArrayList filterUploadFiles(ArrayList filePathes,
			UploadImmediateCallBack immediateCallBack) {
		ArrayList filterList = null;
		if (null == config) {
			LogUtil.log("UploadManager--uploadFileImmediately--> miss uploadConfig or uploadListener");
		} else if (!config.isConfigValid() || !config.isUploadURLReady()) {
			LogUtil.log("UploadManager--uploadFileImmediately-->uploadConfig is invalid");
		} else if (!initialized) {
			if (null != immediateCallBack) {
				immediateCallBack.onUploadCallback(false, filePathes);
			}
		} else if (!ArrayUtils.isListValid(filePathes)) {
			LogUtil.log("UploadManager--uploadFileImmediately-->  filePathes is empty or size equals 0");

			if (null != immediateCallBack) {
				immediateCallBack.onUploadCallback(false, filePathes);
			}
		} else {
			filterList = new ArrayList();
			for (String path : (ArrayList<String>) filePathes) {
				File file = new File(path);
				if (file.exists()) {
					filterList.add(path);
				} else {
					OTSLog.e("UploadManager","skip upload ,file not exist: " + path);
				}
			}
		}
		return filterList;
	}

	/**
	 * 将文件拷贝到上传目录并写入上传状态记录文件，年份早于2016或文件名格式错误的文件移入无效文件目录
	 */
	private boolean copyAndRecord(String caseID, String prjCode, String caseType,
			List fileOriginalPaths, String targetDir, String stateFileName) {
		// rst is returned true only when every attempted copy succeeded; skipped files leave it
		// unchanged and it stays false if no file reached the copy step.
		boolean rst;
		if (!this.initialized) {
			LogUtil.log("UploadManager-->error-->  have not init");
			rst = false;
		} else if (fileOriginalPaths == null || fileOriginalPaths.size() == 0) {
			System.out.println("UploadManager-->error--> uploadFilePath is empty");
			rst = false;
		} else if (this.config == null) {
			System.out.println("UploadManager-->error--> cfg is empty");
			rst = false;
		} else {
			// A missing caseID falls back to a fixed default so every record line still carries a
			// case field; targetDir and stateFileName default from the config the same way.
			if (TextUtils.isEmpty(caseID)) {
				caseID = "com.chinamobile.ots";
			}
			if (TextUtils.isEmpty(targetDir)) {
				targetDir = this.config.getUploadDir();
			}
			if (TextUtils.isEmpty(stateFileName)) {
				stateFileName = this.config.getUploadStateFilename();
			}
			String record = "";
			rst = false;
			boolean copyFailed = false;
			for (Object item : fileOriginalPaths) {
				String path = (String) item;
				if (TextUtils.isEmpty(path)) {
					continue;
				}
				File file = new File(path);
				if (!file.exists()) {
					continue;
				}
				String name = file.getName();
				if ("".equals(name)) {
					LogUtil.log("UploadManager-->error--> srcFileName is Empty");
					continue;
				}
				// Names with no parsable year count as before 2016 because isFileBeforeYear falls
				// back to year 0; such files are copied into the invalid-file directory, deleted
				// from their source and never affect rst.
				if (isFileBeforeYear(name, 2016)) {
					LogUtil.log("UploadManager-->error--> The file is less than 2016 year or filename format errors");
					FileUtils.copyFile(file,
							new File(OTSDirManager.getFullPath(OTSDirManager.OTS_UPLOAD_DIR_INVALID_FILE)
									+ File.separator + name));
					file.delete();
					continue;
				}
				String targetPath = targetDir + File.separator + name;
				// rst keeps only the latest copy result, while copyFailed accumulates, so one
				// failed copy among several still makes the method return false.
				rst = FileUtils.copyFile(file, new File(targetPath));
				copyFailed |= !rst;
				if (rst) {
					System.out.println("UploadManager-->debug-->copy file to uploadDir is success");
					// The record layout depends on the debug CTP type: type 5 writes
					// path&caseID&caseType&prjCode; with an empty prjCode defaulted, and other
					// types write path&caseID;. Each record is appended to the state file in
					// targetDir.
					if (this.config.getDebugCTPType() == 5) {
						if (TextUtils.isEmpty(prjCode)) {
							prjCode = GlobalConfCommon.PRJ_CODE_DEFALUT;
						}
						record = targetPath + "&" + caseID + "&" + caseType + "&" + prjCode + ";";
					} else {
						record = targetPath + "&" + caseID + ";";
					}
					OTSLog.e("", "111----uploadManager-copyAndRecord--lod->" + record);
					FileUtils.WriteFile(targetDir, stateFileName, record, true);
				}
			}
			if (copyFailed) {
				rst = false;
			}
		}
		return rst;
	}

	/**
	 * Takes the third '_'-separated part of the name, then the second '-'-separated piece of it,
	 * as the year; e.g. a_b_x-2017-y yields 2017, which is not before 2016. A missing part or a
	 * non-numeric piece leaves fileYear at 0, so such names count as earlier than any positive
	 * year.
	 */
	private static boolean isFileBeforeYear(String srcFileName, int regulation)
	{
		int fileYear = 0;
		try
		{
		    //获取第三段作为判断依据
		    String tempString = srcFileName.split("_")[2];
		    String tempDate = tempString.split("-")[1];
			fileYear = Integer.parseInt(tempDate);
		}
		catch (Exception e)
		{
			LogUtil.log("UploadManager-->File format error-->" + e.getMessage()+"srcFileName ="+srcFileName);
		}	

		return fileYear < regulation;
	}

	/**
	 * The lock is taken only while no instance exists, and the second null check stops two threads
	 * that both passed the first check from each building a manager.
	 */
	public static UploadManager getInstance() {
		if (instance == null) {

			synchronized (UploadManager.class) {
				if (instance == null) {
					instance = new UploadManager();
				}
			}
		}
		return instance;
	}

	public long getMobileTraffic() {
		return TrafficRecord.getInstance().getMobileTraffic();
	}

	/**
	 * Sum of the mobile and Wi-Fi counters kept by TrafficRecord.
	 */
	public long getUploadTraffic() {
		return TrafficRecord.getInstance().getMobileTraffic()
				+ TrafficRecord.getInstance().getWifiTraffic();
	}

	public long getWifiTraffic() {
		return TrafficRecord.getInstance().getWifiTraffic();
	}

	/**
	 * 初始化
	 */
	public boolean init(UploadConfig config, UploadListener listener) {
		// The config and listener are stored even when validation fails, but initialized stays
		// false, so later calls are still refused; TrafficRecord is initialised with the listener
		// only on success.
		boolean rst = false;
		this.config = config;
		this.listener = listener;
		if (config == null && listener == null) {
			LogUtil.log("UploadManager-->error--> miss uploadConfig or uploadListener");
		} else if (!config.isConfigValid()) {
			LogUtil.log("UploadManager-->error-->  uploadConfig is invalid");
		} else {
			TrafficRecord.getInstance().init(listener);
			this.initialized = true;
			rst = true;
		}
		return rst;
	}

	/**
	 * 将目录下的多个文件拷贝到上传目录下
	 * 
	 * @param fileDir
	 *            原始文件目录
	 * @param targetDir
	 *            目标地址
	 * @param async
	 *            是否异步 true： 表示异步（新线程运行），否则同步
	 */
	public void putDirFiles2UploadDir(String fileDir, String targetDir,
			boolean async, boolean deleteOriginalFile,
			CopyListener listener, String caseID, String prjCode, String caseType) {
		// Collects the absolute path of every entry directly inside fileDir, without recursion,
		// and passes them to putFile2UploadDir with needZip true; an empty directory, or one that
		// listFiles cannot read, is only logged.
		File fDir = null;
		File[] fileList = null;
		ArrayList fileOriginalPaths = null;
		if (!this.initialized) {
			LogUtil.log("UploadManager-->error-->  have not init");
		} else {
			if (TextUtils.isEmpty(targetDir) || TextUtils.isEmpty(fileDir)) {
				LogUtil.log("UploadManager-->error-->fileDir is empty");
			} else {
				fDir = new File(fileDir);
				if (fDir.exists() && fDir.isDirectory()) {
					fileOriginalPaths = new ArrayList();
					fileList = fDir.listFiles();
					if (fileList != null && fileList.length != 0) {
						for (File file : fileList) {
							fileOriginalPaths.add(file.getAbsolutePath());
						}
						this.putFile2UploadDir(fileOriginalPaths, targetDir, async,
								deleteOriginalFile, listener,caseID, prjCode, caseType, true);
					} else {
						LogUtil.log("UploadManager-->warn-->files is null or empty: "
								+ fileList);
					}
				} else {
					LogUtil.log("UploadManager-->error-->the dir of file is not e directory or file is not exist: "
							+ fileDir);
				}
			}
		}
	}


	/**
	 * Captures every argument of one staging request so copyAndRecord can run either on a new
	 * thread or on the caller's thread.
	 */
	private static class CopyRunnable implements Runnable {

		final UploadManager manager;

		final boolean needZip;

		final List fileOriginalPaths;

		final String targetDir;

		final boolean deleteOriginalFiles;

		final CopyListener listener;

		final String caseID;

		final String prjCode;

		final String caseType;

		CopyRunnable(UploadManager manager, boolean pNeedZip,
				List pFileOriginalPaths, String pTargetDir, boolean pDeleteOriginalFiles,
				CopyListener pListener, String pCaseID, String pPrjCode,
				String pCaseType) {
			this.manager = manager;
			this.needZip = pNeedZip;
			this.fileOriginalPaths = pFileOriginalPaths;
			this.targetDir = pTargetDir;
			this.deleteOriginalFiles = pDeleteOriginalFiles;
			this.listener = pListener;
			this.caseID = pCaseID;
			this.prjCode = pPrjCode;
			this.caseType = pCaseType;
		}

		public void run() {
			// Passing null as the state file name makes copyAndRecord use the config's default
			// state file.
			boolean copied = this.manager.copyAndRecord(this.caseID, this.prjCode,
					this.caseType, this.fileOriginalPaths, this.targetDir, null);
			// Originals are deleted only when copyAndRecord reports that every attempted copy
			// succeeded.
			if (copied && this.deleteOriginalFiles) {
				for (Object path : this.fileOriginalPaths) {
					File file = new File((String) path);
					if (file.exists()) {
						file.delete();
					}
				}
			}
			if (this.listener != null) {
				// The listener receives the full original list, whichever files were actually
				// copied.
				this.listener.onCopyCallback(copied, this.fileOriginalPaths);
			}
		}
	}

	/**
	 * 将多个文件拷贝到上传目录下
	 * 
	 * @param pFileOriginalPaths
	 *            原始文件路径列表
	 * @param pTargetDir
	 *            目标地址
	 * @param async
	 *            是否异步 true： 表示异步（新线程运行），否则同步
	 */
	public void putFile2UploadDir(List pFileOriginalPaths, String pTargetDir,
			boolean async, boolean pDeleteOriginalFiles,
			CopyListener pListener, String pCaseID, String pPrjCode,
			String pCaseType, boolean pNeedZip) {
		if (!this.initialized) {
			LogUtil.log("UploadManager-->error-->  have not init");
			return;
		} 

		if (TextUtils.isEmpty(pTargetDir) ) {
			LogUtil.log("UploadManager-->error-->targetDir is empty");
			return;
		} 

		if (null == pFileOriginalPaths || pFileOriginalPaths.size() == 0) {
			LogUtil.log("UploadManager-->error-->fileOriginalPaths is empty");
			return;
		} 
		CopyRunnable newRunnable = new CopyRunnable(this, pNeedZip,
				pFileOriginalPaths, pTargetDir, pDeleteOriginalFiles, pListener, pCaseID,
				pPrjCode, pCaseType);
		// With async false, run() executes on the calling thread, so the copy and the listener
		// callback finish before this method returns; start() runs them on a new thread instead.
		Thread newThread = new Thread(newRunnable);
		if (async) {
			newThread.start();
		} else {
			newThread.run();
		}
	}

	/**
	 * Stops each recorded upload thread and resets all state, including the static instance, so
	 * getInstance and init must be called again before further use.
	 */
	public void release() {
		TrafficRecord.getInstance().release();
		if (null != this.reportThreads) {
			for (ReportUploadThread t : (List<ReportUploadThread>) this.reportThreads) {
				if (t != null) {
					t.stopUploadThread();
				}
			}
		}
		this.config = null;
		this.listener = null;
		this.initialized = false;
		this.reportThreads = null;
		instance = null;

	}

	/**
	 * start a thread to upload these file in targetDir 开始新的线程去上传
	 */
	public void startUploadThread() {
		if (!this.initialized) {
			LogUtil.log("UploadManager-->error-->  have not init");
		} else {
			this.startUploadThread(this.config, this.listener, false);
		}
	}

	/**
	 * start a thread to upload these file in targetDir
	 * @param startNewThread
	 *            false:如果当前已经有上传线程,不在开新线程(防止重复上传);true:强制开启新的上传线程
	 */
	public void startUploadThread(UploadConfig config, UploadListener listener,
			boolean startNewThread) {
		if (config == null && listener == null) {
			LogUtil.log("UploadManager-->error--> miss uploadConfig or uploadListener");
			return;
		}
		if (!config.isConfigValid() || !config.isUploadURLReady()) {
			LogUtil.log("UploadManager-->error-->uploadConfig is invalid");
			return;
		}

		if (!this.initialized) {
			LogUtil.log("UploadManager-->error-->  have not init");
			return;
		}

		if (this.reportThreads == null) {
			this.reportThreads = new ArrayList();
		}

		// Unless startNewThread is true, a new worker starts only if none of the recorded threads
		// is still alive; an empty list always starts one. Finished threads stay in the list.
		if ((!startNewThread) && (this.reportThreads.size() != 0)) {
			boolean hasThreadRuning = false;
			for (ReportUploadThread t : (List<ReportUploadThread>) reportThreads) {
				if ((t != null) && (t.isAlive())) {
					hasThreadRuning = true;
					break;
				}
			}

			if (!hasThreadRuning) {
				ReportUploadThread t = new ReportUploadThread(config, listener);
				t.start();
				this.reportThreads.add(t);
			} else {
				LogUtil.log("UploadManager-->debug-->上传线程已经在运行,如需开启新的上传线程,请设置 startNewThread 为  true");
			}
		} else {
			ReportUploadThread t = new ReportUploadThread(config, listener);
			t.start();
			this.reportThreads.add(t);
		}
	}

	/***
	 * 停止上传线程
	 */
	public void stopUploadThreads() {

		if (this.reportThreads != null) {
			for (ReportUploadThread t : (List<ReportUploadThread>) this.reportThreads) {
				// Asks each worker to stop but keeps it in the list; isAlive later decides whether
				// startUploadThread may start another.
				t.stopUploadThread();
			}
		}
	}

	/**
	 * replace swaps in the new config object; otherwise the existing config merges it via
	 * upadteConfig. Nothing happens before init has stored a config, or when the argument is null.
	 */
	public void updateUploadConfig(UploadConfig config, boolean replace) {
		if ((this.config != null) && (config != null)) {
			if (replace)
				this.config = config;
			else
				this.config.upadteConfig(config);
		}
	}

	/**
	 * 立即上传文件
	 */
	public void uploadFileImmediate(ArrayList filePathes,String caseID,
			UploadImmediateCallBack immediateCallBack, boolean needMd5,
			boolean needZip, String md5key, String ituUfsCode, String md5Key_ITU) {
		// A null result means validation failed; an empty one means every listed file was missing,
		// and in that case no callback is made.
		ArrayList filterList = filterUploadFiles(filePathes,immediateCallBack);
		if (null == filterList || filterList.size() == 0 || null == this.config) {
			return;
		}
		UploadService uploadSvr = new UploadService(this.config);
		// Type 5 configs go through the 3_1 path, which also takes ituUfsCode and md5Key_ITU;
		// other types use the plain immediate upload without them.
		if (config.getDebugCTPType() == 5) {
			uploadSvr.uploadFileImmediate_3_1(filterList,caseID,
					immediateCallBack, needMd5, needZip, md5key, ituUfsCode, md5Key_ITU);
		}else{
			uploadSvr.uploadFileImmediate(filterList,caseID,
					immediateCallBack, needMd5, needZip, md5key);
		}
	}
	
	
	/**
	 * Same filtering as uploadFileImmediate, but it always sends through the planinfo path,
	 * whatever the debug CTP type.
	 */
	public void uploadFileImmediate_planinfo(ArrayList filePathes,String caseID,
			UploadImmediateCallBack immediateCallBack, boolean needMd5,
			boolean needZip, String md5key) {
		ArrayList filterList = filterUploadFiles(filePathes,immediateCallBack);
		if (null == filterList || filterList.size() == 0 || null == this.config) {
			return;
		}
		UploadService uploadSvr = new UploadService(this.config);
		uploadSvr.uploadFileImmediatePlaninfo(filterList,caseID,
				immediateCallBack, needMd5, needZip, md5key);
		
	}
}
