// Stand-in for the server SDK's message encoding (not available). One class both sides use: the
// client and the stand-in servers (stubs/src/run/java/standin) encode what they send and decode what
// they receive with it. Bodies travel as Base64 text; encodeUrl moves a URL's query into one
// Base64url parameter "q" (path kept, so servers still route by path) and queryOf turns it back.
package com.chinamobile.ots.jcommon.support;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class OTSCTPEncryptionUtil {

	public static String encodeUrl(String url) {
		int q = url == null ? -1 : url.indexOf('?');
		if (q < 0 || q == url.length() - 1) {
			return url;
		}
		return url.substring(0, q + 1) + "q=" + Base64.getUrlEncoder().withoutPadding()
				.encodeToString(url.substring(q + 1).getBytes(StandardCharsets.UTF_8));
	}

	/** The plain query of a URL made by encodeUrl ("" when it has none). */
	public static String queryOf(String encodedQuery) {
		if (encodedQuery == null || !encodedQuery.startsWith("q=")) {
			return encodedQuery == null ? "" : encodedQuery;
		}
		return new String(Base64.getUrlDecoder().decode(encodedQuery.substring(2)), StandardCharsets.UTF_8);
	}

	public static String encode(String url, String body) {
		return body == null ? null : Base64.getEncoder().encodeToString(body.getBytes(StandardCharsets.UTF_8));
	}

	public static String decode(String url, String data) {
		return data == null ? null : new String(Base64.getMimeDecoder().decode(data.trim()), StandardCharsets.UTF_8);
	}
}
