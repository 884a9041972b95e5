/*
 * Sets up process-wide services when the app starts. attachBaseContext initializes the rainbowbox
 * libraries before onCreate runs. onCreate then starts a worker HandlerThread, installs a default
 * uncaught exception handler, sets OTS engine flags and initializes the OTS SDK. The static
 * synchronized list of open activities lets exitApp finish all of them at once.
 */
package com.zentezo.fansclub;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.zentezo.fansclub.utils.LogUtils;
import com.zentezo.fansclub.utils.MyUncaughtExceptionHandler;
import com.chinamobile.ots.conf.OTSEngineConf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rainbowbox.util.SDKLib;

/**
 * <pre>
 * <b>描述:</b>
 *     应用程序启动类：主要用来开启工作线程、初始化Rainbowbox、配置ota等工作
 * </pre>
 */
public class FcApplication extends Application {
    private HandlerThread workThread;
    /** 当前打开的界面，登录失效或退出时逐个关闭 */
    public static final List<Activity> activityArrayList = Collections.synchronizedList(new ArrayList<Activity>());

    /** 关闭所有界面（随后打开登录页） */
    public static void finishToLogin() {
        exitApp();
    }

    /** 关闭所有界面；进程保留，调用者之后还会打开登录页 */
    public static void exitApp() {
        // Iterates over a snapshot array, so the list can change while activities are finishing
        // without disturbing the loop.
        for (Activity activity : activityArrayList.toArray(new Activity[0])) {
            activity.finish();
        }
        // Emptying the list afterwards drops references to the finished activities.
        activityArrayList.clear();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.kk("FcApplication onCreate");
        initWorkThread();
        // The OTS flags are assigned here, before the SDK below is initialized.
        otaConfig();
        com.zentezo.fansclub.otssdk.OTSSdkFuns.getInstance().create(this).initOTSSDK();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Runs before onCreate, so the rainbowbox libraries are ready before the work thread and
        // OTS setup start.
        rainbowboxInit();
    }

    /**
     * 初始化Rainbowbox
     */
    protected void rainbowboxInit() {
        SDKLib.init(this, "fansclub");
        rainbowbox.loader.SDKLib.init(this);
        rainbowbox.uiframe.SDKLib.init(this);
        rainbowbox.download.SDKLib.init(this);

    }

    /**
     * 初始化ota
     */
    protected void otaConfig() {
        // 是否上报日志
        OTSEngineConf.isUploadReport = true;
        // 上报完后是否删除本地文件
        OTSEngineConf.isDeleteSrcReportFile = false;
        OTSEngineConf.isDebug = true;// Debug开关
        OTSEngineConf.VERSION_CODE = "3.0.6";
        OTSEngineConf.isCTP_3_1 = false;
    }

    /**
     * 启动工作线程，并设置全局未捕获异常处理器。
     */
    private void initWorkThread() {
        workThread = new HandlerThread("fansclub");
        workThread.start();
        new Handler(workThread.getLooper());

        // The handler is set for every thread in the process, not just the worker.
        Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler());
    }
}
