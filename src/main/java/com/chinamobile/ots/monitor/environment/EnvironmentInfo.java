/*
 * Gathers the device, SIM, cell, network, version and user details the engine reports, behind one
 * shared instance. ThirdPartUserInfo, LocationData and IpInfo are single mutable objects kept for
 * the whole run, while DeviceInfo, SimInfo, CellInfo and OtsInfo are inner classes that store
 * nothing and query the system on each getter call. Context-dependent getters return "N/A" until
 * EnvironmentMonitorManager.init supplies a context, and the CPU load stays "N/A" until its
 * sampler has compared two readings.
 */
package com.chinamobile.ots.monitor.environment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.chinamobile.ots.jcommon.conf.OTSDirManager;
import com.chinamobile.ots.util.common.CellUtil;
import com.chinamobile.ots.util.common.DeviceInfoUtil;
import com.chinamobile.ots.util.common.DevicestandbyManager;
import com.chinamobile.ots.util.common.SIMUtil;

/**
 * What the engine knows about the device and its user: device, SIM, network, cell, addresses,
 * location and the details the host app gave. Device values are read when asked for; the
 * EnvironmentMonitorManager gives the context and refreshes the CPU load.
 */
public class EnvironmentInfo {

	/**
	 * Created eagerly, so getInstance never returns null and needs no locking.
	 */
	private static final EnvironmentInfo INSTANCE = new EnvironmentInfo();

	/**
	 * Null until EnvironmentMonitorManager.init; every getter that needs it checks for null first
	 * instead of failing.
	 */
	private Context context;
	private final ThirdPartUserInfo thirdPartUserInfo = new ThirdPartUserInfo();
	private final LocationData locationData = new LocationData();
	private final IpInfo ipInfo = new IpInfo();
	/**
	 * Written by the monitor's sampler as a string such as "25%" and returned as is by
	 * DeviceInfo.getCpuPercent.
	 */
	private String cpuPercent = "N/A";

	public static EnvironmentInfo getInstance() {
		return INSTANCE;
	}

	/**
	 * Package-private: only classes in this package, such as the monitor, can set the context or
	 * the CPU load.
	 */
	void setContext(Context context) {
		this.context = context;
	}

	void setCpuPercent(String cpuPercent) {
		this.cpuPercent = cpuPercent;
	}

	/**
	 * Returns the same shared object every time, so a setter called on it is seen by every later
	 * reader.
	 */
	public ThirdPartUserInfo getThirdPartUserInfo() {
		return thirdPartUserInfo;
	}

	public LocationData getLocationData() {
		return locationData;
	}

	public IpInfo getIpInfo() {
		return ipInfo;
	}

	/**
	 * A new wrapper on each call, but it caches nothing: each getter reads the device at the
	 * moment it is called.
	 */
	public DeviceInfo getDeviceInfo() {
		return new DeviceInfo();
	}

	public SimInfo getSimInfo() {
		return new SimInfo();
	}

	public CellInfo getCellInfo() {
		return new CellInfo();
	}

	public OtsInfo getOtsInfo() {
		return new OtsInfo();
	}

	/** Cells and WiFi now; null before the monitor has a context. */
	public DevicestandbyManager.NetworkInfo getNetworkInfo() {
		return context == null ? null : DevicestandbyManager.getNetworkInfo(context);
	}

	/** Details the host app set (OTSEngine.updateDeviceInfo, licence registration). */
	public static class ThirdPartUserInfo {
		/**
		 * All fields start as empty strings, so getters return "" rather than null until something
		 * is set.
		 */
		private String address = "";
		private String province = "";
		private String city = "";
		private String district = "";
		private String phoneNum = "";
		private String description = "";
		private String locationManual = "";
		private String ispManual = "";
		private String phoneNumberBroadband = "";
		private String regionCode = "";
		private String testScene = "";
		private String userRole = "";

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public String getProvince() {
			return province;
		}

		public void setProvince(String province) {
			this.province = province;
		}

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public String getDistrict() {
			return district;
		}

		public void setDistrict(String district) {
			this.district = district;
		}

		public String getPhoneNum() {
			return phoneNum;
		}

		public void setPhoneNum(String phoneNum) {
			this.phoneNum = phoneNum;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getLocationManual() {
			return locationManual;
		}

		public void setLocationManual(String locationManual) {
			this.locationManual = locationManual;
		}

		public String getIspManual() {
			return ispManual;
		}

		public void setIspManual(String ispManual) {
			this.ispManual = ispManual;
		}

		public String getPhoneNumberBroadband() {
			return phoneNumberBroadband;
		}

		public void setPhoneNumberBroadband(String phoneNumberBroadband) {
			this.phoneNumberBroadband = phoneNumberBroadband;
		}

		public String getRegionCode() {
			return regionCode;
		}

		public void setRegionCode(String regionCode) {
			this.regionCode = regionCode;
		}

		public String getTestScene() {
			return testScene;
		}

		public void setTestScene(String testScene) {
			this.testScene = testScene;
		}

		public String getUserRole() {
			return userRole;
		}

		public void setUserRole(String userRole) {
			this.userRole = userRole;
		}
	}

	/** Position found by a location service; empty until one reports. */
	public static class LocationData {
		/**
		 * Coordinates start at 0.0 and the strings at "", so until a service writes here the
		 * position reads as 0.0, 0.0.
		 */
		public double longitude;
		public double latitude;
		public String province = "";
		public String city = "";
		public String addrStr = "";
	}

	public static class IpInfo {
		private String ip = "";
		private String isp = "";

		/** The public address: empty while unknown, so the device update looks it up. */
		public String getIp() {
			return ip;
		}

		public String getIsp() {
			return isp;
		}

	}

	/**
	 * An inner class, so it reads the context and cpuPercent of the EnvironmentInfo that created
	 * it.
	 */
	public class DeviceInfo {
		public String getMfr() {
			return Build.MANUFACTURER;
		}

		public String getModel() {
			return Build.MODEL;
		}

		public String getOsVer() {
			return Build.VERSION.RELEASE;
		}

		public String getCpu() {
			return DeviceInfoUtil.getCpuName();
		}

		public String getCpuPercent() {
			return cpuPercent;
		}

		/** Total RAM in KB. */
		public String getMemory() {
			return String.valueOf(DeviceInfoUtil.getTotalRAMMemory());
		}

		public String getDistinguish() {
			// This getter and the context-based ones below return "N/A" instead of calling the
			// util class while no context is set.
			return context == null ? "N/A" : DeviceInfoUtil.getResolution(context);
		}

		public String getImei() {
			return context == null ? "N/A" : DeviceInfoUtil.getIMEI(context);
		}

		public String getImei2() {
			return context == null ? "N/A" : DeviceInfoUtil.getIMEI2(context);
		}

		public String getMac() {
			return context == null ? "N/A" : DeviceInfoUtil.getMacAddress(context);
		}

		/** Battery level, e.g. "80%". */
		public String getBattery() {
			if (context == null) {
				return "N/A";
			}
			// Registering a null receiver returns the last sticky battery broadcast without
			// subscribing; a null result means none was available and is reported as "N/A".
			Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			return battery == null ? "N/A" : DeviceInfoUtil.getBatteryPower(battery);
		}
	}

	public class SimInfo {
		public String getImsi() {
			return context == null ? "N/A" : SIMUtil.getIMSI(context);
		}
	}

	public class CellInfo {
		public String getLac() {
			return context == null ? "N/A" : CellUtil.getLac(context);
		}

		public String getCid() {
			return context == null ? "N/A" : CellUtil.getCid(context);
		}

		public String getTac() {
			return context == null ? "N/A" : CellUtil.getTac(context);
		}

		public String getPci() {
			return context == null ? "N/A" : CellUtil.getPci(context);
		}
	}

	public class OtsInfo {
		public String getOtsVersion() {
			// Version and revision come straight from OTSDirManager constants and need no context.
			return OTSDirManager.OTS_VERSION_CODE;
		}

		public String getOtsRevision() {
			return OTSDirManager.OTS_REVISION_CODE;
		}
	}
}
