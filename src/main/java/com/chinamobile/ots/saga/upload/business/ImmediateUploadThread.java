/*
 * Runs on its own thread and uploads each immediate report mode in turn. For every element it
 * picks a base URL, decides whether parameters go as XML, normalises the app UID and picks a
 * project code. It then derives a fresh encoded upload code, builds the upload URL through
 * UploadServiceHelp and hands everything to UploadService.uploadImmediately. All inputs are fixed
 * by the constructor, and one UploadServiceHelp instance is shared by every iteration.
 */
package com.chinamobile.ots.saga.upload.business;

import com.chinamobile.ots.jcommon.conf.GlobalConfCommon;
import com.chinamobile.ots.saga.upload.UploadImmediateCallBack;
import com.chinamobile.ots.saga.upload.domain.ReportModeImmediate;
import com.chinamobile.ots.util.jcommon.TextUtils;
import com.chinamobile.ots.util.jlog.OTSLog;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * <p>
 * 启动ImmediateUploadThread线程来处理文件上传工作。
 */
final class ImmediateUploadThread extends Thread {

    private UploadService         uploadService;

    private ArrayList             reportModes;
    private String                baseURL;
    private String                projectCode;
    private String                appKey;
    private boolean               useZip;
    private boolean               isEncrypt;
    private UploadImmediateCallBack callBack;

    ImmediateUploadThread(UploadService uploadService,
                          ArrayList reportModes, String baseURL,
                          String projectCode, String appKey, boolean useZip,
                          boolean isEncrypt, UploadImmediateCallBack callBack) {
        this.uploadService = uploadService;
        this.reportModes = reportModes;
        this.baseURL = baseURL;
        this.projectCode = projectCode;
        this.appKey = appKey;
        this.useZip = useZip;
        this.isEncrypt = isEncrypt;
        this.callBack = callBack;
    }

    @Override
    public final void run() {
        UploadServiceHelp help = new UploadServiceHelp();
        boolean             v2FileUploadSuccess = false;
        
        // Each element is cast to ReportModeImmediate, so any other element type throws
        // ClassCastException and ends the thread.
        for (Iterator it = reportModes.iterator(); it.hasNext();) {

            ReportModeImmediate reportMode = (ReportModeImmediate) it.next();

            String url = null;
            String uploadCode = null;
            boolean isParamXML = false;

            if (TextUtils.isEmpty(baseURL)) {
                url = "com.chinamobile.ots";
            } else {
                url = baseURL;
            }

            // XML parameters apply only when the config enables them, and then to every test mode
            // except planinfo, compared case-insensitively.
            if (uploadService.config.isUploadParamIsXML()) {
                isParamXML = !reportMode.getTestMode().equalsIgnoreCase("planinfo");
            }

            String appUID = uploadService.config.getAppUID();
            // Every occurrence of uid_ is removed, not only a leading one, and surrounding spaces
            // are trimmed afterwards.
            if (appUID.contains("uid_")) {
                appUID = appUID.replace("uid_", "").trim();
            }

            // The empty string ends with projectCode only when projectCode is itself empty, so
            // both null and empty select the default code.
            if (projectCode == null || "".endsWith(projectCode)) {
                uploadCode = GlobalConfCommon.PRJ_CODE_DEFALUT;
            } else {
                uploadCode = projectCode;
            }
            
            OTSLog.e("UploadService", "111----uploadFileImmediately-upload code before uploadCode-->***");
            
            // Appending the current time makes the encoded code differ between iterations; the
            // same value goes into the URL and into the upload call.
            String uploadCodeEncode = UploadService.encodeUploadCode(uploadService.config.getProbeID() + appUID + appKey + System.currentTimeMillis());

            String uploadURL = help.getUploadURL3(reportMode.getTestMode(), uploadService.config, uploadCode, uploadCodeEncode);
            // The loop moves on to the next report mode whatever this call returns.
            v2FileUploadSuccess = uploadService.uploadImmediately(uploadURL, useZip, isEncrypt, callBack, reportMode, help, uploadCodeEncode, url, isParamXML);
            if (!v2FileUploadSuccess) {
                
                // UPLOAD FILE FAILED.
            }

        }
    }
}
