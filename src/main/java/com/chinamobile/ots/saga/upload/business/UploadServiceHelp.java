/*
 * Implements the network side of report upload: building and encrypting the request that asks for
 * an upload code, turning the answer into an upload URL, and posting files to that URL. Behaviour
 * branches on config.getDebugCTPType(). Types 4 and 5 use the configured code URL and a four-field
 * body; every other value uses the configured IP and port and a seven-field body. The server-code
 * path runs getuploadResponse, then the caller extracts the code, then getUploadURL, then
 * uploadFile, while getUploadURL3 builds a URL with no server call. Requests and replies pass
 * through OTSCTPEncryptionUtil with the encoded URL as first argument, and a decoded status of
 * "500" is collapsed to the string "500".
 */
package com.chinamobile.ots.saga.upload.business;

import com.chinamobile.ots.jcommon.support.OTSCTPEncryptionUtil;
import com.chinamobile.ots.saga.upload.UploadConfig;
import com.chinamobile.ots.saga.upload.domain.UploadFileBean;
import com.chinamobile.ots.saga.upload.utils.LogUtil;
import com.chinamobile.ots.saga.upload.utils.UploadUtils;
import com.chinamobile.ots.saga.upload.utils.UploadXMLUtil;
import com.chinamobile.ots.util.jcommon.MD5Builder;
import com.chinamobile.ots.util.jcommon.TextUtils;
import com.chinamobile.ots.util.jlog.OTSLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 上传服务类,用于屏蔽细节.
 */
public class UploadServiceHelp {

	
	/**
	 * Builds the code-request body and returns it passed through encode together with url. Types
	 * other than 4 and 5 yield a body only in XML mode. In JSON mode, and after any exception, the
	 * body is empty but is still encoded.
	 */
	private String buildEncryptedBody(boolean isXMLFormat, UploadConfig config, 
			String testMode, String url) {
		int debugCTPType = config.getDebugCTPType();
		String[] encryptBodyParams = null;
		String uploadCode = "";
		try {
			if ((debugCTPType != 4) && (debugCTPType != 5)) {
				// The MD5 covers exactly the six fields that precede it in the array sent below.
				String md5 = MD5Builder.getMD5(new String[]{
						testMode,
						config.getDevType(),
						config.getDevModel(),
						config.getDevMAC(),
						config.getDevImei(),
						config.getProbeID()
				});
				/**
				 * If parameter is not 4 or 5,
				 * the number of param is 7. 
				 */
				encryptBodyParams = new String[]{
						testMode,
						config.getDevType(),
						config.getDevModel(),
						config.getDevMAC(),
						config.getDevImei(),
						config.getProbeID(),
						md5	
				};
			} else {
				/**
				 * MD5 encrypt.
				 */
				String md5 = MD5Builder.getMD5(config.getProbeID());
				/**
				 * If parameter is 4 or 5,
				 * the number of param is 4. 
				 */
				encryptBodyParams = new String[]{
						config.getAppUID(),
						config.getProbeID(),
						testMode,
						md5
				};
			}
		} catch (Exception ex) {
			// Any exception from the getters or the hashing leaves the params null, which the
			// branch below turns into an empty body.
			OTSLog.e("", "111-->" + ex.getMessage());
			encryptBodyParams = null;
		}
		if (encryptBodyParams != null) {
			if ((debugCTPType != 4) && (debugCTPType != 5)) {
				if (isXMLFormat) {
					uploadCode = UploadXMLUtil
							.buileUploadXMLInfo(encryptBodyParams);
				}

				else {
					uploadCode = "";
				}

			} else if (isXMLFormat) {
				uploadCode = UploadXMLUtil
						.buileUploadXMLInfoV3(encryptBodyParams);
			} else {
				// This is the JSON V3 body for types 4 and 5; a planinfo test mode (any case) tags
				// it "4", and every other mode tags it "1".
				uploadCode = UploadXMLUtil.buileUploadJsonInfoV3(
						encryptBodyParams, testMode.equalsIgnoreCase("planinfo")
						? "4"
						: "1", "");
			}
		} else {
			uploadCode = "";
		}
		OTSLog.e("", "111----uploadCode--body--->" + uploadCode);

		uploadCode = OTSCTPEncryptionUtil.encode(url, uploadCode);
		return uploadCode;
	}
	
	
	/**
	 * Returns the error markers "", "-1" and "500" unchanged, so callers can test the result the
	 * same way they test the response.
	 */
	public String getUploadURL(String testMode, String uploadResponse, 
			UploadConfig config, String uploadCode) {
		String uploadURL = "";
		String uploadId = "";
		if ((TextUtils.isEmpty(uploadResponse))
				|| uploadResponse.equals("-1")
				|| uploadResponse.equals("500")) {
			return uploadResponse;
		}
		if (config.isUploadParamIsXML()) {
			int debugCTPType = config.getDebugCTPType();
			uploadId = uploadCode;
			if (TextUtils.isEmpty(uploadId)) {
				System.out.println("UploadServiceHelp-->error--> could not parse upload id: "
								+ uploadId);
				uploadId = "";
			} else if (debugCTPType != 4) {
				uploadId = uploadId + ".upload";
			}
			if (TextUtils.isEmpty(uploadId)) {
				System.out.println("UploadServiceHelp-->error--> could not get uploadURL: "
								+ uploadId);
				return uploadURL;
			}
			// For type 4, planinfo reads its URL out of the response; other modes strip "/request"
			// from the code URL and append the id, so ".../report/request" with id "abc" gives
			// ".../report/abc".
			if (config.getDebugCTPType() == 4) {
				String url = config.getUploadCodeURL();
				if (testMode.equalsIgnoreCase("planinfo")) {
					uploadURL = UploadXMLUtil.getUploadCodePlaninfo(
							uploadResponse, false);
				} else
					uploadURL = url.replace("/request", "") + "/" + uploadId;
			} else if (config.getDebugCTPType() == 5) {
				// For type 5, only planinfo gets a URL, built as code URL + "/" + id, and any
				// other mode yields an empty URL before encoding.
				if (testMode.equalsIgnoreCase("planinfo"))
					uploadURL = config.getUploadCodeURL() + "/" + uploadId;
				else {
					uploadURL = "";
				}
			} else {
				uploadURL = "http://" + config.getUploadIp() + ":"
						+ config.getUploadPort() + "/" + uploadId;
			}
		} else {
			/**
			 * {"status":"200","detail":{"uploadcode":"..."}}
			 */
			String key = UploadXMLUtil.parseJsonServiceStatus(uploadResponse,
					"detail");
			// In JSON mode the uploadCode argument is not used; the URL is the detail.uploadcode
			// value parsed from the response, in the shape shown above.
			uploadId = UploadXMLUtil.parseJsonServiceStatus(key, "uploadcode");
			uploadURL = uploadId;
		}

		// Every branch that reaches this line is URL-encoded, including an empty type-5 result;
		// only the empty-id early return skips encoding.
		uploadURL = OTSCTPEncryptionUtil.encodeUrl(uploadURL);

		return uploadURL;
	}
	
	
	public String getUploadURL3(String testMode, 
			UploadConfig config, String atpId, String uploadCode) {
		String uploadURL = "";
		String uploadSuffix = "";
		if (config.getUploadHBURL().endsWith("/")) {
			uploadSuffix = atpId + File.separator + uploadCode;
		} else {
			uploadSuffix = File.separator + atpId + File.separator + uploadCode;
		}

		uploadURL = config.getUploadHBURL() + uploadSuffix;

		OTSLog.e("UploadServiceHelp", "111----uploadFileImmediately--url before encode-->***");

		uploadURL = OTSCTPEncryptionUtil.encodeUrl(uploadURL);

		OTSLog.e("UploadServiceHelp", "111----uploadFileImmediately--url after encode-->***");

		return uploadURL;
	}

	public String getuploadResponse(String appId, String testMode, 
			UploadConfig config, boolean isXML) {
		String uploadCodeUrl = "";
		String result = "";
		if (config.getDebugCTPType() == 4) {
			if (testMode.equalsIgnoreCase("planinfo")) {
				// For type 4 planinfo, ":9000/v3/ots/report/request" is swapped for
				// ":80/v3/ots/upload/request"; a configured URL that lacks that text is used
				// unchanged.
				uploadCodeUrl = config
						.getUploadCodeURL()
						.replace(":9000/v3/ots/report/request",
								":80/v3/ots/upload/request");
			} else
				uploadCodeUrl = config.getUploadCodeURL();
		} else if (config.getDebugCTPType() == 5) {
			if (testMode.equalsIgnoreCase("planinfo"))
				uploadCodeUrl = config.getUploadCodeURL();
			else
				uploadCodeUrl = config.getUploadHBURL();
		} else {
			// For types other than 4 and 5, the code service is always uploadapply.action on the
			// configured IP and port.
			uploadCodeUrl = "http://" + config.getUploadIp() + ":"
					+ config.getUploadPort() + "/uploadapply.action";
		}

		// An empty URL is logged and left empty rather than encoded.
		if (TextUtils.isEmpty(uploadCodeUrl)) {
			LogUtil.log("UploadServiceHelp-->getCompleteUploadCodeURL-->error-->uploadCodeUrl is empty");
			uploadCodeUrl = "";
		} else {
			OTSLog.e("", "111---upload--code url-->" + uploadCodeUrl);
			uploadCodeUrl = OTSCTPEncryptionUtil.encodeUrl(uploadCodeUrl);
		}
		OTSLog.e("", "111----uploadCode--url--encryption-->" + uploadCodeUrl);

		// The body is encoded against the already encoded URL, and the same value later decodes
		// the reply, so both steps must see identical URLs.
		String info = buildEncryptedBody(isXML, config, testMode, uploadCodeUrl);
		
		OTSLog.e("", "111----uploadCode--body--Encryption-->" + info);
		// getOriginalUploadCode performs the request; an empty or "-1" reply skips decoding and is
		// returned as is.
		info = UploadUtils.getOriginalUploadCode(uploadCodeUrl, info);
		if ((!TextUtils.isEmpty(info)) && (!info.equals("-1"))) {
			String res = OTSCTPEncryptionUtil.decode(uploadCodeUrl, info);
			OTSLog.e("", "111----uploadCode----res->***");
			String status = "";
			if (isXML) {
				status = UploadXMLUtil.parseServiceStatus(res,
						"UploadApplyResponse", "Status");
			} else {
				status = UploadXMLUtil.parseJsonServiceStatus(res, "status");
			}

			// A decoded reply whose status is "500" is replaced by the string "500"; any other
			// reply, including one with no status, is returned decoded in full.
			result = !TextUtils.isEmpty(status)
					&& status.equals("500") ? "500" : res;
		} else {
			result = info;
		}
		return result;
	}

	/**
	 * Returns "" when the list is null or empty, or when the request throws or answers nothing;
	 * returns "500" on a 500 status, and otherwise the whole decoded reply.
	 */
	public String uploadFile(String uploadURL, List uploadPaths, 
			int debugCTPType, boolean isXML) {
		ArrayList files = null;
		String result = "";
		if ((uploadPaths == null) || (uploadPaths.size() == 0)) {
			LogUtil.log("UploadServiceHelp-->warn-->uploadPaths is empty");
			files = null;
		} else {
			int index = 0;
			files = new ArrayList();
			for (String filePath : (List<String>) uploadPaths) {
				if (TextUtils.isEmpty(filePath)) {
					LogUtil.log("UploadServiceHelp-->warn-->file path is invalid: "
									+ filePath);
					continue;
				}
				File file = new File(filePath);
				if (!file.exists()) {
					LogUtil.log("UploadServiceHelp-->warn--> file is not exist :"
									+ filePath);
					continue;
				}
				// The index advances only for files that exist, so part names stay contiguous:
				// paths [a, "", b] give myFile0=a and myFile1=b.
				files.add(new UploadFileBean("myFile" + index, file));
				index++;
			}
		}
		// files is null only for a null or empty input; if every path was skipped, the request is
		// still sent with an empty list.
		if (files == null) {
			return result;
		}

		String res = "";
		try {
			OTSLog.e("", "111----uploadfile-url-->***");
			res = UploadUtils.uploadFiles(uploadURL, files);
		} catch (Exception ex) {
			LogUtil.log("UploadServiceHelp-->error-->upload failed:"
					+ ex.getMessage());
			res = "";
		}
		if (TextUtils.isEmpty(res)) {
			LogUtil.log("UploadServiceHelp-->warn-->upload result is empty: "
					+ res);
			result = "";
		} else {
			OTSLog.e("", "111----uploadfile--res--encryption->" + res);
			// The reply is decoded with the same URL that was used to send it, and the status is
			// then read in the format chosen by isXML.
			res = OTSCTPEncryptionUtil.decode(uploadURL, res);
			OTSLog.e("", "111----uploadfile--res-->" + res);
			String status = "";

			if (isXML) {
				status = UploadXMLUtil.parseServiceStatus(res,
						"UploadFileResponse", "Status");
			} else {
				status = UploadXMLUtil.parseJsonServiceStatus(res, "status");
			}
			LogUtil.log("UploadServiceHelp-->debug-->service status: " + status);

			result = !TextUtils.isEmpty(status)
					&& status.equals("500") ? "500" : res;
		}
		return result;
	}
}
