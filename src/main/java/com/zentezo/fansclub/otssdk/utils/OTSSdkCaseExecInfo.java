/*
 * Process-wide holder for the running test. setTest records the context, project code and wanted
 * network, and caseStarted stamps the start. caseFinished packs the times, network, operator and
 * device details into the record passed on. clear empties it between tests.
 */
package com.zentezo.fansclub.otssdk.utils;

import android.content.Context;

import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.util.common.DeviceInfoUtil;
import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots.util.common.SIMUtil;
import com.zentezo.fansclub.entities.OTSSDKCaseExecEntity;

/**
 * The crowd test being run (ExecPresenter.doCapacityCase records it) and the network the current
 * case runs on.
 */
public class OTSSdkCaseExecInfo {
    /**
     * Created lazily under the class lock in getInstance and never replaced.
     */
    private static OTSSdkCaseExecInfo instance;

    private Context context;
    /** The network the test asks for: "LTE" or "WIFI". */
    private String netCode;
    private String projectCode;
    private long startTime;

    public static synchronized OTSSdkCaseExecInfo getInstance() {
        if (instance == null) {
            instance = new OTSSdkCaseExecInfo();
        }
        return instance;
    }

    public synchronized void clear() {
        context = null;
        netCode = null;
        projectCode = null;
        startTime = 0;
    }

    public synchronized void setTest(Context context, String projectCode, String netCode) {
        // The application context is kept so the singleton does not hold on to a screen.
        this.context = context.getApplicationContext();
        this.projectCode = projectCode;
        this.netCode = netCode;
    }

    public String getNetCode() {
        return netCode;
    }

    public String getProjectCode() {
        return projectCode;
    }

    /** Whether the phone's network now is netType ("WIFI", "LTE", ...). */
    public boolean isSameNetWork(String netType) {
        // False whenever setTest has not run or clear has emptied it, since context is then null.
        return context != null && netType != null
                && netType.equals(NetworkUtil.getCurrentConnectedNetworkType(context));
    }

    public void caseStarted() {
        startTime = System.currentTimeMillis();
    }

    /** The finished case as the gateway hears of it. */
    public OTSSDKCaseExecEntity caseFinished(String caseType) {
        EnvironmentInfo env = EnvironmentInfo.getInstance();
        // startTime is whatever caseStarted last stamped, or 0 if it has not run since clear.
        return new OTSSDKCaseExecEntity(startTime, System.currentTimeMillis(), caseType,
                NetworkUtil.getCurrentConnectedNetworkType(context), SIMUtil.getOperatorInfo(context),
                env.getDeviceInfo().getMac(), DeviceInfoUtil.getDeviceModel(), NetworkUtil.getLocalIP(),
                env.getIpInfo().getIp(), DeviceInfoUtil.getManufacturer());
    }
}
