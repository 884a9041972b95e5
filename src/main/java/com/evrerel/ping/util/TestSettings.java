package com.evrerel.ping.util;

import dalvik.system.DexClassLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TestSettings {
	private static final String TAG = "TestSettings";
	public static String logVersion = "_1";
	public static String OTSVersionName;
	public static DexClassLoader dexClassLoader;
	public static String allRatio;
	//描述信息	
	public static String OTSCloudServerIP;     //云平台Ip地址或域名
	public static String TestPhoneNumber = "--";		//被测试手机的手机号
	public static String TestProvince = "--";
	public static String TestDistrict = "--";
	public static String TestDescription = "--";
	public static String UserRole = "--";
	public static String testLocation = "--";
	public static final String KPI_SKIP = "$";

	public static class PingSetting {
		public static int repeat = 4;			//默认ping4次
		public static int interval = 1;	//发包间隔默认1s
		public static int size = 60;  		//数据包大小默认60字节
		public static int ttlSize = 32;		//ttl大小
		public static int timeout = 5;	//超时设置，默认5s
		public static boolean isExtPing = false;//是否是外网ping操作
		public static int ipCount = 0; 			//域名解析ip个数
		public static String ip[] = {System.getProperty("ots.defaultHost", "www.baidu.com")};	//ip地址列表
		public static String ip0[] = {System.getProperty("ots.defaultHost", "www.baidu.com")};//ip地址列表
		public static String ipAddress = ""; 		//ip地址调试信息
		public static List<String> ip_list = new ArrayList<String>();//ip列表
		public static boolean isTestIPSegment = false; //是否对IP段测试
		public static String ipSegment[] = {"192.168.1.1","192.168.1.2","192.168.1.3","192.168.1.4","192.168.1.5"};
		/**
		 * Kept equal to the length of ipSegment, five here.
		 */
		public static int ipSegment_count = 5;		//ip段测试个数
		public static String startIP = "192.168.1.1";	//测试起始IP地址
		public static String endIP = "192.168.1.5";	//测试结束IP地址
		public static String ip1 = "192";
		public static String ip2 = "168";
		public static String ip3 = "1";
		public static String startIP1 = "192.168.1";
		public static String startIP2 = "1";
		public static String endIP1 = "192.168.1";
		public static String endIP2 = "5";
		/**
		 * Drops the address lists and both report lists by setting them to null; the defaults are
		 * not restored, so later readers see null until something assigns them again. Ext-ping
		 * mode ends here, as these classes outlive the case in this build.
		 */
		public static void release(){
			isExtPing = false;
			ip = null;
			ip0 = null;
			// The null checks let release run more than once without a NullPointerException.
			if(ip_list!=null){
				ip_list.clear();
				ip_list = null;
			}
			if(summaryReport != null){
				summaryReport.clear();
				summaryReport = null;
			}
			if(detailReport != null){
				detailReport.clear();
				detailReport = null;
			}
			ipSegment = null;
		}
	}
	
	public static String abstractReportFilePath = ""; //摘要文件路径
	public static String detailReportFilePath = "";   //详细文件路径
	/**
	 * Both report lists start as null; callers must check before use, as release does.
	 */
	public static CopyOnWriteArrayList<String> summaryReport; //摘要报告
	public static CopyOnWriteArrayList<String> detailReport; //详细报告
}
