/*
 * Runs automated test cases on a background thread. Case files or JSON case beans are parsed into
 * CaseExecutorThread instances, which are started one by one and reported through
 * AutoEngineExecutionStateNotifier. A start method sets the mode flags and launches run on a new
 * Thread. run clears the temp directory, registers a phone state receiver, executes the cases and
 * unregisters the receiver. The worker reads stopRequested between threads, and callers can block
 * on executionFinished through waitForAllCaseExecuteEnd. Incoming-call events that arrive during a
 * run are forwarded together with the case the inner listener currently holds.
 */
package com.chinamobile.ots.engine.auto.executor;

import android.content.Context;
import android.os.Environment;

import com.chinamobile.ots.engine.auto.conf.CaseExecutorConf;
import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.engine.auto.executor.monitor.PhoneStateListener;
import com.chinamobile.ots.engine.auto.executor.monitor.PhoneStateReceiver;
import com.chinamobile.ots.engine.auto.model.CaseExecuteStatusObject;
import com.chinamobile.ots.engine.auto.model.CaseJsonBean;
import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.engine.auto.model.TaskObject;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionStateNotifier;
import com.chinamobile.ots.engine.confg.GlobalConfEngine;
import com.chinamobile.ots.jcommon.conf.OTSDirManager;
import com.chinamobile.ots.util.common.FileUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CaseExecutor implements Runnable
{
    /**
     * Set by stopLocalCases on the caller's thread and read by the worker. It is volatile so the
     * worker sees the change at its next check.
     */
    private volatile boolean stopRequested = false;

    /**
     * The start methods fill this from their stopWhenFailed argument. When true, it is passed to
     * startCaseExecuteThread, and the loop stores status objects instead of sending per-case
     * pre-start and finish notifications.
     */
    private boolean localMode = false;

    /**
     * The context is held weakly, so contextRef.get() can return null once the context has been
     * collected.
     */
    private WeakReference<Context> contextRef;

    /**
     * Holds the threads started in the current run. Each one is removed and cleared after its
     * pause. releaseThreads awaits any thread still listed and then sets this field to null.
     */
    private List<CaseExecutorThread> executorThreads;

    /**
     * Filled only in local mode, one entry per started case with executeFinish set to false. It is
     * cleared at the start of each run.
     */
    private List<CaseExecuteStatusObject> statusObjects;

    private PhoneStateReceiver phoneStateReceiver;

    /**
     * Passed to the parser as the repeat count. It comes from the task object or is set to 1 by
     * the local start methods. With the first constructor it stays 0 unless a local start method
     * changes it.
     */
    private int repeatTimes = 0;

    /**
     * A new listener is created whenever the receiver is null. Because unregister nulls the
     * receiver, every run gets a fresh listener.
     */
    private SystemEventListener phoneStateListener;

    private AutoEngineManager autoEngineManager = null;

    /**
     * True while idle. The start methods set it to false before the thread starts, and
     * executeCases sets it back to true once releaseThreads returns.
     */
    private volatile boolean executionFinished = true;

    private CaseExecutorConf executorConf = null;

    /**
     * 测试用例所在的文件目录列表
     */
    private List<File> caseFiles;

    /**
     * Used only when caseFiles is null or empty.
     */
    private List<CaseJsonBean> caseJsonBeans;

    private CaseFileParser caseFileParser;

    /**
     * Builds the configuration from the global settings and the manager. When appID is non-null,
     * non-empty and not the OTS package, reports go under the third-party report directory for
     * that appID, tagged with the manager's plan id. No cases are set here.
     */
    public CaseExecutor(Context context, AutoEngineManager autoEngineManager)
    {
        this.autoEngineManager = autoEngineManager;
        initState(context);
        executorConf = new CaseExecutorConf();
        executorConf.setMonitorWhenTesting(GlobalConfEngine.isMonitorWhenTesting);
        executorConf.setUploadAnyNetwork(GlobalConfEngine.isUploadAnyNetwork);
        executorConf.setUploadReportAuto(autoEngineManager.isUploadReportAuto());
        executorConf.setCapturePacketWhenTesting(GlobalConfEngine.isCapturePacketWhenTesting);
        executorConf.setRecordToDB(false);
        caseFileParser = new CaseFileParser(context, executorConf, autoEngineManager);
        if (autoEngineManager.getAppID() != null && !autoEngineManager.getAppID().equals("")
                && !autoEngineManager.getAppID().equals("com.chinamobile.ots"))
        {
            caseFileParser.setReportPath(OTSDirManager
                    .getFullPath(OTSDirManager.OTS_THIRDPART_REPORT + File.separator
                            + autoEngineManager.getAppID()));
            caseFileParser.setPlanID(autoEngineManager.getPlanID());
        }
    }

    /**
     * Configures a run for a task. Reports upload automatically only when the result type is 0.
     * The task and execute ids are turned into strings by concatenating them with an empty string.
     */
    public CaseExecutor(Context context, boolean isMonitor, List<File> caseFile, TaskObject taskObject,
            AutoEngineManager autoEngineManager)
    {
        this.autoEngineManager = autoEngineManager;
        initState(context);
        executorConf = new CaseExecutorConf();
        executorConf.setMonitorWhenTesting(isMonitor);
        executorConf.setUploadAnyNetwork(true);
        executorConf.setUploadReportAuto(taskObject.getResultType() == 0);
        executorConf.setCapturePacketWhenTesting(false);
        executorConf.setRecordToDB(false);
        caseFileParser = new CaseFileParser(context, executorConf, autoEngineManager);
        caseFileParser.setExecutePath(OTSDirManager.getFullPath(OTSDirManager.OTS_PLAN_EXECUTE_DIR_LOCAL));
        caseFileParser.setReportPath(OTSDirManager.getFullPath(OTSDirManager.OTS_PLAN_REPORT));
        caseFileParser.setPlanID(taskObject.getTaskID() + "");
        caseFileParser.setExecuteID(taskObject.getExcuteid() + "");
        caseFileParser.setTaskName(taskObject.getTaskname());
        repeatTimes = taskObject.getRepeattimes();
        caseFiles = caseFile;
    }

    /**
     * The receiver must be registered before executeCases runs, because registration creates
     * phoneStateListener, which the loop calls for every case.
     */
    @Override
    public void run()
    {

        // 将本地测试Temp目录下的已经执行准备好的XML文件删除
        String tempDirectoryPath = Environment.getExternalStorageDirectory() + File.separator
                + OTSDirManager.OTS_TEMP_DIR;
        FileUtils.delAllFile(tempDirectoryPath);

        registerPhoneStateObserver();
        executeCases();
        unregisterPhoneStateObserver();
    }

    /**
     * If the given list is null or empty, executeCases falls back to the beans stored by an
     * earlier startLocalCaseJson call.
     */
    public void startLocalCaseFiles(List<File> caseFiles, boolean stopWhenFailed)
    {
        localMode = stopWhenFailed;
        this.caseFiles = caseFiles;
        repeatTimes = 1;
        stopRequested = false;
        executionFinished = false;
        new Thread(this).start();
    }

    public void startLocalCaseJson(List<CaseJsonBean> caseJsonBeans, boolean stopWhenFailed)
    {
        localMode = stopWhenFailed;
        // A null list becomes empty. Case files from an earlier run are dropped so these beans run.
        if (caseJsonBeans == null)
        {
            caseJsonBeans = new ArrayList<CaseJsonBean>();
        }
        this.caseJsonBeans = caseJsonBeans;
        this.caseFiles = null;
        repeatTimes = 1;
        stopRequested = false;
        executionFinished = false;
        new Thread(this).start();
    }

    /**
     * Runs the caseFiles and repeatTimes set by a constructor. With localMode false, per-case
     * pre-start and finish notifications are sent.
     */
    public void startRemoteCases()
    {
        localMode = false;
        stopRequested = false;
        executionFinished = false;
        new Thread(this).start();
    }

    /**
     * The worker leaves the inner loop at its next check. The outer loop still parses each
     * remaining item, and each one's first thread triggers another interrupt notification and
     * break. After releaseThreads the list is null, so only the flag is set.
     */
    public void stopLocalCases()
    {
        stopRequested = true;
        if (executorThreads != null)
        {
            for (CaseExecutorThread caseExecutorThread : executorThreads)
            {
                caseExecutorThread.stopCaseExecuteThread();
            }
        }
    }

    private void initState(Context context)
    {
        contextRef = new WeakReference<Context>(context);
        executorThreads = new ArrayList<CaseExecutorThread>();
        statusObjects = new ArrayList<CaseExecuteStatusObject>();
        stopRequested = false;
    }

    /**
     * For each item, at index i, the parser yields a list of threads. Each thread gets a status
     * record and is started, then the loop pauses about two seconds before detaching it.
     * Afterwards the loop waits for any threads still listed and sends the finish notification.
     */
    private void executeCases()
    {
        executionFinished = false;

        // Captured once, so each item in this run gets the same repeat count.
        int curRepeatTimes = repeatTimes;
        List<?> cases = null;
        // Files take priority, and beans are used only when there are no files.
        if (caseFiles != null && !caseFiles.isEmpty())
        {
            cases = caseFiles;
        }
        else
        {
            cases = caseJsonBeans;
        }
        if (executorThreads == null)
        {
            executorThreads = new ArrayList<CaseExecutorThread>();
        }
        else
        {
            executorThreads.clear();
        }
        if (statusObjects == null)
        {
            statusObjects = new ArrayList<CaseExecuteStatusObject>();
        }
        else
        {
            statusObjects.clear();
        }
        List<CaseExecutorThread> caseExecutorThreads = null;
        // caseFiles is passed even when beans are being run, so the listener may receive null.
        AutoEngineExecutionStateNotifier.getInstance().notifyOnCaseStart(autoEngineManager, caseFiles);
        if (cases != null)
        {
            // Starts as "N/A" so the first thread counts 1. Base numbers A, A, B yield repeat
            // times 1, 2, 1.
            String lastCaseId = "N/A";
            int caseRepeatTime = 1;
            for (int i = 0; i < cases.size(); i++)
            {

                Object item = cases.get(i);
                if (item instanceof File)
                {
                    caseExecutorThreads = caseFileParser.parseCaseFile((File)item, i, curRepeatTimes,
                            autoEngineManager.getLanguage(), autoEngineManager.getAppID());
                }
                else if (item instanceof CaseJsonBean)
                {
                    caseExecutorThreads = caseFileParser.parseCaseJsonObject((CaseJsonBean)item, i, curRepeatTimes,
                            autoEngineManager.getLanguage(), autoEngineManager.getAppID());
                }
                // An item that is neither a File nor a CaseJsonBean leaves caseExecutorThreads as
                // the previous item's list.
                for (CaseExecutorThread caseExecThread : caseExecutorThreads)
                {
                    if (stopRequested)
                    {
                        AutoEngineExecutionStateNotifier.getInstance().notifyOnCaseInterrupt(
                                autoEngineManager);
                        break;
                    }
                    CaseObject caseObject = caseExecThread.getCaseObject();
                    // Phone events raised while this thread runs are reported against this case.
                    phoneStateListener.setCurrentCase(caseObject);
                    executorThreads.add(caseExecThread);
                    // 在开启执行线程前记录当前测试用例的执行状态
                    CaseExecuteStatusObject status = new CaseExecuteStatusObject();
                    // 设置测试用例ID
                    status.setExecute_case_id((caseObject.getCaseItem().getBaseStandardNum()));
                    // 设置测试用例类型
                    status.setExecute_case_type(caseObject.getCaseItem().getTaskitemname());
                    // 设置测试用例的编号，排在第几个
                    status.setExecute_case_index(caseObject.getCaseIndexID());
                    // 设置测试用例的总条数
                    status.setTotal_case_count(cases.size());
                    if (!localMode)
                    {
                        // caseRepeatTime goes up when consecutive threads share a base standard
                        // number and starts again at 1 for another case.
                        if (lastCaseId.equals(caseObject.getCaseItem().getBaseStandardNum()))
                        {
                            caseRepeatTime++;
                        }
                        else
                        {
                            caseRepeatTime = 1;
                        }
                        status.setExecute_case_repeattime(caseRepeatTime);
                        AutoEngineExecutionStateNotifier.getInstance().notifyOnSingleCasePreStart(autoEngineManager,
                                status);
                    }

                    // Checked again after the pre-start notification, so a stop requested in the
                    // meantime keeps this thread from starting.
                    if (stopRequested)
                    {
                        AutoEngineExecutionStateNotifier.getInstance().notifyOnCaseInterrupt(
                                autoEngineManager);
                        break;
                    }

                    caseExecThread.startCaseExecuteThread(localMode);
                    if (!localMode)
                    {
                        // Recorded only in non-local mode, which is the only mode that counts
                        // repeats.
                        lastCaseId = caseObject.getCaseItem().getBaseStandardNum();
                        String detailFilePath = caseObject.getCaseDetailReportFilePathAbsolute();
                        String abstractFilePath = caseObject.getCaseAbstractReportFilePathAbsolute();
                        // Reports that do not exist are sent to the listener as empty strings
                        // rather than null.
                        String deviceInfoPath = caseObject.getDeviceInfoWriter() != null ? caseObject
                                .getDeviceInfoWriter().getReportOutputPath() : "";
                        String monitorPath = caseObject.getMonitorCaseObject() != null ? caseObject
                                .getMonitorCaseObject().getMonitorConfiguration().reportFilePath : "";
                        String pcapPath = caseObject.getPcapExecuteObject() != null ? caseObject
                                .getPcapExecuteObject().getPcapConfiguration().reportAbstractFilePath : "";

                        AutoEngineExecutionStateNotifier.getInstance().notifyOnSingleCaseFinish(autoEngineManager,
                                detailFilePath, abstractFilePath, deviceInfoPath, monitorPath, pcapPath);
                    }
                    else
                    {
                        // 在一个测试用例执行完后保存已执行到的测试用例
                        status.setExecuteFinish(false);
                        statusObjects.add(status);
                    }

                    // The pause, garbage collection and second pause run between consecutive case
                    // threads. Interruption is ignored, so the pause may be shorter.
                    try
                    {
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e)
                    {
                    }
                    System.gc();
                    try
                    {
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e)
                    {
                    }
                    // Detaches the thread here so that releaseThreads only has to deal with
                    // threads that are still listed.
                    if (executorThreads != null && executorThreads.contains(caseExecThread))
                    {
                        executorThreads.remove(caseExecThread);
                        caseExecThread.clear();
                    }
                    // Events arriving between cases carry a null case.
                    phoneStateListener.setCurrentCase(null);
                }
            }
        }
        // Blocks until each thread still listed reports that it has finished.
        releaseThreads();
        // Set before the interrupt and finish notifications, so waitForAllCaseExecuteEnd can
        // return before they are sent.
        executionFinished = true;
        if (caseExecutorThreads != null)
        {
            caseExecutorThreads.clear();
        }
        // Sent in addition to any interrupt notification already sent inside the loop.
        if (stopRequested)
        {
            AutoEngineExecutionStateNotifier.getInstance().notifyOnCaseInterrupt(autoEngineManager);
        }
        AutoEngineExecutionStateNotifier.getInstance().notifyOnCaseFinish(autoEngineManager);
    }

    /**
     * Polls every 800 ms until executeCases sets executionFinished. An interrupt is printed and
     * the wait continues.
     */
    public void waitForAllCaseExecuteEnd()
    {
        while (!executionFinished)
        {
            try
            {
                Thread.sleep(800);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Nulls the list afterwards, so stopLocalCases finds nothing until the next run recreates it.
     */
    private void releaseThreads()
    {
        if (executorThreads != null)
        {
            for (CaseExecutorThread caseExecutorThread : executorThreads)
            {
                if (!caseExecutorThread.isCaseExecuteThreadFinish())
                {
                    caseExecutorThread.waitForCaseExecuteThreadEnd();
                }
                caseExecutorThread.clear();
            }
            executorThreads = null;
        }

    }

    /**
     * 侦听来电事件
     */
    public void registerPhoneStateObserver()
    {
        // The receiver is null on the first call and after each unregister, so both objects are
        // rebuilt then.
        if (phoneStateReceiver == null)
        {
            phoneStateReceiver = new PhoneStateReceiver(contextRef.get());
            phoneStateListener = new SystemEventListener();
        }
        phoneStateReceiver.setPhoneStateListener(phoneStateListener);
        phoneStateReceiver.register();
    }

    /**
     * 取消侦听来电事件
     */
    public void unregisterPhoneStateObserver()
    {
        if (phoneStateReceiver != null)
        {
            phoneStateReceiver.unregister();
            phoneStateReceiver = null;
        }
    }

    /**
     * 来电事件侦听对象
     */
    private class SystemEventListener implements PhoneStateListener
    {
        /**
         * Set by the worker before each case starts and reset to null after it finishes.
         */
        private CaseObject currentCase;

        public void setCurrentCase(CaseObject currentCase)
        {
            this.currentCase = currentCase;
        }

        @Override
        public void onIncomingCallRinging()
        {
            // Each callback sends a fixed event name along with the case that is currently set.
            AutoEngineExecutionStateNotifier.getInstance().notifyOnSystemEvent(autoEngineManager, currentCase,
                    "IncomingCallRinging");
        }

        @Override
        public void onIncomingCallOffhook()
        {
            AutoEngineExecutionStateNotifier.getInstance().notifyOnSystemEvent(autoEngineManager, currentCase,
                    "IncomingCallOffhook");
        }

        @Override
        public void onIncomingCallIdle()
        {
            AutoEngineExecutionStateNotifier.getInstance().notifyOnSystemEvent(autoEngineManager, currentCase,
                    "IncomingCallIdle");
        }

    }

}
