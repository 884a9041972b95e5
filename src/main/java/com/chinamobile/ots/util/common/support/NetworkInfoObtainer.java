package com.chinamobile.ots.util.common.support;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.chinamobile.ots.util.common.DevicestandbyManager;
import com.chinamobile.ots.util.common.NetworkUtil;

/**
 * A snapshot of the network for report rows: the connected network, the serving cells of network
 * (1) and, on a dual-standby phone, network (2), WiFi and the GPS fix. Values are "--" until known;
 * refreshNetWorkMsg takes a new snapshot.
 */
public class NetworkInfoObtainer {

	private static final String NONE = "--";

	private final Context context;
	private String gps = NONE, gpsSpeed = NONE, connectedNetwork = NONE;
	private String net1Cell = NONE, net2Cell = NONE, net1Type = NONE, net2Type = NONE;
	private String net1Signal = NONE, net2Signal = NONE, net1Sinr = NONE, net2Sinr = NONE;
	private String wifibssid = NONE, wifiSpeed = NONE, wifiSignal = NONE, wifiFrequency = NONE;

	public NetworkInfoObtainer(Context context) {
		this.context = context;
	}

	/** Takes a new snapshot, on a thread of its own when async. */
	public void refreshNetWorkMsg(boolean async) {
		if (async) {
			new Thread() {
				public void run() {
					refresh();
				}
			}.start();
		} else {
			refresh();
		}
	}

	private synchronized void refresh() {
		if (context == null) {
			return;
		}
		connectedNetwork = NetworkUtil.getCurrentConnectedNetworkType(context);
		DevicestandbyManager.NetworkInfo info = DevicestandbyManager.getNetworkInfo(context);
		boolean lte = !"N/A".equals(info.letNetworkInfo.networkType);
		boolean g3 = !"N/A".equals(info.g3NetworkInfo.networkType);
		DevicestandbyManager.GsmNetworkInfo gsm = g3 ? info.g3NetworkInfo : info.gsmNetworkInfo;
		if (lte) {
			net1Cell = info.letNetworkInfo.tac + "/" + info.letNetworkInfo.pci;
			net1Type = info.letNetworkInfo.networkType;
			net1Signal = info.letNetworkInfo.signal;
			net1Sinr = info.letNetworkInfo.sinr;
		} else {
			net1Cell = gsm.lac + "/" + gsm.cid;
			net1Type = gsm.networkType;
			net1Signal = gsm.signal;
			net1Sinr = NONE;
		}
		if (info.isDualStandby() && lte) {
			net2Cell = gsm.lac + "/" + gsm.cid;
			net2Type = gsm.networkType;
			net2Signal = gsm.signal;
		} else {
			net2Cell = net2Type = net2Signal = NONE;
		}
		net2Sinr = NONE;
		try {
			WifiInfo wifi = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
					.getConnectionInfo();
			if (wifi != null && wifi.getNetworkId() != -1) {
				wifibssid = String.valueOf(wifi.getBSSID());
				wifiSpeed = String.valueOf(wifi.getLinkSpeed());
				wifiSignal = String.valueOf(wifi.getRssi());
				wifiFrequency = String.valueOf(wifi.getFrequency());
			} else {
				wifibssid = wifiSpeed = wifiSignal = wifiFrequency = NONE;
			}
		} catch (Exception e) {
		}
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location != null) {
				gps = location.getLongitude() + " " + location.getLatitude();
				gpsSpeed = String.valueOf(location.getSpeed());
			}
		} catch (Exception e) {
		}
	}

	public String getGps() {
		return gps;
	}

	public String getGpsSpeed() {
		return gpsSpeed;
	}

	public String getConnectedNetwork() {
		return connectedNetwork;
	}

	public String getNet1Cell() {
		return net1Cell;
	}

	public String getNet2Cell() {
		return net2Cell;
	}

	public String getNet1Type() {
		return net1Type;
	}

	public String getNet2Type() {
		return net2Type;
	}

	public String getNet1Signal() {
		return net1Signal;
	}

	public String getNet2Signal() {
		return net2Signal;
	}

	public String getNet1Sinr() {
		return net1Sinr;
	}

	public String getNet2Sinr() {
		return net2Sinr;
	}

	public String getWifibssid() {
		return wifibssid;
	}

	public String getWifiSpeed() {
		return wifiSpeed;
	}

	public String getWifiSignal() {
		return wifiSignal;
	}

	public String getWifiFrequency() {
		return wifiFrequency;
	}
}
