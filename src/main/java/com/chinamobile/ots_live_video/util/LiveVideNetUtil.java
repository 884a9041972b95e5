/*
 * Reports the device's active connection as a text label and keeps shared number and date
 * formatters. getCurrentNetworkUseMethoddispatchNetWorkTypes reads the active NetworkInfo. It
 * turns a mobile subtype code into a base name through getNetworkTypeName, reads an operator label
 * from the IMSI prefix through getOperationInfo, and combines the two into a radio-technology
 * label. getNetworkTypeName falls back to getcurrentNetworkNoWifi for codes its switch does not
 * list, while getcurrentNetwork returns the system subtype name without any renaming. The
 * formatters are single shared instances, and SimpleDateFormat and DecimalFormat are not
 * synchronized, so use from several threads at once needs outside locking.
 */
package com.chinamobile.ots_live_video.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class LiveVideNetUtil {
    /**
     * "#" digits are optional, so trailing zeros are dropped and at most two decimals are kept:
     * 2.5 gives "2.5" and 2.456 gives "2.46" under the default half-even rounding.
     */
    public static DecimalFormat decFormat = new DecimalFormat("#.##");
    public static DecimalFormat decFormat2 = new DecimalFormat("0.0");
    /**
     * "0" digits are always printed, so 2.5 gives "2.50"; decFormat2 and decFormat4 do the same
     * with one and three decimals.
     */
    public static DecimalFormat decFormat3 = new DecimalFormat("0.00");
    public static DecimalFormat decFormat4 = new DecimalFormat("0.000");
    /**
     * Keeps up to six decimals and drops trailing zeros.
     */
    public static DecimalFormat decFormat5 = new DecimalFormat("#.######");
    /**
     * Milliseconds (SSS) follow the seconds after a colon.
     */
    public static SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
    public static SimpleDateFormat sdFormat1 = new SimpleDateFormat("MM/dd/yy HH:mm");
    /**
     * These patterns use underscores instead of colons and spaces, so the result can be used
     * inside a file name.
     */
    public static SimpleDateFormat sdFormat2 = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss");
    public static SimpleDateFormat sdFormat3 = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
    public static SimpleDateFormat sdFormat4 = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS");
    /************************转换时间戳*******************/
    @SuppressLint("SimpleDateFormat")
    public static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
    @SuppressLint("SimpleDateFormat")
    public static SimpleDateFormat formatFile = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_sss");
    @SuppressLint("SimpleDateFormat")
    public static SimpleDateFormat formatshort = new SimpleDateFormat("MM-dd HH:mm");

    /**
     * Returns "WIFI" for Wi-Fi and the system subtype name for mobile. It returns "UNKNOWN" for a
     * null context, for no active network, for a disconnected one, or for any other transport
     * type.
     */
    public static String getcurrentNetwork(Context context) {
        String type = "UNKNOWN";
        if (context != null) {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if ((info != null) && (info.isConnectedOrConnecting())) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    type = "WIFI";
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {

                    ConnectivityManager connectivity2 = (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info2 = connectivity2.getActiveNetworkInfo();
                    type = info2.getSubtypeName();

                }
            }
        }
        return type;
    }

    // 按运营商区分的网络制式判断方法
    public static String getCurrentNetworkUseMethoddispatchNetWorkTypes(Context context) {
        // Returns "UNKNOWN" when there is no active or connecting network and "WIFI" on Wi-Fi. For
        // mobile it returns a label built from the subtype name and the operator label, and any
        // other transport also gets "UNKNOWN". Unlike getcurrentNetwork, context is dereferenced
        // without a null check.
        String type = "UNKNOWN";
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            return type;
        }
        if (networkInfo.getType() == (ConnectivityManager.TYPE_WIFI)) {
            return "WIFI";
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            ConnectivityManager connectivity2 = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info2 = connectivity2.getActiveNetworkInfo();
            // The raw subtype code is mapped to one of the literal names compared below.
            int n = info2.getSubtype();
            String nettype = getNetworkTypeName(n, context);
            // Holds a label such as "CMCC(00)"; the checks below use contains, so the bracketed
            // suffix does not matter.
            String operationInfo = getOperationInfo(context);

            // CDMA-family and 2G names are renamed whatever the operator is, for example "1xRTT"
            // becomes "CDMA 1x" and "EVDO rev. A" becomes "CDMA EVDO A".
            if (nettype.equalsIgnoreCase("1xRTT"))

            {
                return "CDMA 1x";
            } else if (nettype.equalsIgnoreCase("CDMA"))

            {
                return "CDMA";
            } else if (nettype.equalsIgnoreCase("EDGE"))

            {
                return "EDGE";
            } else if (nettype.equalsIgnoreCase("eHRPD"))

            {
                return "eHRPD";
            } else if (nettype.equalsIgnoreCase("EVDO rev. 0"))

            {
                return "CDMA EVDO 0";
            } else if (nettype.equalsIgnoreCase("EVDO rev. A"))

            {
                return "CDMA EVDO A";
            } else if (nettype.equalsIgnoreCase("EVDO rev. B"))

            {
                return "CDMA EVDO B";
            } else if (nettype.equalsIgnoreCase("GPRS"))

            {
                return "GPRS";
            } else if (nettype.equalsIgnoreCase("HSDPA"))

            {
                // For 3G names the operator chooses the prefix: a CMCC label gives "TD-SCDMA ...",
                // a CUCC or CMPAK label gives "WCDMA ...", and CTCC keeps the base name. For
                // example, HSDPA with "CUCC(01)" becomes "WCDMA HSDPA". A label with none of these
                // markers, such as "N/A", falls out of the inner chain and reaches the final
                // return nettype.
                if (operationInfo.contains("CMCC"))

                {
                    return "TD-SCDMA HSDPA";
                } else if (operationInfo.contains("CUCC") || operationInfo.contains("CMPAK")) {
                    return "WCDMA HSDPA";
                } else if (operationInfo.contains("CTCC"))

                {
                    return nettype;
                }
            } else if (nettype.equalsIgnoreCase("HSPA"))

            {
                if (operationInfo.contains("CMCC"))

                {
                    return "TD-SCDMA HSPA";
                } else if (operationInfo.contains("CUCC") || operationInfo.contains("CMPAK")) {
                    return "WCDMA HSPA";
                } else if (operationInfo.contains("CTCC"))

                {
                    return nettype;
                }
            } else if (nettype.equalsIgnoreCase("HSPA+"))

            {

                if (operationInfo.contains("CMCC"))

                {
                    return "TD-SCDMA HSDPA";
                } else if (operationInfo.contains("CUCC") || operationInfo.contains("CMPAK")) {
                    return "WCDMA HSPA+";
                } else if (operationInfo.contains("CTCC"))

                {
                    return nettype;
                }
            } else if (nettype.equalsIgnoreCase("HSUPA"))

            {
                if (operationInfo.contains("CMCC"))

                {
                    return "TD-SCDMA HSUPA";
                } else if (operationInfo.contains("CUCC") || operationInfo.contains("CMPAK")) {
                    return "WCDMA HSUPA";
                } else if (operationInfo.contains("CTCC"))

                {
                    return nettype;
                }
            } else if (nettype.equalsIgnoreCase("LTE"))

            {
                // CMCC gives "TD-LTE", while CUCC, CMPAK and CTCC all give "FDD-LTE". Any other
                // label falls through and returns "LTE".
                if (operationInfo.contains("CMCC"))

                {
                    return "TD-LTE";
                } else if (operationInfo.contains("CUCC") || operationInfo.contains("CMPAK")) {
                    return "FDD-LTE";
                } else if (operationInfo.contains("CTCC"))

                {
                    return "FDD-LTE";
                }
            } else if (nettype.equalsIgnoreCase("UMTS"))

            {
                if (operationInfo.contains("CMCC"))

                {
                    return "TD-SCDMA";
                } else if (operationInfo.contains("CUCC") || operationInfo.contains("CMPAK")) {
                    return "WCDMA";
                } else if (operationInfo.contains("CTCC"))

                {
                    return nettype;
                }
            }
            // Names with no branch come back unchanged, such as "iDen", "TD-SCDMA" or a system
            // subtype name from the default case.
            return nettype;
        }
        // Reached only for a connected transport that is neither Wi-Fi nor mobile.
        return type;
    }

    /**
     * The returned strings must equal, ignoring case, the literals tested in
     * getCurrentNetworkUseMethoddispatchNetWorkTypes. Renaming one here drops it out of that
     * chain, and it would then be returned unchanged.
     */
    private static String getNetworkTypeName(int type, Context context) {
        String strNetworkType = "";
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                strNetworkType = "GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                strNetworkType = "EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                strNetworkType = "UMTS";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                strNetworkType = "HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                strNetworkType = "HSUPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                strNetworkType = "HSPA";
                break;
            case 15:  //TelephonyManager.NETWORK_TYPE_HSPAP：
                strNetworkType = "HSPA+";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                strNetworkType = "CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                strNetworkType = "EVDO rev. 0";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                strNetworkType = "EVDO rev. A";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                strNetworkType = "EVDO rev. B";
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                strNetworkType = "1xRTT";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                strNetworkType = "eHRPD";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                strNetworkType = "iDen";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                strNetworkType = "LTE";
                break;

            // Codes 17 and 19 are matched as raw numbers; 19 yields "LTE", so it takes the
            // caller's LTE branch.
            case 17:
                strNetworkType = "TD-SCDMA";
                break;
            case 19:  // LTE CA
                strNetworkType = "LTE";
                break;

            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                strNetworkType = "UNKNOWN";
                // For one specific device model, an unknown subtype is reported as "EDGE".
                if (Build.MODEL.equalsIgnoreCase("HTC M8f")) {
                    strNetworkType = "EDGE";
                }
                break;
            default:
                // Codes the switch does not list use the system subtype name, which the caller
                // returns unchanged unless it equals one of its literals.
                strNetworkType = getcurrentNetworkNoWifi(context);
                break;
        }

        return strNetworkType;
    }

    /**
     * @Description: 需要READ_PHONE_STATE权限
     */
    public static String getOperationInfo(Context mContext) {
        // A null context gives the same "N/A" as a missing IMSI.
        if (mContext == null) {
            return "N/A";
        }

        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        return getOperationInfo(telephonyManager);
    }

    /**
     * Picks an operator label by IMSI prefix; telephonyManager must be non-null. Most labels
     * contain a marker that the network-type chain looks for ("CMCC", "CUCC", "CTCC" or "CMPAK").
     * "--(20)" and "N/A" contain none, and "N/A" is returned for a null IMSI or an unmatched
     * prefix.
     */
    public static String getOperationInfo(TelephonyManager telephonyManager) {
        // IMSI SubscriberId 数据来源于 SIM 卡
        // 使用前，先检查SIM卡是否存在。
        String operator;
        String IMSI = telephonyManager.getSubscriberId();
        if (IMSI == null) {
            operator = "N/A";
        } else {
            if (IMSI.startsWith("46000") || IMSI.startsWith("46002") || IMSI.startsWith("46007"))// 中国移动
            {
                operator = "CMCC";
                // The general label is set first and then narrowed by the exact five-character
                // prefix. These prefixes exclude each other, so at most one narrowing applies, for
                // example "46002..." gives "CMCC(02)".
                if (IMSI.startsWith("46000"))
                    operator = "CMCC(00)";

                if (IMSI.startsWith("46002"))
                    operator = "CMCC(02)";

                if (IMSI.startsWith("46007"))
                    operator = "CMCC(07)";

            } else if (IMSI.startsWith("46001") || IMSI.startsWith("46006"))// 中国联通
            {
                operator = "CUCC";
                if (IMSI.startsWith("46001"))
                    operator = "CUCC(01)";
                if (IMSI.startsWith("46006"))
                    operator = "CUCC(06)";
            } else if (IMSI.startsWith("46003") || IMSI.startsWith("46005"))// 中国电信
            {
                operator = "CTCC";
                if (IMSI.startsWith("46003"))
                    operator = "CTCC(03)";

                if (IMSI.startsWith("46005"))
                    operator = "CTCC(05)";

            } else if (IMSI.startsWith("46020"))// 中国铁通
            {
                operator = "--(20)";
            } else if (IMSI.startsWith("41004"))// 巴基斯坦
            {
                operator = "ZONG CMPAK(04)";

            } else
                operator = "N/A";
        }
        return operator;
    }

    /**
     * Unlike getcurrentNetwork, it does not check the transport type, so it returns the subtype
     * name of any active or connecting network. context must be non-null.
     */
    public static String getcurrentNetworkNoWifi(Context context) { //get combine networks

        String type = "UNKNOWN";
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info != null && info.isConnectedOrConnecting()) {

            ConnectivityManager connectivity2 = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info2 = connectivity2.getActiveNetworkInfo();
            type = info2.getSubtypeName();
        }
        return type;
    }

    /**
     * Returns true only when some network reports CONNECTED, so a network that is still connecting
     * gives false, unlike the isConnectedOrConnecting checks above. A null manager or an empty
     * list also gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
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
