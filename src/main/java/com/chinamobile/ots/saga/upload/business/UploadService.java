/*
 * Carries out uploads for one UploadConfig. uploadFile groups the files recorded in the upload
 * directory's state file and gets an upload URL and code for each group. It then compresses the
 * group with a password cut from that code, posts it through UploadServiceHelp and reports each
 * group's result to the listener. The immediate entry points group caller-supplied paths by test
 * mode into batches of at most five and start background task threads for them. uploadImmediately
 * sends one such group: compress, send, count traffic, delete files and notify the callback.
 * Traffic is counted in the shared TrafficRecord singleton.
 */
package com.chinamobile.ots.saga.upload.business;

import com.chinamobile.ots.saga.upload.UploadConfig;
import com.chinamobile.ots.saga.upload.UploadImmediateCallBack;
import com.chinamobile.ots.saga.upload.UploadListener;
import com.chinamobile.ots.saga.upload.domain.ReportMode;
import com.chinamobile.ots.saga.upload.domain.ReportModeImmediate;
import com.chinamobile.ots.saga.upload.record.TrafficRecord;
import com.chinamobile.ots.saga.upload.utils.AnalysisUtils;
import com.chinamobile.ots.saga.upload.utils.ArrayUtils;
import com.chinamobile.ots.saga.upload.utils.CompressUtils;
import com.chinamobile.ots.saga.upload.utils.GroupUtils;
import com.chinamobile.ots.saga.upload.utils.LogUtil;
import com.chinamobile.ots.saga.upload.utils.UploadXMLUtil;
import com.chinamobile.ots.util.jcommon.Base64;
import com.chinamobile.ots.util.jcommon.DateFormater;
import com.chinamobile.ots.util.jcommon.TextUtils;
import com.chinamobile.ots.util.jlog.OTSLog;

import java.io.File;
import java.util.ArrayList;

public class UploadService
{
	UploadConfig config;

	public UploadService(UploadConfig config)
	{
		this.config = config;
	}

	/**
	 * An empty file list returns false without checking anything else; otherwise a missing or
	 * invalid config, or a missing listener, throws.
	 */
	public boolean uploadFile(ArrayList files, UploadListener listener)
			throws Exception
	{
		boolean rst = false;
		if (ArrayUtils.isListValid(files))
		{
			if (config == null || listener == null)
			{
				LogUtil.log("UploadService-->error-->uploadConfig is empty or uploadListener is empty");
				throw new Exception("config is invalid");
			} else if (!config.isConfigValid() || !config.isUploadURLReady())
			{
				LogUtil.log("UploadService-->error-->uploadConfig is invalid");
				throw new Exception("config is invalid");
			} else
			{
				UploadServiceHelp help = new UploadServiceHelp();

				// Groups are read from the upload directory and state file name that
				// UploadManager.copyAndRecord also defaults to.
				ArrayList reports = GroupUtils.detailGroup(files, 1,
						config.getUploadDir(), config.getUploadStateFilename());
				
				// 请求返回500时保持为true
				boolean rspError = true;
				// 上传返回500时保持为true
				boolean uploadError = true;
				for (int i = 0; i < reports.size(); i++)
				{
					String uploadRsp = "";
					String uploadURL = "";
					String uploadCode="";
					//取组内第一个文件的文件类型
					String fileType = AnalysisUtils.anlyseDataFileName((String)((ReportMode)reports.get(i)).getFileNames().get(0));
					boolean isXMLParm=false;
					if(config.isUploadParamIsXML()&&!fileType.equalsIgnoreCase("planinfo"))
					{
						isXMLParm = true;
					}
					// Type 5 planinfo groups and all groups of other types request an upload
					// response first; type 5 groups of other file types build their code locally.
					if(config.getDebugCTPType() == 5){
						//提交相应请求返回加密信息,获取上传路径
						if (fileType.equalsIgnoreCase("planinfo")) {
							uploadRsp = help.getuploadResponse(((ReportMode)reports.get(i)).getAppID(), fileType, this.config , isXMLParm);
							// An empty or -1 response clears rspError and skips the group; a 500
							// response skips it but leaves rspError alone, so a run where every
							// request got 500 keeps it true.
							if(TextUtils.isEmpty(uploadRsp) || uploadRsp.equals("-1")){//提交错误
								rspError = false;
								continue;
							} else if(uploadRsp.equals("500")){//error
								continue;
							}else{
								rspError = false;
								uploadCode = UploadXMLUtil.getUploadCode(uploadRsp, isXMLParm);
								uploadURL = help.getUploadURL(fileType, uploadRsp,config,uploadCode);
							}
						}else{
							// Type 5 non-planinfo groups need a project code; groups without one
							// are skipped.
							if (reports.get(i) == null || "".equals(((ReportMode)reports.get(i)).getPrjCode()) || ((ReportMode)reports.get(i)).getPrjCode() == null) {
								continue;
							}
							String prefix = config.getAppUID();
							if ( prefix.contains("uid_") ) {
								prefix = prefix.replace("uid_", "").trim();
							}
							OTSLog.e("UploadService", "111----uploadFile-upload code before uploadCode-->***");
							// The code joins probe ID, app UID with any uid_ removed, region code
							// and the current millis, then goes through encodeUploadCode, so it
							// differs on each call.
							uploadCode = encodeUploadCode(config.getProbeID()+prefix+((ReportMode)reports.get(i)).getRegionCode()+System.currentTimeMillis());
							
							uploadURL = help.getUploadURL3(fileType, this.config, ((ReportMode)reports.get(i)).getPrjCode(), uploadCode);
						}
					} else {
						// In this mode only groups whose project code is exactly the empty string
						// go on; any non-empty or null project code skips the group.
						if (reports.get(i) == null || !"".equals(((ReportMode)reports.get(i)).getPrjCode()) || ((ReportMode)reports.get(i)).getPrjCode() == null) {
							continue;
						}
						//提交相应请求返回加密信息,获取上传路径
						uploadRsp = help.getuploadResponse(((ReportMode)reports.get(i)).getAppID(), fileType, this.config , isXMLParm);
						if(TextUtils.isEmpty(uploadRsp) || uploadRsp.equals("-1")){//提交错误
							rspError = false;
							continue;
						} else if(uploadRsp.equals("500")){//error
							continue;
						}else{
							rspError = false;
							uploadCode = UploadXMLUtil.getUploadCode(uploadRsp, isXMLParm);
							uploadURL = help.getUploadURL(fileType, uploadRsp,config,uploadCode);
						}
						
					}

					
					// 压缩文件组
					if(!TextUtils.isEmpty(uploadURL))
					{
						ArrayList compressInfo = new ArrayList();
						String zipFilePath = buildZipPath(config
								.getUploadDir(), ((ReportMode)reports.get(i))
								.getAppID(), "2.3.0");
						//上传识别码取第七位至第十三位作为压缩密码
						String zipCode = uploadCode.substring(6, 13);

						compressInfo.add(CompressUtils.compress(((ReportMode)reports.get(i)).getFiles(),zipCode,zipFilePath));

						if (TextUtils.isEmpty((CharSequence) compressInfo.get(0)))
						{
							LogUtil.log("UploadService-->error-->upload failed:compress failed:"
									+ ((File) ((ReportMode)reports.get(i)).getFiles()
											.get(0)).getAbsolutePath());
							uploadError = false;
						} else
						{
							String uploadInfo = help.uploadFile(uploadURL,
									compressInfo, config.getDebugCTPType() , isXMLParm);
							
							
							// uploadError stays true only while every sent group got exactly
							// "500"; any other reply, or a failed compression, clears it.
							if(TextUtils.isEmpty(uploadInfo) || !uploadInfo.equals("500")){
								uploadError = false;
							}
							boolean success = false;
							if(!TextUtils.isEmpty(uploadInfo) && (uploadInfo.contains("200")||uploadInfo.contains("Successed"))){
								success = true;
								uploadError = false;
							}
							
							// The listener is told once per sent group, with the upload directory
							// rather than the file names.
							listener.onSingleFileUpload(success, config
									.getUploadDir());

							File compressFile = new File(
									(String) compressInfo.get(0));							
							if (success)
							{
								LogUtil.log("UploadService-->debug-->upload success");
								long fileSize = compressFile.length();
								// Only a successful group's zip size is added to traffic, and
								// synUploadInfo records that group as uploaded.
								TrafficRecord.getInstance().addTraffic(fileSize);								
								((ReportMode)reports.get(i))
										.synUploadInfo(success);//成功后上传成功列表

							} else
							{
								LogUtil.log("UploadService-->error--> upload failed");
							}

							// 清理压缩包
							File dir = new File(config.getUploadDir());
							// After each sent group, every .zip in the upload directory whose name
							// contains 2.3.0 is deleted, which covers names built by buildZipPath.
							// If the listing is empty or unreadable, the method returns rspError
							// at once and skips the remaining groups.
							File[] files1 = dir.listFiles();

							if ((files1 == null) || (files1.length <= 0))
							{
								return rspError;
							}
							for (File f : files1) {
								if (f.isFile() && f.getName().endsWith(".zip")&& f.getName().contains("2.3.0")) {
									f.delete();
								}
							}
							
						}
					}

				}
				// Both flags start true, so the result is also true when every group was skipped
				// before any request or upload.
				rst = uploadError | rspError;
			}
		} else
		{
			rst = false;
		}

		return rst;
	}

	/**
	 * Builds <path>/<ID>-<version>-<formatted current time>.zip.
	 */
	static String buildZipPath(String path, String ID, String version)
	{
		return path + File.separator + ID + "-" + version + "-"
				+ DateFormater.format4(System.currentTimeMillis()) + ".zip";
	}

	static void notifyUploadFailed(UploadImmediateCallBack immediateCallBack, ArrayList filePathes) {
		notifeUploadFinished(immediateCallBack, false, filePathes);
	}

	static void notifeUploadFinished(UploadImmediateCallBack immediateCallBack,
			boolean isSuccess, ArrayList filePathes) {
		if (null != immediateCallBack) {
			immediateCallBack.onUploadCallback(isSuccess, filePathes);
		}
	}

	//增加上传流量，如果上传文件失败，就不增加该流量
	static void addUploadTraffic(ArrayList compressInfo)
	{
		// File.length() is 0 for a missing file, so such entries add nothing.
		for (String filePath : (ArrayList<String>) compressInfo) {
			File compressFile = new File(filePath);
			long fileSize = compressFile.length();		    
			TrafficRecord.getInstance().addTraffic(fileSize);
		}			
	}
	//上传成功，把原始数据文件删除
	static void deleteFiles(ArrayList orignalFileList, boolean needDeleteOrignalFiles)
	{
		for (String filePath : (ArrayList<String>) orignalFileList) {
			File compressFile = new File(filePath);
		    if  (compressFile.exists() && needDeleteOrignalFiles)  
		    compressFile.delete(); 
		}
		
	}

	// 请求返回为空、-1或500时视为无效
	boolean isInvalidResponse(String uploadRsp) {
		return TextUtils.isEmpty(uploadRsp) || uploadRsp.equals("-1") || uploadRsp.equals("500");
	}

	/**
	 * 立即上传一组文件；上传地址为空或没有可上传的文件时回调失败并返回true，否则返回false
	 */
	boolean uploadImmediately(String uploadURL, boolean needDeleteOrignalFiles, boolean needZip,
			UploadImmediateCallBack immediateCallBack, ReportModeImmediate reportMode,
			UploadServiceHelp help, String uploadCode, String appID, boolean isXMLParm) {
		// When help is null nothing is sent, uploadInfo stays empty, and the group is reported as
		// failed but not aborted.
		String uploadInfo = "";
		boolean aborted;
		if (TextUtils.isEmpty(uploadURL)) {
			notifeUploadFinished(immediateCallBack, false, reportMode.getFilePathes());
			aborted = true;
		} else {
			OTSLog.e("UploadService", "111----将要尽行验证的-upload code-->***");
			ArrayList filePathes = reportMode.getFilePathes();
			ArrayList uploadList = new ArrayList();
			// With needZip the whole group becomes one zip, named as in uploadFile and protected
			// by characters 7 to 13 of the code; a failed compression leaves uploadList empty and
			// aborts.
			if (needZip) {
				String zipFilePath = buildZipPath(this.config.getUploadDir(), appID, "2.3.0");
				String zipCode = uploadCode.substring(6, 13);
				OTSLog.e("", "111----uploadFileImmediately--Compress2Upload-uploadCode->***");
				OTSLog.e("", "111----uploadFileImmediately--Compress2Upload-pwd->***");
				String zipFile = CompressUtils.compressOnFilePathes(filePathes, zipCode, zipFilePath);
				if (TextUtils.isEmpty(zipFile)) {
					OTSLog.e("", "111----uploadFileImmediately--upload failed-->compress failed-->");
				} else {
					uploadList.add(zipFile);
				}
			} else {
				uploadList.addAll(filePathes);
			}
			if (!ArrayUtils.isListValid(uploadList)) {
				OTSLog.e("UploadService", "压缩失败,不执行上传");
				notifeUploadFinished(immediateCallBack, false, reportMode.getFilePathes());
				aborted = true;
			} else {
				if (help != null && !"".equals(help)) {
					uploadInfo = help.uploadFile(uploadURL, uploadList, this.config.getDebugCTPType(), isXMLParm);
				}
				OTSLog.e("UploadService", "111----uploadFileImmediately--upload--result-->" + uploadInfo);
				boolean success;
				if (TextUtils.isEmpty(uploadInfo) || !(uploadInfo.contains("200") || uploadInfo.contains("Successed"))) {
					OTSLog.e("UploadService", "-->debug-->upload failed,result code is :" + uploadInfo);
					success = false;
				} else {
					OTSLog.e("UploadService", "-->debug-->upload success");
					success = true;
					addUploadTraffic(uploadList);
					// Originals are deleted only on success and only when the flag is set; the
					// temporary zip is removed in both outcomes.
					deleteFiles(reportMode.getFilePathes(), needDeleteOrignalFiles);
				}
				if (needZip) {
					deleteFiles(uploadList, true);
				}
				notifeUploadFinished(immediateCallBack, success, reportMode.getFilePathes());
				aborted = false;
			}
		}
		return aborted;
	}
	
	/**
	 * 立即上传文件，按测试模式分组，每组最多5个文件
	 */
	public void uploadFileImmediate(ArrayList orignalFileList, String caseID,
			UploadImmediateCallBack immediateCallBack,
			boolean needDeleteOrignalFiles, boolean needZip, String md5key) {

			// Grouping happens before the config check; a missing config or callback is only
			// logged, the exception is caught here, and the task still starts.
			ArrayList haveSorttedlist=GroupUtils.detailGroupByTestModeAndMaxCount(orignalFileList, 5);
			if (config == null || immediateCallBack == null) {
			LogUtil.log("UploadService-->error-->uploadConfig is empty or uploadListener is empty");
			try {
				throw new Exception("config is invalid");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
		
		ImmediateUploadTask  task1= new ImmediateUploadTask(this,haveSorttedlist, caseID, immediateCallBack,needDeleteOrignalFiles,needZip);
		task1.start();
	}
	
	//planinfo专用
	public void uploadFileImmediatePlaninfo(ArrayList orignalFileList, String caseID,
			UploadImmediateCallBack immediateCallBack,
			boolean needDeleteOrignalFiles, boolean needZip, String md5key) {

			ArrayList haveSorttedlist=GroupUtils.detailGroupByTestModeAndMaxCount(orignalFileList, 5);
			if (config == null || immediateCallBack == null) {
			LogUtil.log("UploadService-->error-->uploadConfig is empty or uploadListener is empty");
			try {
				throw new Exception("config is invalid");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
		// Same flow as uploadFileImmediate but with the planinfo-specific thread.
		PlaninfoUploadThread  task2= new PlaninfoUploadThread(this,haveSorttedlist, caseID, immediateCallBack,needDeleteOrignalFiles,needZip);
		task2.start();
	}

	public void uploadFileImmediate_3_1(ArrayList orignalFileList, String caseID,
			UploadImmediateCallBack immediateCallBack,
			boolean needDeleteOrignalFiles, boolean needZip, String md5key,String ufsCode,String md5Key_ITU) {

		ArrayList haveSorttedlist=GroupUtils.detailGroupByTestModeAndMaxCount(orignalFileList, 5);
			if (config == null || immediateCallBack == null) {
			LogUtil.log("UploadService-->error-->uploadConfig is empty or uploadListener is empty");
			try {
				throw new Exception("config is invalid");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
		// Passes ufsCode and md5Key_ITU on to ImmediateUploadThread along with the grouped files.
		ImmediateUploadThread  task2= new ImmediateUploadThread(this,haveSorttedlist, caseID,ufsCode, md5Key_ITU,needDeleteOrignalFiles,needZip,immediateCallBack);
		task2.start();
	}
	//将字符串转换成base64,并将base64结果的后三位移动到开头
		static String encodeUploadCode(String uploadCode) {
			OTSLog.e("UploadService", "111----uploadFileImmediately--url before uploadcode-->***");
			String base64Str = Base64.encodeToString(uploadCode.getBytes(), 0).trim();
			String tempStr = base64Str.substring(0, base64Str.length()-3).trim();
		    
		    return base64Str.substring(base64Str.length()-3).trim()+tempStr;
		}
	
}
