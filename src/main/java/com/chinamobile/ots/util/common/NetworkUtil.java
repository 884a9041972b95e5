package com.chinamobile.ots.util.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Current network facts for reports: type, WiFi name/signal, local address, APN.
 */
public class NetworkUtil {

	private static NetworkInfo activeInfo(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info != null && info.isConnectedOrConnecting() ? info : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** "WIFI", the mobile subtype name (e.g. "LTE") or "UNKNOWN". */
	public static String getCurrentNetwork(Context context) {
		NetworkInfo info = activeInfo(context);
		if (info == null) {
			return "UNKNOWN";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		}
		return info.getSubtypeName() == null || info.getSubtypeName().length() == 0 ? "UNKNOWN" : info.getSubtypeName();
	}

	/** Generation of the mobile network the phone camps on: "2G", "3G", "LTE", "5G" or "UNKNOWN". */
	public static String getCurrentInUseNetworkType(Context context) {
		int type = TelephonyManager.NETWORK_TYPE_UNKNOWN;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			type = tm.getDataNetworkType();
		} catch (Exception e) {
			NetworkInfo info = activeInfo(context);
			if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
				type = info.getSubtype();
			}
		}
		return generation(type);
	}

	/** "WIFI" when on WiFi, else the mobile generation. */
	public static String getCurrentConnectedNetworkType(Context context) {
		NetworkInfo info = activeInfo(context);
		if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		}
		return getCurrentInUseNetworkType(context);
	}

	private static String generation(int type) {
		switch (type) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
		case TelephonyManager.NETWORK_TYPE_GSM:
			return "2G";
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
			return "3G";
		case TelephonyManager.NETWORK_TYPE_LTE:
		case TelephonyManager.NETWORK_TYPE_IWLAN:
			return "LTE";
		case TelephonyManager.NETWORK_TYPE_NR:
			return "5G";
		default:
			return "UNKNOWN";
		}
	}

	/** Network standard name: the active network's subtype name, "WIFI", or "N/A". */
	public static String getNetWorkTypes(Context context) {
		NetworkInfo info = activeInfo(context);
		if (info == null) {
			return "N/A";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		}
		return info.getSubtypeName();
	}

	/** The standard name as the operator calls it (China Mobile's LTE is TD-LTE). */
	public static String getNetWorkTypes(Context context, String operator) {
		String type = getNetWorkTypes(context);
		if ("LTE".equalsIgnoreCase(type) && operator != null && operator.contains("CMCC")) {
			return "TD-LTE";
		}
		return type;
	}

	private static WifiInfo wifiInfo(Context context) {
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			return wm.getConnectionInfo();
		} catch (Exception e) {
			return null;
		}
	}

	public static String getWifiSSID(Context context) {
		WifiInfo info = wifiInfo(context);
		if (info == null || info.getSSID() == null) {
			return "N/A";
		}
		return info.getSSID().replace("\"", "");
	}

	/** WiFi RSSI in dBm. */
	public static String getWifiSingal(Context context) {
		WifiInfo info = wifiInfo(context);
		return info == null ? "N/A" : String.valueOf(info.getRssi());
	}

	/** First non-loopback IPv4 address of the device, or "N/A". */
	public static String getLocalIP() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && addr.getAddress().length == 4) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
		}
		return "N/A";
	}

	/** APN (extra info of the mobile connection), "WIFI" on WiFi, or "N/A". */
	public static String getAPNType(Context context) {
		NetworkInfo info = activeInfo(context);
		if (info == null) {
			return "N/A";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		}
		return info.getExtraInfo() == null ? "N/A" : info.getExtraInfo();
	}
}
