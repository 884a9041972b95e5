package com.chinamobile.ots.util.common;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.chinamobile.ots.util.jcommon.TextUtils;

/**
 * SIM facts (IMSI, operator, serial); "N/A" where the system does not give them.
 */
public class SIMUtil {

	private static TelephonyManager tm(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static String getIMSI(Context context) {
		try {
			String imsi = tm(context).getSubscriberId();
			return imsi == null || imsi.length() == 0 ? "N/A" : imsi;
		} catch (Exception e) {
			return "N/A";
		}
	}

	/** Operator of the SIM with its MNC, e.g. "CMCC(00)"; "N/A" without IMSI. */
	public static String getOperatorInfo(Context context) {
		String imsi = getIMSI(context);
		if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46004") || imsi.startsWith("46007")
				|| imsi.startsWith("46008")) {
			return "CMCC(" + imsi.substring(3, 5) + ")";
		} else if (imsi.startsWith("46001") || imsi.startsWith("46006") || imsi.startsWith("46009")) {
			return "CUCC(" + imsi.substring(3, 5) + ")";
		} else if (imsi.startsWith("46003") || imsi.startsWith("46005") || imsi.startsWith("46011")) {
			return "CTCC(" + imsi.substring(3, 5) + ")";
		} else if (imsi.length() >= 5 && TextUtils.isNumeric(imsi)) {
			return imsi.substring(0, 5);
		}
		return "N/A";
	}

	/** The MNC (digits 4-5) of an IMSI, or def when there is none. */
	public static String getMNCByIMSI(String imsi, String def) {
		if (imsi == null || imsi.length() < 5 || !TextUtils.isNumeric(imsi)) {
			return def;
		}
		return imsi.substring(3, 5);
	}

	public static String getSimSerialNumber(Context context) {
		try {
			String serial = tm(context).getSimSerialNumber();
			return serial == null || serial.length() == 0 ? "N/A" : serial;
		} catch (Exception e) {
			return "N/A";
		}
	}
}
