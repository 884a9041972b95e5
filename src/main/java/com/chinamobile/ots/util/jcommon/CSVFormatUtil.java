/*
 * Escapes one CSV field, and null becomes an empty field.
 */
package com.chinamobile.ots.util.jcommon;

/**
 * CSV field quoting.
 */
public class CSVFormatUtil {

	/** Quotes a field holding a comma, quote or line break, doubling its quotes. */
	public static String formatCommaAndQuoToken(String token) {
		if (token == null) {
			return "";
		}
		if (token.contains(",") || token.contains("\"") || token.contains("\n") || token.contains("\r")) {
			// Example: the text a"b becomes "a""b", with the inner quote doubled and the whole
			// wrapped.
			return "\"" + token.replace("\"", "\"\"") + "\"";
		}
		return token;
	}
}
