/*
 * Runs an immediate upload on its own thread, handling the groups strictly one after another with
 * one shared UploadServiceHelp. It reads the config from the UploadService it was given and leaves
 * the zipping, posting and success callbacks to that service.
 */
package com.chinamobile.ots.saga.upload.business;

import com.chinamobile.ots.saga.upload.UploadImmediateCallBack;
import com.chinamobile.ots.saga.upload.domain.ReportModeImmediate;
import com.chinamobile.ots.saga.upload.utils.UploadXMLUtil;
import com.chinamobile.ots.util.jcommon.TextUtils;

import java.util.ArrayList;

/**
 * Immediate upload of file groups: per group ask the server for an upload code, then
 * UploadService.uploadImmediately zips with the password cut from it and posts; one callback per
 * group.
 */
final class ImmediateUploadTask extends Thread {

	private UploadService uploadService;
	private ArrayList immediates;
	private String appId;
	private UploadImmediateCallBack callback;
	private boolean deleteSource;
	private boolean needZip;

	ImmediateUploadTask(UploadService uploadService, ArrayList immediates, String appId,
			UploadImmediateCallBack callback, boolean deleteSource, boolean needZip) {
		this.uploadService = uploadService;
		this.immediates = immediates;
		this.appId = appId;
		this.callback = callback;
		this.deleteSource = deleteSource;
		this.needZip = needZip;
	}

	@Override
	public void run() {
		UploadServiceHelp help = new UploadServiceHelp();
		// A null or empty appId falls back to "com.chinamobile.ots" for the code request and for
		// uploadImmediately.
		String zipFileAppId = TextUtils.isEmpty(appId) ? "com.chinamobile.ots" : appId;
		// The list is raw, so any element that is not a ReportModeImmediate throws
		// ClassCastException here.
		for (ReportModeImmediate detail : (ArrayList<ReportModeImmediate>) immediates) {
			// A planinfo group never uses the XML form, whatever the config says; for example,
			// test mode "PlanInfo" with XML turned on gives isXML false.
			boolean isXML = uploadService.config.isUploadParamIsXML()
					&& !detail.getTestMode().equalsIgnoreCase("planinfo");
			String response = help.getuploadResponse(zipFileAppId, detail.getTestMode(),
					uploadService.config, isXML);
			// An invalid code reply fails only this group, which gets a failure callback with its
			// paths; the loop then goes on to the next group.
			if (uploadService.isInvalidResponse(response)) {
				UploadService.notifyUploadFailed(callback, detail.getFilePathes());
				continue;
			}
			String uploadCode = UploadXMLUtil.getUploadCode(response, isXML);
			String uploadURL = help.getUploadURL(detail.getTestMode(), response,
					uploadService.config, uploadCode);
			// The result of a group that received a code is reported by uploadImmediately, not
			// here.
			uploadService.uploadImmediately(uploadURL, deleteSource, needZip, callback, detail,
					help, uploadCode, zipFileAppId, isXML);
		}
	}
}
