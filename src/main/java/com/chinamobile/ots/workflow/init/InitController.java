/*
 * Sets up the engine when it starts and tears it down at exit. The constructor fills the shared
 * DataCenter with app, probe, device and upload settings. It then unpacks the bundled asset zips
 * onto storage, starts a background thread that removes week-old logs, and starts the environment
 * monitor. setIP rewrites the server addresses according to the product flags in OTSEngineConf and
 * pushes the new report-upload URLs back into DataCenter. exit saves the last known province and
 * city, then stops the environment monitor and releases the shared data services. clearTempFolder
 * prunes empty report folders.
 */
package com.chinamobile.ots.workflow.init;

import android.content.Context;

import com.chinamobile.ots.conf.OTSEngineConf;
import com.chinamobile.ots.conf.OTSEngineInitInfo;
import com.chinamobile.ots.jcommon.conf.OTSDirManager;
import com.chinamobile.ots.jcommon.saga.url.SagaUrl;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.monitor.environment.EnvironmentMonitorManager;
import com.chinamobile.ots.util.common.AssertUtils;
import com.chinamobile.ots.util.common.ComponentUtil;
import com.chinamobile.ots.util.common.FileUtils;
import com.chinamobile.ots.util.jcommon.TextUtils;
import com.chinamobile.ots.util.jcommon.ZipUtil;
import com.chinamobile.ots.util.jdatasharing.DataSharingManager;
import com.chinamobile.ots.util.jdatasharing.service.SharedPreferences;
import com.chinamobile.ots.util.jlog.IOTSLoggerConf;
import com.chinamobile.ots.util.jlog.OTSLog;
import com.chinamobile.ots.workflow.saga.DataCenter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class InitController {
    private Context context;
    private String appId;

    public InitController(Context context, OTSEngineInitInfo otsInitInfo) {
        this.context = context;
        appId = otsInitInfo.getAppID();
        // A missing or empty app ID falls back to the package name; it also names the third-party
        // report folder below.
        if (appId == null || appId.equals("")) {
            appId = context.getPackageName();
        }
        //初始化采集数据共享
        DataCenter.getInstance().init(context);

        //初始化SDK参数
        DataCenter.getInstance().setAppid(appId);
        DataCenter.getInstance().setAppName(otsInitInfo.getAppName());
        String version = "";
        // An empty or null configured version falls back to the installed package's version name.
        if (TextUtils.isEmpty(otsInitInfo.getAppVersion())) {
            version = ComponentUtil.getAPPVersionName(context, context.getPackageName());
        } else {
            version = otsInitInfo.getAppVersion();
        }
        DataCenter.getInstance().setAppVersion(version);
        DataCenter.getInstance().setProbeid(otsInitInfo.getProbeID());
        DataCenter.getInstance().setProbever(OTSEngineConf.VERSION_CODE);
        DataCenter.getInstance().setProberev(OTSEngineConf.REVISION_CODE);
        DataCenter.getInstance().setInterval(15000);

        DataCenter.getInstance().setImei(otsInitInfo.getIMEI());
        DataCenter.getInstance().setChannel(otsInitInfo.getChannelID());

        //配置初始化IP
        DataCenter
                .getInstance()
                .setReportupload(
                        SagaUrl.ReportUploadUrl.REPORT_UPLOAD_URL);

        DataCenter.getInstance().setHBReportupload(SagaUrl.ReportUploadUrl.HB_REPORT_UPLOAD_URL);
        // Third-party reports are kept per app ID, and downloaded tasks are kept per probe ID,
        // under the engine directories.
        DataCenter.getInstance().setThirdPartyReportPath(
                OTSDirManager.getFullPath(OTSDirManager.OTS_THIRDPART_REPORT)
                        + File.separator + appId);
        DataCenter.getInstance().setThirdPartyTaskDownloadPath(
                OTSDirManager.getFullPath(OTSDirManager.OTS_TASK_DIR)
                        + File.separator + otsInitInfo.getProbeID());
        DataCenter.getInstance().setRegionCode(otsInitInfo.getRegionCode());// 设置地市编码

        // Runs on the calling thread, so construction waits for the asset copy and unzip to
        // finish.
        copyTestData();

        // Copies the engine debug flag into the logger before the log cleanup thread starts.
        IOTSLoggerConf.DEBUG = OTSEngineConf.isDebug;
        // 删除七天前的日志
        deleteOldLogs();


        // 生成环境信息
        EnvironmentMonitorManager.getInstance().init(context);
        // Stopped again in exit.
        EnvironmentMonitorManager.getInstance().start();
    }

    /**
     * 清理报告目录下的空文件夹
     */
    public void clearTempFolder() {
        // Removes only empty folders under the four report roots; folders that hold reports are
        // kept.
        FileUtils.deleteEmptyFolders(OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_REPORT));
        FileUtils.deleteEmptyFolders(OTSDirManager.getFullPath(OTSDirManager.OTS_PLAN_REPORT));
        FileUtils.deleteEmptyFolders(OTSDirManager.getFullPath(OTSDirManager.OTS_MONITOR_REPORT));
        FileUtils.deleteEmptyFolders(OTSDirManager.getFullPath(OTSDirManager.OTS_THIRDPART_REPORT));

    }

    /**
     * 拷贝测试数据到手机
     */
    public void copyTestData() {
        // The built-in cases and ad zips are forced, so they are copied and unpacked on every
        // start. The recommended cases are unpacked only while their Chinese or English folder is
        // missing or empty, even though they unpack into the shared recommended folder.
        copyTestDataFromAPK2Phone("buildin.zip",
                OTSDirManager.getFullPath(OTSDirManager.OTS_TEMP_DIR),
                OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_FILE_BUILDIN),
                OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_FILE_BUILDIN), true);
        //拷贝推荐case到sd卡
        copyTestDataFromAPK2Phone("recommendedcases.zip",
                OTSDirManager.getFullPath(OTSDirManager.OTS_TEMP_DIR),
                OTSDirManager.getFullPath(OTSDirManager.OTS_RECOMMENDED_DIR),
                OTSDirManager.getFullPath(OTSDirManager.OTS_RECOMMENDED_CASE_DIR_ZH), false);

        //拷贝英文推荐case到sd卡
        copyTestDataFromAPK2Phone("recommendedcases_en.zip",
                OTSDirManager.getFullPath(OTSDirManager.OTS_TEMP_DIR),
                OTSDirManager.getFullPath(OTSDirManager.OTS_RECOMMENDED_DIR),
                OTSDirManager.getFullPath(OTSDirManager.OTS_RECOMMENDED_CASE_DIR_EN), false);

        //拷贝广告资源到sd卡
        copyTestDataFromAPK2Phone("ad.zip",
                OTSDirManager.getFullPath(OTSDirManager.OTS_TEMP_DIR),
                OTSDirManager.getFullPath(OTSDirManager.OTS_AD_DIR),
                OTSDirManager.getFullPath(OTSDirManager.OTS_AD_DIR),
                true);
    }

    /**
     * @param testDataZipName    需要测试数据的名字
     * @param phoneZipFolderName 手机上存放压缩包的目录
     * @param phoneBuildinFolder 手机上解压的目标目录
     * @param existFolder        该文件夹非空时证明已经拷贝过资源，不用拷贝
     * @param forced             是否强制拷贝
     * @class explain 这个函数为测试数据拷贝到手机上
     */
    public void copyTestDataFromAPK2Phone(String testDataZipName,
                                          String phoneZipFolderName, String phoneBuildinFolder,
                                          String existFolder, boolean forced) {
        File buildinCases = new File(existFolder);
        // The skip applies only when not forced and the check path exists. It is skipped if that
        // path is a file or a folder with at least one entry; a missing or empty folder is filled.
        if (buildinCases.exists() && !forced) {
            if (buildinCases.isFile()) {
                return;
            }
            File[] existFiles = buildinCases.listFiles();
            if (existFiles != null && existFiles.length != 0) {
                return;
            }
        }
        String tempDataZipPath = null;
        // Avoids a doubled separator when the folder path already ends with one.
        if (phoneZipFolderName.endsWith(File.separator)) {
            tempDataZipPath = phoneZipFolderName + testDataZipName;
        } else {
            tempDataZipPath = phoneZipFolderName + File.separator
                    + testDataZipName;
        }
        try {
            AssertUtils.copyDataFromAssetToPhone(context,
                    testDataZipName, tempDataZipPath);
        } catch (Exception e) {
            // A failed copy is only logged; the unzip below still runs on whatever is at that
            // path.
            OTSLog.e("", "copyTestDataFromAPK2Phone-exception->" + e.getMessage());
        }
        ZipUtil.unZip(phoneZipFolderName + File.separator
                + testDataZipName, phoneBuildinFolder);
    }

    /**
     * 配置了全网通ip地址
     */
    public void setIP() {
        // Points every service at the default IP and port first. Later product blocks override
        // only the entries they set, so the others keep these defaults.
        SagaUrl.updateIPAndPort(OTSEngineConf.defaultIP,
                OTSEngineConf.defaultPort);
        SagaUrl.LoginUrl.updateUrls(OTSEngineConf.defaultIP,
                OTSEngineConf.defaultPort);
        SagaUrl.IPSearchUrl.updateUrls(OTSEngineConf.defaultIP, "8008");
        SagaUrl.LicenseUrl.updateUrls(OTSEngineConf.defaultIP,
                OTSEngineConf.defaultPort);
        SagaUrl.TaskUrl.updateUrls(OTSEngineConf.defaultIP,
                OTSEngineConf.defaultPort);
        SagaUrl.SyncCasesUrl.updateUrls(OTSEngineConf.defaultIP,
                OTSEngineConf.defaultPort);
        SagaUrl.DevicestandbyUrl.updateUrls(OTSEngineConf.defaultIP,
                OTSEngineConf.defaultPort);
        SagaUrl.SyncNetworkTimeUrl.updateUrls(OTSEngineConf.defaultIP,
                OTSEngineConf.defaultPort);
        SagaUrl.VersionManagerUrl.updateUrls(OTSEngineConf.defaultIP,
                OTSEngineConf.defaultPort);
        SagaUrl.UpdateDeviceUrl.updateUrls(OTSEngineConf.defaultIP,
                OTSEngineConf.defaultPort);
        // Report upload uses its own fixed port rather than the default port.
        SagaUrl.ReportUploadUrl.REPORT_UPLOAD_IP = OTSEngineConf.defaultIP;
        SagaUrl.ReportUploadUrl.REPORT_UPLOAD_PORT = "9000";

        // Overwrites the global default IP, so a later call to setIP, or any code reading
        // OTSEngineConf.defaultIP, uses this address.
        if (OTSEngineConf.isMiGuSDK) {
        	OTSEngineConf.defaultIP="203.0.113.10";
            SagaUrl.updateIPAndPort(OTSEngineConf.defaultIP, "80");
            SagaUrl.LoginUrl.updateUrls(OTSEngineConf.defaultIP, "80");
            SagaUrl.LicenseUrl.updateUrls(OTSEngineConf.defaultIP, "81");
            SagaUrl.SyncCasesUrl.updateUrls(OTSEngineConf.defaultIP, "81");
            SagaUrl.IPSearchUrl
                    .updateIPSearchUrl("http://203.0.113.10:8008/v3/ots/iphelper/search_script?authcookie=AUTH_COOKIE_PLACEHOLDER&ip=");
            SagaUrl.UpdateDeviceUrl.updateUrls(OTSEngineConf.defaultIP, "80");
            SagaUrl.ReportUploadUrl.REPORT_UPLOAD_IP = OTSEngineConf.defaultIP;
            SagaUrl.ReportUploadUrl.REPORT_UPLOAD_PORT = "9000";
        }

        // Runs after the block above. If both flags are set, the values this block writes win for
        // every entry both blocks touch, and it also sets the project sync URL.
        if (OTSEngineConf.isCTP_3_1) {
            OTSEngineConf.defaultIP = "203.0.113.10";
            SagaUrl.updateIPAndPort(OTSEngineConf.defaultIP, "80");
            SagaUrl.LoginUrl.updateUrls(OTSEngineConf.defaultIP, "80");
            SagaUrl.LicenseUrl.updateUrls(OTSEngineConf.defaultIP, "81");
            SagaUrl.SyncCasesUrl.updateUrls(OTSEngineConf.defaultIP, "81");
            SagaUrl.IPSearchUrl
                    .updateIPSearchUrl("http://203.0.113.10:8008/v3/ots/iphelper/search?authcookie=AUTH_COOKIE_PLACEHOLDER&ip=");
            SagaUrl.UpdateDeviceUrl.updateUrls(OTSEngineConf.defaultIP, "82");
            SagaUrl.ReportUploadUrl.REPORT_UPLOAD_IP = OTSEngineConf.defaultIP;
            SagaUrl.ReportUploadUrl.REPORT_UPLOAD_PORT = "6500";
            SagaUrl.SyncProjectUrl.updateUrls(OTSEngineConf.defaultIP, "3380");
        }

        // Leaves defaultIP unchanged and replaces only the Mos URLs and the IP-search script
        // address.
        if (OTSEngineConf.isMosSDK) {
            SagaUrl.MosURL.updateUrls();
            SagaUrl.IPSearchUrl
                    .updateIPSearchUrl("http://203.0.113.10:8008/v3/ots/iphelper/search_script?authcookie=AUTH_COOKIE_PLACEHOLDER&ip=");
        }

        // 更新SDK的IP和端口后，需要把这个信息同时更新到SDK的通信中心
        SagaUrl.ReportUploadUrl.updateUrls();
        // DataCenter got the upload URLs in the constructor. Without these two setters it would
        // keep the old addresses after the IP change.
        DataCenter
                .getInstance()
                .setReportupload(
                        SagaUrl.ReportUploadUrl.REPORT_UPLOAD_URL);
        DataCenter.getInstance().setHBReportupload(SagaUrl.ReportUploadUrl.HB_REPORT_UPLOAD_URL);
    }

    public void exit() {
        // SDK销毁时存储位置信息数据
        SharedPreferences sp = DataCenter.getInstance()
                .getConfigSharePreference();
        // An empty default means "not yet stored", so the stored values never get replaced once
        // set.
        String spProvince = sp.getString("province_ots_sdk", "");
        String spCity = sp.getString("city_ots_sdk", "");
        // A location value is saved only if nothing is stored yet and the current location has a
        // non-empty value, so the first known province wins.
        if (TextUtils.isEmpty(spProvince)
                && !TextUtils.isEmpty(EnvironmentInfo.getInstance().getLocationData().province)) {
            sp.edit().putString("province_ots_sdk", EnvironmentInfo.getInstance().getLocationData().province)
                    .commit();
        }
        if (TextUtils.isEmpty(spCity)
                && !TextUtils.isEmpty(EnvironmentInfo.getInstance().getLocationData().city)) {
            sp.edit().putString("city_ots_sdk", EnvironmentInfo.getInstance().getLocationData().city)
                    .commit();
        }
        // The monitor is stopped before the shared services it may publish to are released and
        // DataCenter is closed.
        EnvironmentMonitorManager.getInstance().stop();
        DataSharingManager.getInstance().release();
        DataCenter.getInstance().close();
    }

    private void deleteOldLogs() {
        // Runs on a throwaway thread so startup does not wait on listing and deleting log files.
        new Thread() {

            private boolean isExpiredLog(String time) {
                boolean isExpired = false;
                long interval = 0;
                try {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS");
                    Date date = formatter.parse(time);
                    long timeStamp = date.getTime();
                    interval = System.currentTimeMillis() - timeStamp;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 1000*60*60*24*7 = 604,800,000 ms, still within int range. A timestamp that fails
                // to parse leaves interval at 0, so that log is kept.
                if (interval > 1000 * 60 * 60 * 24 * 7) {
                    return true;
                }
                return isExpired;
            }

            @Override
            public void run() {
                // A missing or unreadable log folder gives null from listFiles, and then nothing
                // is deleted.
                File folder = new File(OTSDirManager.getFullPath(OTSDirManager.OTS_LOG_DIR));
                File[] listFiles = folder.listFiles();
                if (listFiles != null && listFiles.length != 0) {
                    for (File file : listFiles) {
                        String fName = file.getName();
                        if (!fName.endsWith(".log")) {
                            continue;
                        }
                        // The timestamp is taken from the text between the first and second
                        // hyphen, cut at the first dot. For a name such as "x-<stamp>.log", the
                        // <stamp> part is parsed with the pattern above.
                        String[] split = fName.split("-");
                        String format = split[1];
                        String[] sp = format.split("\\.");
                        if (isExpiredLog(sp[0])) {
                            file.delete();
                        }
                    }
                }
            }

        }.start();

    }
}
