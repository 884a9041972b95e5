/*
 * Snapshot gathering happens entirely in fillHeader, which reads each value from a platform or
 * helper call in turn and overwrites the matching Header field; a subclass must call it before
 * flush, or every field is still null. clear swaps in a fresh all-null Header instead of resetting
 * fields, so a Header reference taken earlier keeps its old values. gb2312Write is the shared
 * writer for subclasses.
 */
package com.chinamobile.ots.engine.auto.executor.deviceinfo;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.chinamobile.ots.jcommon.saga.url.SagaUrl;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.util.common.DeviceInfoUtil;
import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots.util.common.SIMUtil;
import com.chinamobile.ots.util.common.support.NetworkInfoObtainer;
import com.chinamobile.ots.util.jcommon.DateFormater;

import java.io.FileOutputStream;

/**
 * Base of the device-information reports: gathers the device, SIM, network and user values into
 * mheader (fillHeader); the subclass writes them (flush).
 */
public abstract class DeviceDetailReport {

	public static class Header {
		public String time, model, systemtype, mobileVersion, currentVersion, manufacturer, imei, cpu, resolution,
				storage, baseVersion, coreVersion, insideVersion, operation, simSerialnum, imsi, netWorkType, nwStatus,
				romingStatus, serviceStatus, cell1, cell2, net1standard, net2standard, rssi1, rssi2, net1sinr, net2sinr,
				wifiRssi, dateStatus, callStatus, apnt, mnc, gps, streetInfo, network, network_name, server, localIp,
				publicIp, macAddr, phoneNum, provinceCode;
	}

	protected Context context;
	protected Header mheader = new Header();

	public DeviceDetailReport(Context context) {
		this.context = context;
	}

	public void fillHeader(long time) {
		Header h = mheader;
		EnvironmentInfo env = EnvironmentInfo.getInstance();
		h.time = DateFormater.format7(time);
		h.model = Build.MODEL;
		h.systemtype = "Android";
		h.mobileVersion = DeviceInfoUtil.getOSVersionName();
		h.currentVersion = Build.DISPLAY;
		h.manufacturer = Build.MANUFACTURER;
		h.imei = DeviceInfoUtil.getIMEI(context);
		h.cpu = DeviceInfoUtil.getCpuName();
		h.resolution = DeviceInfoUtil.getResolution(context);
		// Total RAM is appended with "KB" as text, e.g. 2048000 becomes "2048000KB".
		h.storage = DeviceInfoUtil.getTotalRAMMemory() + "KB";
		h.baseVersion = DeviceInfoUtil.getBaseVersion();
		h.coreVersion = DeviceInfoUtil.getKernelVersion();
		h.insideVersion = DeviceInfoUtil.getInternalVersion();
		h.operation = SIMUtil.getOperatorInfo(context);
		h.simSerialnum = SIMUtil.getSimSerialNumber(context);
		h.imsi = SIMUtil.getIMSI(context);
		h.netWorkType = NetworkUtil.getNetWorkTypes(context);
		h.romingStatus = DeviceInfoUtil.getRoamingInfo(context);
		// These defaults are set before the try, so if the telephony service is missing or a call
		// throws, the fields not yet reached keep "N/A" while those already set keep their real
		// values.
		h.nwStatus = "N/A";
		h.serviceStatus = "N/A";
		h.dateStatus = "N/A";
		h.callStatus = "N/A";
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			h.nwStatus = tm.getNetworkOperatorName();
			// Service state is derived from SIM state: only SIM_STATE_READY counts as IN_SERVICE;
			// likewise only DATA_CONNECTED and CALL_STATE_IDLE give CONNECTED and IDLE.
			h.serviceStatus = tm.getSimState() == TelephonyManager.SIM_STATE_READY ? "IN_SERVICE" : "OUT_OF_SERVICE";
			h.dateStatus = tm.getDataState() == TelephonyManager.DATA_CONNECTED ? "CONNECTED" : "DISCONNECTED";
			h.callStatus = tm.getCallState() == TelephonyManager.CALL_STATE_IDLE ? "IDLE" : "BUSY";
		} catch (Exception e) {
		}
		NetworkInfoObtainer obtainer = new NetworkInfoObtainer(context);
		obtainer.refreshNetWorkMsg(false);
		h.cell1 = obtainer.getNet1Cell();
		h.cell2 = obtainer.getNet2Cell();
		h.net1standard = obtainer.getNet1Type();
		h.net2standard = obtainer.getNet2Type();
		h.rssi1 = obtainer.getNet1Signal();
		h.rssi2 = obtainer.getNet2Signal();
		h.net1sinr = obtainer.getNet1Sinr();
		h.net2sinr = obtainer.getNet2Sinr();
		h.wifiRssi = obtainer.getWifiSignal();
		h.gps = obtainer.getGps();
		h.apnt = NetworkUtil.getAPNType(context);
		// Reads h.imsi set above, so it must stay after the IMSI read; "--" is the fallback passed
		// in.
		h.mnc = SIMUtil.getMNCByIMSI(h.imsi, "--");
		h.streetInfo = env.getLocationData().addrStr;
		h.network = NetworkUtil.getCurrentConnectedNetworkType(context);
		h.network_name = NetworkUtil.getWifiSSID(context);
		h.server = SagaUrl.IP;
		h.localIp = NetworkUtil.getLocalIP();
		h.publicIp = env.getIpInfo().getIp();
		h.macAddr = DeviceInfoUtil.getMacAddress(context);
		h.phoneNum = env.getThirdPartUserInfo().getPhoneNum();
		h.provinceCode = env.getThirdPartUserInfo().getProvince();
	}

	public abstract void flush();

	public abstract void reset();

	public void clear() {
		mheader = new Header();
	}

	/**
	 * A null stream is skipped, and encoding or write failures, a null text included, are
	 * swallowed, so a failed write leaves no trace beyond missing output. Each write is flushed at
	 * once.
	 */
	protected static void gb2312Write(String text, FileOutputStream os) {
		if (os == null) {
			return;
		}
		try {
			os.write(text.getBytes("GB2312"));
			os.flush();
		} catch (Exception e) {
		}
	}
}
