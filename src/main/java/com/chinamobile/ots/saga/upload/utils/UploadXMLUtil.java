package com.chinamobile.ots.saga.upload.utils;

import org.json.JSONObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Bodies of the upload-code request and readers of the report server's replies
 * (XML &lt;UploadApplyResponse&gt;/&lt;UploadFileResponse&gt; or JSON {"status","detail"}).
 */
public class UploadXMLUtil {

	private static String xml(String root, String[] tags, String[] values) {
		StringBuilder sb = new StringBuilder("<" + root + ">");
		for (int i = 0; i < tags.length; i++) {
			sb.append('<').append(tags[i]).append('>').append(values[i]).append("</").append(tags[i]).append('>');
		}
		return sb.append("</").append(root).append('>').toString();
	}

	/** testMode, devType, devModel, devMAC, devImei, probeID, md5 */
	public static String buileUploadXMLInfo(String[] params) {
		return xml("UploadApplyRequest", new String[]{"TestMode", "DevType", "DevModel", "DevMAC",
				"DevImei", "ProbeID", "MD5"}, params);
	}

	/** appUID, probeID, testMode, md5 */
	public static String buileUploadXMLInfoV3(String[] params) {
		return xml("UploadApplyRequest", new String[]{"AppUID", "ProbeID", "TestMode", "MD5"}, params);
	}

	public static String buileUploadJsonInfoV3(String[] params, String type, String extra) {
		try {
			return new JSONObject().put("appuid", params[0]).put("probeid", params[1])
					.put("testmode", params[2]).put("md5", params[3]).put("type", type)
					.put("extra", extra).toString();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The code the server issued: the XML UploadCode, or the last path part of the JSON
	 * detail.uploadcode (which is the whole upload URL).
	 */
	public static String getUploadCode(String response, boolean isXML) {
		if (isXML) {
			return parseServiceStatus(response, "UploadApplyResponse", "UploadCode");
		}
		String url = getUploadCodePlaninfo(response, false);
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/** The upload URL the server gave (JSON detail.uploadcode). */
	public static String getUploadCodePlaninfo(String response, boolean isXML) {
		if (isXML) {
			return parseServiceStatus(response, "UploadApplyResponse", "UploadCode");
		}
		return parseJsonServiceStatus(parseJsonServiceStatus(response, "detail"), "uploadcode");
	}

	public static String parseServiceStatus(String xml, String root, String child) {
		Matcher m = Pattern.compile("<" + root + ">.*?<" + child + ">(.*?)</" + child + ">",
				Pattern.DOTALL).matcher(xml == null ? "" : xml);
		return m.find() ? m.group(1).trim() : "";
	}

	/** A value of the reply as text; an object value comes back as its JSON text. */
	public static String parseJsonServiceStatus(String json, String key) {
		try {
			Object value = new JSONObject(json).opt(key);
			return value == null ? "" : value.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
