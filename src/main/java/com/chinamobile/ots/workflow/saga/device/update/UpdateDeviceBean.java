/*
 * Collects probe, user, location, network and hardware details from DataCenter, EnvironmentInfo
 * and the network and SIM helpers, and getUpdateDeviceBean serializes them into one JSON string.
 * Each getter reads its source again on every call and stores the result in its field, so a field
 * holds only the last value read. Values that depend on EnvironmentInfo become an empty string, or
 * a bare "phoneno_" for the number, when that singleton is missing. The external IP works
 * differently: the constructor resolves it once, possibly through an asynchronous search, and
 * getEXTLIP returns whatever has arrived by the time it is called.
 */
package com.chinamobile.ots.workflow.saga.device.update;

import android.content.Context;

import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.saga.ipsearch.entity.IPSearchManager;
import com.chinamobile.ots.saga.ipsearch.entity.IpSearchResponse;
import com.chinamobile.ots.saga.ipsearch.entity.listener.IPSearchListener;
import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots.util.common.SIMUtil;
import com.chinamobile.ots.util.common.support.NetworkInfoObtainer;
import com.chinamobile.ots.util.jcommon.TextUtils;
import com.chinamobile.ots.workflow.saga.DataCenter;

import org.json.JSONObject;

public class UpdateDeviceBean {
	private String probeId;
	private String probeVer;
	private String probeRev;
	private String uid;
	private String longitude;
	private String latitude;
	// mode:网络类型
	private String mode;
	// lac|pci|cid|tac
	private String cellInfo;
	// SS:强度
	private String signal;
	// 本机IP
	private String intLocalIp;
	// 外网IP
	private String extLocalIp;
	private String hid;
	private String hav;
	private String manufacturer;
	private String model;
	private String cpu;
	// 分辨率
	private String resolution;
	private String memorySize;
	// phoneno_+手机号
	private String phoneNum;
	private String osRelease;
	private String imsi;
	
	private Context context;

	/**
	 * External IP resolution starts here so that it has time to finish before getUpdateDeviceBean
	 * runs. The context is kept for the getters that read the network type, signal and IMSI.
	 */
	public UpdateDeviceBean(Context context) {
		super();
		this.context = context;
		setEXTLIP();
	}

	/**
	 * 
	 * 探针id
	 */
	public String getProbeid() {
		probeId = DataCenter.getInstance().getProbeid();
		return probeId;
	}

	public String getProbever() {
		if (isEnvironmentReady()) {
			probeVer = EnvironmentInfo.getInstance().getOtsInfo()
					.getOtsVersion();
		} else {
			probeVer = "";
		}
		return probeVer;
	}

	public String getProberev() {
		if (isEnvironmentReady()) {
			probeRev = EnvironmentInfo.getInstance().getOtsInfo()
					.getOtsRevision();
		} else {
			probeRev = "";
		}
		return probeRev;
	}

	public String getUid() {
		uid = DataCenter.getInstance().getUid();
		return uid;
	}

	/**
	 * Returns "" when EnvironmentInfo or its location data is absent. Otherwise the coordinate is
	 * converted to text with String.valueOf. getLatd follows the same rule.
	 */
	public String getLgtd() {
		if (isLocationReady()) {
			longitude = String.valueOf(EnvironmentInfo.getInstance().getLocationData().longitude);
		} else {
			longitude = "";
		}
		return longitude;
	}

	public String getLatd() {
		if (isLocationReady()) {
			latitude = String.valueOf(EnvironmentInfo.getInstance().getLocationData().latitude);
		} else {
			latitude = "";
		}
		return latitude;
	}

	public String getMode() {
		mode = NetworkUtil.getNetWorkTypes(context);
		return mode;
	}

	/**
	 * Joins the four identifiers with "|" in the order shown. For example, lac 4123, pci 210, cid
	 * 5 and tac 9 give "4123|210|5|9".
	 */
	public String getCellINFO() {
		if (isEnvironmentReady()) {
			EnvironmentInfo.CellInfo info = EnvironmentInfo.getInstance().getCellInfo();
			cellInfo = info.getLac() + "|" + info.getPci() + "|" + info
					.getCid() + "|" + info.getTac();
		} else {
			cellInfo = "";
		}
		return cellInfo;
	}

	/**
	 * Each call builds and refreshes a new NetworkInfoObtainer, so the signal is read at call time
	 * and not reused from an earlier call.
	 */
	public String getSS() {
		NetworkInfoObtainer networkInfoObtainer = new NetworkInfoObtainer(
				context);
		networkInfoObtainer.refreshNetWorkMsg(false);
		signal = networkInfoObtainer.getNet1Signal();
		return signal;
	}

	public String getINTLIP() {
		intLocalIp = NetworkUtil.getLocalIP();
		return intLocalIp;
	}

	/**
	 * Returns only what setEXTLIP has stored. The value can still be null if the search has not
	 * answered yet or has failed.
	 */
	public String getEXTLIP() {
		return extLocalIp;
	}

	public void setEXTLIP() {
		
		// Any exception while reading the cached IP info, for example when EnvironmentInfo is
		// missing, is swallowed. extLocalIp then stays empty and the search below takes over.
		try {
			extLocalIp = EnvironmentInfo.getInstance().getIpInfo().getIp();
		} catch (Exception e) {
		}
		
		// The callback sets extLocalIp later, when the search answers. On failure nothing is
		// stored, and getEXTLIP keeps returning an empty value.
		if(TextUtils.isEmpty(extLocalIp)){
			IPSearchManager.search("local", new IPSearchListener() {
				
				@Override
				public void onSuccess(IpSearchResponse response) {
					extLocalIp = response.local.ip;
				}
				
				@Override
				public void onFailure(String result) {
				}
			});
		}
		
	}

	public String getHid() {
		hid = DataCenter.getInstance().getAppid();
		return hid;
	}

	public String getHav() {
		hav = DataCenter.getInstance().getAppVersion();
		return hav;
	}

	public String getMfr() {
		if (isEnvironmentReady()) {
			manufacturer = EnvironmentInfo.getInstance().getDeviceInfo()
					.getMfr();
		} else {
			manufacturer = "";
		}
		return manufacturer;
	}

	public String getModel() {
		if (isEnvironmentReady()) {
			model = EnvironmentInfo.getInstance().getDeviceInfo().getModel();
		} else {
			model = "";
		}
		return model;
	}

	public String getCpu() {
		if (isEnvironmentReady()) {
			cpu = EnvironmentInfo.getInstance().getDeviceInfo().getCpu();
		} else {
			cpu = "";
		}
		return cpu;
	}

	public String getRes() {
		if (isEnvironmentReady()) {
			resolution = EnvironmentInfo.getInstance().getDeviceInfo()
					.getDistinguish();
		} else {
			resolution = "";
		}
		return resolution;
	}

	public String getMsize() {
		if (isEnvironmentReady()) {
			memorySize = EnvironmentInfo.getInstance().getDeviceInfo()
					.getMemory();
		} else {
			memorySize = "";
		}
		return memorySize;
	}
	
	public String getImsi() {
		imsi = SIMUtil.getIMSI(context);
		return imsi;
	}

	/**
	 * 
	 * 手机号 phoneno_ + 号码，获取不到号码时只有 phoneno_
	 */
	public String getNum() {
		// The result always starts with "phoneno_". The number is appended only when
		// EnvironmentInfo and its third-party user info both exist and the number is non-empty;
		// for example, "123" gives "phoneno_123".
		if (isEnvironmentReady()) {
			EnvironmentInfo.ThirdPartUserInfo info = EnvironmentInfo.getInstance()
					.getThirdPartUserInfo();
			if (info != null) {
				String num = info.getPhoneNum();
				phoneNum = "phoneno_"
						+ (TextUtils.isEmpty(num) ? "" : num);
			} else {
				phoneNum = "phoneno_";
			}
		} else {
			phoneNum = "phoneno_";
		}
		return phoneNum;
	}

	public String getOsrel() {
		if (isEnvironmentReady()) {
			osRelease = EnvironmentInfo.getInstance().getDeviceInfo().getOsVer();
		} else {
			osRelease = "";
		}
		return osRelease;
	}

	/**
	 * 判断环境信息模块是否准备完毕
	 * 
	 * @return true：准备完毕 false：未准备完毕
	 */
	private boolean isEnvironmentReady() {
		// Here "ready" means only that the EnvironmentInfo singleton exists. Sub-objects such as
		// device or cell info are not checked.
		boolean isEnvironmentReady = true;
		if (EnvironmentInfo.getInstance() == null) {
			isEnvironmentReady = false;
		}
		return isEnvironmentReady;
	}

	/**
	 * 判断定位信息模块是否准备完毕
	 * 
	 * @return true：准备完毕 false：未准备完毕
	 */
	private boolean isLocationReady() {
		boolean isLocationReady = true;
		// The environment check runs first, so getLocationData is never called on a missing
		// instance.
		if (!isEnvironmentReady() || EnvironmentInfo.getInstance().getLocationData() == null) {
			isLocationReady = false;
		}
		return isLocationReady;
	}

	public String getUpdateDeviceBean() {
		// Every put calls its getter, so building the JSON refreshes every field except EXTLIP. If
		// any step throws, the remaining keys are skipped and the partly filled object is still
		// returned.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("probeid", getProbeid());
			jsonObject.put("probever", getProbever());
			jsonObject.put("proberev", getProberev());
			jsonObject.put("uid", getUid());
			jsonObject.put("lgtd", getLgtd());
			jsonObject.put("latd", getLatd());
			jsonObject.put("mode", getMode());
			jsonObject.put("cellINFO", getCellINFO());
			jsonObject.put("SS", getSS());
			jsonObject.put("INTLIP", getINTLIP());
			jsonObject.put("EXTLIP", getEXTLIP());
			jsonObject.put("hid", getHid());
			jsonObject.put("hav", getHav());
			jsonObject.put("mfr", getMfr());
			jsonObject.put("model", getModel());
			jsonObject.put("cpu", getCpu());
			jsonObject.put("res", getRes());
			jsonObject.put("msize", getMsize());
			jsonObject.put("imsi", getImsi());
			jsonObject.put("num", getNum());
			jsonObject.put("osrel", getOsrel());
		} catch (Exception e) {
		}
		return jsonObject.toString();
	}
}
