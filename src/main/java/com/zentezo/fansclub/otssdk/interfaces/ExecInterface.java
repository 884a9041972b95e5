/*
 * Lets ExecPresenter and the execution observer report back to a running-test screen: the finish
 * flag, selected cases, report paths, next-task requests, per-style counts and the finished-case
 * record.
 */
package com.zentezo.fansclub.otssdk.interfaces;

import com.zentezo.fansclub.entities.OTSSDKCaseExecEntity;
import com.zentezo.fansclub.otssdk.beans.SelectCaseBean;

import java.util.ArrayList;

/**
 * A screen that runs cases through ExecPresenter. The one-key screen takes the four-count and
 * one-argument forms, the 4G and Wi-Fi screens the six-count and net-code forms.
 */
public interface ExecInterface {
    void setIsFinish(boolean isFinish);

    boolean getIsFinish();

    void getSelectCases(ArrayList<SelectCaseBean> cases);

    void putReportList(ArrayList<String> reports);

    /**
     * The optional callbacks default to doing nothing, so each screen overrides only the forms it
     * uses.
     */
    default void exeNextTask(ArrayList<SelectCaseBean> cases) {
    }

    default void exeNextTask(ArrayList<SelectCaseBean> cases, String netCode) {
    }

    default void getCaseStyleCount(int browse, int video, int http, int other) {
    }

    default void getCaseStyleCount(int browse, int video, int http, int ping, int dns, int other) {
    }

    default void onCaseExecuteFinishCallback(OTSSDKCaseExecEntity data) {
    }
}
