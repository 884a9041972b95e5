package com.chinamobile.ots.util.common;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * The serving cells of each network a (possibly dual-standby) phone is registered on, plus Wi-Fi.
 * Values the device does not give stay "N/A".
 */
public class DevicestandbyManager {

    public static class GsmNetworkInfo {
        public String lac = "N/A", cid = "N/A", networkType = "N/A", signal = "N/A";
    }

    public static class LteNetworkInfo {
        public String tac = "N/A", pci = "N/A", networkType = "N/A", signal = "N/A", sinr = "N/A";
    }

    public static class WifiNetworkInfo {
        public String ssid = "N/A", signal = "N/A";
    }

    public static class NetworkInfo {
        public GsmNetworkInfo gsmNetworkInfo = new GsmNetworkInfo();
        public GsmNetworkInfo g3NetworkInfo = new GsmNetworkInfo();
        public LteNetworkInfo letNetworkInfo = new LteNetworkInfo();
        public WifiNetworkInfo wifiNetworkInfo = new WifiNetworkInfo();
        private int registeredCount;

        /** True when the phone is registered on more than one network at once. */
        public boolean isDualStandby() {
            return registeredCount > 1;
        }
    }

    private static String value(int v) {
        return v == Integer.MAX_VALUE ? "N/A" : v + "";
    }

    public static NetworkInfo getNetworkInfo(Context context) {
        NetworkInfo info = new NetworkInfo();
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wi = wm.getConnectionInfo();
            if (wi != null && wi.getNetworkId() != -1) {
                info.wifiNetworkInfo.ssid = wi.getSSID().replace("\"", "");
                info.wifiNetworkInfo.signal = wi.getRssi() + "";
            }
        } catch (Exception e) {
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            List<CellInfo> cells = tm.getAllCellInfo();
            for (int i = 0; cells != null && i < cells.size(); i++) {
                CellInfo cell = cells.get(i);
                if (!cell.isRegistered()) {
                    continue;
                }
                info.registeredCount++;
                if (cell instanceof CellInfoLte) {
                    CellInfoLte lte = (CellInfoLte) cell;
                    info.letNetworkInfo.tac = value(lte.getCellIdentity().getTac());
                    info.letNetworkInfo.pci = value(lte.getCellIdentity().getPci());
                    info.letNetworkInfo.networkType = "LTE";
                    info.letNetworkInfo.signal = value(lte.getCellSignalStrength().getRsrp());
                    info.letNetworkInfo.sinr = value(lte.getCellSignalStrength().getRssnr());
                } else if (cell instanceof CellInfoWcdma) {
                    CellInfoWcdma w = (CellInfoWcdma) cell;
                    info.g3NetworkInfo.lac = value(w.getCellIdentity().getLac());
                    info.g3NetworkInfo.cid = value(w.getCellIdentity().getCid());
                    info.g3NetworkInfo.networkType = "WCDMA";
                    info.g3NetworkInfo.signal = value(w.getCellSignalStrength().getDbm());
                } else if (cell instanceof CellInfoGsm) {
                    CellInfoGsm g = (CellInfoGsm) cell;
                    info.gsmNetworkInfo.lac = value(g.getCellIdentity().getLac());
                    info.gsmNetworkInfo.cid = value(g.getCellIdentity().getCid());
                    info.gsmNetworkInfo.networkType = "GSM";
                    info.gsmNetworkInfo.signal = value(g.getCellSignalStrength().getDbm());
                }
            }
        } catch (Exception e) {
            // no location/phone permission: cells stay N/A
        }
        return info;
    }
}
