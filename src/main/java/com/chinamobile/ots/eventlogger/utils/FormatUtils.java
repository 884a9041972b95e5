/*
 * Number formatting for reports: rounding half-up to two decimals, and converting a byte count to
 * megabytes as text.
 */
package com.chinamobile.ots.eventlogger.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

public class FormatUtils {

	/** Two decimals, e.g. 1.005 -> "1.01". */
	public static String formatDouble2String(double value) {
		return String.format(Locale.US, "%.2f", formatDouble2Double(value));
	}

	public static double formatDouble2Double(double value) {
		// NaN or infinite input becomes 0, printed as "0.00".
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return 0;
		}
		// Going through Double.toString keeps the decimal as written, so 1.005 rounds up rather
		// than down as its binary value would.
		return new BigDecimal(Double.toString(value)).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	/** The traffic counters it is given are bytes (TrafficStats); the result is MB, two decimals. */
	public static String formatKBToMB(long bytes) {
		// Divides by 1048576 (1024 * 1024); e.g. 1572864 bytes give "1.50".
		return formatDouble2String(bytes / 1048576.0);
	}
}
