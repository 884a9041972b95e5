// Stand-in for the server SDK's message encryption (not available): the stand-in servers speak
// plain text, so URLs and bodies pass through unchanged.
package com.chinamobile.ots.jcommon.support;

public class OTSCTPEncryptionUtil {

	public static String encodeUrl(String url) {
		return url;
	}

	public static String encode(String url, String body) {
		return body;
	}

	public static String decode(String url, String data) {
		return data;
	}
}
