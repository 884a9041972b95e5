/*
 * Holds upload settings. Each setter stores its value and also records it in modifyRecord, keyed
 * by the field's name. upadteConfig copies those recorded entries onto another instance through
 * reflection, so only values set explicitly through setters carry over. isConfigValid maps
 * debugCTPType to a fixed endpoint and checks the required fields. isUploadURLReady checks the URL
 * needed in debug mode.
 */
package com.chinamobile.ots.saga.upload;

import com.chinamobile.ots.saga.upload.conf.DefaultUploadConfig;
import com.chinamobile.ots.saga.upload.utils.LogUtil;
import com.chinamobile.ots.util.jcommon.TextUtils;
import com.chinamobile.ots.util.jlog.OTSLog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UploadConfig {

    // 修改记录
    private HashMap modifyRecord = new HashMap();

    private static final String TAG = "UploadConfig";

    // 上传文件数据记录文件名
    private String uploadStateFilename = "";

    // 上传间隔
    private long interval;

    // 重传次数
    private int retryCount;

    // 上传数据目录
    private String uploadDir = "";

    // 是否按间隔上传
    private boolean isInterval;

    // 是否删除文件
    private boolean isDeleteSourceFile;

    // 是否在任何网络下上传数据
    private boolean isUploadAnyNetwork;

    // 当前机型
    private String devType = "";

    // 当前机型型号
    private String devModel = "";

    // 设备MAC
    private String devMAC = "";

    // 当前手机IMEI
    private String devImei = "";

    /**
     * Required only when debugCTPType is 4, as checked by isUploadURLReady.
     */
    private String uploadCodeURL = "";

    // 心跳包URL
    private String uploadHBURL = "";

    // 上传参数是否为xml格式
    private boolean uploadParamIsXML;

    /**
     * When this is missing in type 4, isConfigValid logs an error but still passes.
     */
    private String appUID = "";

    // 探针ID
    private String probeID = "";

    // 上传地址IP地址
    private String uploadIp = "";

    // 默认appid
    private String defaultAppid;

    // 上传地址端口号
    private String uploadPort = "";

    /**
     * In isConfigValid, types 0 to 3 select a fixed IP and port, and type 4 needs probeID and an
     * explicit upload URL. The no-arg constructor sets -1 to mark it unset.
     */
    private int debugCTPType;

    /**
     * Recorded by its setter so it can be copied, but no getter reads it here.
     */
    private boolean isMosSDK;

    /**
     * The -1 values mark interval, retryCount and debugCTPType as unset. defaultAppid stays null
     * and the strings stay empty.
     */
    public UploadConfig() {
        this.interval = -1L;
        this.retryCount = -1;
        this.debugCTPType = -1;
    }

    /**
     * With false, fields keep Java defaults, so interval, retryCount and debugCTPType are 0 rather
     * than -1. The defaults below are assigned directly, not recorded, so upadteConfig never
     * copies them from this instance.
     */
    public UploadConfig(boolean setDefault) {
        if (setDefault) {

            this.interval = 30000L;
            this.isInterval = true;

            this.retryCount = 3;
            this.isUploadAnyNetwork = true;

            this.uploadStateFilename = "Upload_State.txt";

            // Read from DefaultUploadConfig's static values at construction time.
            this.debugCTPType = DefaultUploadConfig.debugCTPType;

            this.isDeleteSourceFile = DefaultUploadConfig.isDeleteSourceFile;
            this.defaultAppid = "com.example.ots";
            this.uploadParamIsXML = true;
        }
    }

    /**
     * get
     */
    public String getAppUID() {

        return appUID;
    }

    public int getDebugCTPType() {

        return debugCTPType;
    }

    public String getDefaultAppid() {

        return defaultAppid;
    }

    public String getDevImei() {

        return devImei;
    }

    public String getDevMAC() {

        return devMAC;
    }

    public String getDevModel() {

        return devModel;
    }

    public String getDevType() {

        return devType;
    }

    public long getInterval() {

        return interval;
    }

    /**
     * Returns null instead of an empty map when nothing was set. Otherwise it returns the live map
     * itself, so callers must null-check.
     */
    public HashMap getModifyRecorder() {

        if (modifyRecord == null || modifyRecord.size() == 0) {
            return null;
        } else {
            return modifyRecord;
        }
    }

    public String getProbeID() {

        return probeID;
    }

    public int getRetryCount() {

        return retryCount;
    }

    public String getUploadCodeURL() {

        return uploadCodeURL;
    }

    public String getUploadDir() {

        return uploadDir;
    }

    public String getUploadHBURL() {

        return uploadHBURL;
    }

    public String getUploadIp() {

        return uploadIp;
    }

    public String getUploadPort() {

        return uploadPort;
    }

    public String getUploadStateFilename() {

        return uploadStateFilename;
    }

    public boolean isConfigValid() {

        boolean isConfigValid = false;

        switch (debugCTPType) {
            case 0:
                uploadIp = "203.0.113.1";
                uploadPort = "80";
                break;
            case 1:
                uploadIp = "203.0.113.2";
                uploadPort = "9000";
                break;
            case 2:
                uploadIp = "203.0.113.3";
                uploadPort = "80";
                break;
            case 3:
                uploadIp = "203.0.113.4";
                uploadPort = "9000/v2";
                break;
            case 4: // 调试模式，需明确指定上传URL
                LogUtil.log(TAG + "-->debug-->debugType is 4, uploadIp and uploadPort is unnecessary");
                break;
            default:
                   break;
        }

        // 判断probeID是否设置
        if (debugCTPType == 4 && TextUtils.isEmpty(probeID)) {
            LogUtil.log(TAG + "-->error-->miss probeID when debugType is 4, config is invalid");
            return false;
        }

        // 判断uploadDir是否设置
        if (TextUtils.isEmpty(uploadDir)) {
            LogUtil.log(TAG + "-->error-->miss uploadDir, config is invalid");
            return false;
        }

        if (debugCTPType == 4 && TextUtils.isEmpty(appUID)) {
            LogUtil.log(TAG + "-->error-->miss appUID");

        }

        // Missing device fields only log warnings and never fail validation.
        if (TextUtils.isEmpty(devModel)) {
            LogUtil.log(TAG + "-->warn-->miss devModel");
        }

        if (TextUtils.isEmpty(devType)) {
            LogUtil.log(TAG + "-->warn-->miss devType");
        }

        if (TextUtils.isEmpty(devMAC)) {
            LogUtil.log(TAG + "-->warn-->miss devMAC");
        }

        if (TextUtils.isEmpty(devImei)) {
            LogUtil.log(TAG + "-->warn-->miss devImei");
        }

        isConfigValid = true;

        return isConfigValid;
    }

    public boolean isDeleteSourceFile() {

        return isDeleteSourceFile;
    }

    public boolean isInterval() {

        return isInterval;
    }

    public boolean isUploadAnyNetwork() {

        return isUploadAnyNetwork;
    }

    public boolean isUploadParamIsXML() {

        return uploadParamIsXML;
    }

    /**
     * Only type 4 with an empty uploadCodeURL returns false. Every other type is ready.
     */
    public boolean isUploadURLReady() {

        boolean uploadURLReady = true;

        // 判断uploadCodeURL是否设置
        if (debugCTPType == 4 && TextUtils.isEmpty(uploadCodeURL)) {
            LogUtil.log(TAG + "-->error-->miss uploadCodeURL when debugType is 4 , config is invalid");
            return false;
        }

        return uploadURLReady;
    }

    /**
     * set
     */
    public void setAppUID(String appUID) {

        this.appUID = appUID;
        // The key must equal the field name exactly, because upadteConfig matches keys against
        // declared field names.
        modifyRecord.put("appUID", appUID);
    }

    public void setDebugCTPType(int debugCTPType) {

        this.debugCTPType = debugCTPType;
        // The int is boxed to Integer here, and Field.set unboxes it back when it is copied.
        modifyRecord.put("debugCTPType", debugCTPType);
    }

    public void setDefaultAppid(String defaultAppid) {

        this.defaultAppid = defaultAppid;
        modifyRecord.put("defaultAppid", defaultAppid);
    }

    public void setDeleteSourceFile(boolean isDeleteSourceFile) {

        this.isDeleteSourceFile = isDeleteSourceFile;
        modifyRecord.put("isDeleteSourceFile", isDeleteSourceFile);
    }

    public void setDevImei(String devImei) {

        this.devImei = devImei;
        modifyRecord.put("devImei", devImei);
    }

    public void setDevMAC(String devMAC) {

        this.devMAC = devMAC;
        modifyRecord.put("devMAC", devMAC);
    }

    public void setDevModel(String devModel) {

        this.devModel = devModel;
        modifyRecord.put("devModel", devModel);
    }

    public void setDevType(String devType) {

        this.devType = devType;
        modifyRecord.put("devType", devType);
    }

    /**
     * This overload sets the isInterval flag, while the long overload sets the interval value.
     */
    public void setInterval(boolean isInterval) {

        this.isInterval = isInterval;
        modifyRecord.put("isInterval", isInterval);
    }

    public void setInterval(long interval) {

        this.interval = interval;
        modifyRecord.put("interval", interval);
    }

    public void setProbeID(String probeID) {

        this.probeID = probeID;
        modifyRecord.put("probeID", probeID);
    }

    public void setRetryCount(int retryCount) {

        this.retryCount = retryCount;
        modifyRecord.put("retryCount", retryCount);
    }

    public void setUploadAnyNetwork(boolean isUploadAnyNetwork) {

        this.isUploadAnyNetwork = isUploadAnyNetwork;
        modifyRecord.put("isUploadAnyNetwork", isUploadAnyNetwork);
    }

    public void setUploadCodeURL(String uploadCodeURL) {

        this.uploadCodeURL = uploadCodeURL;
        modifyRecord.put("uploadCodeURL", uploadCodeURL);
    }

    public void setUploadDir(String uploadDir) {

        this.uploadDir = uploadDir;
        modifyRecord.put("uploadDir", uploadDir);
    }

    public void setUploadHBURL(String uploadHBURL) {

        this.uploadHBURL = uploadHBURL;
        modifyRecord.put("uploadHBURL", uploadHBURL);
    }

    public void setUploadIp(String uploadIp) {

        this.uploadIp = uploadIp;
        modifyRecord.put("uploadIp", uploadIp);
    }

    public void setUploadParamIsXML(boolean uploadParamIsXML) {

        this.uploadParamIsXML = uploadParamIsXML;
        modifyRecord.put("uploadParamIsXML", uploadParamIsXML);
    }

    public void setUploadPort(String uploadPort) {

        this.uploadPort = uploadPort;
        modifyRecord.put("uploadPort", uploadPort);
    }

    public void setMosSDK(boolean isMosSDK) {

        this.isMosSDK = isMosSDK;
        modifyRecord.put("isMosSDK", isMosSDK);
    }

    public void setUploadStateFilename(String uploadStateFilename) {

        this.uploadStateFilename = uploadStateFilename;
        modifyRecord.put("uploadStateFilename", uploadStateFilename);
    }

    @Override
    public final String toString() {
        // getClass().hashCode() hashes the Class object, so every instance prints the same number.
        return "UploadConfigHashCode: " + this.getClass().hashCode() + ", " + appUID + ", " + probeID + ", " + devModel + ", " + uploadCodeURL;
    }

    // 按修改记录把另一配置中被设置过的属性同步到本配置
    public void upadteConfig(UploadConfig uploadConfig) {

        // The other config's record is used. If it is null or empty, this method logs and changes
        // nothing.
        HashMap hashMap = uploadConfig.getModifyRecorder();

        if (hashMap == null || hashMap.size() == 0) {
            OTSLog.e(TAG, "miss modify record");
            return;
        }

        // getDeclaredFields includes private fields, which is why setAccessible is called before
        // writing.
        Field declaredFields[] = this.getClass().getDeclaredFields();

        // Keys that match no field are skipped. Copied values go through Field.set and not the
        // setters, so this instance's own record does not gain them.
        for (Map.Entry<String, Object> entry : (Set<Map.Entry<String, Object>>) hashMap.entrySet()) {

            String key = entry.getKey();

            for (Field declaredField : declaredFields) {
                if (declaredField.getName().equals(key)) {
                    declaredField.setAccessible(true);
                    try {
                        // A value whose type does not fit the field throws
                        // IllegalArgumentException, which is logged before the loop moves on to
                        // the next key.
                        declaredField.set(this, entry.getValue());

                    } catch (IllegalArgumentException e) {

                        OTSLog.e(TAG, "更新uploadConfig失败,属性名:" + key + ", " + e.getMessage());

                    } catch (IllegalAccessException e) {

                        OTSLog.e(TAG, "更新uploadConfig失败,属性名:" + key + ", " + e.getMessage());

                    }
                    // Field names are unique, so the search stops at the first match.
                    break;
                }
            }
        }
    }

}
