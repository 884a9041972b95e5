/*
 * Writes a device information report as a two-column CSV text file, one label,value row per field,
 * with labels in Chinese or English. Both flush variants create missing parent directories,
 * truncate the file at filePath, build the text with buildReportContent and pass it with the
 * stream to the inherited gb2312Write. The row values come from the inherited mheader, so the
 * header must be filled before flushing; both writer classes call fillHeader first. The flush with
 * a map adds the radio rows and then one row per feedback entry.
 */
package com.chinamobile.ots.engine.auto.executor.deviceinfo;

import android.content.Context;

import com.chinamobile.ots.util.jcommon.CSVFormatUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

public class DeviceReportInfo extends DeviceDetailReport {
    private String filePath = "";
    /**
     * Must not be null, because buildReportContent calls equals on it.
     */
    private String language = "zh";

    public DeviceReportInfo(Context context, String filePath, String language) {
        super(context);
        this.filePath = filePath;
        this.language = language;
    }

    public DeviceReportInfo(Context context, String pcscId, String taskId, String language) {
        super(context);
        // pcscId becomes the file path that both flush variants write to.
        this.filePath = pcscId;
        this.language = language;
    }

    @Override
    public void reset() {
    }

    @Override
    public void clear() {
        super.clear();
    }

    @Override
    public void flush() {

        // Declared outside the try so that finally can close the stream whatever happens after it
        // is opened.
        FileOutputStream fos = null;
        try {
            File file = new File(filePath);
            File dir = file.getParentFile();
            // getParentFile returns null for a bare file name, so nothing is created and the file
            // resolves against the working directory.
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            // append false truncates an existing file, so each flush replaces the previous report
            // rather than adding to it.
            fos = new FileOutputStream(file, false);
            String context;
            // isFull true leaves out the cell, network standard, signal strength, SINR and WiFi
            // rows, so this variant writes the shorter report.
            context = buildReportContent(true);

            gb2312Write(context, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // fos is still null when opening failed, so only a stream that was opened is closed.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void flush(Map<String, String> feedbackMap) {
        FileOutputStream fos = null;
        try {
            File file = new File(filePath);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            fos = new FileOutputStream(file, false);
            // isFull false includes the per-network cell and signal rows before any feedback rows.
            String content = buildReportContent(false);
            // With a null map only the device rows are written; with an empty map the loop adds
            // nothing, but the trailing blank line is still appended.
            if (feedbackMap != null) {
                for (Map.Entry<String, String> elem : feedbackMap.entrySet()) {
                    // Each entry becomes one key,value row with both sides passed through
                    // formatCommaAndQuoToken; rows follow the map's own iteration order, so a
                    // HashMap gives no fixed order.
                    content += CSVFormatUtil.formatCommaAndQuoToken(elem.getKey()) + "," + CSVFormatUtil.formatCommaAndQuoToken(elem.getValue()) + "\r\n";
                }
                content += "\r\n";
            }
            gb2312Write(content, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Produces CRLF-terminated label,value rows grouped by blank lines: device and build data, SIM
     * and network state, optional radio rows, connection state, then location and address data.
     * The mheader values are appended as they are, without CSV escaping.
     */
    private String buildReportContent(boolean isFull) {
        String DATETIME = "时间,";
        String MODEL = "终端型号,";
        String SYSTEM = "系统类型,";
        String AVERSION = "系统版本号,";
        String BVERSION = "软件版本号,";
        String MANUAFACTURER = "厂商,";
        String PROCESSOR = "处理器,";
        String RESOLUTION = "分辨率,";
        // Unlike the other labels, MEMORY and STREET have no trailing comma, so their rows add the
        // separator explicitly.
        String MEMORY = "内存";
        String BASEVERSION = "基带版本,";
        String KERNELVERSION = "内核版本,";
        String INSIDEVERSION = "内部版本号,";
        String OPERATER = "运营商,";
        String APN = "SIM卡序列号,";
        String NETWORKTYPE = "网络类型,";
        String NWSTATUS = "网络状态,";
        String ROMING = "漫游,";
        String SERVICE = "服务状态,";
        String DATATYPE = "数据连接状态,";
        String CALL = "通话状态,";
        String GPS = "GPS位置,";
        String STREET = "测试位置";
        String NETWORKNAME = "网络名称,";
        String SERVER = "服务器信息,";
        String LOCALIP = "终端内网地址,";
        String PUBLICIP = "终端外网地址,";
        String MACADDR = "终端MAC地址,";
        String CELL1 = "网络(1)小区信息,";
        String CELL2 = "网络(2)小区信息,";
        String NET1STANDARD = "网络(1)网络制式,";
        String NET2STANDARD = "网络(2)网络制式,";
        String RSSI1 = "网络(1)信号强度(dBm),";
        String RSSI2 = "网络(2)信号强度(dBm),";
        String SINR1 = "网络(1)SINR(dB),";
        String SINR2 = "网络(2)SINR(dB),";
        String WIFI_RSSI = "WIFI信号强度(dBm),";
        String PHONE = "手机号码,";
        String PROVINCE_CODE = "省编码,";

        // Only the exact string "en" switches labels; any other value, such as the default "zh",
        // keeps the Chinese labels set above.
        if (language.equals("en")) {
            DATETIME = "Time,";
            MODEL = "Terminal Mode,";
            SYSTEM = "OS,";
            AVERSION = "OS Version,";
            BVERSION = "OTS Version,";
            MANUAFACTURER = "Manufacturer,";
            PROCESSOR = "CPU,";
            RESOLUTION = "Resolution,";
            MEMORY = "Mem";
            BASEVERSION = "Baseband Version,";
            KERNELVERSION = "Kernel Version,";
            INSIDEVERSION = "Internal Version,";
            OPERATER = "Operator,";
            APN = "SIM Serial,";
            NETWORKTYPE = "Network Type,";
            NWSTATUS = "Network State,";
            ROMING = "Roaming,";
            SERVICE = "Service State,";
            DATATYPE = "Connectivity,";
            CALL = "Call Status,";
            GPS = "GPS,";
            STREET = "Location";
            NETWORKNAME = "Network Name,";
            SERVER = "Service Info,";
            LOCALIP = "Internal IP,";
            PUBLICIP = "External IP,";
            MACADDR = "MAC,";
            CELL1 = "Network(1) Cell,";
            CELL2 = "Network(2) Cell,";
            NET1STANDARD = "Network(1) Type,";
            NET2STANDARD = "Network(2) Type,";
            RSSI1 = "Network(1) Signal Strength,";
            RSSI2 = "Network(2) Signal Strength,";
            SINR1 = "Network(1) SINR,";
            SINR2 = "Network(2) SINR,";
            WIFI_RSSI = "WIFI Signal,";
            PHONE = "Phone Number,";
            PROVINCE_CODE = "Province Code,";
        }

        StringBuilder prefix = new StringBuilder();
        prefix.append(DATETIME + mheader.time + "\r\n");
        prefix.append(MODEL + mheader.model + "\r\n");
        prefix.append(SYSTEM + mheader.systemtype + "\r\n");
        prefix.append(AVERSION + mheader.mobileVersion + "\r\n");
        prefix.append(BVERSION + mheader.currentVersion + "\r\n");
        prefix.append(MANUAFACTURER + mheader.manufacturer + "\r\n");
        // The IMEI, IMSI, APN and MNC labels are the same in both languages, so they are written
        // as literals.
        prefix.append("IMEI," + mheader.imei + "\r\n");
        prefix.append(PROCESSOR + mheader.cpu + "\r\n");
        prefix.append(RESOLUTION + mheader.resolution + "\r\n");
        prefix.append(MEMORY + "," + mheader.storage + "\r\n");
        prefix.append(BASEVERSION + mheader.baseVersion + "\r\n");
        prefix.append(KERNELVERSION + mheader.coreVersion + "\r\n");
        // The doubled CRLF ends a group with an empty row, for example "...\r\n\r\n" before the
        // operator row.
        prefix.append(INSIDEVERSION + mheader.insideVersion + "\r\n\r\n");
        prefix.append(OPERATER + mheader.operation + "\r\n");
        prefix.append(APN + mheader.simSerialnum + "\r\n");
        prefix.append("IMSI," + mheader.imsi + "\r\n");
        prefix.append(NETWORKTYPE + mheader.netWorkType + "\r\n");
        prefix.append(NWSTATUS + mheader.nwStatus + "\r\n");
        prefix.append(ROMING + mheader.romingStatus + "\r\n");
        prefix.append(SERVICE + mheader.serviceStatus + "\r\n");
        if (!isFull) {
            prefix.append(CELL1 + mheader.cell1 + "\r\n");
            prefix.append(CELL2 + mheader.cell2 + "\r\n");
            prefix.append(NET1STANDARD + mheader.net1standard + "\r\n");
            prefix.append(NET2STANDARD + mheader.net2standard + "\r\n");
            prefix.append(RSSI1 + mheader.rssi1 + "\r\n");
            prefix.append(RSSI2 + mheader.rssi2 + "\r\n");
            prefix.append(SINR1 + mheader.net1sinr + "\r\n");
            prefix.append(SINR2 + mheader.net2sinr + "\r\n");
            prefix.append(WIFI_RSSI + mheader.wifiRssi + "\r\n");
        }
        prefix.append(DATATYPE + mheader.dateStatus + "\r\n");
        prefix.append(CALL + mheader.callStatus + "\r\n");
        prefix.append("APN," + mheader.apnt + "\r\n");
        prefix.append("MNC,"+ mheader.mnc + "\r\n\r\n");
        prefix.append(GPS + mheader.gps + "\r\n");
        prefix.append(STREET + "," + mheader.streetInfo + "\r\n");
        // NETWORKTYPE is reused here, so the report has two rows with the same label: the first
        // holds netWorkType and this one holds network.
        prefix.append(NETWORKTYPE + mheader.network + "\r\n");
        prefix.append(NETWORKNAME + mheader.network_name + "\r\n");
        prefix.append(SERVER + mheader.server + "\r\n");
        prefix.append(LOCALIP + mheader.localIp + "\r\n");
        prefix.append(PUBLICIP + mheader.publicIp + "\r\n");
        prefix.append(MACADDR + mheader.macAddr + "\r\n");
        prefix.append(PHONE + mheader.phoneNum + "\r\n");
        prefix.append(PROVINCE_CODE + mheader.provinceCode + "\r\n\r\n");

        return prefix.toString();
    }
}
