/*
 * Network and format helpers: shared number and date formats, and functions that describe the
 * phone's active connection as text. getcurrentNetwork and getcurrentNetworkNoWifi return the
 * system's own subtype name. getCurrentNetworkUseMethoddispatchNetWorkTypes maps the numeric
 * subtype to a name through getNetworkTypeName, then refines that name with the operator label
 * that getOperationInfo derives from the subscriber ID prefix. getNetworkTypeName falls back to
 * getcurrentNetworkNoWifi for subtype numbers it does not list. isNetworkAvailable answers only
 * whether any network is connected.
 */
package com.chinamobile.ots.videotest.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class UtilsMethod {

    /**
     * Optional digits: 1.5 formats as "1.5", 2.0 as "2", and 1.456 as "1.46".
     */
    public static DecimalFormat decFormat = new DecimalFormat("#.##");

    public static DecimalFormat decFormat2 = new DecimalFormat("0.0");

    /**
     * Fixed digits: 1.5 formats as "1.50".
     */
    public static DecimalFormat decFormat3 = new DecimalFormat("0.00");

    public static DecimalFormat decFormat4 = new DecimalFormat("0.000");

    /**
     * Up to six decimals, with trailing zeros dropped.
     */
    public static DecimalFormat decFormat5 = new DecimalFormat("#.######");

    public static SimpleDateFormat sdFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss:SSS");
    public static SimpleDateFormat sdFormat1 = new SimpleDateFormat(
            "MM/dd/yy HH:mm");
    /**
     * Underscores stand in for colons here and below, so the results can be used in file names.
     */
    public static SimpleDateFormat sdFormat2 = new SimpleDateFormat(
            "yyyy-MM-dd_HH_mm_ss");
    public static SimpleDateFormat sdFormat3 = new SimpleDateFormat(
            "yyyy_MM_dd_HH_mm_ss");
    public static SimpleDateFormat sdFormat4 = new SimpleDateFormat(
            "yyyy_MM_dd_HH_mm_ss_SSS");

    /**
     * Returns "UNKNOWN" for a null context, for no active or connecting network, or for a type
     * other than Wi-Fi or mobile; for mobile it returns the system subtype name unchanged.
     */
    public static String getcurrentNetwork(Context context) {
        String strNetworkType = "UNKNOWN";
        if (context != null) {
            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    strNetworkType = "WIFI";
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    strNetworkType = ((ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE))
                            .getActiveNetworkInfo().getSubtypeName();
                }
            }
        }
        return strNetworkType;
    }

    /**
     * The context must not be null; it is dereferenced at once.
     */
    public static String getCurrentNetworkUseMethoddispatchNetWorkTypes(
            Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // The numeric subtype is looked up, not the system's name, so the labels come from
                // getNetworkTypeName's own table.
                int idx = ((ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getActiveNetworkInfo().getSubtype();
                String netWorkType = UtilsMethod.getNetworkTypeName(idx,
                        context);
                // The operator label is matched by substring, so every prefix variant of one
                // operator's label, whatever its suffix in parentheses, takes the same branch.
                String opertionStr = getOperationInfo(context);
                if (netWorkType.equalsIgnoreCase("1xRTT")) {
                    return "CDMA 1x";
                } else if (netWorkType.equalsIgnoreCase("CDMA")) {
                    return "CDMA";
                } else if (netWorkType.equalsIgnoreCase("EDGE")) {
                    return "EDGE";
                } else if (netWorkType.equalsIgnoreCase("eHRPD")) {
                    return "eHRPD";
                } else if (netWorkType.equalsIgnoreCase("EVDO rev. 0")) {
                    return "CDMA EVDO 0";
                } else if (netWorkType.equalsIgnoreCase("EVDO rev. A")) {
                    return "CDMA EVDO A";
                } else if (netWorkType.equalsIgnoreCase("EVDO rev. B")) {
                    return "CDMA EVDO B";
                } else if (netWorkType.equalsIgnoreCase("GPRS")) {
                    return "GPRS";
                } else if (netWorkType.equalsIgnoreCase("HSDPA")) {
                    // Operator checks run in order and the first tag found decides; a label with
                    // no special name, including "N/A", falls through to the plain subtype name.
                    if (opertionStr.contains("CMCC"))
                        return "TD-SCDMA HSDPA";
                    if (opertionStr.contains("CUCC") || opertionStr.contains("CMPAK"))
                        return "WCDMA HSDPA";
                    if (opertionStr.contains("CTCC"))
                        return netWorkType;
                    return netWorkType;
                } else if (netWorkType.equalsIgnoreCase("HSPA")) {
                    if (opertionStr.contains("CMCC"))
                        return "TD-SCDMA HSPA";
                    if (opertionStr.contains("CUCC") || opertionStr.contains("CMPAK"))
                        return "WCDMA HSPA";
                    if (opertionStr.contains("CTCC"))
                        return netWorkType;
                    return netWorkType;
                } else if (netWorkType.equalsIgnoreCase("HSPA+")) {
                    if (opertionStr.contains("CMCC"))
                        return "TD-SCDMA HSDPA";
                    if (opertionStr.contains("CUCC") || opertionStr.contains("CMPAK"))
                        return "WCDMA HSPA+";
                    if (opertionStr.contains("CTCC"))
                        return netWorkType;
                    return netWorkType;
                } else if (netWorkType.equalsIgnoreCase("HSUPA")) {
                    if (opertionStr.contains("CMCC"))
                        return "TD-SCDMA HSUPA";
                    if (opertionStr.contains("CUCC") || opertionStr.contains("CMPAK"))
                        return "WCDMA HSUPA";
                    if (opertionStr.contains("CTCC"))
                        return netWorkType;
                    return netWorkType;
                } else if (netWorkType.equalsIgnoreCase("LTE")) {
                    if (opertionStr.contains("CMCC"))
                        return "TD-LTE";
                    if (opertionStr.contains("CUCC"))
                        return "FDD-LTE";
                    if (opertionStr.contains("CMPAK"))
                        return "FDD-LTE";
                    if (opertionStr.contains("CTCC"))
                        return "FDD-LTE";
                    return netWorkType;
                } else if (netWorkType.equalsIgnoreCase("UMTS")) {
                    if (opertionStr.contains("CMCC"))
                        return "TD-SCDMA";
                    if (opertionStr.contains("CUCC") || opertionStr.contains("CMPAK"))
                        return "WCDMA";
                    if (opertionStr.contains("CTCC"))
                        return netWorkType;
                    return netWorkType;
                } else {
                    return netWorkType;
                }
            }
        }
        return "UNKNOWN";
    }

    /**
     * Case values are the numeric subtypes reported by NetworkInfo.getSubtype; 13 and 19 both map
     * to "LTE".
     */
    private static String getNetworkTypeName(int dType, Context context) {
        String netWorkTypeName = "UNKNOWN";
        switch (dType) {
            case 1:
                netWorkTypeName = "GPRS";
                break;
            case 2:
                netWorkTypeName = "EDGE";
                break;
            case 3:
                netWorkTypeName = "UMTS";
                break;
            case 4:
                netWorkTypeName = "CDMA";
                break;
            case 5:
                netWorkTypeName = "EVDO rev. 0";
                break;
            case 6:
                netWorkTypeName = "EVDO rev. A";
                break;
            case 7:
                netWorkTypeName = "1xRTT";
                break;
            case 8:
                netWorkTypeName = "HSDPA";
                break;
            case 9:
                netWorkTypeName = "HSUPA";
                break;
            case 10:
                netWorkTypeName = "HSPA";
                break;
            case 11:
                netWorkTypeName = "iDen";
                break;
            case 12:
                netWorkTypeName = "EVDO rev. B";
                break;
            case 13:
                netWorkTypeName = "LTE";
                break;
            case 14:
                netWorkTypeName = "eHRPD";
                break;
            case 15:
                netWorkTypeName = "HSPA+";
                break;
            case 17:
                netWorkTypeName = "TD-SCDMA";
                break;
            case 19:
                netWorkTypeName = "LTE";
                break;
            // Subtype 0 stays "UNKNOWN" except on one device model, which is reported as "EDGE".
            case 0:
                if (Build.MODEL.equalsIgnoreCase("HTC M8f")) {
                    netWorkTypeName = "EDGE";
                }
                break;
            default:
                // Unlisted values, such as 16 or 18, take the system's subtype name for the active
                // connection, or "UNKNOWN" if there is none.
                netWorkTypeName = getcurrentNetworkNoWifi(context);
                break;
        }
        return netWorkTypeName;
    }

    /*
     * 获取国家码和运营商
     */
    public static String getOperationInfo(Context context) {
        // A null context yields "N/A" before any service lookup.
        if (context == null)
            return "N/A";
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return getOperationInfo(telephonyManager);
    }

    /*
     * 获取国家码和运营商
     */
    public static String getOperationInfo(TelephonyManager telephonyManager) {
        String operation = "N/A";
        // A null subscriber ID, for example with no SIM, gives "N/A".
        String IMSI = telephonyManager.getSubscriberId();
        if (IMSI != null) {
            // Each prefix maps to an operator tag followed by the prefix's last two digits in
            // parentheses, so an ID starting 46002 gives a label ending "(02)"; the outer group
            // tests only repeat the inner ones, so exactly one inner test matches.
            if (IMSI.startsWith("46000") || IMSI.startsWith("46002")
                    || IMSI.startsWith("46007")) {
                if (IMSI.startsWith("46000")) {
                    operation = "CMCC(00)";
                }
                if (IMSI.startsWith("46002")) {
                    operation = "CMCC(02)";
                }
                if (IMSI.startsWith("46007")) {
                    operation = "CMCC(07)";
                }
            } else if (IMSI.startsWith("46001") || IMSI.startsWith("46006")) {
                if (IMSI.startsWith("46001")) {
                    operation = "CUCC(01)";
                }
                if (IMSI.startsWith("46006")) {
                    operation = "CUCC(06)";
                }
            } else if (IMSI.startsWith("46003") || IMSI.startsWith("46005")) {
                if (IMSI.startsWith("46003")) {
                    operation = "CTCC(03)";
                }
                if (IMSI.startsWith("46005")) {
                    operation = "CTCC(05)";
                }
            } else if (IMSI.startsWith("46020")) {
                // This label contains none of the tags tested by the network-type mapping, so such
                // subscribers get plain subtype names there.
                operation = "--(20)";
            } else if (IMSI.startsWith("41004")) {
                operation = "ZONG CMPAK(04)";
            } else {
                // 其他
                operation = "N/A";
            }
        }else{
        	operation = "N/A";
        }
        return operation;
    }

    /**
     * Works like getcurrentNetwork's mobile branch but for any connected type, so on Wi-Fi it
     * returns whatever subtype name the system reports instead of "WIFI"; the context must not be
     * null.
     */
    public static String getcurrentNetworkNoWifi(Context context) {
        String strNetworkType = "UNKNOWN";
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            {
                strNetworkType = ((ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getActiveNetworkInfo().getSubtypeName();
            }
        }
        return strNetworkType;
    }

    /**
     * Scans every network the service knows, not only the active one, and returns true on the
     * first in the CONNECTED state; connecting networks do not count, unlike the other methods
     * here.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null && info.length > 0) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
