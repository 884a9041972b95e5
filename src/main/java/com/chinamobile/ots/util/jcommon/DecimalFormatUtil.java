/*
 * Formats numbers with a fixed count of decimals, and US symbols keep the decimal separator a dot
 * in every device locale. Example: 1.5f gives 1.50, and format3 of 2 gives 2.000.
 */
package com.chinamobile.ots.util.jcommon;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Fixed-decimals number text.
 */
public class DecimalFormatUtil {

	public static String format2(float value) {
		return new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
	}

	public static String format3(double value) {
		return new DecimalFormat("0.000", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
	}
}
