/*
 * Drives the test engine's lifecycle for the app through one shared instance. Call create first to
 * store the context and build a five-thread pool, then call initOTSSDK. Its engineListener reacts
 * to onInit by queuing two project syncs, registering or pushing the saved device info, and
 * starting a periodic scan. When a sync succeeds, its project folder is moved into TaskCaseOne;
 * when sync or init fails, cases bundled in the APK are unpacked there instead. The device info,
 * region code and first-run flag live in SPUtils preferences, which every method here reads or
 * writes.
 */
package com.zentezo.fansclub.otssdk;

import android.content.Context;
import android.os.Handler;

import com.zentezo.fansclub.otssdk.utils.FileFunsUtils;
import com.zentezo.fansclub.otssdk.utils.SPUtils;
import com.chinamobile.ots.conf.OTSEngine;
import com.chinamobile.ots.conf.OTSEngineConf;
import com.chinamobile.ots.conf.OTSEngineInitInfo;
import com.chinamobile.ots.saga.license.OTSRegister;
import com.chinamobile.ots.saga.license.listener.LicenseListener;
import com.chinamobile.ots.saga.syncproject.bean.ProjectAccessInfoBean;
import com.chinamobile.ots.saga.syncproject.bean.ProjectCaseRequestBean;
import com.chinamobile.ots.saga.syncproject.bean.ProjectDescBean;
import com.chinamobile.ots.util.common.AssertUtils;
import com.chinamobile.ots.util.jcommon.ZipUtil;
import com.chinamobile.ots.workflow.engine.ext.autoexec.EngineExtInfoCollector;
import com.chinamobile.ots.workflow.saga.syncproject.SyncProjectController;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class OTSSdkFuns {
    public final static String DEFAULT_REGIONCODE = "100000";
    /**
     * Null until create runs, and onInit submits work to it, so create must come before
     * initOTSSDK.
     */
    private ExecutorService executor;

    /**
     * Built lazily by getInstance. closeSDK clears it, so the next getInstance returns an object
     * with no context, pool or handler until create is called again.
     */
    private static OTSSdkFuns mInstance;
    private Context appContext;
    private Handler uiHandler;
    /**
     * Written by engineListener's onInit and onClose; registSDK polls it from its own thread.
     */
    private boolean engineReady = false;

    private OTSSdkFuns() {

    }

    public  static OTSSdkFuns getInstance() {
        if (mInstance == null) {
            mInstance = new OTSSdkFuns();
        }
        return mInstance;
    }

    /**
     * Each call replaces the pool with a new five-thread one. The return value is always the
     * shared instance, even when create is called on another object.
     */
    public OTSSdkFuns create(Context context) {
        appContext = context;
        executor = Executors.newFixedThreadPool(5);
        return OTSSdkFuns.getInstance();
    }

    /**
     * Receives message 1 from errorAndUserLocalTask once bundled cases are in place.
     */
    public void addListener(Handler _handler) {
        uiHandler = _handler;
    }

    /**
     * 初始化OTSSDK
     *
     */
    public void initOTSSDK() {
        // The engine is initialised first and the listener is attached afterwards.
        initEngine(appContext);
        OTSEngine.setOTSEngineListener(engineListener);
    }

    /*
     * 关闭SDK
     */
    public void closeSDK() {
        // Stops the periodic scan that onInit started, then closes the engine and drops the shared
        // instance.
        EngineExtInfoCollector.stopScanAndExecuteExtInfoObjByPeriod();
        OTSEngine.close();
        mInstance = null;
    }

    private OTSEngine.OTSEngineListener engineListener = new OTSEngine.OTSEngineListener() {

        @Override
        public void onInit(boolean result) {
            // A true result queues both syncs, registers or updates the info, and starts the scan;
            // false goes straight to the bundled cases.
            engineReady = result;
            if(result){
               executor.execute(new Runnable() {
                   @Override
                   public void run() {
                       // The pool thread only spawns another thread through
                       // OTSSdkConfig.getProjectTask, so it returns at once.
                       OTSSdkConfig.getProjectTask("700021",syncListener21);
                   }
               });
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        OTSSdkConfig.getProjectTask("700031",syncListener31);
                    }
                });

                // ISFRIST defaults to true, so until errorAndUserLocalTask clears it, each
                // successful init also sends a registration built from saved values.
                if ((Boolean) SPUtils.get(appContext, OTSSdkKey.ISFRIST, true)) {
                    OTSSdkFuns.getInstance().updateInfoToSDK(appContext);
                    registerWithSavedInfo();
                } else {
                    updateInfoToSDK(appContext);
                }
                // Scan period of 30000 ms, that is 30 seconds; closeSDK stops it.
                EngineExtInfoCollector.scanAndExecuteEXTInfoObjByPeriod(appContext, 30000L);

            }else{
                errorAndUserLocalOne();
            }
        }

        @Override
        public void onClose(boolean result) {
            engineReady = result;
        }

        @Override
        public void onCrash() {
            // Ends the whole process with status 0 on an engine crash.
            System.exit(0);
        }

    };

    /**
     * Province, city and phone come from preferences with "" defaults, so a first launch sends
     * empty strings.
     */
    private static void initEngine(Context appContext) {
        OTSEngineConf.isMonitorDuringTest = false;
        OTSEngineInitInfo initInfo = new OTSEngineInitInfo();
        initInfo.setAppID(OTSSdkConfig.AppId);
        initInfo.setAppName(OTSSdkConfig.AppName);
        initInfo.setDescription("fansclub");
        initInfo.setProbeID(OTSSdkConfig.ProbeID);
        initInfo.setCity((String) SPUtils.get(appContext, OTSSdkKey.CITY, ""));
        initInfo.setProvince((String) SPUtils.get(appContext, OTSSdkKey.PROVINCE, ""));
        initInfo.setPhoneNum((String) SPUtils.get(appContext, OTSSdkKey.PHONE, ""));
        // With "" for both arguments, every line contains the search strings. The first asset
        // line, say "A,B", therefore gives "A", and the default is used only when nothing is read.
        String regionCode = getFromAssets(appContext, "areid.txt", "", "");
        if(regionCode.equals("")){
            regionCode= OTSSdkFuns.DEFAULT_REGIONCODE;
        }
        initInfo.setRegionCode(regionCode);
        OTSEngine.init(appContext,initInfo);
    }

    /**
     * 等待引擎初始化后发起licence注册请求
     */
    public void registSDK(final String province, final String city) {
        // Waits up to about five seconds, checking engineReady every 500 ms, and returns without
        // registering if the engine never becomes ready.
        new Thread(new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                long endTime = System.currentTimeMillis();
                // Integer seconds elapsed, so the loop ends once 5000 ms have passed; endTime is
                // refreshed only while waiting.
                while ((endTime - startTime) / 1000 < 5) {
                    //等待初始化
                    if (!engineReady) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {

                        }
                        endTime = System.currentTimeMillis();
                    } else {
                        // Saved first, so the reads just below return these same values.
                        SPUtils.put(appContext, OTSSdkKey.PROVINCE, province);
                        SPUtils.put(appContext, OTSSdkKey.CITY, city);
                        OTSRegister register = new OTSRegister();
                        register.setDepartment((String) SPUtils.get(appContext, OTSSdkKey.PROVINCE, ""));
                        register.setSubDepartment("");
                        register.setCity((String) SPUtils.get(appContext, OTSSdkKey.CITY, city));
                        register.setProvince((String) SPUtils.get(appContext, OTSSdkKey.PROVINCE, province));
                        register.setProjectCode(OTSSdkConfig.AppCode);
                        register.setOrgCode(OTSSdkConfig.AppCode);
                        register.setOrgName("");
                        // Takes the first asset line that contains both the province and the city;
                        // if no line matches, "100000" is used.
                        String regionCode = getFromAssets(appContext, "areid.txt", province, city);
                        if(regionCode.equals("")){
                            regionCode= OTSSdkFuns.DEFAULT_REGIONCODE;
                        }
                        register.setRegionCode(regionCode);
                        register.setPhoneNum((String) SPUtils.get(appContext, OTSSdkKey.PHONE, ""));
                        // On success the JSON field detail.region becomes the saved REGIONCODE,
                        // which updateInfoToSDK and setTestScenario read later; a parse error or
                        // failure leaves the old value.
                        OTSEngine.registerCTP(register, false, "ForceRegister_Condition_Province_And_City", new LicenseListener() {
                            @Override
                            public void onSuccess(String s) {
                                try {
                                    JSONObject json = new JSONObject(s);
                                    JSONObject detail = json.getJSONObject("detail");
                                    SPUtils.put(appContext,OTSSdkKey.REGIONCODE,detail.getString("region"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(String s) {

                            }
                        });
                        // Ends the wait loop after exactly one registration has been sent.
                        break;
                    }
                }
            }
        }).start();

    }

    /**
     * Works like registSDK without the wait and without new input. Its region fallback is the
     * saved REGIONCODE, not the fixed default.
     */
    private void registerWithSavedInfo() {
        OTSRegister register = new OTSRegister();
        register.setDepartment((String) SPUtils.get(appContext, OTSSdkKey.PROVINCE, ""));
        register.setSubDepartment("");
        register.setCity((String) SPUtils.get(appContext, OTSSdkKey.CITY, ""));
        register.setProvince((String) SPUtils.get(appContext, OTSSdkKey.PROVINCE, ""));
        register.setProjectCode(OTSSdkConfig.AppCode);
        register.setOrgCode(OTSSdkConfig.AppCode);
        register.setOrgName("");
        register.setPhoneNum((String) SPUtils.get(appContext, OTSSdkKey.PHONE, ""));
        String regionCode_after =  (String) SPUtils.get(appContext,OTSSdkKey.REGIONCODE,OTSSdkFuns.DEFAULT_REGIONCODE);

        String regionCode = getFromAssets(appContext, "areid.txt", "", "");
        if(regionCode.equals("")){
            regionCode= regionCode_after;
        }

        register.setRegionCode(regionCode);
        OTSEngine.registerCTP(register, false, "ForceRegister_Condition_Province_And_City", new LicenseListener() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject json = new JSONObject(s);
                    JSONObject detail = json.getJSONObject("detail");
                    SPUtils.put(appContext,OTSSdkKey.REGIONCODE,detail.getString("region"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String s) {

            }
        });

    }

    /**
     * Handles project 700031; both an error and a warning fall back to the bundled cases.
     */
    private SyncProjectController.OnSyncProjectListener syncListener31=new SyncProjectController.OnSyncProjectListener() {
        @Override
        public void onSyncError(String errorInfo) {
            //传输出错，获取本地一案例
            errorAndUserLocalOne();
        }

        @Override
        public void onSyncWarn(String s) {
            //传输出错，获取本地一案例
            errorAndUserLocalOne();
        }

        @Override
        public void onSyncFinish(String projectCode, ProjectDescBean projectDesc, ProjectAccessInfoBean accessInfo) {
        }

        @Override
        public void onSyncGroupFinish(ProjectCaseRequestBean projectCaseResultBean, List<String> successCasePaths, List<String> failCasePaths) {
            //全部同步成功时，将项目目录移入任务目录
            if (failCasePaths.size() <= 0 && successCasePaths.size() > 0) {
                File desc = new File(successCasePaths.get(0));
                File f = new File(desc.getParent());
                final File filesDir = new File(f.getParent());
                String descPath = filesDir + File.separator + "prj.desc";
                if (new File(descPath).exists()) {
                    // In test mode only the folder path is remembered; otherwise the old
                    // TaskCaseOne/700031 is deleted before the move, so stale cases do not mix
                    // with the new ones.
                    if((Boolean) SPUtils.get(appContext,OTSSdkKey.ISTEST,false)){
                        SPUtils.put(appContext,OTSSdkKey.SAVE700031,filesDir.getPath());
                    }else{
                        FileFunsUtils.delFolder(OTSSdkConfig.getTaskOne()+File.separator+"700031");
                        FileFunsUtils.moveFolder(filesDir.getPath(), OTSSdkConfig.getTaskOne()+File.separator+"700031");
                    }
                }
            }
        }
    };

    /**
     * Handles project 700021; unlike syncListener31, it ignores warnings.
     */
    private SyncProjectController.OnSyncProjectListener syncListener21=new SyncProjectController.OnSyncProjectListener() {
        @Override
        public void onSyncError(String errorInfo) {
            //传输出错，获取本地一案例
            errorAndUserLocalOne();
        }

        @Override
        public void onSyncWarn(String s) {
        }

        @Override
        public void onSyncFinish(String projectCode, ProjectDescBean projectDesc, ProjectAccessInfoBean accessInfo) {
        }

        @Override
        public void onSyncGroupFinish(ProjectCaseRequestBean projectCaseResultBean, List<String> successCasePaths, List<String> failCasePaths) {
            //全部同步成功时，将项目目录移入任务目录
            if (failCasePaths.size() <= 0 && successCasePaths.size() > 0) {
                File desc = new File(successCasePaths.get(0));
                File f = new File(desc.getParent());
                final File filesDir = new File(f.getParent());
                String descPath = filesDir + File.separator + "prj.desc";
                if (new File(descPath).exists()) {
                    if((Boolean) SPUtils.get(appContext,OTSSdkKey.ISTEST,false)){
                        SPUtils.put(appContext,OTSSdkKey.SAVE700021,filesDir.getPath());
                    }else{
                        FileFunsUtils.delFolder(OTSSdkConfig.getTaskOne()+File.separator+"700021");
                        FileFunsUtils.moveFolder(filesDir.getPath(), OTSSdkConfig.getTaskOne()+File.separator+"700021");
                    }
                }
            }
        }
    };


    /**
     * Skipped in test mode, and it keeps TaskCaseOne whenever it already holds anything. If one
     * sync fails after the other has moved its project in, nothing is unpacked. Otherwise it
     * clears temp and TaskCaseOne, then unpacks both bundled zips into <project>/GROUP_A1. An
     * IOException on the first zip skips the second.
     */
    public void errorAndUserLocalOne() {
            if((Boolean) SPUtils.get(appContext,OTSSdkKey.ISTEST,false)){
                return;
            }
            String tempPath = OTSSdkConfig.getTempPath();
            String oneTask = OTSSdkConfig.getTaskOne();

            File one = new File(oneTask);
            if (one.exists()) {
                File[] files = one.listFiles();
                if (files != null && files.length != 0) {//当01任务不为空时使用上次的01任务，不执行如下代码
                    return;
                }
            }

            //清空临时目录
            FileFunsUtils.delAllFile(tempPath);
            //清空01
            FileFunsUtils.delAllFile(oneTask);
            try {
                   copyTestDataFromAPK2Phone("TaskCaseOne700021.zip",tempPath + File.separator,oneTask+File.separator+"700021"+File.separator+"GROUP_A1");
                   copyTestDataFromAPK2Phone("TaskCaseOne700031.zip",tempPath + File.separator,oneTask+File.separator+"700031"+File.separator+"GROUP_A1");
            } catch (IOException e) {
                e.printStackTrace();
            }

        }




    /**
     * Copies the named asset into destPath, then unzips that copy into outPutPath.
     */
    public void  copyTestDataFromAPK2Phone(String assertPathName,String destPath,String outPutPath) throws IOException {
        String assertApkPath = destPath;
        assertApkPath = assertApkPath.endsWith(File.separator) ? assertApkPath + assertPathName : assertApkPath + File.separator + assertPathName;
        AssertUtils.copyDataFromAssetToPhone(appContext,assertPathName,assertApkPath);
        String tempPath =destPath+File.separator + assertPathName;
        ZipUtil.unZip(tempPath,outPutPath);
    }





    /**
     * Skipped in test mode. With both mode flags at 0, it deletes TaskCaseOne and then moves each
     * listed path that exists into it, creating the directory as needed; one failed move does not
     * stop the rest.
     */
    private void moveCasesToTaskOne(ArrayList<String> successCasePaths) {
        if((Boolean) SPUtils.get(appContext,OTSSdkKey.ISTEST,false)){
            return;
        }
        File file = new File(OTSSdkConfig.getTaskOne());
        //复制到任务组目录中，用于执行任务
        if (OTSSdkConfig.MOVE_CASE_MODE == 0) {
            if (OTSSdkConfig.COPY_CASE_MODE == 0) {
                try {
                    FileUtils.deleteDirectory(file);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            for (String path : successCasePaths) {
                try {
                    File fi = new File(path);
                    if (fi.exists()) {
                        FileUtils.moveFileToDirectory(fi, file, true);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Unpacks TaskCaseOne.zip when TaskCaseOne is missing, or when no .zip file exists anywhere
     * beneath it; otherwise it leaves the folder alone.
     */
    public void errorAndUserLocalTask() {
        String tempPath = OTSSdkConfig.getTempPath();
        String dir2 = OTSSdkConfig.getTaskOne();
        File filess = new File(dir2);
        if (!filess.exists()) {
            try {
                copyTestDataFromAPK2Phone("TaskCaseOne.zip",tempPath + File.separator, dir2);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Collection<File> files = FileUtils.listFiles(filess, new String[]{"zip"}, true);
            if (files != null && files.size() <= 0) {
                //清空临时目录
                FileFunsUtils.delAllFile(tempPath);
                //清空01
                FileFunsUtils.delAllFile(dir2);
                try {
                    copyTestDataFromAPK2Phone("TaskCaseOne.zip",tempPath + File.separator,dir2);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Clearing ISFRIST means that later inits push device info without registering again.
        SPUtils.put(appContext, OTSSdkKey.ISFRIST, false);
        if (uiHandler != null) {
            uiHandler.sendEmptyMessage(1);
        }
    }

    /**
     * 配置基本信息，业务流测试前需要配置此信息
     */
    public void updateInfoToSDK(Context context) {
        // Free-text fields default to "--", province, city and description to "", and the region
        // to "100000". The values are read through the given context, not appContext.
        Map<String, String> infos = new HashMap<>();
        //地址
        infos.put(OTSSdkKey.ADDRESS, (String) SPUtils.get(context, OTSSdkKey.ADDRESS, "--"));
        //省
        infos.put("Location_Province", (String) SPUtils.get(context, OTSSdkKey.PROVINCE, ""));
        //市
        infos.put("Location_City", (String) SPUtils.get(context, OTSSdkKey.CITY, ""));
        //描述信息
        infos.put("Description", (String) SPUtils.get(context, OTSSdkKey.DESCRIPTION, ""));
        //ADSL用户名
        infos.put("ISP_Manual", (String) SPUtils.get(context, OTSSdkKey.ADSLUser, "--"));
        //宽带电话号码
        infos.put("PhoneNumber_Broadband", (String) SPUtils.get(context, OTSSdkKey.ADSLUserPhone, "--"));
        //电话号码
        infos.put("Phone_Number", (String) SPUtils.get(context, OTSSdkKey.PHONE, "--"));
        //客户输入的地址
        infos.put("Location_Manual", (String) SPUtils.get(context, OTSSdkKey.UserTestAddress, "--"));
        //区域码
        infos.put("Region_Code", (String) SPUtils.get(context, OTSSdkKey.REGIONCODE, "100000"));

        OTSEngine.updateDeviceInfo(infos);
    }

    /**
     * Saves to preferences first, so the immediate updateInfoToSDK sends the new values.
     */
    public void saveInfoToSdk(String phone,String province,String city,String userTestAddress,String address){
        SPUtils.put(appContext, OTSSdkKey.ADDRESS, address);
        SPUtils.put(appContext,OTSSdkKey.PROVINCE,province);
        SPUtils.put(appContext,OTSSdkKey.CITY,city);
        SPUtils.put(appContext,OTSSdkKey.PHONE,phone);
        SPUtils.put(appContext,OTSSdkKey.UserTestAddress,userTestAddress);
        updateInfoToSDK(appContext);
    }

    /**
     * 上报测试场景和客户输入的地址
     * @param context
     * @param scene
     * @param userTestAddress
     */
    public void setTestScenario(Context context,String scene, String userTestAddress) {
        // Sends nothing unless both the scene and the address are non-empty; otherwise only these
        // fields and the region go to the engine.
        if(!"".equals(userTestAddress) && !"".equals(scene)) {
            Map<String, String> infos = new HashMap<String, String>();
            infos.put("Location_Manual", userTestAddress);//客户输入的地址信息
            infos.put("Test_Scene", scene);//测试场景
            if ((String) SPUtils.get(context, OTSSdkKey.REGIONCODE, "100000") != null) {
                infos.put("Region_Code", (String) SPUtils.get(appContext, OTSSdkKey.REGIONCODE, "100000"));
            }
            OTSEngine.updateDeviceInfo(infos);
        }
    }




   /**
    * A null str returns "100000" without opening the asset. Otherwise the first matching line
    * decides. With searchCity set, a line must contain both strings, and its first comma field is
    * returned. With a null searchCity, "123456,X" gives "12" plus "0000", that is "120000". If no
    * line matches or an exception occurs, the result is "".
    */
   public static String getFromAssets(Context context,String fileName,String str,String searchCity){
       String cityCode="";
       if(str==null){
           cityCode = "100000";
           return cityCode;
       }
        try {
            InputStreamReader inputReader = new InputStreamReader( context.getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line="";
            String Result="";
            while((line = bufReader.readLine()) != null){
                Result += line;
                if ( searchCity != null) {
                    if(line.contains(str)  && line.contains(searchCity) ){
                        cityCode = line.split(",")[0];
                        return cityCode;
                    }
                } else if(line.contains(str)){
                    // A first field shorter than two characters throws here; the catch below turns
                    // that into the "" result.
                    cityCode = line.split(",")[0].substring(0,2) + "0000";
                    return cityCode;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cityCode;
   }



}
