/*
 * Builds hex MD5 digests of UTF-8 text, from one string or from several strings concatenated.
 */
package com.chinamobile.ots.util.jcommon;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Builder {

	/** Lower-case hex MD5 of the UTF-8 text. */
	public static String getMD5(String text) throws NoSuchAlgorithmException {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			// Each byte becomes exactly two hex digits, negative bytes included, so the result is
			// always 32 characters; byte 0x0a gives 0a.
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	/** MD5 of the texts joined. */
	public static String getMD5(String[] texts) throws NoSuchAlgorithmException {
		StringBuilder sb = new StringBuilder();
		for (String text : texts) {
			// Texts are joined with no separator, so {ab, c} and {a, bc} give the same digest.
			sb.append(text);
		}
		return getMD5(sb.toString());
	}
}
