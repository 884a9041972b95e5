/*
 * ServiceEventMonitorInfo builds one comma-separated monitoring row per accept call. The row holds
 * a timestamp, two networks' cell, type, signal and SINR, Wi-Fi SSID and signal, the connected
 * network, and per-network up/down traffic. It continues with device battery, memory and CPU, GPS,
 * this process's memory in MB and CPU, app traffic, and local and public IP, and it ends with
 * "\r\n". begin must run first to supply the context and helpers. accept calls updateTraffic,
 * which turns cumulative byte counters into per-call differences in KB, keeping baselines between
 * calls. clear drops those baselines so the next sample starts over.
 */
package com.chinamobile.ots.engine.report;

import android.content.Context;

import com.chinamobile.ots.weakcover.util.EngineReportStringUtil;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.util.common.ComponentUtil;
import com.chinamobile.ots.util.common.ConsumptionProcessMemoryUtil;
import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots_live_video.util.TrafficStatsUtil;
import com.chinamobile.ots.util.common.support.NetworkInfoObtainer;
import com.chinamobile.ots.util.jcommon.DateFormater;
import com.chinamobile.ots.util.jcommon.DecimalFormatUtil;
import com.chinamobile.ots.util.jlog.OTSLog;

import java.util.HashMap;
import java.util.Locale;

public class ServiceEventMonitorInfo {

    private Context context;
    private NetworkInfoObtainer networkObtainer;
    private ConsumptionProcessMemoryUtil memoryUtil;
    /**
     * These hold the last traffic differences as strings and stay "--" until the first
     * updateTraffic.
     */
    private String net1UpSpeed = "--";
    private String net1DownSpeed = "--";
    private String net2UpSpeed = "--";
    private String net2DownSpeed = "--";
    private String net3UpSpeed = "--";
    private String net3DownSpeed = "--";
    private String wifiUpSpeed = "--";
    private String wifiDownSpeed = "--";
    // UID app traffic
    private String appUpSpeed = "--";
    private String appDownSpeed = "--";
    private String ipAddress = "N/A";
    
    /**
     * Baselines from the previous updateTraffic. A zero baseline means no earlier reading, so that
     * difference is reported as 0.
     */
    private long prevMobile2GFlux = 0;
    private long prevMobile2GDownFlux = 0;
    private long prevMobile3GFlux = 0;
    private long prevMobile3GDownFlux = 0;
    private long prevLteFlux = 0;
    private long prevLteDownFlux = 0;
    private long prevWifiUpFlux = 0;
    private long prevWifiDownFlux = 0;
    private long prevAppUpFlux = 0;
    private long prevAppDownFlux = 0;
    
    /**
     * Latest cumulative readings. Each mobile pair and the Wi-Fi pair refresh only while that type
     * is connected. While another type is connected, their readings equal their baselines, so
     * their differences are 0.
     */
    long mobile2GFlux = 0;
    long mobile2GDownFlux = 0;
    long mobile3GFlux = 0;
    long mobile3GDownFlux = 0;
    long lteFlux = 0;
    long lteDownFlux = 0;
    long wifiUpFlux = 0;
    long wifiDownFlux = 0;
    long appUpFlux = 0;
    long appDownFlux = 0;

    public void begin(Context context) {
        // accept checks only this field to decide whether begin was called.
        this.context = context;
        networkObtainer = new NetworkInfoObtainer(context);
        // Network info is refreshed once here. accept reads the obtainer's getters without
        // refreshing again.
        networkObtainer.refreshNetWorkMsg(false);
        memoryUtil = new ConsumptionProcessMemoryUtil();
    }

    public String accept() {
        if (context == null) {
            // Without begin, the call only logs and returns an empty row.
            OTSLog.e("", "111---ServiceEventMonitorInfo--->please call begin first");
            return "";
        }

        if(memoryUtil != null){
            memoryUtil.initPMUtil();
        }
        // The map supplies the "memory" and "cpu" entries used near the end of the row.
        HashMap<String, String> memAndCPU = memoryUtil.getMemInfoByPid(android.os.Process.myPid());

        // Traffic is updated before the row is built, so the speed columns show the difference
        // since the previous call.
        updateTraffic(context);
        ipAddress = EnvironmentInfo.getInstance().getIpInfo().getIp();

        StringBuffer sb = new StringBuffer();
        // Column order is fixed, and every value is followed by a comma, including the last one
        // before "\r\n".
        sb.append(DateFormater.format7(System.currentTimeMillis()) + ",");
    	sb.append(networkObtainer.getNet1Cell() + ",");
    	sb.append(networkObtainer.getNet2Cell() + ",");
    	sb.append(networkObtainer.getNet1Type() + ",");
    	sb.append(networkObtainer.getNet2Type() + ",");
    	sb.append(networkObtainer.getNet1Signal() + ",");
    	sb.append(networkObtainer.getNet2Signal() + ",");
    	sb.append(networkObtainer.getNet1Sinr() + ",");
    	sb.append(networkObtainer.getNet2Sinr() + ",");
    	sb.append(EnvironmentInfo.getInstance().getNetworkInfo().wifiNetworkInfo.ssid + ",");
    	sb.append(networkObtainer.getWifiSignal() + ",");
    	sb.append(NetworkUtil.getCurrentNetwork(context) + ",");
		// Columns run up/down for 2G, then 3G, LTE and Wi-Fi.
		sb.append(net1UpSpeed + "/" + net1DownSpeed + ",");
		sb.append(net2UpSpeed + "/" + net2DownSpeed + ",");
		sb.append(net3UpSpeed + "/" + net3DownSpeed + ",");
		sb.append(wifiUpSpeed + "/" + wifiDownSpeed + ",");
		sb.append(EnvironmentInfo.getInstance().getDeviceInfo().getBattery() + ",");
		sb.append(EnvironmentInfo.getInstance().getDeviceInfo().getMemory() + ",");
		sb.append(EngineReportStringUtil.addQuotes(EnvironmentInfo.getInstance().getDeviceInfo().getCpu()) + ",");
		sb.append(networkObtainer.getGps() + ",");
		sb.append(networkObtainer.getGpsSpeed() + ",");
		// Converted to MB by parseMemoryMB, which yields 0 if the value cannot be parsed.
		sb.append(parseMemoryMB(memAndCPU.get("memory")) + ",");
		sb.append(memAndCPU.get("cpu") + ",");
		sb.append(appUpSpeed + "/" + appDownSpeed + ",");
		sb.append(NetworkUtil.getLocalIP() + ",");
		sb.append(ipAddress+",");
		sb.append("\r\n");
        return sb.toString();
    }

    public void updateTraffic(Context context) {
        String type = NetworkUtil.getCurrentConnectedNetworkType(context);
        // The three mobile pairs all read the same mobile counters. After switching to LTE, for
        // example, the first LTE difference covers all mobile traffic since LTE was last
        // connected.
        if(type.equals("2G")){
        	mobile2GFlux = TrafficStatsUtil.getMobileFlux();
        	mobile2GDownFlux = TrafficStatsUtil.getMobileDownFlux();
        }else if(type.equals("3G")){
        	mobile3GFlux = TrafficStatsUtil.getMobileFlux();
        	mobile3GDownFlux = TrafficStatsUtil.getMobileDownFlux();
        }else if(type.equals("LTE")){
        	lteFlux = TrafficStatsUtil.getMobileFlux();
        	lteDownFlux = TrafficStatsUtil.getMobileDownFlux();
        }else if(type.equals("WIFI")){
        	wifiUpFlux = TrafficStatsUtil.getWifiUpFlux();
        	wifiDownFlux = TrafficStatsUtil.getWifiDownFlux();
        }
        // App traffic is read for this package's UID on every call, whatever the network type.
        appUpFlux = TrafficStatsUtil.getUpFluxByUid(ComponentUtil.getUidByPackageName(context, context.getPackageName()));
        appDownFlux = TrafficStatsUtil.getDownlFluxByUid(ComponentUtil.getUidByPackageName(context, context.getPackageName()));
        long tmpMobile2GFlux = 0;
        long tmpMobile2GDownFlux = 0;
        long tmpMobile3GFlux = 0;
        long tmpMobile3GDownFlux = 0;
        long tmpLteFlux = 0;
        long tmpLteDownFlux = 0;
        long tmpWifiUpFlux = 0;
        long tmpWifiDownFlux = 0;
        long tmpAppUpFlux = 0;
        long tmpAppDownFlux = 0;
        // With no baseline, the difference stays 0 instead of reporting the whole cumulative
        // counter.
        if (prevMobile2GFlux != 0) {
        	tmpMobile2GFlux = mobile2GFlux - prevMobile2GFlux;
        }
        if (prevMobile2GDownFlux != 0) {
        	tmpMobile2GDownFlux = mobile2GDownFlux - prevMobile2GDownFlux;
        }
        if (prevMobile3GFlux != 0) {
        	tmpMobile3GFlux = mobile3GFlux - prevMobile3GFlux;
        }
        if (prevMobile3GDownFlux != 0) {
        	tmpMobile3GDownFlux = mobile3GDownFlux - prevMobile3GDownFlux;
        }
        if (prevLteFlux != 0) {
        	tmpLteFlux = lteFlux - prevLteFlux;
        }
        if (prevLteDownFlux != 0) {
        	tmpLteDownFlux = lteDownFlux - prevLteDownFlux;
        }
        if (prevWifiUpFlux != 0) {
        	tmpWifiUpFlux = wifiUpFlux - prevWifiUpFlux;
        }
        if (prevWifiDownFlux != 0) {
        	tmpWifiDownFlux = wifiDownFlux - prevWifiDownFlux;
        }
        if (prevAppUpFlux != 0) {
        	tmpAppUpFlux = appUpFlux - prevAppUpFlux;
        }
        if (prevAppDownFlux != 0) {
        	tmpAppDownFlux = appDownFlux - prevAppDownFlux;
        }
        // Long division truncates to whole KB before formatting. For example, 102400 bytes gives
        // 100, and 1500 bytes gives 1. These are per-call amounts, not divided by elapsed time.
        net1UpSpeed = DecimalFormatUtil.format3(tmpMobile2GFlux / 1024 ) + "" ;
        net1DownSpeed = DecimalFormatUtil.format3(tmpMobile2GDownFlux / 1024 ) + "" ;
        net2UpSpeed = DecimalFormatUtil.format3(tmpMobile3GFlux / 1024 ) + "" ;
        net2DownSpeed = DecimalFormatUtil.format3(tmpMobile3GDownFlux / 1024 ) + "" ;
        net3UpSpeed = DecimalFormatUtil.format3(tmpLteFlux / 1024 ) + "" ;
        net3DownSpeed = DecimalFormatUtil.format3(tmpLteDownFlux / 1024 ) + "" ;
        wifiUpSpeed = DecimalFormatUtil.format3(tmpWifiUpFlux / 1024 ) + "" ;
        wifiDownSpeed = DecimalFormatUtil.format3(tmpWifiDownFlux / 1024 ) + "" ;
        appUpSpeed = DecimalFormatUtil.format3(tmpAppUpFlux / 1024 ) + "" ;
        appDownSpeed = DecimalFormatUtil.format3(tmpAppDownFlux / 1024 ) + "" ;
        
        // Baselines are saved only after the differences are computed, so the next call measures
        // from this reading.
        prevMobile2GFlux = mobile2GFlux;
        prevMobile2GDownFlux = mobile2GDownFlux;
        prevMobile3GFlux = mobile3GFlux;
        prevMobile3GDownFlux = mobile3GDownFlux;
        prevLteFlux = lteFlux;
        prevLteDownFlux = lteDownFlux;
        prevWifiUpFlux = wifiUpFlux;
        prevWifiDownFlux = wifiDownFlux;
        prevAppUpFlux = appUpFlux;
        prevAppDownFlux = appDownFlux;
    }
    
    public String end() {
        return "";
    }
    
    public void clear() {
        // Only baselines are reset; readings and speed strings keep their values until the next
        // updateTraffic, which then reports 0 and sets new baselines.
        prevMobile2GFlux = 0;
        prevMobile2GDownFlux = 0;
        prevMobile3GFlux = 0;
        prevMobile3GDownFlux = 0;
        prevLteFlux = 0;
        prevLteDownFlux = 0;
        prevWifiUpFlux = 0;
        prevWifiDownFlux = 0;
        prevAppUpFlux = 0;
        prevAppDownFlux = 0;
    }
    
    private double parseMemoryMB(String memory){
		double size = 0;
		String memoryLowcase = memory.toLowerCase(Locale.getDefault());
		// A trailing "k" in any case is stripped, so the value is taken as KB. For example,
		// "20480K" gives 20480 / 1024 = 20.0.
		if(memoryLowcase.endsWith("k")){
			int temp = memoryLowcase.indexOf("k");
			memory = memoryLowcase.substring(0,temp);
		}
		try {
			double temp = Double.parseDouble(memory);
			temp = temp * 1.0 / 1024.0;
			// The value is rounded through format3 and parsed back. If parsing fails at any step,
			// the error is logged and 0 is returned.
			String valueStr = DecimalFormatUtil.format3(temp);
			size = Double.parseDouble(valueStr);
		} catch (Exception e) {
			OTSLog.e("", "111---ServiceEventMonitorInfo getMemoryOfMB--format exception: size is " 
					+ memory +"--"+ e.getMessage());
		}
		return size;
	}
}
