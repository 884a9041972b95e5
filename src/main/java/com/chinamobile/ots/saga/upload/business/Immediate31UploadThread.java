/*
 * Uploads a batch of report items on its own thread, using an upload code built on the device
 * rather than fetched from a server. For each item, run() derives the code from the probe ID, the
 * stripped app UID, the region code and the current time. It then gets the target from
 * UploadServiceHelp.getUploadURL3, optionally compresses the item's files into one archive, posts
 * through UploadServiceHelp.uploadFile and judges the reply text. Every pass through the loop that
 * finishes without an exception ends in one UploadService.notifeUploadFinished call for its item.
 */
package com.chinamobile.ots.saga.upload.business;

import com.chinamobile.ots.saga.upload.UploadImmediateCallBack;
import com.chinamobile.ots.saga.upload.domain.ReportModeImmediate;
import com.chinamobile.ots.saga.upload.utils.ArrayUtils;
import com.chinamobile.ots.saga.upload.utils.CompressUtils;
import com.chinamobile.ots.util.jcommon.TextUtils;
import com.chinamobile.ots.util.jlog.OTSLog;

import java.util.ArrayList;

final class Immediate31UploadThread extends Thread {

	/**
	 * Items are cast to ReportModeImmediate in run(), and each gets one upload attempt and one
	 * callback notification.
	 */
	private ArrayList immediates;
	private String regionCode;
	private String appId;
	/**
	 * When true, the item's files are compressed into one archive that is uploaded in their place
	 * and deleted after the attempt, whatever the outcome.
	 */
	private boolean deleteZip;
	private UploadService uploadService;
	private String prjCode;
	private boolean deleteSource;
	private UploadImmediateCallBack callback;
	
	Immediate31UploadThread(UploadService uploadService, ArrayList immediates, 
			String appId, String regionCode, String prjCode, boolean deleteSource, 
			boolean deleteZip, UploadImmediateCallBack callback) {
		this.uploadService = uploadService;
		this.immediates = immediates;
		this.appId = appId;
		this.regionCode = regionCode;
		this.prjCode = prjCode;
		this.deleteSource = deleteSource;
		this.deleteZip = deleteZip;
		this.callback = callback;
	
	}

	@Override
	public final void run() {
		UploadServiceHelp uploadHelper = new UploadServiceHelp();
		for (ReportModeImmediate detail : (ArrayList<ReportModeImmediate>) immediates) {
			String uploadCode = "";
			String uploadURL = "";
			String uploadResult = "";
			boolean uploadFailed = false;
			
			String zipFileAppId = 
					TextUtils.isEmpty(appId) ? "com.chinamobile.ots" : appId;
			// XML format is used only when the config asks for it and the test mode is not
			// planinfo (any case), so planinfo items always go as non-XML.
			boolean isXML = uploadService.config.isUploadParamIsXML() && 
					! (detail.getTestMode().equalsIgnoreCase("planinfo"));

			
			String appUID = uploadService.config.getAppUID();
			// Every "uid_" occurrence is removed and the rest trimmed, so "uid_ab12 " becomes
			// "ab12".
			if (appUID.contains("uid_")) {
				appUID = appUID.replace("uid_", "").trim();
			}

			OTSLog.e("UploadService", "111----uploadFileImmediately-upload code before encode-->***");

			// Because the millisecond clock is part of the input, each item gets a freshly encoded
			// code, and that code also seeds the URL path and the archive pwd.
			uploadCode = UploadService.encodeUploadCode(uploadService.config.getProbeID()
					+ appUID
					+ regionCode
					+ System.currentTimeMillis());

			uploadURL = uploadHelper.getUploadURL3(detail.getTestMode(),
					uploadService.config, prjCode, uploadCode);

			// Without a URL nothing can be sent, so the item is reported failed and the loop moves
			// on.
			if (TextUtils.isEmpty(uploadURL)) {
				UploadService.notifeUploadFinished(callback, false, detail.getFilePathes());
				continue;
			}

			OTSLog.e("UploadService", "111----将要尽行验证的-upload code-->***");
			ArrayList filePath = detail.getFilePathes();
			ArrayList uploadPaths = new ArrayList();
			if (deleteZip) {
				String zipFilePath = UploadService.buildZipPath(uploadService.config.getUploadDir(), 
						zipFileAppId, "2.3.0");
				// This takes the 7 characters at indexes 6 to 12 of the encoded code; a code
				// shorter than 13 characters makes substring throw StringIndexOutOfBoundsException
				// and ends the thread.
				String pwd = uploadCode.substring(6, 13);
				OTSLog.e("", "111----uploadFileImmediately--Compress2Upload-uploadCode->***");

				OTSLog.e("", "111----uploadFileImmediately--Compress2Upload-pwd->***");

				String zipFile = CompressUtils.compressOnFilePathes(filePath, pwd, 
						zipFilePath);
				if (TextUtils.isEmpty(zipFile)) {
					OTSLog.e("", 
							"111----uploadFileImmediately--upload failed-->compress failed-->");
				} else {
					uploadPaths.add(zipFile);
				}
			} else {
				uploadPaths.addAll(filePath);
			}

			// This point is reached with an unusable list when compression returned no archive or
			// the item listed no paths; the item is reported failed without any network call.
			if (!ArrayUtils.isListValid(uploadPaths)) {
				OTSLog.e("UploadService", "压缩失败,不执行上传");
				UploadService.notifeUploadFinished(callback, false, detail.getFilePathes());
				continue;
			}
			if ((uploadHelper != null) && (!"".equals(uploadHelper))) {
				uploadResult = uploadHelper.uploadFile(uploadURL, uploadPaths, 
						uploadService.config.getDebugCTPType(), isXML);
			}
			OTSLog.e("UploadService", 
					"111----uploadFileImmediately--upload--result-->" + uploadResult);

			// && binds tighter than ||, so the upload fails on an empty reply or on one containing
			// neither "200" nor "Successed"; a reply of "Successed" alone passes, while the "500"
			// substituted by uploadFile fails.
			if ((TextUtils.isEmpty(uploadResult))
					|| ((!uploadResult.contains("200")))
							&& (!uploadResult.contains("Successed")))
				uploadFailed = true;
			else
				uploadFailed = false;

			if (uploadFailed) {
				OTSLog.e("UploadService", "-->debug-->upload failed,result code is :" 
						+ uploadResult);
			} else {
				/**
				 * 更新流量
				 */
				OTSLog.e("UploadService", "-->debug-->upload success");
				// Traffic is counted on what was actually sent, which is the archive when
				// deleteZip is set; the source files go to deleteFiles with the deleteSource flag
				// only after a success.
				UploadService.addUploadTraffic(uploadPaths);
				UploadService.deleteFiles(detail.getFilePathes(), deleteSource);
			}
			if (deleteZip) {
				UploadService.deleteFiles(uploadPaths, true);
			}
			UploadService.notifeUploadFinished(callback, !uploadFailed, detail.getFilePathes());
		}
	}
	
	

	
}
