/*
 * Encodes bytes with java.util.Base64's standard encoder, padded and without line breaks.
 */
package com.chinamobile.ots.util.jcommon;

/**
 * Base64 text of bytes, on one line (no flag wraps it).
 */
public class Base64 {

	public static String encodeToString(byte[] input, int flags) {
		return java.util.Base64.getEncoder().encodeToString(input);
	}
}
