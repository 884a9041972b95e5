/*
 * Static helpers for an Android app: shared number and date formats, network-type and operator
 * detection through ConnectivityManager and TelephonyManager, and a helper that hands out newly
 * appended report lines. In getCurrentNetworkUseMethoddispatchNetWorkTypes, the active mobile
 * subtype becomes a name through getNetworkTypeBySubtype, which falls back to
 * getcurrentNetworkNoWifi. The 3G and 4G names are then refined by the operator tag from
 * getOperationInfo. The network methods query the system services on each call and keep no state.
 */
package com.chinamobile.ots.weakcover.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.text.SimpleDateFormat;

public class UtilsMethod {
	/**
	 * 数据格式转化
	 */
	public static DecimalFormat decFormat = new DecimalFormat("#.##");
	public static DecimalFormat decFormat2 = new DecimalFormat("0.0");
	public static DecimalFormat decFormat3 = new DecimalFormat("0.00");
	public static DecimalFormat decFormat4 = new DecimalFormat("0.000");
	public static DecimalFormat decFormat5 = new DecimalFormat("#.######");
	public static SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
	public static SimpleDateFormat sdFormat1 = new SimpleDateFormat("MM/dd/yy HH:mm");
	public static SimpleDateFormat sdFormat2 = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss");
	public static SimpleDateFormat sdFormat3 = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
	public static SimpleDateFormat sdFormat4 = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS");
	
	/**
	 * 获取网络类型
	 */
	public static String getcurrentNetwork(Context context) {
		// A null context yields "UNKNOWN", as does a connected network that is neither Wi-Fi nor
		// mobile.
		String result = "UNKNOWN";
		if (context != null) {
			NetworkInfo activeNetInfo = ((ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
			if (activeNetInfo != null && activeNetInfo.isConnectedOrConnecting()) {
				if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					result = "WIFI";
				} else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					// For a mobile connection the label is the platform's subtype name, read from
					// a fresh query of the active network.
					result = ((ConnectivityManager) context
							.getSystemService(Context.CONNECTIVITY_SERVICE))
							.getActiveNetworkInfo().getSubtypeName();
				}
			}
		}
		return result;
	}
	
	/**
	 * 获取网络类型（EVDO CDMA是合并起来的）
	 */
	public static String getCurrentNetworkUseMethoddispatchNetWorkTypes(
			Context context) {
		String result = "UNKNOWN";
		// context is dereferenced with no null check here, so it must be non-null.
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = conn.getActiveNetworkInfo();
		if(activeNetInfo != null && activeNetInfo.isConnectedOrConnecting())
		{
			if(activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI)	result = "WIFI";
			else if(activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE)
			{
				int type = ((ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE))
						.getActiveNetworkInfo().getSubtype();
				
				// The raw name is mapped to a display label below. For HSDPA, HSPA, HSPA+, HSUPA,
				// LTE and UMTS the label also depends on the operator tag.
				String netType = getNetworkTypeBySubtype(type, context);
				String operatorInfo = getOperationInfo(context);
				
				// The CDMA, EDGE, GPRS and EVDO names map to fixed labels. Any name not listed,
				// such as "TD-SCDMA" or "iDen", is returned unchanged.
				if (netType.equalsIgnoreCase("1xRTT"))
					result = "CDMA 1x";
				else if(netType.equalsIgnoreCase("CDMA"))
					result = "CDMA";
				else if(netType.equalsIgnoreCase("EDGE"))
					result = "EDGE";
				else if(netType.equalsIgnoreCase("eHRPD"))
					result = "eHRPD";
				else if(netType.equalsIgnoreCase("EVDO rev. 0" ))
					result = "CDMA EVDO 0";
				else if(netType.equalsIgnoreCase("EVDO rev. A"))
					result = "CDMA EVDO A";
				else if(netType.equalsIgnoreCase("EVDO rev. B"))
					result = "CDMA EVDO B";
				else if(netType.equalsIgnoreCase("GPRS"))
					result = "GPRS";
				else if(netType.equalsIgnoreCase("HSDPA")){
					// Tags are matched by substring, so "CMCC(00)", "CMCC(02)" and "CMCC(07)" all
					// take the first branch. "N/A" and "--(20)" take the raw name.
					if(operatorInfo.contains("CMCC"))
						result = "TD-SCDMA HSDPA";
					else if(operatorInfo.contains("CUCC") || operatorInfo.contains("CMPAK"))
						result = "WCDMA HSDPA";
					else
						result = netType;
				}
				else if(netType.equalsIgnoreCase("HSPA")){
					if(operatorInfo.contains("CMCC"))
						result = "TD-SCDMA HSPA";
					else if(operatorInfo.contains("CUCC") || operatorInfo.contains("CMPAK"))
						result = "WCDMA HSPA";
					else
						result = netType;
				}
				else if(netType.equalsIgnoreCase("HSPA+"))
				{
					if(operatorInfo.contains("CMCC"))
						result = "TD-SCDMA HSDPA";
					else if(operatorInfo.contains("CUCC") || operatorInfo.contains("CMPAK"))
						result = "WCDMA HSPA+";
					else
						result = netType;
				}
				else if(netType.equalsIgnoreCase("HSUPA"))
				{
					if(operatorInfo.contains("CMCC"))
						result = "TD-SCDMA HSUPA";
					else if(operatorInfo.contains("CUCC") || operatorInfo.contains("CMPAK"))
						result = "WCDMA HSUPA";
					else
						result = netType;
				}
				else if(netType.equalsIgnoreCase("LTE"))
				{
					// Only LTE also checks "CTCC". Subtype LTE with tag "CMCC(00)" gives "TD-LTE",
					// and with tag "CTCC(03)" gives "FDD-LTE".
					if(operatorInfo.contains("CMCC"))
						result = "TD-LTE";
					else if(operatorInfo.contains("CUCC") || operatorInfo.contains("CMPAK"))
						result = "FDD-LTE";
					else if(operatorInfo.contains("CTCC"))
						result = "FDD-LTE";
					else
						result = netType;
				}
				else if(netType.equalsIgnoreCase("UMTS"))
				{
					if(operatorInfo.contains("CMCC"))
						result = "TD-SCDMA";
					else if(operatorInfo.contains("CUCC") || operatorInfo.contains("CMPAK"))
						result = "WCDMA";
					else
						result = netType;
				}
				else
					result = netType;
			}
			else
				result = "UNKNOWN";
		}
		else
			result = "UNKNOWN";
		
		return result;
	}
	
	/**
	 * Maps a TelephonyManager subtype constant to a short name. context is used only by the
	 * default branch.
	 */
	private static String getNetworkTypeBySubtype(int networkType,Context context) 
	{
		String result = "UNKNOWN";
		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			result = "1xRTT";
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			result = "CDMA";
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			result = "EDGE";
			break;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			result = "eHRPD";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			result = "EVDO rev. 0";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			result = "EVDO rev. A";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			result = "EVDO rev. B";
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			result = "GPRS";
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			result = "HSDPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			result = "HSPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			result = "HSPA+";
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			result = "HSUPA";
			break;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			result = "iDen";
			break;
		case TelephonyManager.NETWORK_TYPE_LTE:
			result = "LTE";
			break;
		// The raw value 19 is also reported as LTE, so it shares the LTE operator handling in the
		// caller.
		case 19://LTE_CA
			result = "LTE";
			break;
		case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
			result = "TD-SCDMA";
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			result = "UMTS";
			break;
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			// One device model is reported as EDGE when its subtype is unknown. All other models
			// give "UNKNOWN".
			if(Build.MODEL.equalsIgnoreCase("HTC M8f")){
				result = "EDGE";
			}
			else{
				result = "UNKNOWN";
			}
			break;
		default:
			// Subtypes with no case take the active network's subtype name, or "UNKNOWN" if
			// nothing is connected.
			result = getcurrentNetworkNoWifi(context);;
			break;
		}
		return result;
	}	
	
	/**
	 * 获取运营商信息(对应每一网络类型的运营商标识)
	 */
	public static String getOperationInfo(Context context) {
		if (context == null)
			return "N/A";
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return getOperationInfo(tm);
	}
	
	public static String getOperationInfo(TelephonyManager telManager) 
	{
		// Checks the subscriber ID's leading digits in order and labels a match with its tag plus
		// the prefix's last two digits, so 46002 gives "CMCC(02)". Null or unmatched IDs give
		// "N/A", so the result is never null.
		String result = null;
		
		String str = telManager.getSubscriberId();
		if(str != null){
			if(str.startsWith("46000") || str.startsWith("46002") || str.startsWith("46007")){
				// China mobile(CMCC) 
				if(str.startsWith("46000"))
					result = "CMCC(00)";
				if(str.startsWith("46002"))
					result = "CMCC(02)";
				if(str.startsWith("46007"))
					result = "CMCC(07)";
			}
			else if(str.startsWith("46001") || str.startsWith("46006")){
				// China union(CUCC)
				if(str.startsWith("46001"))
					result = "CUCC(01)";
				if(str.startsWith("46006"))
					result = "CUCC(06)";
			}
			else if(str.startsWith("46003") || str.startsWith("46005")){
				// China telecom(CTCC)
				if(str.startsWith("46003"))
					result = "CTCC(03)";
				if(str.startsWith("46005"))
					result = "CTCC(05)";
			}
			else if(str.startsWith("41004"))
				result = "ZONG CMPAK(04)";  //巴基斯坦zong运营商的IMSI
			else if(str.startsWith("46020"))
				result = "--(20)";  //中国铁通运营商的IMSI
			else{
				result = "N/A";
			}
		}
		else{
			result = "N/A";
		}

		return result;
	}
	
	/**
	 * 获取网络类型(不包括wifi)
	 */
	public static String getcurrentNetworkNoWifi(
			Context context) {
		String result = "UNKNOWN";
		// Wi-Fi is not singled out here, so whatever network is active supplies its subtype name.
		// context must be non-null.
		NetworkInfo activeNetInfo = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if (activeNetInfo != null
				&& activeNetInfo.isConnectedOrConnecting()) {
			result = ((ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo().getSubtypeName();
		}
		return result;
	}

	// 检测网络连接设备是否可用
	public static boolean isNetworkAvailable(Context context) {
		// 获取连接管理器对象
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Returns true at the first network whose state is CONNECTED. A network that is still
		// connecting does not count. A missing manager or an empty list gives false.
		if (connectivity == null)
		{
			return false;
		} else
		{
			// 返回连接到互联网的数组信息
			NetworkInfo[] netWorkInfo = connectivity.getAllNetworkInfo();
			if (netWorkInfo != null && netWorkInfo.length > 0)
			{
				for (int i = 0; i < netWorkInfo.length; i++)
				{
					if (netWorkInfo[i].getState() == NetworkInfo.State.CONNECTED)
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Lines added since the last call; the lines handed out last time leave the shared list.
	 */
	public static List<String> takeNew(CopyOnWriteArrayList<String> report, List<String> returned) {
		// Entries equal to one handed out by the last call are dropped from both the copy and
		// report, and returned is then replaced with this call's result. With report [a, b, c] and
		// returned [a, b], the call gives [c] and leaves both report and returned as [c]. If d is
		// then appended, the next call gives [d]. Matching is by equals, so a new line equal to a
		// line handed out last time is dropped too.
		List<String> res = new ArrayList<String>(report);
		// Walking from the end keeps lower indices valid after each removal. The same index is
		// removed from report because res began as its copy.
		for (int i = res.size() - 1; i >= 0; i--) {
			if (returned.contains(res.get(i))) {
				report.remove(i);
				res.remove(i);
			}
		}
		returned.clear();
		returned.addAll(res);
		return res;
	}
}
