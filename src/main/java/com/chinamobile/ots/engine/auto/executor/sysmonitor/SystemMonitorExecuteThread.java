/*
 * Loads a monitoring plugin class from an apk at run time and drives it only through reflection.
 * The constructor asks for the class to be loaded, startMonitor configures and runs the plugin and
 * starts a status poller, and stopMonitor, waitForMonitorEnd and clear4Monitor stop it, wait for
 * it and tear it down. Every plugin call goes through monitorClass and monitorInstance, which stay
 * null if loading fails; the public methods then do nothing, and every reflective error is
 * swallowed. The plugin is configured from a Bundle built out of SystemMonitorConf, so config
 * changes must be made before startMonitor to reach it.
 */
package com.chinamobile.ots.engine.auto.executor.sysmonitor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import com.chinamobile.ots.engine.auto.db.util.UserBehaviorMonitor;
import com.chinamobile.ots.engine.confg.GlobalConfEngine;
import com.chinamobile.ots.jcommon.conf.OTSDirManager;
import com.chinamobile.ots.jcommon.saga.url.SagaUrl;
import com.chinamobile.ots.util.common.ComponentUtil;
import com.chinamobile.ots.util.handler.HandlerWorkingManager;
import com.chinamobile.ots.util.handler.OnHandlerWorking;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

public class SystemMonitorExecuteThread extends Thread {

    private Context appContext;
    private SystemMonitorConf monitorConf;
    private Bundle setupBundle;

    private boolean userBehaviorEnabled = false;
    /**
     * Set only by loadMonitorClass. Both stay null when the apk or class can't be loaded, and
     * every reflective caller either checks for that or catches the resulting exception.
     */
    private Class<?> monitorClass;
    private Object monitorInstance;

    private HandlerWorkingManager monitorWorker;
    private HandlerWorkingManager setupWorker;

    /**
     * Filled in by the setup worker. The apk location depends on
     * GlobalConfEngine.isUseInnerCapacity, but the dex output directory is always the app's
     * private files dir.
     */
    private String monitorApkPath;
    private String apkDirPath;

    private UserBehaviorMonitor userBehaviorMonitor;
    private String actionName = "";
    /**
     * Wall-clock start of the current run, stored with each KPI so that KPIs group under the run
     * that produced them.
     */
    private long startTime = 0L;

    /**
     * Plugin loading is requested here, before any monitor call, so a failed load leaves every
     * later call without effect.
     */
    public SystemMonitorExecuteThread(Context context, SystemMonitorConf conf) {
        this.appContext = context;
        this.monitorConf = conf;
        this.userBehaviorEnabled = false;
        if (this.userBehaviorEnabled) {
            this.userBehaviorMonitor = new UserBehaviorMonitor(
                    this.appContext, this.userBehaviorEnabled);
        }
        prepareMonitorPlugin();
    }

    public SystemMonitorExecuteThread(Context context, SystemMonitorConf conf,
            String script) {
        // The script string becomes actionName, which is recorded as the beginning action when
        // user-behaviour tracking is on.
        this(context, conf);
        this.actionName = script;
    }

    /**
     * Takes effect only for a later startMonitor, because setupMonitor builds the plugin's bundle
     * from monitorConf at that moment.
     */
    public void updateMonitorReportFilePathConfiguration(String reportfilePath) {
        this.monitorConf.reportFilePath = reportfilePath;
    }

    private void prepareMonitorPlugin() {
        setupWorker = new HandlerWorkingManager(new OnHandlerWorking() {
            @Override
            public Object handlerWorking(Object[] params) {
                // By default the apk is read from internal storage. When inner capacity is off, it
                // is read from the OTS capacity directory instead.
                String plugpath = appContext.getFilesDir().getAbsolutePath();
                if (!GlobalConfEngine.isUseInnerCapacity) {
                    plugpath = OTSDirManager
                            .getFullPath(OTSDirManager.OTS_CAPACITY_DIR);
                }
                monitorApkPath = plugpath + File.separator + "OTS_Monitor.apk";
                apkDirPath = appContext.getFilesDir().getAbsolutePath()
                        + File.separator;
                loadMonitorClass(appContext, monitorApkPath, apkDirPath);
                return true;
            }
        });
        setupWorker.work(-1, false, null);
    }

    /**
     * Copies each SystemMonitorConf field under a fixed string key, for example recordInterval
     * under MonitorRecordInterval. It also adds the host package name, the cloud server IP and
     * port, the SDK version name and the language code.
     */
    private Bundle buildMonitorBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("MonitorRecordInterval", monitorConf.recordInterval);
        bundle.putInt("MonitorExecuteFrequency", monitorConf.writeReportInterval);
        bundle.putInt("MonitorDataStoreTime", monitorConf.dataStoreTime);
        bundle.putString("MonitorReportOutputPath", monitorConf.reportFilePath);
        bundle.putString("MonitorParamJson", monitorConf.jsonParam);
        bundle.putBoolean("MonitorIsConsum", monitorConf.isconsum);
        bundle.putBoolean("MonitorIsDischarge", monitorConf.isdischarge);
        bundle.putBoolean("MonitorIsItemconsum", monitorConf.isitemconsum);
        bundle.putBoolean("MonitorIsVillage", monitorConf.isvillage);
        bundle.putString("OTSPackagename", appContext.getPackageName());
        bundle.putString("OTSCloudServerIP", SagaUrl.IP);
        bundle.putString("OTSCloudServerPort", SagaUrl.PORT);
        bundle.putString("OTSSDKVersionName", ComponentUtil.getSelfVersionName(
                appContext, OTSDirManager.OTS_VERSION_CODE));
        bundle.putString("OTSLanguageCode", monitorConf.languageCode);
        return bundle;
    }

    /**
     * Blocks the caller with no time limit. After a 50 ms head start it polls isMonitorFinish
     * every 20 ms until it returns true. Any reflection error ends the wait silently, and unlike
     * the timed overload it never calls clear4Monitor.
     */
    public void waitForMonitorEnd() {
        if (monitorClass == null) {
            return;
        }
        try {
            Thread.sleep(50);
            Method method = monitorClass.getMethod("isMonitorFinish");
            boolean isFinish = (boolean) method.invoke(monitorInstance);
            while (!isFinish) {
                Thread.sleep(20);
                isFinish = (boolean) method.invoke(monitorInstance);
                if (isFinish == true) {
                    break;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Uses the same polling but gives up once more than timeout ms have passed since the first
     * check. Teardown runs whether the plugin finished or timed out, and is skipped only if
     * reflection throws first.
     */
    public void waitForMonitorEnd(long timeout) {
        if (monitorClass == null) {
            return;
        }
        try {
            Thread.sleep(50);
            Method method = monitorClass.getMethod("isMonitorFinish");
            boolean isFinish = (boolean) method.invoke(monitorInstance);
            long stime = System.currentTimeMillis();
            long etime = System.currentTimeMillis();
            // Elapsed time is refreshed only after a poll that did not finish. For example, with a
            // timeout of 100, roughly five 20 ms polls follow the initial 50 ms sleep.
            while ((!isFinish) && (etime - stime <= timeout)) {
                Thread.sleep(20);
                isFinish = (boolean) method.invoke(monitorInstance);
                if (isFinish == true) {
                    break;
                }
                etime = System.currentTimeMillis();
            }
            clear4Monitor();
        } catch (Exception e) {
        }
    }

    /**
     * Records the start time and runs setup followed by executemonitor as one job on a new
     * monitorWorker, so the plugin is configured before it executes. It then starts the status
     * poller.
     */
    public void startMonitor() {
        this.startTime = System.currentTimeMillis();
        if (this.userBehaviorEnabled) {
            userBehaviorMonitor.recordBeginningAction(actionName);
        }
        monitorWorker = new HandlerWorkingManager(new OnHandlerWorking() {
            @Override
            public Object handlerWorking(Object[] params) {
                try {
                    setupMonitor();
                    Method method = monitorClass
                            .getDeclaredMethod("executemonitor");
                    // getDeclaredMethod with setAccessible can reach a non-public method, but only
                    // one declared on the plugin class itself, not an inherited one.
                    method.setAccessible(true);
                    method.invoke(monitorInstance);
                } catch (Exception e) {
                }
                return true;
            }
        });
        monitorWorker.work(-1, true, null);
        // Returns at once without starting a poller if the plugin class never loaded.
        this.checkMonitorStatus();
    }

    public void stopMonitor() {
        try {
            // If the plugin never loaded, monitorClass is null and the exception is swallowed, so
            // the call does nothing.
            Method method = monitorClass.getDeclaredMethod("stopMonitor");
            method.setAccessible(true);
            method.invoke(monitorInstance);
        } catch (Exception e) {
        }
    }

    /**
     * Calls the plugin's teardown first, on every call.
     */
    public void clear4Monitor() {
        try {
            Method method = monitorClass.getMethod("teardown4monitor");
            method.invoke(monitorInstance);
        } catch (Exception e) {
        }
        // Both workers are quit and then nulled, so a repeated call skips them.
        if (setupWorker != null) {
            setupWorker.quite();
            setupWorker = null;
        }
        if (monitorWorker != null) {
            monitorWorker.quite();
            monitorWorker = null;
        }

        if (this.userBehaviorEnabled) {
            userBehaviorMonitor.recordEndingActionIntoDB(new String[] {
                monitorConf.reportFilePath
            });
        }
    }

    // Loads the monitor plugin class from the external apk via a dex class loader.
    @SuppressLint("NewApi")
    private Object loadMonitorClass(Context context, String pluginPath,
            String libPath) {
        // The parent is the system class loader rather than the context's loader, so classes
        // resolve through the plugin apk and that parent only.
        ClassLoader parent = ClassLoader.getSystemClassLoader();
        try {
            ClassLoader dexClassLoader = new DexClassLoader(pluginPath, libPath,
                    null, parent);
            monitorClass = dexClassLoader
                    .loadClass("com.evrerel.monitor.CasesMonitor");
            monitorInstance = monitorClass.getConstructor().newInstance();
        } catch (Exception e) {
        }
        // Returns null when any step fails. The caller ignores the return value and relies on the
        // fields.
        return monitorInstance;
    }

    /**
     * Builds a fresh bundle on each call and passes it, with the app context, to setup4monitor.
     * The returned string is not checked.
     */
    private void setupMonitor() {
        if (monitorClass == null) {
            return;
        }
        try {
            Method method = monitorClass.getDeclaredMethod("setup4monitor",
                    Context.class, Bundle.class);
            method.setAccessible(true);
            setupBundle = buildMonitorBundle();
            String ret = (String) method.invoke(monitorInstance, appContext,
                    setupBundle);
        } catch (Exception e) {
        }
    }

    /**
     * Polls on its own thread: it waits 1 s, then once per second reads isMonitorFinish and calls
     * checkStatus. The finish flag is read before checkStatus, so one last status round still runs
     * after the plugin reports done.
     */
    public void checkMonitorStatus() {
        if (monitorClass == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean isFinish = false;
                    Thread.sleep(1000);
                    Method method = monitorClass.getMethod("isMonitorFinish");
                    while (!isFinish) {
                        isFinish = (boolean) method.invoke(monitorInstance);
                        Method method1 = monitorClass
                                .getMethod("checkStatus");
                        List<String> kpiList = (List<String>) method1
                                .invoke(monitorInstance);
                        // KPI strings are stored only when checkStatus returns a list and
                        // user-behaviour tracking is on.
                        if ((kpiList != null) && (userBehaviorEnabled)) {
                            for (String string : kpiList) {
                                if (string.contains("$kpi")) {
                                    String kpi = string.split("$kpi")[0];
                                    userBehaviorMonitor.insertKpiToDB(kpi,
                                            startTime);
                                }
                            }
                        }
                        Thread.sleep(1000);
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }

}
