/*
 * Writes GB2312-encoded, comma-separated test report files of three kinds: a summary report, a
 * per-test detail report and a monitor report of periodic samples. Each create method makes the
 * file and its parent directories and stores it in a field. The add methods then open an append
 * stream on that field, write and close it, so without an earlier create their writes are dropped,
 * because openAppendStream returns null for a missing file. A common header block of device,
 * network, location and user data is built from NetworkInfoObtainer, EnvironmentInfo and Android
 * system calls, with Chinese or English labels chosen by languageCode. Template lines tagged
 * |summaryTitle, |summaryContent, |detailTitle or |detailContent lose the tag and get common
 * columns from a ReportTitleAprend appended.
 */
package com.chinamobile.ots.engine.report;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.chinamobile.ots.engine.report.model.SummaryHeader;
import com.chinamobile.ots.jcommon.conf.OTSDirManager;
import com.chinamobile.ots.jcommon.saga.url.SagaUrl;
import com.chinamobile.ots.weakcover.util.EngineReportStringUtil;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.util.common.ComponentUtil;
import com.chinamobile.ots.util.common.DeviceInfoUtil;
import com.chinamobile.ots.util.common.FileUtils;
import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots.util.common.SIMUtil;
import com.chinamobile.ots.util.common.support.NetworkInfoObtainer;
import com.chinamobile.ots.util.jcommon.DateFormater;
import com.chinamobile.ots.util.jlog.OTSLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 创建报告文件类
 */
public class CapacityReportCreator {

    /**
     * WeakReference方式引入Context
     */
    private WeakReference<Context> contextRef = null;
    /**
     * Set once in the constructor from contextRef, and used by all methods in place of the weak
     * reference.
     */
    private Context context = null;

    /**
     * 报告文件
     */
    private File detailFile = null;
    private File summaryFile = null;
    /**
     * Target of every monitor writer; it stays null until createMonitorReport is called.
     */
    private File monitorFile = null;

    /**
     * 测试过程的公共部分信息
     */
    private NetworkInfoObtainer networkInfoObtainer;

    /**
     * 存储汇总表头信息
     */
    private SummaryHeader summaryHeader;

    /**
     * 汇总表报告标题及公共内容拼接
     */
    private ReportTitleAprend summaryTitleAprend;

    /**
     * 详细过程报告标题及公共内容拼接
     */
    private ReportTitleAprend detailTitleAprend;

    /**
     * Created and started by createMonitorReport; addMonitorReportInfo and addMonitorEnd
     * dereference it, so that method must run first.
     */
    private ServiceEventMonitorInfo monitorInfo;

    /**
     * (?m) lets ^ and $ match at each line break, and . never matches a line terminator, so
     * concatenating all matches drops the line endings: "x,y\r\n" becomes "x,y".
     */
    private Pattern linePattern = Pattern.compile("(?m)^.*$");
    /**
     * Column row of the monitor report, written once by addMonitorReportTitle in Chinese whatever
     * languageCode is; its closing \r\n puts the first sample row on a new line.
     */
    private String monitorTitleRow = "测试时间,网络(1)小区信息,网络(2)小区信息,"
        + "网络(1)网络制式,网络(2)网络制式,网络(1)信号强度(dBm),"
        + "网络(2)信号强度(dBm),网络(1)SINR(dB),网络(2)SINR(dB),SSID,WIFI信号强度(dBm),"
        + "网络制式,2G(上行/下行)(KB),3G(上行/下行)(KB),4G(上行/下行)(KB),WIFI(上行/下行)(KB),"
        + "电量,内存,CPU,GPS坐标,GPS速率,应用所占内存(MB),应用所占CPU,应用所占流量(上行/下行)(KB),"
        +"内网IP,公网IP\r\n";

    /**
     * 用于判断打印语言环境
     */
    private String languageCode = "zh";

    private String reportTag;

    /**
     * Summary and detail each get their own ReportTitleAprend, so the MOS flag that
     * addDetaiReportInfo sets on the detail one never reaches summary rows.
     */
    public CapacityReportCreator(Context c, String versionFlag) {
        contextRef = new WeakReference<Context>(c);
        this.context = contextRef.get();
        this.reportTag = versionFlag;
        summaryTitleAprend = new ReportTitleAprend();
        detailTitleAprend = new ReportTitleAprend();
        networkInfoObtainer = new NetworkInfoObtainer(this.context);
    }

    /**
     * Only the exact value "en" switches generateSummaryHeader to English labels; the code is also
     * passed to getCommonTitle when title rows are rewritten.
     */
    public void setLanguageCode(String code){
        this.languageCode = code;
    }

    /**
     * 创建监控样例输出文件
     * @param filePath
     */
    public void createMonitorReport(String filePath){
        // The file must exist before the two header writes, because openAppendStream will not
        // create it; the header block comes first, then the column row, then sampling starts.
        monitorFile = createReportFile(filePath);
        addMonitorHeader();
        addMonitorReportTitle();
        monitorInfo = new ServiceEventMonitorInfo();
        monitorInfo.begin(context);
    }

    /**
     * Builds the header anew on each call, so its time and network values reflect the moment of
     * the call.
     */
    public boolean addMonitorHeader() {
        FileOutputStream os = openAppendStream(monitorFile);
        boolean result = false;
        try {
            // With a null stream gb2312Write writes nothing and throws nothing, so false is
            // returned only when building the header throws.
            String header = generateSummaryHeader();
            gb2312Write(header, os);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        closeStream(os);
        return result;
    }

    public boolean addMonitorReportTitle() {
        FileOutputStream os = openAppendStream(monitorFile);
        boolean result = false;
        try {
            gb2312Write(monitorTitleRow, os);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        closeStream(os);
        return result;
    }

    /**
     * Appends one sample row, the string monitorInfo.accept() returns at the time of the call.
     */
    public boolean addMonitorReportInfo() {
        FileOutputStream os = openAppendStream(monitorFile);
        boolean result = false;
        try {
            gb2312Write(monitorInfo.accept(), os);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        closeStream(os);
        return result;
    }

    public boolean addMonitorEnd() {
        FileOutputStream os = openAppendStream(monitorFile);
        boolean result = false;
        try {
            // When the file is missing this returns false and monitorInfo.end() is never called,
            // unlike the other monitor writers.
            if(os != null){
                gb2312Write(monitorInfo.end(), os);
                result = true;
            }
        } catch (Exception e) {
            OTSLog.e("", "addMonitorEnd ex->"+e.getMessage());
        }
        closeStream(os);
        return result;
    }

    /**
     * 创建报告文件
     * @param filePath
     */
    public void createSummaryReport(String filePath) {
        // Only creates the file; addSummaryHeader must be called separately to write the common
        // header.
        summaryFile = createReportFile(filePath);
    }

    /**
     * 向summaryReport中加入表头
     * @return
     */
    public boolean addSummaryHeader() {
        FileOutputStream os = openAppendStream(this.summaryFile);
        boolean result = false;
        try {
            String header = generateSummaryHeader();
            gb2312Write(header, os);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        closeStream(os);
        return result;
    }

    /**
     * 添加汇总信息
     */
    public synchronized void addSummaryReportInfo(List<String> lines, String testType, String language) {
        if (lines != null && !lines.equals(null)) {
            FileOutputStream os = openAppendStream(summaryFile);

            int length = lines.size();
            for (int i = 0; i < length; i++) {
                String line = lines.get(i);
                // Tags are matched case-insensitively, both in this lowercase test and by the (?i)
                // patterns below.
                if (line.toLowerCase().contains("|summarytitle")) {
                    // 注：标题栏内容替换
                    String changeLine = line.replaceAll("(?i)\\|summaryTitle", "").replace("\n", "").replace("\r", "");
                    line = changeLine + summaryTitleAprend.getCommonTitle(languageCode);
                } else if (line.toLowerCase().contains("|summarycontent")) {
                    // 注:内容栏内容替换
                    line = line.replace("\n", "").replace("\r", "");
                    // The content columns C are appended after every piece of the split.
                    // "|summaryContent x" splits into "" and " x" and becomes C + " x" + C. A
                    // single trailing tag, as in "a|summaryContent", yields one piece and goes to
                    // the else branch, giving "a" + C.
                    String[] cutString = line.split("(?i)\\|summaryContent");
                    if(cutString.length > 1){
                        String newLine = "";
                        for(int j=0; j<cutString.length; j++){
                            newLine += cutString[j] + summaryTitleAprend.getReportContentAprend(networkInfoObtainer, testType, language);
                        }
                        line = newLine;
                    }else{
                        String changeLine = line.replaceAll("(?i)\\|summaryContent", "");
                        line = changeLine + summaryTitleAprend.getReportContentAprend(networkInfoObtainer, testType, language);
                    }
                }
                // Lines without a tag are written as given, with no line ending added.
                gb2312Write(line, os);
            }
            closeStream(os);
        }
    }

    /**
     * 创建测试细节文件
     * @param filePath
     */
    public void createDetailReport(String filePath){
        // Only creates the file; the MOS header or detail lines are added by later calls.
        detailFile = createReportFile(filePath);
    }

    /**
     * 添加单一项目测试结果内容--在不同行
     * @param lines
     * @param testType
     */
    public synchronized void addDetaiReportInfo(List<String> lines, String testType, String contentKey, String language) {
        String changeLine;
        if (lines != null && !lines.equals(null)) {

            // The MOS flag is reset on every call from testType; the check is case-sensitive, so
            // "mos" leaves it false.
            if (testType.contains("MOS")) {
                detailTitleAprend.setMosPhoneTest(true);
            } else {
                detailTitleAprend.setMosPhoneTest(false);
            }

            FileOutputStream os = openAppendStream(detailFile);
            int length = lines.size();
            for (int i = 0; i < length; i++) {
                String line = lines.get(i);
                // Null or empty lines are skipped entirely and produce no row.
                if (!TextUtils.isEmpty(line)) {
                    String returnValue = "";
                    Matcher matcher = linePattern.matcher(line);
                    // Joins every linePattern match, which strips the line's own terminators
                    // before any tag handling.
                    while (matcher.find()) {
                        returnValue += matcher.group();
                    }
                    line = returnValue;
                    if (line.toLowerCase().contains("|detailtitle")) {
                        // 注：标题栏内容替换
                        changeLine = line.replaceAll("(?i)\\|detailTitle", "");
                        line = changeLine + detailTitleAprend.getCommonTitle(languageCode);
                    } else if (line.toLowerCase().contains("|detailcontent")) {
                        // 注:内容栏内容替换
                        changeLine = line.replaceAll("(?i)\\|detailContent", "");
                        // contentKey, not testType, selects the appended content columns for the
                        // detail report.
                        line = changeLine + detailTitleAprend.getReportContentAprend(networkInfoObtainer, contentKey, language);
                    } else {
                        // Plain lines get a bare "\n" in place of the terminators stripped above,
                        // unlike the "\r\n" of the header rows.
                        line = line + "\n";
                    }
                    gb2312Write(line, os);
                }
            }
            closeStream(os);
        }
    }

    /*
     * 得到文件写入流
     */
    private FileOutputStream openAppendStream(File file) {
        // Returns null instead of creating a missing file; gb2312Write and closeStream both accept
        // null, so writers silently do nothing.
        if (file == null || !file.exists())
            return null;

        FileOutputStream fos = null;
        try {
            // Append mode, so successive add calls accumulate and existing content is kept.
            fos = new FileOutputStream(file, true);
        } catch (FileNotFoundException e) {
        }

        return fos;
    }

    /*
     * 关闭流
     */
    private void closeStream(FileOutputStream os) {
        // A null stream is ignored, and flush or close errors are swallowed.
        if (os != null) {
            try {
                os.flush();
                os.close();
            } catch (IOException e) {
            }
        }

    }

    /*
     * 创建文件
     */
    private File createReportFile(String filePath) {
        File reportFile = new File(filePath);
        // Missing parent directories are created first so that createNewFile can succeed.
        if (!reportFile.getParentFile().exists()) {
            reportFile.getParentFile().mkdirs();
        }

        try {
            // createNewFile leaves an existing file untouched, so its old content stays and new
            // rows are appended after it.
            reportFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return reportFile;
    }

    /**
     * 将字符串保存到流中
     * @param inStr
     * @param os
     */
    protected static void gb2312Write(String inStr, FileOutputStream os) {
        // A null stream makes this a no-op. String.getBytes replaces characters that GB2312 cannot
        // encode with the charset's replacement byte, and write errors are swallowed.
        if (os != null)
            try {
                os.write(inStr.toString().getBytes("GB2312"), 0, inStr.toString().getBytes("GB2312").length);
                os.flush();
            } catch (Exception e) {
            }
    }

    /*
     * 填充解析mos测试结果的头信息
     */
    public void fillDetailMosHeader() {
        // Copies the text of data/login.txt under the OTS version directory, read as GB2312,
        // verbatim into the detail report; if that file is absent, nothing is written.
        FileOutputStream os = openAppendStream(detailFile);
        File headInfoFile = new File(OTSDirManager.SD_PATH + OTSDirManager.OTS_VERSION_DIR + File.separator + "data/login.txt");
        String headInfo = "";
        if (headInfoFile.exists()) {
            FileInputStream is = openInputStream(headInfoFile);
            if (is != null) {
                headInfo = FileUtils.readFromInputStream(is, "GB2312");
                gb2312Write(headInfo, os);
                closeStream(os);
            }
        }

    }

    /**
     * Returns null when the file cannot be opened.
     */
    private FileInputStream openInputStream(File file) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
        }
        return fis;
    }

    /**
     * 创建报告中的通用信息
     * @return
     */
    private SummaryHeader buildSummaryHeader() {
        // Creates a new SummaryHeader on every call and also keeps it in the summaryHeader field.
        EnvironmentInfo environmentInfo = EnvironmentInfo.getInstance();
        EnvironmentInfo.ThirdPartUserInfo thirdPartUserInfo = environmentInfo.getThirdPartUserInfo();
        // Refreshes the obtainer before its network getters are read below.
        networkInfoObtainer.refreshNetWorkMsg(false);
        summaryHeader = new SummaryHeader();
        summaryHeader.time = DateFormater.format7(System.currentTimeMillis());
        summaryHeader.model = Build.MODEL;
        summaryHeader.mainufecturers = Build.MANUFACTURER;
        summaryHeader.osversion = Build.VERSION.RELEASE;
        summaryHeader.gps = networkInfoObtainer.getGps();
        summaryHeader.gpsSpeed = networkInfoObtainer.getGpsSpeed();
        summaryHeader.network = networkInfoObtainer.getConnectedNetwork();
        summaryHeader.network_name = EngineReportStringUtil.na_Unknown2Line(NetworkUtil.getWifiSSID(context));
        summaryHeader.server = SagaUrl.IP;
        summaryHeader.localIp = NetworkUtil.getLocalIP();
        summaryHeader.publicIp = EnvironmentInfo.getInstance().getIpInfo().getIp();
        // Falls back to "--" when EnvironmentInfo holds no device info.
        summaryHeader.macAddr = environmentInfo.getDeviceInfo() == null ?"--":environmentInfo.getDeviceInfo().getMac();
        summaryHeader.cell1 = networkInfoObtainer.getNet1Cell();
        summaryHeader.cell2 = networkInfoObtainer.getNet2Cell();
        summaryHeader.net1standard = networkInfoObtainer.getNet1Type();
        summaryHeader.rssi1 = networkInfoObtainer.getNet1Signal();
        summaryHeader.net1sinr = networkInfoObtainer.getNet1Sinr();
        summaryHeader.net2standard = networkInfoObtainer.getNet2Type();
        summaryHeader.rssi2 = networkInfoObtainer.getNet2Signal();
        summaryHeader.net2sinr = networkInfoObtainer.getNet2Sinr();
        summaryHeader.wifibssid = networkInfoObtainer.getWifibssid();
        summaryHeader.wifispeed = networkInfoObtainer.getWifiSpeed();
        summaryHeader.wifirssi = networkInfoObtainer.getWifiSignal();
        summaryHeader.wifiFrequency = networkInfoObtainer.getWifiFrequency();
        summaryHeader.apn = EngineReportStringUtil.na_Unknown2Line(NetworkUtil.getAPNType(context));
        summaryHeader.logversion = OTSDirManager.OTS_VERSION_CODE;
        summaryHeader.appversion = ComponentUtil.getAPPVersionName(context, context.getPackageName());
        summaryHeader.mnc = SIMUtil.getMNCByIMSI(SIMUtil.getIMSI(context), "--");

        // 获取IMEI、IMEI2、IMSI
        String imei = context == null? EnvironmentInfo.getInstance().getDeviceInfo().getImei(): DeviceInfoUtil.getIMEI(context);
        String imei2 = context == null? EnvironmentInfo.getInstance().getDeviceInfo().getImei2(): DeviceInfoUtil.getIMEI2(context);
        String imsi = context == null ? EnvironmentInfo.getInstance().getSimInfo().getImsi(): SIMUtil.getIMSI(context);


        summaryHeader.imei = imei;
        summaryHeader.imei2 = imei2;
        summaryHeader.imsi = imsi;

        // 自动获取省份与城市信息
        String autoProvince = EnvironmentInfo.getInstance().getLocationData().province;
        String autoCity = EnvironmentInfo.getInstance().getLocationData().city;
        // Empty located province or city becomes "N/A" before the choice below.
        if(TextUtils.isEmpty(autoProvince)){
            autoProvince = "N/A";
        }
        if(TextUtils.isEmpty(autoCity)){
            autoCity = "N/A";
        }

        // A user-entered province wins unless it is empty or "N/A": user "" with located "" gives
        // "N/A", and user "N/A" with a located name gives the located name. City follows the same
        // rule.
        summaryHeader.province = TextUtils.isEmpty(thirdPartUserInfo.getProvince())
            || thirdPartUserInfo.getProvince().equals("N/A") ?
            autoProvince : thirdPartUserInfo.getProvince();
        summaryHeader.city = TextUtils.isEmpty(thirdPartUserInfo.getCity())
            || thirdPartUserInfo.getCity().equals("N/A") ?
            autoCity :  thirdPartUserInfo.getCity();
        summaryHeader.phoneNumber = TextUtils.isEmpty(thirdPartUserInfo.getPhoneNum()) ? "N/A" : thirdPartUserInfo.getPhoneNum();
        summaryHeader.description = TextUtils.isEmpty(thirdPartUserInfo.getDescription()) ? "N/A" : thirdPartUserInfo.getDescription();
        // A description containing \n goes through addQuotes before it is placed in a row
        // separated by commas and CRLF.
        if (summaryHeader.description.contains("\n")) {
            summaryHeader.description = EngineReportStringUtil.addQuotes(summaryHeader.description);
        }
        // Test scene and the three manual fields below map empty or "N/A" to "--", whereas phone
        // number, description and user role map empty to "N/A".
        summaryHeader.testScene = TextUtils.isEmpty(thirdPartUserInfo.getTestScene()) || thirdPartUserInfo.getTestScene().equals("N/A") ? "--" : thirdPartUserInfo.getTestScene();
        summaryHeader.userRole = TextUtils.isEmpty(thirdPartUserInfo.getUserRole()) ? "N/A" : thirdPartUserInfo.getUserRole();
        // 填充自动获取地点信息，设置输出容错
        summaryHeader.location = TextUtils.isEmpty(thirdPartUserInfo.getAddress())
            ? EngineReportStringUtil.verifyToNa(EnvironmentInfo.getInstance().getLocationData().addrStr) :
            thirdPartUserInfo.getAddress();
        // 填充自动获取ISP信息，设置输出容错
        summaryHeader.isp = EngineReportStringUtil.verifyToNa(EnvironmentInfo.getInstance().getIpInfo().getIsp());

        // 不填则填写-
        summaryHeader.location_manual = TextUtils.isEmpty(thirdPartUserInfo.getLocationManual()) || thirdPartUserInfo.getLocationManual().equals("N/A") ? "--" : thirdPartUserInfo.getLocationManual();
        summaryHeader.isp_manual = TextUtils.isEmpty(thirdPartUserInfo.getIspManual()) || thirdPartUserInfo.getIspManual().equals("N/A") ? "--" : thirdPartUserInfo.getIspManual();
        summaryHeader.phoneNumber_broadband = TextUtils.isEmpty(thirdPartUserInfo.getPhoneNumberBroadband()) || thirdPartUserInfo.getPhoneNumberBroadband().equals("N/A") ? "--" : thirdPartUserInfo.getPhoneNumberBroadband();

        return summaryHeader;
    }

    /**
     * 生成测试公共的表头信息
     * @return
     */
    public String generateSummaryHeader() {

        String timeName = "测试时间";
        String modeName = "终端型号";
        String mainufecturersName = "手机厂商";
        String osversionName = "OS版本";
        String gpsName = "GPS位置";
        String gpsSpeedName = "GPS速度";
        String networkName = "网络类型";
        String networkNameName = "网络名称";
        String serverName = "服务器信息";
        String localIpName = "终端内网地址";
        String publicIpName = "终端外网地址";
        String macName = "终端MAC地址";
        String cell1Name = "网络(1)小区信息";
        String cell2Name = "网络(2)小区信息";
        String net1standardName = "网络(1)网络制式";
        String net2standardName = "网络(2)网络制式";
        String rssi1Name = "网络(1)信号强度(dBm)";
        String rssi2Name = "网络(2)信号强度(dBm)";
        String net1sinrName = "网络(1)SINR(dB)";
        String net2sinrName = "网络(2)SINR(dB)";
        String speedName = "WIFI连接速率(Mbps)";
        String wifirssiName = "WIFI信号强度(dBm)";
        String frequencyName = "WIFI频率";
        String logversionName = "日志版本";
        String appversionName = "客户端版本号";
        String provinceName = "省";
        String cityName = "市";
        String phoneNumberName = "手机号码";
        String descriptionName = "测试描述";
        String testSceneName = "测试场景";
        String userRoleName = "用户角色";
        String locationName = "测试地点";
        String ispName = "接入运营商";

        String location_MName = "测试地点（手动）";
        String isp_MName = "接入运营商（手动）";
        String phoneNumber_BroadbandName = "开通宽带手机号";

        // Labels switch only for exactly "en"; any other code keeps the Chinese defaults set
        // above.
        if(languageCode.equals("en")){
            // 英文环境下显示如下
            timeName = "Time";
            modeName = "Terminal Model";
            mainufecturersName = "Manufacturers";
            osversionName = "OS Version";
            gpsName = "GPS";
            gpsSpeedName = "GPS Speed";
            networkName = "Network Type";
            networkNameName = "Network Name";
            serverName = "Server Info";
            localIpName = "Internal Address";
            publicIpName = "External Address";
            macName = "MAC";
            cell1Name = "Network(1) Cell";
            cell2Name = "Network(2) Cell";
            net1standardName = "Network(1) Type";
            net2standardName = "Network(2) Type";
            rssi1Name = "Network(1) Signal Strength(dBm)";
            rssi2Name = "Network(2) Signal Strength(dBm)";
            net1sinrName = "Network(1) SINR(dB)";
            net2sinrName = "Network(2) SINR(dB)";
            speedName = "WIFILinkSpeed(M)";
            wifirssiName = "WIFI Signal Strength(dBm)";
            frequencyName = "WIFI Frequency";
            logversionName = "Log Version";
            appversionName = "APP Version";
            provinceName = "Province";
            cityName = "District";
            phoneNumberName = "Phone Number";
            descriptionName = "TestDescription";
            testSceneName = "TestScene";
            userRoleName = "User Role";
            locationName = "Location";
            ispName = "Isp";

            location_MName = "Location Manual";
            isp_MName = "ISP";
            phoneNumber_BroadbandName = "PhoneNumber Broadband";
        }

        // 创建报告公共部分文本
        SummaryHeader header = buildSummaryHeader();
        StringBuilder headerBuilder = new StringBuilder();
        // Every row is "label,value\r\n", giving a two-column block; BSSID, APN, MNC and the
        // IMEI/IMSI labels are the same in both languages.
        headerBuilder.append(timeName + "," + header.time + "\r\n");
        headerBuilder.append(modeName + "," + header.model + "\r\n");
        headerBuilder.append(mainufecturersName + "," + header.mainufecturers + "\r\n");
        headerBuilder.append(osversionName + "," + header.osversion + "\r\n");
        headerBuilder.append(gpsName + "," + header.gps + "\r\n");
        headerBuilder.append(gpsSpeedName + "," + header.gpsSpeed + "\r\n");
        headerBuilder.append(networkName + "," + header.network + "\r\n");
        headerBuilder.append(networkNameName + "," + header.network_name + "\r\n");
        headerBuilder.append(serverName + "," + header.server + "\r\n");
        headerBuilder.append(localIpName + "," + header.localIp+ "\r\n");
        headerBuilder.append(publicIpName + "," + header.publicIp+ "\r\n");
        headerBuilder.append(macName + "," + header.macAddr + "\r\n");
        headerBuilder.append(cell1Name + "," + header.cell1 + "\r\n");
        headerBuilder.append(cell2Name + "," + header.cell2 + "\r\n");
        headerBuilder.append(net1standardName + "," + header.net1standard + "\r\n");
        headerBuilder.append(rssi1Name + "," + header.rssi1 + "\r\n");
        headerBuilder.append(net1sinrName + "," + header.net1sinr + "\r\n");
        headerBuilder.append(net2standardName + "," + header.net2standard + "\r\n");
        headerBuilder.append(rssi2Name + "," + header.rssi2+ "\r\n");
        headerBuilder.append(net2sinrName + "," + header.net2sinr + "\r\n");
        headerBuilder.append("BSSID" + "," + header.wifibssid+ "\r\n");
        headerBuilder.append(speedName + "," + header.wifispeed+ "\r\n");
        headerBuilder.append(wifirssiName + "," + header.wifirssi+ "\r\n");
        headerBuilder.append(frequencyName + "," + header.wifiFrequency+ "\r\n");
        headerBuilder.append(logversionName + "," + header.logversion+ "\r\n");
        headerBuilder.append(appversionName + "," + header.appversion+ "\r\n");
        headerBuilder.append("APN" + "," + header.apn+ "\r\n");
        headerBuilder.append("MNC" + "," + header.mnc+ "\r\n");

        headerBuilder.append(provinceName + "," + header.province+ "\r\n");
        headerBuilder.append(cityName + "," + header.city+ "\r\n");
        headerBuilder.append(phoneNumberName + "," + header.phoneNumber+ "\r\n");
        headerBuilder.append(descriptionName + "," + header.description+ "\r\n");
        headerBuilder.append(userRoleName + "," + header.userRole+ "\r\n");
        headerBuilder.append(locationName+ "," + header.location+ "\r\n");
        headerBuilder.append(ispName+ "," + header.isp+ "\r\n");

        // 添加IMEI、IMEI2、IMSI字段
        headerBuilder.append("IMEI"+ "," + header.imei+ "\r\n");
        headerBuilder.append("IMEI2"+ "," + header.imei2+ "\r\n");
        headerBuilder.append("IMSI"+ "," + header.imsi+ "\r\n");

        headerBuilder.append(location_MName+ "," + header.location_manual+ "\r\n");
        headerBuilder.append(isp_MName+ "," + header.isp_manual+ "\r\n");
        headerBuilder.append(phoneNumber_BroadbandName + "," + header.phoneNumber_broadband + "\r\n");
        // The extra \r\n after the last row leaves a blank line between the header block and
        // whatever is appended next.
        headerBuilder.append(testSceneName + "," + header.testScene+ "\r\n\r\n");

        return headerBuilder.toString();
    }
}
