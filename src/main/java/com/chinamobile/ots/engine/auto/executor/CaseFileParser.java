/*
 * Turns case and task zip packages into runnable objects: a case zip is unpacked into the execute
 * directory, its case.json is read into a CaseItem, and each repetition is wrapped in a CaseObject
 * and a CaseExecutorThread. Case JSON can also come straight from a CaseJsonBean, skipping the
 * unzip step. Task zips are unpacked into the plan execute directory and read either from
 * Task.json or, when GlobalConfEngine.DebugCTPType is 4, from Task.conf plus the case directory
 * listing. The plan ID, execute ID and task name setters, and the unpack directory stored in
 * caseDirPath, are instance state read later while building each CaseObject, so they must be set
 * before the parse calls that use them.
 */
package com.chinamobile.ots.engine.auto.executor;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.chinamobile.ots.engine.auto.conf.CaseExecutorConf;
import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.engine.auto.executor.pcap.PcapConfiguration;
import com.chinamobile.ots.engine.auto.executor.pcap.PcapExecuteObject;
import com.chinamobile.ots.engine.auto.executor.sysmonitor.SystemMonitorConf;
import com.chinamobile.ots.engine.auto.executor.sysmonitor.SystemMonitorExecutor;
import com.chinamobile.ots.engine.auto.executor.sysmonitor.SystemMonitorExternalSettings;
import com.chinamobile.ots.engine.auto.model.CaseItem;
import com.chinamobile.ots.engine.auto.model.CaseJsonBean;
import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.engine.auto.model.TaskObject;
import com.chinamobile.ots.engine.confg.GlobalConfEngine;
import com.chinamobile.ots.jcommon.conf.OTSDirManager;
import com.chinamobile.ots.util.common.FileUtils;
import com.chinamobile.ots.util.jcommon.DateFormater;
import com.chinamobile.ots.util.jcommon.ZipUtil;
import com.chinamobile.ots.util.jlog.OTSLog;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Case解析器
 */
public class CaseFileParser {
    /**
     * 方案编号
     */
    private String planID = "00000000";
    /**
     * 执行编号，默认为0
     */
    private String executeID = "0";
    /**
     * 方案执行时，任务名称
     */
    private String taskName = "";

    /**
     * Directory name used for reports of every plan whose ID is not DEFAULT_PLAN_ID; the real plan
     * ID still appears in the collected file names.
     */
    private static final String PLAN_ID_PLACEHOLDER = "11111111";

    /**
     * When planID equals this value, the report directory keeps the plan ID itself instead of
     * PLAN_ID_PLACEHOLDER.
     */
    private static final String DEFAULT_PLAN_ID = "00000000";

    /**
     * Root where case zips are unpacked and where report zips, monitor zips and pcap zips are
     * directed; overridable through setExecutePath before parsing.
     */
    private String executePath;

    /**
     * Root of case report output; each CaseObject gets a subdirectory under it built from plan,
     * child file name and start time.
     */
    private String reportPath;

    /**
     * Directory of the most recently unpacked case; stays set after parseCaseFile(File), so a
     * later parseCaseJson call on the same parser builds its param and script paths from that
     * directory.
     */
    private String caseDirPath;

    /**
     * Handed unchanged to every CaseExecutorThread; it stays null when the two-argument
     * constructor is used.
     */
    private AutoEngineManager engineManager;

    /**
     * Held weakly so this parser does not keep the Context alive; get() returns null once it has
     * been collected, and that null is passed on as is to executors and threads.
     */
    private WeakReference<Context> contextRef;

    /**
     * May be null; then the upload, monitor, capture, device-info and event-logger flags are left
     * at whatever CaseObject starts with.
     */
    private CaseExecutorConf executorConf = null;

    public CaseFileParser(Context context, CaseExecutorConf executorConf) {
        this.contextRef = new WeakReference<Context>(context);
        this.executorConf = executorConf;


        // Defaults come from OTSDirManager; setExecutePath and setReportPath can replace them
        // afterwards.
        this.executePath = OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_EXECUTE_DIR_LOCAL);
        this.reportPath = OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_REPORT);

        // Empty until a case zip is unpacked, which makes parseCaseJson leave the param and script
        // paths empty.
        this.caseDirPath = "";
    }

    public CaseFileParser(Context context, CaseExecutorConf executorConf, AutoEngineManager manager) {
        this(context, executorConf);
        this.engineManager = manager;
    }

    /**
     * 设置方案编号
     *
     * @param planID 方案编号
     */
    public void setPlanID(String planID) {
        // Read when each CaseObject is built, not when set, so call this before parseCaseFile or
        // parseCaseJsonObject; it also decides between the real ID and PLAN_ID_PLACEHOLDER for the
        // report directory.
        this.planID = planID;
    }

    /**
     * 设置执行编号
     *
     * @param executeID 执行编号
     */
    public void setExecuteID(String executeID) {
        this.executeID = executeID;
    }

    /**
     * 设置方案任务名称
     *
     * @param taskName 任务名称
     */
    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public void setExecutePath(String executePath) {
        // Changes both the unzip target for case zips and the zip directory given to reports,
        // monitor and pcap objects built afterwards.
        this.executePath = executePath;
    }

    public void setReportPath(String reportPath) {
        // Affects only case reports; parseFileToTaskObject reads its own report root from
        // OTSDirManager and ignores this field.
        this.reportPath = reportPath;
    }

    /**
     * 解析器主函数,根据传递过来的接入参数解析任务
     *
     * @param caseFile      输入参数，任务zip包文件
     * @param caseIndexID   输入参数，任务索引
     * @param repeatTimes   输入参数，任务循环次数
     * @param languageCode  输入参数，语言代码
     * @param appID         输入参数，APPID
     * @return 任务执行器线程集合
     */
    public ArrayList<CaseExecutorThread> parseCaseFile(File caseFile,
                                                       int caseIndexID, int repeatTimes, String languageCode, String appID) {
        CaseObject caseObject;
        CaseExecutorThread caseExecutorThread;
        ArrayList<CaseExecutorThread> caseExecutorThreads = new ArrayList<CaseExecutorThread>();
        // Every repetition unzips and parses the file again, so each thread gets its own
        // CaseObject with its own start time and report directory; repeatTimes of zero or less
        // yields an empty list.
        for (int i = 0; i < repeatTimes; i++) {
            caseObject = buildCaseObjectFromFile(caseFile, caseIndexID, languageCode, appID);
            // A null object is skipped, so the returned list can be shorter than repeatTimes.
            if (caseObject == null) {
                continue;
            }
            caseExecutorThread = createExecutorThread(caseObject);
            caseExecutorThreads.add(caseExecutorThread);
        }
        return caseExecutorThreads;
    }

    /**
     * Same repetition loop as parseCaseFile, but the case JSON and its parameter JSON come from
     * the bean and nothing is unzipped.
     */
    public ArrayList<CaseExecutorThread> parseCaseJsonObject(CaseJsonBean caseJsonBean,
                                                             int caseIndexID, int repeatTimes, String languageCode, String appID) {
        CaseObject caseObject;
        CaseExecutorThread caseExecutorThread;
        ArrayList<CaseExecutorThread> caseExecutorThreads = new ArrayList<CaseExecutorThread>();
        for (int i = 0; i < repeatTimes; i++) {
            caseObject = buildCaseObjectFromJson(caseJsonBean, caseIndexID, languageCode, appID);
            if (caseObject == null) {
                continue;
            }
            caseExecutorThread = createExecutorThread(caseObject);
            caseExecutorThreads.add(caseExecutorThread);
        }
        return caseExecutorThreads;
    }

    /**
     * 功能：解析客户端本地执行的case
     *
     * @param caseFile case zip文件
     * @return 解析得到的case项
     */
    public CaseItem parseCaseFile(File caseFile) {
        // Unzips into executePath/name-without-.zip, for example cases/ping01.zip into
        // executePath/ping01; parsing goes on to read case.json whether or not unZip reports
        // success.
        String caseFileName = caseFile.getName().replace(".zip", "");
        //解压 caseZip到执行目录/caseName 目录下
        if (ZipUtil.unZip(caseFile.getAbsolutePath(), executePath
                + File.separator + caseFileName)) {
        }
        //解压目录为去掉.zip后缀的文件名
        caseDirPath = executePath + File.separator + caseFile.getName().substring(0, caseFile.getName().length() - ".zip".length());

        // The case descriptor is always named case.json at the top of the unpacked directory.
        String caseJSON = FileUtils.ReadFile(caseDirPath + "/" + "case.json", "");

        return parseCaseJson(caseJSON);
    }

    /**
     * Returns a CaseItem in every case: any JSON or cast error is swallowed, and since the setters
     * run only after the whole key loop, a failure leaves the item with none of these fields set.
     */
    public CaseItem parseCaseJson(String caseJSON) {
        CaseItem caseItem = new CaseItem();

        try {
            JSONObject obj = new JSONObject(caseJSON);
            Iterator<String> it = obj.keys();
            String basestandardnum = "",
                    childfilename = "",
                    createtime = "",
                    taskitemname = "",
                    testdomain = "",
                    version = "",
                    casenumber = "";

            boolean configflag = false;

            // Keys are matched case-insensitively and unknown keys are ignored; a value of the
            // wrong JSON type makes the cast throw, which aborts the whole item through the catch
            // below.
            while (it.hasNext()) {
                String key = it.next();
                if (key.equalsIgnoreCase("basestandardnum")) {
                    basestandardnum = (String) obj.get(key);
                } else if (key.equalsIgnoreCase("childfilename")) {
                    childfilename = (String) obj.get(key);
                } else if (key.equalsIgnoreCase("configflag")) {
                    configflag = (boolean) obj.get(key);
                } else if (key.equalsIgnoreCase("createtime")) {
                    createtime = (String) obj.get(key);
                } else if (key.equalsIgnoreCase("taskitemname")) {
                    taskitemname = (String) obj.get(key);
                } else if (key.equalsIgnoreCase("testdomain")) {
                    testdomain = (String) obj.get(key);
                } else if (key.equalsIgnoreCase("version")) {
                    version = (String) obj.get(key);
                } else if (key.equalsIgnoreCase("casenumber")) {
                    casenumber = (String) obj.get(key);
                }
            }

            // With caseDirPath set to dir and taskitemname ping, this gives dir/Caseping.json and
            // dir/pingscript.txt; with no unpacked directory both stay empty.
            String caseParamPath = TextUtils.isEmpty(caseDirPath) ? "" : caseDirPath + File.separator + "Case" + taskitemname + ".json";
            String caseScriptPath = TextUtils.isEmpty(caseDirPath) ? "" : caseDirPath + File.separator + taskitemname + "script.txt";

            caseItem.setBaseStandardNum(basestandardnum);
            caseItem.setChildFileName(childfilename);
            caseItem.setConfigflag(configflag);
            caseItem.setCreatetime(createtime);
            caseItem.setTaskitemname(taskitemname);
            caseItem.setTestDomain(testdomain);
            caseItem.setVersion(version);
            caseItem.setCasenumber(casenumber);
            caseItem.setCaseParamPath(caseParamPath);
            caseItem.setCaseScriptPath(caseScriptPath);

        } catch (JSONException e) {
        } catch (Exception e) {
        }

        return caseItem;
    }

    /**
     * Files whose unzip fails give null and are dropped, so the result may hold fewer tasks than
     * the input list.
     */
    public List<TaskObject> parseFilesToTaskObjects(List<File> fileList) {
        List<TaskObject> taskObjects = new ArrayList<TaskObject>();
        TaskObject taskObject;
        for (File file : fileList) {
            taskObject = parseFileToTaskObject(file);
            if (taskObject != null) {
                taskObjects.add(taskObject);
            }
        }
        return taskObjects;
    }

    /**
     * Unpacks a task zip into the plan execute directory and picks the parser by
     * GlobalConfEngine.DebugCTPType; returns null when unzipping fails.
     */
    public TaskObject parseFileToTaskObject(File sourceFile) {
        String filePath = OTSDirManager.getFullPath(OTSDirManager.OTS_PLAN_EXECUTE_DIR_LOCAL);
        String reportPath = OTSDirManager.getFullPath(OTSDirManager.OTS_PLAN_REPORT);
        String taskPath = "";
        TaskObject taskObject = null;
        String taskFileName = sourceFile.getName().replace(".zip", "");
        if (ZipUtil.unZip(sourceFile.getAbsolutePath(), filePath
                + File.separator + taskFileName)) {
            // The source zip is deleted in both branches, so a task file is consumed whether or
            // not it parses; only the File path object is used afterwards.
            sourceFile.delete();
            taskPath = filePath + File.separator
                    + sourceFile.getName().substring(
                    0,
                    sourceFile.getName().length()
                            - ".zip".length());
            // The two helpers take filePath and reportPath in opposite order, which these calls
            // follow.
            if (GlobalConfEngine.DebugCTPType == 4) {
                taskObject = parseTaskConf(sourceFile, filePath, reportPath, taskPath);
            } else {
                taskObject = parseTaskJson(sourceFile, reportPath, filePath, taskPath);
            }
        } else {
            // solve zipfile compression exception,then delete it.

            sourceFile.delete();
        }
        return taskObject;
    }

    /**
     * 功能：根据传递过来的任务，组装对象
     *
     * @param caseFile    case zip文件
     * @param caseIndexID 任务索引
     * @param languageCode 语言代码
     * @param appId       APPID
     * @return CaseObject 任务对象
     */
    private CaseObject buildCaseObjectFromFile(File caseFile,
                                               int caseIndexID,
                                               String languageCode, String appId) {
        // parseCaseFile(File) also updates caseDirPath, which parseCaseJson relies on for the
        // param and script paths.
        CaseItem caseItem = parseCaseFile(caseFile);
        if (caseItem == null) {
            return null;
        }
        return buildCaseObject(caseItem, caseIndexID, languageCode, appId);
    }

    private CaseObject buildCaseObjectFromJson(CaseJsonBean caseJsonBean,
                                               int caseIndexID,
                                               String languageCode, String appId) {
        // caseDirPath is not changed here, so the paths come from whatever case zip this parser
        // unpacked last, or stay empty if none.
        CaseItem caseItem = parseCaseJson(caseJsonBean.getCaseJson());
        if (caseItem == null) {
            return null;
        }
        // The parameter JSON travels as content on the CaseItem, since no Case<name>.json file
        // exists for bean input.
        caseItem.setCaseParam(caseJsonBean.getCaseParamJson());
        return buildCaseObject(caseItem, caseIndexID, languageCode, appId);
    }

    /**
     * Copies parser state and executor flags onto a new CaseObject, derives its report paths from
     * the current time, optionally attaches monitor and packet-capture executors, then resolves
     * the capacity package; a null from assignCaseCapacity is passed up and makes the parse loops
     * skip that repetition.
     */
    private CaseObject buildCaseObject(CaseItem caseItem,
                                       int caseIndexID,
                                       String languageCode, String appId) {
        CaseObject caseObject = new CaseObject();
        caseObject.setAppID(appId);
        caseObject.setLanguage(languageCode);
        caseObject.setCaseItem(caseItem);
        caseObject.setPlanID(planID);
        caseObject.setExecuteID(executeID);
        caseObject.setTaskName(taskName);
        caseObject.setCaseIndexID(caseIndexID);
        if (executorConf != null) {
            caseObject.setUploadReportAnyNW(executorConf.isUploadAnyNetwork());
            caseObject.setUploadReportAuto(executorConf.isUploadReportAuto());

            caseObject.setMonitorCase(executorConf.isMonitorWhenTesting());
            caseObject.setCapturePacket(executorConf.isCapturePacketWhenTesting());
            caseObject.setDeviceInfo(executorConf.isDeviceInfoWhenTesting());
            caseObject.setEventlogger(executorConf.isEventloggerWhenTesting());
        }


        long startTime = System.currentTimeMillis();
        // For planID 00000000 the directory stays 00000000; for any other ID, such as 12345678,
        // the directory becomes PLAN_ID_PLACEHOLDER.
        String reportPlanID = planID.equals(DEFAULT_PLAN_ID) ? planID : PLAN_ID_PLACEHOLDER;
        // For planID 12345678, base standard number B1 and executeID 0 this starts 12345678_B1_0-
        // and ends with the start time formatted by format4; it names the monitor and pcap output
        // files.
        String collectFileName = planID + "_"
                + caseItem.getBaseStandardNum() + "_"
                + executeID + "-"
                + DateFormater.format4(startTime);
        // Layout is reportPath/reportPlanID/childFileName/time-by-format5, so two repetitions
        // built in the same formatted time unit share a directory.
        String reportPath = this.reportPath + File.separator
                + reportPlanID + File.separator
                + caseObject.getCaseItem().getChildFileName() + File.separator
                + DateFormater.format5(startTime);
        caseObject.setCaseReportOutputPath(reportPath);
        caseObject.setCaseReportZipPath(executePath + File.separator);
        caseObject.setCaseTempPath(Environment.getExternalStorageDirectory() + OTSDirManager.OTS_TEMP_DIR);
        caseObject.setCaseDataPath(Environment.getExternalStorageDirectory() + OTSDirManager.OTS_DATA_DIR);
        caseObject.setCaseLogPath(Environment.getExternalStorageDirectory() + OTSDirManager.OTS_LOG_DIR);

        // The monitor CSV lives inside the case report directory, e.g.
        // reportDir/<collectFileName>.monitor.csv, sampled at the external monitor_interval.
        if (caseObject.isMonitorCase()) {
            String file_monitor = collectFileName + ".monitor.csv";
            SystemMonitorConf monitorPojo = new SystemMonitorConf();
            monitorPojo.reportFilePath = reportPath + File.separator + file_monitor;
            monitorPojo.reportZipDirPath = executePath + File.separator;
            monitorPojo.recordInterval = SystemMonitorExternalSettings.monitor_interval;
            monitorPojo.writeReportInterval = 2;
            monitorPojo.isconsum = true;
            monitorPojo.isdischarge = true;
            monitorPojo.isvillage = true;
            monitorPojo.languageCode = languageCode;
            caseObject.setMonitorCaseObject(new SystemMonitorExecutor(contextRef.get(), monitorPojo));
        }
        // These report names carry no directory, unlike the monitor file; with collectFileName X
        // the detail name is X.pcap.pcap.detail.csv because the .pcap suffix is already in
        // file_pcapng.
        if (caseObject.isCapturePacket()) {
            String file_pcapng = collectFileName + ".pcap";
            PcapConfiguration pcapPojo = new PcapConfiguration();
            pcapPojo.reportDetailFilePath = file_pcapng + ".pcap.detail.csv";
            pcapPojo.reportAbstractFilePath = file_pcapng + ".pcap.summary.csv";
            pcapPojo.reportZipDirPath = executePath + File.separator;
            caseObject.setPcapExecuteObject(new PcapExecuteObject(contextRef.get(), pcapPojo));
        }
        return assignCaseCapacity(caseObject);
    }

    private CaseExecutorThread createExecutorThread(CaseObject caseObject) {
        // Each thread gets the Context as it is at this moment, which may be null if it has been
        // collected.
        return new CaseExecutorThread(contextRef.get(), caseObject, null, engineManager);
    }

    /**
     * 功能：根据case项的名字，给CaseObject赋予对应的功能包名
     *
     * @param caseObject 待赋值的case对象
     * @return 赋值后的case对象，获取case项名字失败时为null
     */
    private CaseObject assignCaseCapacity(CaseObject caseObject) {
        // Maps the lowercased task item name to a capacity file name and entry class; a name not
        // listed leaves both empty instead of failing.
        String packName, className;
        packName = "";
        className = "";
        String item = "";
        try {
            // A null task item name throws here and the case is abandoned by returning null.
            item = caseObject.getCaseItem().getTaskitemname().toLowerCase();
        } catch (Exception e) {
            OTSLog.e("", "111---dispathCaseCapacity-get task item name--exception-->" + e.getMessage());

            return null;
        }

        if (item.equals("speedtest")) {
            packName = "OTS_Speedtest.apk";
            className = "com.evrerel.speedtest.SpeedTestManager";
        } else if (item.equals("ping")) {
            packName = "OTS_Ping.jar";
            className = "com.evrerel.ping.PingActivity";
        } else if (item.equals("ftpdownload") || item.equals("ftpupload")) {
            packName = "OTS_FTP.jar";
            className = "com.evrerel.ftp.OTSFtpPlug";
        } else if (item.equals("http") || item.equals("httpupload") || item.equals("httpdownload")) {
            packName = "OTS_Http.apk";
            className = "com.evrerel.http.HttpActivity";
        } else if (item.equals("reside")) {
            packName = "OTS_NetworkLingering.apk";
            className = "com.evrerel.networklingering.NetWorkLingeringActivity";
        } else if (item.equals("browse")) {
            packName = "OTS_Browse.apk";
            className = "com.evrerel.browse.WebActivity";
        } else if (item.equals("sms")) {
            packName = "OTS_SMS.apk";
            className = "com.evrerel.sms.MainActivity";
        } else if (item.equals("mms")) {
            packName = "OTS_MMS.apk";
            className = "com.evrerel.mms.MainActivity";
        } else if (item.equals("dial")) {
            packName = "OTS_Phone.apk";
            className = "com.evrerel.phone.MainActivity";
        } else if (item.equals("answer")) {
            packName = "OTS_Phone.apk";
            className = "com.evrerel.phone.MainActivity";
        } else if (item.equals("dialmos")) {
            packName = "OTS_MOSPhone.apk";
            className = "com.chinamobile.ots.mosphone.MosMainActivity";
        } else if (item.equals("answermos")) {
            packName = "OTS_MOSPhone.apk";
            className = "com.chinamobile.ots.mosphone.MosMainActivity";
        } else if (item.equals("email")) {
            packName = "OTS_Email.apk";
            className = "com.evrerel.email.EmailActivity";
        } else if (item.equals("ifly")) {
            packName = "OTS_Lingxi.apk";
            className = "com.evrerel.lingxi.LingxiActivity";
        } else if (item.equals("pcap")) {
            packName = "OTS_PCAP.apk";
            className = "com.evrerel.ots_cap.MainActivity";
        } else if (item.equalsIgnoreCase("traceroute")) {
            packName = "OTS_TraceRoute.jar";
            className = "com.evrerel.ots.plugin.traceroute.OTSTraceRoutePlug";
        } else if (item.equalsIgnoreCase("dns")) {
            packName = "OTS_DnsPlug.jar";
            className = "com.evrerel.ots.plugin.OTSDnsPlug";
        } else if (item.equalsIgnoreCase("libpcap")) {
            packName = "OTS_LibPCAP.apk";
            className = "com.chinamobile.ots.stb.LibPcapActivity";
        } else if (item.equalsIgnoreCase("monitor")) {
            packName = "OTS_Monitor.apk";
            className = "com.evrerel.monitor.CasesMonitor";
        } else if (item.equals("newdial")) {
            packName = "OTS_NewPhone.apk";
            className = "com.chinamobile.ots.newcall.MainActivity";
        } else if (item.equals("newanswer")) {
            packName = "OTS_NewPhone.apk";
            className = "com.chinamobile.ots.newcall.MainActivity";
        } else if (item.equals("smsquery")) {
            packName = "OTS_SMSQuery.apk";
            className = "com.evrerel.sms.SMSQuery";
        } else if (item.equals("smsreceive")) {
            packName = "OTS_SMSReceive.apk";
            className = "com.evrerel.sms.SMSReceive";
        } else if (item.equals("applist")) {
            packName = "OTS_Applist.apk";
            className = "com.evrerel.ots.applist.ApplicationListActivity";
        } else if (item.equals("uiautomator")) {
            packName = "OTS_UIAutomator.apk";
            className = "com.chinamobile.ots.uiautomator.UIAutomatorEngine";
        } else if (item.equals("video")) {
            packName = "OTS_VIDEO_CAPACITY";
            className = "";
        } else if (item.equals("livevideo") || item.equals("livevideoui")) {
            packName = "OTS_LIVE_VIDEO_CAPACITY";
            className = "";
        } else if (item.equals("weakcover")) {
            packName = "OTS_WEAKCOVER_CAPACITY";
            className = "";
        }
        caseObject.setCaseCapacityFileName(packName);
        caseObject.setCaseCapacityClassName(className);

        return caseObject;
    }

    /**
     * Every field is read in its own try block, so a missing or mistyped key leaves only that
     * field at its default; if Task.json is unreadable or malformed, JSON stays null and every
     * lookup fails, giving all defaults and no task items.
     */
    private TaskObject parseTaskJson(File devFile, String reportPath, String filePath, String taskPath) {
        TaskObject taskObject = new TaskObject();
        String jsonString = FileUtils.ReadFile(taskPath + "/" + "Task.json", null);
        taskObject = new TaskObject();
        // Records the path of the source zip, which parseFileToTaskObject has already deleted by
        // this point.
        taskObject.setFilePath(devFile.getAbsolutePath());
        JSONObject JSON = null;
        try {
            JSON = new JSONObject(jsonString);
        } catch (Exception e) {
        }
        long taskID = 0;
        try {
            taskID = JSON.getLong("taskid");
        } catch (Exception e) {
        }

        String taskname = "";
        try {
            taskname = JSON.getString("taskname");
        } catch (Exception e) {
        }

        int exectype = 0;
        try {
            exectype = JSON.getInt("exectype");
        } catch (Exception e) {
        }

        long exectime = 0;
        try {
            exectime = JSON.getLong("exectime");
        } catch (Exception e) {
        }

        int resultType = 0;
        try {
            resultType = JSON.getInt("resultType");
        } catch (Exception e) {
        }

        // interval, execorder and repeattimes default to 1; the other numeric fields default to 0.
        int interval = 1;
        try {
            interval = JSON.getInt("interval");
        } catch (Exception e) {
        }

        int execorder = 1;
        try {
            execorder = JSON.getInt("execorder");
        } catch (Exception e) {
        }

        int repeattimes = 1;
        try {
            repeattimes = JSON.getInt("repeattimes");
        } catch (Exception e) {
        }

        int taskitemnum = 0;
        try {
            taskitemnum = JSON.getInt("taskitemnum");
        } catch (Exception e) {
        }

        int excuteid = 0;
        try {
            excuteid = JSON.getInt("excuteid");
        } catch (Exception e) {
        }

        int heartbeat = 0;
        try {
            heartbeat = JSON.getInt("heartbeat");
        } catch (Exception e) {
        }

        int hbInterval = 0;
        try {
            hbInterval = JSON.getInt("hbinterval");
        } catch (Exception e) {
        }


        taskObject.setTaskID(taskID);
        taskObject.setTaskname(taskname);
        taskObject.setExectype(exectype);
        taskObject.setExectime(exectime);
        taskObject.setResultType(resultType);
        taskObject.setInterval(interval);
        taskObject.setExecorder(execorder);
        taskObject.setRepeattimes(repeattimes);
        taskObject.setTaskitemnum(taskitemnum);
        taskObject.setExcuteid(excuteid);

        taskObject.setHeartbeat(heartbeat);
        taskObject.setHeartbeatInterval(hbInterval);

        taskObject.setReportPath(reportPath);
        taskObject.setZipLogPath(filePath + File.separator);

        JSONArray taskItem_array = null;
        try {
            taskItem_array = JSON.getJSONArray("taskitem");
        } catch (Exception e) {
        }
        if (taskItem_array != null) {
            // taskitemname and scriptitem are declared outside the loop and not reset, so an item
            // missing either key keeps the previous item's value; only taskItemid is reset per
            // item.
            String taskitemname = "";
            String taskItemid = "";
            String scriptitem = "";
            for (int j = 0; j < taskItem_array.length(); j++) {
                TaskObject.TaskItem taskItem = taskObject.new TaskItem();
                JSONObject JSON_taskItem = (JSONObject) taskItem_array.opt(j);
                taskItemid = "";
                try {
                    taskItemid = (String) JSON_taskItem.get("taskItemid");
                } catch (JSONException e) {
                }

                try {
                    taskitemname = (String) JSON_taskItem.get("taskitemname");
                } catch (JSONException e) {
                }

                try {
                    scriptitem = JSON_taskItem.getString("scriptitem");
                } catch (JSONException e) {
                }

                taskItem.taskID = taskObject.getTaskID();
                // An empty id becomes 0 and "7" becomes 7; a non-numeric string throws
                // NumberFormatException, which nothing in this method catches.
                taskItem.taskItemid = taskItemid.length() == 0 ? 0 : Integer.parseInt(taskItemid);
                taskItem.taskitemname = taskitemname;
                taskItem.scriptitem = scriptitem;

                String taskDirPath = OTSDirManager.getFullPath(OTSDirManager.OTS_TASK_DIR);
                // The script zip is looked up by name in the shared task directory, e.g.
                // scriptitem abc gives taskDir/abc.zip.
                String sriptPath = taskDirPath
                        + File.separator
                        + taskItem.scriptitem + ".zip";
                File PreFile = new File(sriptPath);
                // Attached only if the file exists and its canonical path stays under the task
                // directory; a scriptitem such as ../x resolves outside and leaves scriptFile
                // null.
                if (PreFile.exists() && isInsideDir(new File(taskDirPath), PreFile)) {
                    taskItem.scriptFile = PreFile;
                } else {
                    taskItem.scriptFile = null;
                }

                taskObject.taskItemList.add(taskItem);
            }
        }
        return taskObject;
    }

    /**
     * Compares canonical paths, so .. segments and links are resolved before the prefix test; any
     * IOException counts as outside.
     */
    private static boolean isInsideDir(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath();
            // The trailing separator stops a sibling such as /data/task2 from passing as inside
            // /data/task.
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Builds a TaskObject from Task.conf and the case directory listing; priority and sequence
     * info come from the JSON, while the scalar task fields are fixed defaults.
     */
    private TaskObject parseTaskConf(File devFile, String filePath, String reportPath, String taskPath) {

        String jsonConfString = FileUtils.ReadFile(taskPath + "/" + "Task.conf", null);
        TaskObject taskObject = new TaskObject();
        // Unlike parseTaskJson, the file path recorded is the unpacked task directory, not the
        // zip.
        taskObject.setFilePath(taskPath);

        JSONObject confJSON = null;
        try {
            confJSON = new JSONObject(jsonConfString);
        } catch (Exception e) {
        }

        boolean priority = false;
        try {
            priority = confJSON.getBoolean("priority");
        } catch (Exception e) {
            e.printStackTrace();
        }
        taskObject.setPriority(priority);


        ArrayList<TaskObject.SequenceInfo> sequenceInfos = new ArrayList<TaskObject.SequenceInfo>();
        JSONArray sequenceinfo_array = null;
        try {
            sequenceinfo_array = confJSON.getJSONArray("sequenceinfo");
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONArray caselist_array = null;
        // Declared outside both loops, so when a key is missing the remaining fields of that
        // sequence entry keep the previous entry's values.
        String caseamount = "", executemode = "", executetime = "", order = "", precaseNo = "", select = "", prewait = "";
        for (int j = 0; sequenceinfo_array != null && j < sequenceinfo_array.length(); j++) {
            TaskObject.SequenceInfo sequenceInfo = taskObject.new SequenceInfo();

            //封装caselist
            ArrayList<TaskObject.SequenceInfo.CaseList> caseLists = new ArrayList<TaskObject.SequenceInfo.CaseList>();
            // One try covers all keys: the first missing key stops reading the rest, and
            // caselist_array then stays from the previous entry.
            try {
                JSONObject json_sequenc = sequenceinfo_array.getJSONObject(j);
                caseamount = json_sequenc.getString("caseamount");
                executemode = json_sequenc.getString("executemode");
                executetime = json_sequenc.getString("executetime");
                order = json_sequenc.getString("order");
                precaseNo = json_sequenc.getString("precaseNo");
                prewait = json_sequenc.getString("prewait");
                caselist_array = json_sequenc.getJSONArray("caselist");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A CaseList is added for every element even when select cannot be read, in which case
            // it repeats the previous select value.
            for (int k = 0; caselist_array != null && k < caselist_array.length(); k++) {
                try {
                    JSONObject json_caseList = caselist_array.getJSONObject(k);
                    select = json_caseList.getString("select");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                caseLists.add(sequenceInfo.new CaseList(select));
            }

            sequenceInfo.setCaseamount(caseamount);
            sequenceInfo.setExecutemode(executemode);
            sequenceInfo.setExecutetime(executetime);
            sequenceInfo.setOrder(order);
            sequenceInfo.setPrecaseNo(precaseNo);
            sequenceInfo.setPrewait(prewait);
            sequenceInfo.setCaselist(caseLists);

            sequenceInfos.add(sequenceInfo);

        }

        taskObject.setSequenceinfo(sequenceInfos);


        //获取Task文件夹下case目录中所有的案例zip名称
        List<TaskObject.TaskItemV3> taskItemV3List = new ArrayList<TaskObject.TaskItemV3>();
        // The list is registered before it is filled; the items added below go into this same list
        // object.
        taskObject.setTaskItemListV3(taskItemV3List);
        TaskObject.TaskItemV3 taskItemV3;
        File caseFile = new File(taskPath + "/case/");
        // list() returns null when the case directory is absent, and the loop then adds nothing;
        // every entry is taken, whether it ends in .zip or not.
        String[] caseZipNames = caseFile.list();

        for (int i = 0; caseZipNames != null && i < caseZipNames.length; i++) {
            taskItemV3 = taskObject.new TaskItemV3();
            taskItemV3.scriptFile = new File(caseFile.toString() + "/" + caseZipNames[i]);
            // Both names come from the entry with .zip removed and trimmed, so case/ping.zip gives
            // scriptitem and taskitemname ping.
            taskItemV3.scriptitem = new File(caseFile.toString() + "/" + caseZipNames[i].replace(".zip", "").trim()).getName();
            taskItemV3.taskitemname = new File(caseFile.toString() + "/" + caseZipNames[i].replace(".zip", "").trim()).getName();

            taskItemV3List.add(taskItemV3);
        }
        // Task.conf carries none of these values, so the same constants are always set, matching
        // parseTaskJson's defaults.
        taskObject.setTaskID(0);
        taskObject.setTaskname("");
        taskObject.setExectype(0);
        taskObject.setExectime(0);
        taskObject.setResultType(0);
        taskObject.setInterval(1);
        taskObject.setExecorder(1);
        taskObject.setRepeattimes(1);
        taskObject.setTaskitemnum(0);
        taskObject.setExcuteid(0);

        taskObject.setHeartbeat(0);
        taskObject.setHeartbeatInterval(0);

        taskObject.setReportPath(reportPath);
        taskObject.setZipLogPath(filePath + File.separator);

        return taskObject;
    }
}
