/*
 * Bridges the test engine and the screen for a single case. Each engine callback updates the
 * SelectCaseBean and posts it to mHandler, so the UI reads state, progress and results from the
 * bean. The expected order is pre-start, then progress and KPI notices, then single-case finish
 * with the report paths, then case finish, which settles the outcome. A stop and the engine's
 * interrupt notice set one flag, which decides at finish whether a missing report is a failure or
 * a stop.
 */
package com.zentezo.fansclub.otssdk.presenters;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.engine.auto.model.CaseExecuteStatusObject;
import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.engine.auto.model.TaskObject;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionObserver;
import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots.util.jcommon.DateFormater;
import com.chinamobile.ots.workflow.engine.ext.autoexec.EngineExtInfoCollector;
import com.zentezo.fansclub.otssdk.beans.SelectCaseBean;
import com.zentezo.fansclub.otssdk.interfaces.ExecInterface;
import com.zentezo.fansclub.otssdk.utils.OTSSdkCaseExecInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns the engine's notices for one case run into the screen's messages: 1 the case started,
 * 3 its progress, -2 its report, 2 it ended (also after a stop), -7 an incoming call, -9 the phone
 * is not on the network the test asks for, -3 a text to show; its result lines go to the message
 * handler as what 0.
 */
public class ExecAutoEngineExecutionObserver implements AutoEngineExecutionObserver {
    private final Context context;
    private final Handler mHandler;
    private final Handler msgHandler;
    private final SelectCaseBean bean;
    private final ExecInterface callback;
    private final AutoEngineManager manager;
    /**
     * Written by stopTestCase or onCaseInterrupt and read in onCaseFinish, which may run on
     * different threads, hence volatile.
     */
    private volatile boolean interrupted;

    public ExecAutoEngineExecutionObserver(Context context, Handler mHandler, Handler msgHandler, SelectCaseBean bean,
                                           ExecInterface callback, AutoEngineManager manager) {
        this.context = context;
        this.mHandler = mHandler;
        this.msgHandler = msgHandler;
        this.bean = bean;
        this.callback = callback;
        this.manager = manager;
    }

    /** Stops the run; the engine still ends it with its interrupt and finish notices. */
    public void stopTestCase() {
        interrupted = true;
        manager.stopTestEngine();
    }

    private static void send(Handler handler, int what, Object obj) {
        // Either handler may be null; its messages are then dropped instead of failing.
        if (handler != null) {
            Message.obtain(handler, what, obj).sendToTarget();
        }
    }

    @Override
    public void onSingleCasePreStart(CaseExecuteStatusObject statusObject) {
        long now = System.currentTimeMillis();
        bean.setCaseState(2);
        bean.setStartTimeL(now);
        bean.setStartTime(DateFormater.format("yyyy-MM-dd HH:mm:ss", now));
        String net = NetworkUtil.getCurrentNetwork(context);
        bean.setNetName(net);
        // Signal strength is read only on Wi-Fi; other networks record "--".
        bean.setNetDBM("WIFI".equals(net) ? NetworkUtil.getWifiSingal(context) : "--");
        // Stamps the start time that caseFinished later uses for the finished-case record.
        OTSSdkCaseExecInfo.getInstance().caseStarted();
        // Cleared before message 1 is posted, so the screen sees the case as running when it
        // handles the start.
        callback.setIsFinish(false);
        send(mHandler, 1, bean);
        String netCode = OTSSdkCaseExecInfo.getInstance().getNetCode();
        // Checked only when a test network was recorded; a mismatch warns with -9, but the case
        // keeps running.
        if (netCode != null && !OTSSdkCaseExecInfo.getInstance().isSameNetWork(netCode)) {
            send(mHandler, -9, bean);
        }
    }

    @Override
    public void onSingleCaseProgress(CaseObject caseScene, ArrayList<String> messages) {
        // A fixed step, not the engine's own count: the 9th notice reaches 90 and later ones stay
        // there, leaving 100 for a successful finish.
        bean.setExeProgress(Math.min(90, bean.getExeProgress() + 10));
        send(mHandler, 3, bean);
        if (messages != null && !messages.isEmpty()) {
            // Posted as a copy, so the engine may reuse its list after this returns.
            send(msgHandler, 0, new ArrayList<String>(messages));
        }
    }

    @Override
    public void onSingleCaseSectionKPI(CaseObject caseScene, String kpi) {
        bean.setDetailresult(kpi);
    }

    @Override
    public void onSingleCaseProgressKPI(CaseObject caseScene, String kpi) {
    }

    @Override
    public void onSingleCaseFinalKPI(CaseObject caseScene, String kpi) {
        bean.setResultKPI(kpi);
        bean.setSummaryresult(kpi);
        // a browse case's final KPI ends with its URL report, kept for the periodic extra-info runs
        int urls = kpi.indexOf("path=equal=");
        if (urls >= 0) {
            EngineExtInfoCollector.saveExtInfoStr(kpi.substring(urls), OTSSdkCaseExecInfo.getInstance().getProjectCode());
        }
    }

    @Override
    public void onSingleCaseFinish(String... reportFilePath) {
        ArrayList<String> reports = new ArrayList<String>();
        for (String path : reportFilePath) {
            // Null and empty paths are dropped, so the screen's report list holds only real paths.
            if (path != null && path.length() > 0) {
                reports.add(path);
            }
        }
        // Only the second path names the report: for {"a.log", "/sd/r/case1.zip"}, reportPath
        // becomes "/sd/r/case1.zip" and reportName becomes "case1.zip".
        if (reportFilePath.length > 1 && reportFilePath[1] != null && reportFilePath[1].length() > 0) {
            bean.setReportPath(reportFilePath[1]);
            bean.setReportName(new File(reportFilePath[1]).getName());
        }
        callback.putReportList(reports);
        send(mHandler, -2, bean);
    }

    @Override
    public void onCaseInterrupt() {
        interrupted = true;
    }

    @Override
    public void onCaseFinish() {
        // Done first here, since this observer serves only the one case it was built for.
        manager.unregisterObserver();
        bean.setEndTimeL(System.currentTimeMillis());
        // Success needs both no stop or interrupt and a report name; a case that ran to the end
        // but gave no second report path ends in state 4.
        boolean ok = !interrupted && bean.getReportName() != null && bean.getReportName().length() > 0;
        bean.setCaseState(ok ? 3 : 4);
        if (ok) {
            bean.setExeProgress(100);
            send(mHandler, 3, bean);
        } else if (!interrupted) {
            send(mHandler, -3, "用例执行失败：" + bean.getCaseName());
        }
        callback.setIsFinish(true);
        if (ok) {
            // The finished-case record is built and passed on only for a successful case, after
            // the finish flag is set.
            callback.onCaseExecuteFinishCallback(OTSSdkCaseExecInfo.getInstance().caseFinished(bean.getCaseStyle()));
        }
        // Message 2 is always posted last, for success, failure and stop alike.
        send(mHandler, 2, bean);
    }

    @Override
    public void onSystemEventCallback(String eventType, CaseObject caseScene) {
        // Only ringing and answered calls are forwarded; other system events are ignored.
        if ("IncomingCallRinging".equals(eventType) || "IncomingCallOffhook".equals(eventType)) {
            send(mHandler, -7, eventType);
        }
    }

    @Override
    public void onCaseStart(List<File> caseFiles) {
    }

    @Override
    public void onCaseProgress() {
    }

    @Override
    public void onTaskStart(int numPlans) {
    }

    @Override
    public void onTaskInterrupt() {
    }

    @Override
    public void onTaskFinish() {
    }

    @Override
    public void onSingleTaskStart(TaskObject task, int numPlans, int numFinished) {
    }

    @Override
    public void onSingleTaskFinish(TaskObject task) {
    }
}
