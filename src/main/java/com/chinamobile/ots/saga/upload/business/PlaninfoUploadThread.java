/*
 * Uploads a batch of report items on its own thread, obtaining each item's upload code from a
 * server first. For every item, run() calls UploadServiceHelp.getuploadResponse, extracts the code
 * with UploadXMLUtil.getUploadCode and builds the target with UploadServiceHelp.getUploadURL. It
 * then optionally compresses the files using part of that code as pwd, uploads through uploadFile
 * and cleans up. Each pass through the loop that finishes without an exception ends in exactly one
 * notifeUploadFinished call for its item, with false on every early exit.
 */
package com.chinamobile.ots.saga.upload.business;

import com.chinamobile.ots.saga.upload.UploadImmediateCallBack;
import com.chinamobile.ots.saga.upload.domain.ReportModeImmediate;
import com.chinamobile.ots.saga.upload.utils.ArrayUtils;
import com.chinamobile.ots.saga.upload.utils.CompressUtils;
import com.chinamobile.ots.saga.upload.utils.UploadXMLUtil;
import com.chinamobile.ots.util.jcommon.TextUtils;
import com.chinamobile.ots.util.jlog.OTSLog;

import java.util.ArrayList;

final class PlaninfoUploadThread extends Thread {

	private ArrayList immediates;
	private String appId;
	private boolean deleteZip;
	private UploadService uploadService;
	private boolean deleteSource;
	private UploadImmediateCallBack callback;
	
	
	/**
	 * The argument order differs from Immediate31UploadThread: the callback comes before the two
	 * delete flags.
	 */
	PlaninfoUploadThread(UploadService uploadService, ArrayList immediates, 
			String appId, UploadImmediateCallBack callback, boolean deleteSource, 
			boolean deleteZip) {
		this.uploadService = uploadService;
		this.immediates = immediates;
		this.appId = appId;
		this.callback = callback;
		this.deleteSource = deleteSource;
		this.deleteZip = deleteZip;
	}

	@Override
	public final void run() {
		UploadServiceHelp uploadHelper = new UploadServiceHelp();
		for (ReportModeImmediate detail : (ArrayList<ReportModeImmediate>) immediates) {
			String zipFileAppId;
			// An empty appId falls back to a fixed default, and the result feeds both the code
			// request and the archive path.
			if (TextUtils.isEmpty(appId)) {
				zipFileAppId = "com.chinamobile.ots";
			} else {
				zipFileAppId = appId;
			}
			String uploadCode = "";
			String uploadURL = "";
			String uploadResult = "";
			// Items whose test mode is planinfo never use XML, whatever the config says, and the
			// same flag drives the request body, the code parsing and the upload reply parsing.
			boolean isXML = uploadService.config.isUploadParamIsXML() && 
					!(detail.getTestMode().equalsIgnoreCase("planinfo"));
			
			String uploadCodeResponse = uploadHelper.getuploadResponse(zipFileAppId, 
					detail.getTestMode(), uploadService.config, isXML);
			OTSLog.e("UploadService", 
					"111----uploadFileImmediately---uploadResponse->***");
			// getuploadResponse returns the raw transport value ("" or "-1") when the request
			// gives nothing usable, and "500" when the service reported status 500; any of the
			// three aborts this item.
			if ((TextUtils.isEmpty(uploadCodeResponse)) 
					|| uploadCodeResponse.equals("-1") 
					|| uploadCodeResponse.equals("500")) {
				OTSLog.e("UploadService", "111-->error-->upload code service error");
				UploadService.notifeUploadFinished(callback, false, detail.getFilePathes());
				continue;
			}
			
			// The code is parsed from the decoded response in the same format, XML or JSON, that
			// the request used.
			uploadCode = UploadXMLUtil.getUploadCode(uploadCodeResponse, isXML);

			// getUploadURL takes the full response as well as the code, because for some server
			// types it reads the URL out of the response itself.
			uploadURL = uploadHelper.getUploadURL(detail.getTestMode(),
					uploadCodeResponse, uploadService.config, uploadCode);

			OTSLog.e("UploadService", 
					"111----uploadFileImmediately--uploadURL-->***");

			if (TextUtils.isEmpty(uploadURL)) {
				UploadService.notifeUploadFinished(callback, false, detail.getFilePathes());
				continue;
			}

			OTSLog.e("UploadService", 
					"111----将要尽行验证的-upload code-->***");
			
			ArrayList filePath = detail.getFilePathes();
			ArrayList uploadPaths = new ArrayList();

			if (deleteZip) {
				String zipFilePath = UploadService.buildZipPath(uploadService.config.getUploadDir(), 
						zipFileAppId, "2.3.0");
				// The seven characters at indexes 6 to 12 of the server-issued code become pwd; a
				// code shorter than 13 characters throws here and stops the thread.
				String pwd = uploadCode.substring(6, 13);
				OTSLog.e("", "111----uploadFileImmediately--Compress2Upload-uploadCode->***");

				OTSLog.e("", "111----uploadFileImmediately--Compress2Upload-pwd->***");

				String zipFile = CompressUtils.compressOnFilePathes(filePath, 
						pwd, zipFilePath);
				if (TextUtils.isEmpty(zipFile)) {
					OTSLog.e("", "111----uploadFileImmediately--upload failed-->compress failed-->");
				} else {
					uploadPaths.add(zipFile);
				}
			} else {
				uploadPaths.addAll(filePath);
			}

			// When deleteZip is false and there are no paths, or when compression failed, the item
			// is reported failed before any upload.
			if (!ArrayUtils.isListValid(uploadPaths)) {
				OTSLog.e("UploadService", "压缩失败,不执行上传");
				UploadService.notifeUploadFinished(callback, false, detail.getFilePathes());
				continue;
			}

			boolean uploadFailed = true;
			if ((uploadHelper != null) && (!"".equals(uploadHelper))) {
				uploadResult = uploadHelper.uploadFile(uploadURL, uploadPaths, 
						uploadService.config.getDebugCTPType(), isXML);
			}
			OTSLog.e("UploadService", 
					"111----uploadFileImmediately--upload--result-->" + uploadResult);

			// The upload fails on an empty reply or on one containing neither "200" nor
			// "Successed"; for example, a decoded body carrying status "200" passes, while the
			// "500" that uploadFile substitutes fails.
			if ((TextUtils.isEmpty(uploadResult))
					|| ((!uploadResult.contains("200")))
							&& ((!uploadResult.contains("Successed")))) {
				uploadFailed = true;
			} else {
				uploadFailed = false;
			}
			if (uploadFailed) {
				OTSLog.e("UploadService", "-->debug-->upload failed,result code is :" 
						+ uploadResult);
			} else {
				/**
				 * 更新流量
				 */
				OTSLog.e("UploadService", "-->debug-->upload success");
				UploadService.addUploadTraffic(uploadPaths);
				UploadService.deleteFiles(detail.getFilePathes(), deleteSource);
			}
			// The archive is removed whether or not the upload succeeded, while source files are
			// only handed to deleteFiles on success.
			if (deleteZip) {
				UploadService.deleteFiles(uploadPaths, true);
			}
			UploadService.notifeUploadFinished(callback, !uploadFailed, detail.getFilePathes());
		}
	}
}
