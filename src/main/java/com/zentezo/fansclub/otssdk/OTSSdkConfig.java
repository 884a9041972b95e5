/*
 * Holds the static settings shared by the SDK wrapper classes. It fixes the identity strings used
 * when the engine is initialised and registered, the test-case name constants, and a directory
 * tree rooted at external storage plus "fansclub" plus VERSIONCODE. Each path getter passes its
 * fixed subpath to Funs.createDirAndReturnAbsolutePath on every call and returns the result. The
 * two-argument getProjectTask runs a project sync on its own new thread.
 */
package com.zentezo.fansclub.otssdk;

import android.os.Environment;

import com.zentezo.fansclub.otssdk.utils.Funs;
import com.chinamobile.ots.conf.OTSEngine;
import com.chinamobile.ots.conf.OTSEngineConf;
import com.chinamobile.ots.workflow.saga.syncproject.SyncProjectController;

import java.io.File;

public class OTSSdkConfig {

    /**
     * Passed to the engine as the probe ID by OTSSdkFuns.initEngine.
     */
    public static final String ProbeID = "1054";

    public static final String AppName = "fansclub";

    /**
     * Used as both the project code and the org code in every registration request built by
     * OTSSdkFuns.
     */
    public static final String AppCode = "800";


    public static final String AppId = "com.zentezo.fansclub";

    public static String UpLoadDir = "";

    /**
     * Read from the engine configuration when the class loads, and nested into every path below,
     * so each engine version code gets its own directory tree.
     */
    public static String VERSIONCODE = OTSEngineConf.VERSION_CODE;

    /**
     * 测试项目名称
     */
    public static final String OTS_CASE_TCP = "tcp";
    public static final String OTS_CASE_UDP = "udp";
    public static final String OTS_CASE_PING = "ping";
    public static final String OTS_CASE_WEIBO = "weibo";
    public static final String OTS_CASE_OTT = "ott";
    public static final String OTS_CASE_IFLY = "ifly";
    public static final String OTS_CASE_HTTP = "HTTP";
    public static final String OTS_CASE_DNS = "dns";
    /**
     * Shares the value "Video" with OTS_CASE_VIDEO, so string comparisons cannot tell live and
     * recorded video apart.
     */
    public static final String OTS_CASE_LiveVIDEO = "Video";//直播
    public static final String OTS_CASE_VIDEO = "Video";
    public static final String OTS_CASE_BROWSE = "Browse";
    public static final String OTS_CASE_SPEEDTEST = "Speedtest";
    public static final String OTS_CASE_FTP = "ftp";
    public static final String OTS_CASE_MONITOR = "monitor";

    public static final boolean reportItemShow = false;


    //extra info zip compress code
    public static final String ZIP_CODE = "utf-8";

    //Base directory on external storage
    public static final String DEFAULT_CLICK_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "fansclub" + File.separator;



    public static final boolean warnLogGet = true;//日志采集
    public static String warnLogName = "erroLog.txt";


    public static final boolean delReport = false;

    //临时目录
    public static String  getTempPath(){
       // Yields a path such as <external storage>/fansclub/<VERSIONCODE>/temp, where bundled zips
       // are copied before unpacking.
       return Funs.createDirAndReturnAbsolutePath(DEFAULT_CLICK_PATH+VERSIONCODE+ File.separator+"temp");
    }

    //上报记录
    public static  String  getReportRecordPath(){
      return Funs.createDirAndReturnAbsolutePath(DEFAULT_CLICK_PATH+VERSIONCODE+ File.separator+"reportRecord");
    }

    public static boolean synCaseOver = false;

    public static final String successCasePaths ="successCasePaths";

    public static  String  getCaseIndex(){
        return Funs.createDirAndReturnAbsolutePath(DEFAULT_CLICK_PATH+VERSIONCODE+ File.separator+"caseSelection");
    }

    public static  String  getTaskOne(){
        // OTSSdkFuns keeps one subfolder here per project ID, filled either by a finished sync or
        // by unpacking bundled zips.
        return Funs.createDirAndReturnAbsolutePath(DEFAULT_CLICK_PATH+VERSIONCODE+ File.separator+"caseSelection"+File.separator+"TaskCaseOne");
    }
    public static  String  getProjectTask(){
        return Funs.createDirAndReturnAbsolutePath(DEFAULT_CLICK_PATH+VERSIONCODE+ File.separator+"caseSelection"+File.separator+"ProjectTask");
    }

    public static  String  getTaskTwo(){
        return Funs.createDirAndReturnAbsolutePath(DEFAULT_CLICK_PATH+VERSIONCODE+ File.separator+"caseSelection"+File.separator+"TaskCaseTwo");
    }

    /**
     * Overloads the no-argument path getter. Each call starts a new thread with region code
     * "100000", so the listener callbacks arrive on that thread.
     */
    public static void  getProjectTask(final String projectId, final SyncProjectController.OnSyncProjectListener listener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                OTSEngine.doSyncProject(projectId, "100000", listener);
            }
        }).start();
    }

    /**
     * moveCasesToTaskOne acts only while MOVE_CASE_MODE is 0, and it wipes TaskCaseOne first only
     * while COPY_CASE_MODE is also 0.
     */
    public static int COPY_CASE_MODE = 0;
    public static int MOVE_CASE_MODE = 0;
}
