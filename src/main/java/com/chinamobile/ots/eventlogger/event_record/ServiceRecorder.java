/*
 * Tracks tagged service sessions through start, pause, resume and end, plus one-off service
 * events, and folds each finished session or event into a per-tag summary of counts, success rate
 * and running averages. handlerInfo dispatches on EVENT_TYPE. A start creates a running record
 * keyed by EVENT_TAG. Pause and end add the time and app traffic since the last mark through
 * accumulateUsage, while resume resets the marks. End then fills the report fields and calls
 * updateSummary. The singleton shares runningRecords, summaryRecords, startTimes and reportPending
 * across calls, and init must supply a config before start, pause, resume or end, because traffic
 * is read through its context.
 */
package com.chinamobile.ots.eventlogger.event_record;

import android.text.TextUtils;

import com.chinamobile.ots.eventlogger.EventLogConfig;
import com.chinamobile.ots.eventlogger.report.EventlogReportManager;
import com.chinamobile.ots.eventlogger.utils.FormatUtils;
import com.chinamobile.ots.eventlogger.utils.JsonUtils;
import com.chinamobile.ots.eventlogger.utils.MathUtils;
import com.chinamobile.ots.util.common.ComponentUtil;
import com.chinamobile.ots_live_video.util.TrafficStatsUtil;
import com.chinamobile.ots.util.jlog.OTSLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Singleton recorder for TYPE_SERVICE entries; its record type is the list of per-tag summary maps
 * that getRecord hands out.
 */
public class ServiceRecorder extends Recorder<List<HashMap<String, String>>> {

    private static final String LOG_TAG = "ServiceRecorder";
    /**
     * Created lazily by getInstance and cleared by release, so the next getInstance builds a
     * recorder with empty lists.
     */
    private static ServiceRecorder instance;

    // EVENT配置项字段
    public static final String EVENT_TOTAL_COUNTS = "EVENT_TOTAL_COUNTS";
    /**
     * Keys written into each per-tag summary map by updateSummary.
     */
    private static final String SUCC_COUNTS_KEY = "EVENT_SUCC_COUNTS";
    private static final String SUCC_RATE_KEY = "EVENT_SUCC_RATE";
    private static final String AVG_DELAY_KEY = "EVENT_AVG_DELAY";
    private static final String AVG_DURATION_KEY = "EVENT_AVG_DURATION";
    private static final String AVG_UPLOADSPEED_KEY = "EVENT_AVG_UPLOADSPEED";
    private static final String AVG_DOWNLOADSPEED_KEY = "EVENT_AVG_DOWNLOADSPEED";
    /**
     * Speed keys put on report maps by recordEvent and fillReportFields, computed with
     * MathUtils.getMbps and read back by updateSummary for its averages.
     */
    public static final String EVENT_UPLOAD_SPEED = "EVENT_UPLOAD_SPEED";  
    public static final String EVENT_DOWNLOAD_SPEED = "EVENT_DOWNLOAD_SPEED";  

    /**
     * Running-record keys: START_TIME keeps the first start, LAST_TIME and the LAST_*_FLUX keys
     * hold the marks of the last start or resume, and the SUM_* keys hold totals over active
     * stretches only.
     */
    public static final String START_TIME = "START_TIME";
    private static final String LAST_TIME_KEY = "LAST_TIME";
    private static final String SUM_TIME_KEY = "SUM_TIME";
    private static final String SUM_UPLOAD_FLUX_KEY = "SUM_UPLOAD_FLUX";
    private static final String LAST_UPLOAD_FLUX_KEY = "LAST_UPLOAD_FLUX";
    private static final String SUM_DOWNLOAD_FLUX_KEY = "SUM_DOWNLOAD_FLUX";
    private static final String LAST_DOWNLOAD_FLUX_KEY = "LAST_DOWNLOAD_FLUX";
    /**
     * Holds START, PAUSE, RESUME or END; pause, resume and end check it to accept or reject a
     * command.
     */
    private static final String LAST_EVENT_TYPE_KEY = "LAST_EVENT_TYPE"; // 最后一次service的类型

    /**
     * One map per active tag, each created as a HashMap by recordStart and removed by recordEnd.
     */
    private List<Map<String, String>> runningRecords;
    /**
     * Per-tag summaries built by updateSummary and returned live by getRecord.
     */
    private List<HashMap<String, String>> summaryRecords;
    private EventLogConfig config;
    /**
     * Set by recordStart and by a successful recordEnd, and read by handlerInfo within the same
     * call before it is cleared.
     */
    private boolean reportPending = false;
    /**
     * Start time of the latest start per tag, passed to the report manager; entries are
     * overwritten on restart and not removed on end.
     */
    private HashMap<String, Long> startTimes = new HashMap<String, Long>();

    /**
     * Builds the empty running and summary lists once per instance.
     */
    private ServiceRecorder() {
        if (runningRecords == null) {
            runningRecords = new ArrayList<Map<String, String>>();
            summaryRecords = new ArrayList<HashMap<String, String>>();
        }
    }

    /**
     * 
     * description 获取实例
     * @return ServiceRecorder
     */
    public static ServiceRecorder getInstance() {
        if (instance == null) {
            // The second null test inside the lock stops two threads that both passed the first
            // test from each building an instance.
            synchronized (ServiceRecorder.class) {
                if (instance == null) {
                    instance = new ServiceRecorder();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the same map it was given, possibly changed: rejected commands gain
     * isvalidcommand=1, and END and EVENT entries gain report fields. EVENT_LOG_TYPE must be
     * present, because a null type throws here; EVENT_TYPE must be present for accepted entries.
     */
    @Override
    public Map<String, String> handlerInfo(Map<String, String> info, long time) {
        String tag = info.get("EVENT_TAG");
        String logType = info.get("EVENT_LOG_TYPE");
        String eventType = info.get("EVENT_TYPE");
        // Entries of another log type or with an empty tag are only logged; they skip the
        // reportPending reset below.
        if (!logType.equals("TYPE_SERVICE")) {
            OTSLog.e(LOG_TAG, "error type for ServiceRecorder:" + logType);
        } else if (TextUtils.isEmpty(tag)) {
            OTSLog.e(LOG_TAG, "error:tag is empty or null");
        } else {
            if (eventType.equals("APP_SERVICE_START")) {
                recordStart(info, time); // 启动时记录上传下载的容量，启动时间。和上一次的启动类型。
                // recordStart has just set reportPending, so the listener is registered with the
                // start time it stored in startTimes.
                if (reportPending) {
                    boolean isAutomatic = false;
                    // Only the exact string "1" makes reporting automatic, so a missing key, "0"
                    // or "true" all give false.
                    if(info.get("EVENT_REPORT") != null){
                    	isAutomatic= info.get("EVENT_REPORT").equals("1") ? true
                            : false;
                    }
                    
                    EventlogReportManager.getInstance().setServiceEventListener(
                            tag, isAutomatic, startTimes.get(tag));
                }
            } else if (eventType.equals("APP_SERVICE_PAUSE")) {
                recordPause(info, time);
            } else if (eventType.equals("APP_SERVICE_RESUME")) {
                recordResume(info, time);
            } else if (eventType.equals("APP_SERVICE_END")) {
                recordEnd(info, time);
                // recordEnd sets reportPending only when it found a running record, so an end for
                // an unknown tag sends nothing.
                if (reportPending) {
                    EventlogReportManager.getInstance().setServiceEventEnd(tag,
                            info);
                }
            } else if (eventType.equals("APP_SERVICE_EVENT")) {
                // One-off events need no running record; they are summarised at once and always
                // passed to the report manager along with the current config.
                recordEvent(info, time);
                boolean isAutomatic=false;
                if(info.get("EVENT_REPORT") != null){
                	isAutomatic= info.get("EVENT_REPORT").equals("1") ? true
                            : false;
                }
                // 一次性事件交给上报管理器处理
                EventlogReportManager.getInstance().hanleDisposableEvent(tag,
                        isAutomatic, info, config, time);
            } else {
                OTSLog.e(LOG_TAG, "error-->handlerInfo-->undefined tag:"
                        + eventType);
            }
            // Cleared after every accepted call, so one start or end notifies the report manager
            // once.
            reportPending = false;
        }
        return info;
    }

    /**
     * Returns the live list rather than a copy; after release it is null on this object.
     */
    @Override
    public List<HashMap<String, String>> getRecord() {
        return summaryRecords;
    }

    /**
     * A caller that kept this object sees null lists and config afterwards; getInstance returns a
     * fresh recorder.
     */
    @Override
    public void release() {
        config = null;
        instance = null;
        runningRecords = null;
        summaryRecords = null;
    }

    /**
     * 
     * description 初始化配置
     * @param config
     *            配置项
     * @return ServiceRecorder
     */
    public ServiceRecorder init(EventLogConfig config) {
        // Returns the shared instance, which is this object unless release has cleared it.
        this.config = config;
        return instance;
    }

    /**
     * 
     * description 另存第一次时间戳，记录上次时间，记录所使用的流量
     * @param tempMap
     *            映射
     * @param time
     *            时间
     */
    private void recordStart(Map<String, String> tempMap, long time) {
        // Restarting an active tag discards its running record, including any time and traffic
        // gathered so far.
        String tag = tempMap.get("EVENT_TAG");
        // 一个运行中的running record只能有一条，因此启动时，若包含已有相同tag的record则删除，再重新创建。
        for (Iterator<Map<String, String>> it = runningRecords.iterator(); it
                .hasNext();) {
            Map<String, String> record = it.next();
            // A record matches if its EVENT_TAG equals the tag. Every match is removed, so at
            // most one running record per tag remains.
            if (tag.equals(record.get("EVENT_TAG"))) {
                it.remove();
            }
        }
        // Both START_TIME and LAST_TIME take the start time, and the sums start at 0, so the first
        // accumulateUsage measures from this call.
        HashMap<String, String> info = new HashMap<String, String>();
        info.put("EVENT_TAG", tempMap.get("EVENT_TAG"));
        info.put(START_TIME, time + "");
        info.put(LAST_TIME_KEY, time + "");
        info.put(SUM_TIME_KEY, "0");
        // Per-app traffic counters are read for the UID of the config context's package; a missing
        // config throws here.
        info.put(LAST_UPLOAD_FLUX_KEY, TrafficStatsUtil.getUpFluxByUid(ComponentUtil.getUidByPackageName(config.getCtx(),config.getCtx().getPackageName())) + "");
        info.put(SUM_UPLOAD_FLUX_KEY, "0");
        info.put(LAST_DOWNLOAD_FLUX_KEY, TrafficStatsUtil.getDownlFluxByUid(ComponentUtil.getUidByPackageName(config.getCtx(),config.getCtx().getPackageName()))
                + "");
        info.put(SUM_DOWNLOAD_FLUX_KEY, "0");
        // The START state is what lets a later pause or end accumulate usage.
        info.put(LAST_EVENT_TYPE_KEY, "APP_SERVICE_START");
        runningRecords.add(info);
        reportPending = true;
        // Overwrites any earlier start time for this tag.
        startTimes.put(tag, time);
    }

    /**
     * 
     * description 暂停时记录容量
     * @param tempMap
     *            映射
     * @param time
     *            时间
     */
    private void recordPause(Map<String, String> tempMap, long time) {
        String tag = tempMap.get("EVENT_TAG");
        HashMap<String, String> tempMap2 = findRunningRecord(tag);

        // An unknown tag marks the caller's map as an invalid command and leaves all state
        // untouched.
        if (tempMap2 == null) {
            OTSLog.e(LOG_TAG, "could not find record by tag:" + tag);
            tempMap.put("isvalidcommand", "1");
            return;
        }

        // Pausing is allowed only from START or RESUME, so a second pause cannot count the same
        // stretch twice.
        if (tempMap2.get(LAST_EVENT_TYPE_KEY).equals(
                "APP_SERVICE_START")
                || tempMap2.get(LAST_EVENT_TYPE_KEY).equals(
                        "APP_SERVICE_RESUME")) {
            tempMap2.put(LAST_EVENT_TYPE_KEY, "APP_SERVICE_PAUSE");
            // LAST_TIME is not moved here, because resume sets the new marks before usage is
            // counted again.
            accumulateUsage(tempMap2, time);
        } else {
            OTSLog.e(LOG_TAG,
                    "error event_log_type:"
                            + tempMap.get("EVENT_TYPE"));
            tempMap.put("isvalidcommand", "1");
            return;
        }
    }

    /**
     * 
     * description 恢复时记录容量,最新地流量
     * @param tempMap
     *            映射
     * @param time
     *            时间
     */
    private void recordResume(Map<String, String> tempMap, long time) {
        String tag = tempMap.get("EVENT_TAG");
        HashMap<String, String> tempMap2 = findRunningRecord(tag);
        // As with pause, an unknown tag only marks the caller's map as invalid.
        if (tempMap2 == null) {
            OTSLog.e(LOG_TAG, "could not find record by tag:" + tag);
            tempMap.put("isvalidcommand", "1");
            return;
        }
        // Resuming is allowed only from PAUSE; a resume after a start or resume is rejected as
        // invalid.
        if (tempMap2.get(LAST_EVENT_TYPE_KEY).equals(
                "APP_SERVICE_PAUSE")) {
            // Resetting the time and traffic marks to now keeps the paused gap out of the totals.
            // Example: pause at 4000 and resume at 9000 sets LAST_TIME to 9000, so the 5000 ms gap
            // is never added.
            tempMap2.put(LAST_TIME_KEY, time + "");
            tempMap2.put(LAST_UPLOAD_FLUX_KEY,
            		TrafficStatsUtil.getUpFluxByUid(ComponentUtil.getUidByPackageName(config.getCtx(),
							config.getCtx().getPackageName())) + "");
            tempMap2.put(LAST_DOWNLOAD_FLUX_KEY,
            		TrafficStatsUtil.getDownlFluxByUid(ComponentUtil.getUidByPackageName(config.getCtx(),
							config.getCtx().getPackageName())) + "");
            tempMap2.put(LAST_EVENT_TYPE_KEY, "APP_SERVICE_RESUME");
        } else {
            OTSLog.e(LOG_TAG, "error event_log_type:"
                    + tempMap.get("EVENT_TYPE"));
            tempMap.put("isvalidcommand", "1");
        }
    }

    /**
     * 
     * description 停止时，累计流量，对上传和下载填装各項時間，记录流量
     * @param tempMap
     *            映射
     * @param time
     *            时间
     */
    private void recordEnd(Map<String, String> tempMap, long time) {
        String tag = tempMap.get("EVENT_TAG");
        HashMap<String, String> tempMap2 = findRunningRecord(tag);
        if (tempMap2 == null) {
            OTSLog.e(LOG_TAG, "could not find record by tag:" + tag);
            tempMap.put("isvalidcommand", "1");
            return;
        }

        // A running session adds its final stretch here; a paused one already has up-to-date
        // totals.
        if (tempMap2.get(LAST_EVENT_TYPE_KEY)
                .equals("APP_SERVICE_START")
                || tempMap2.get(LAST_EVENT_TYPE_KEY).equals(
                        "APP_SERVICE_RESUME")) {
            accumulateUsage(tempMap2, time);
        } 
        // fillReportFields then writes into the caller's map, and updateSummary folds that map
        // into the tag's summary.
        tempMap2.put(LAST_EVENT_TYPE_KEY, "APP_SERVICE_END");

        // 将其余字段填上，完成摘要生成，即使 cfg中设置了内容，以下字段仍以系统统计为准。
        fillReportFields(tempMap, tempMap2, time);
        // 将此次测试结果更新进摘要
        updateSummary(tempMap);

        // With the record gone, later pause, resume or end commands for this tag fail lookup until
        // a new start.
        runningRecords.remove(tempMap2);
        reportPending = true;
    }

    /**
     * 
     * description 记录各项值
     * @param tempMap
     *            记录映射
     * @param time
     *            时间
     */
    private void recordEvent(Map<String, String> tempMap, long time) {
        // Blank fields default to 0, and blank status to "1" (success), so the parses below and
        // updateSummary have values.
        if(TextUtils.isEmpty(tempMap.get("EVENT_DELAY"))){
        	tempMap.put("EVENT_DELAY", "0");
        }
        if(TextUtils.isEmpty(tempMap.get("EVENT_DURATION"))){
        	tempMap.put("EVENT_DURATION", "0");
        }
        if(TextUtils.isEmpty(tempMap.get("EVENT_UPLOAD_SIZE"))){
        	tempMap.put("EVENT_UPLOAD_SIZE", "0");
        }
        if(TextUtils.isEmpty(tempMap.get("EVENT_DOWNLOAD_SIZE"))){
        	tempMap.put("EVENT_DOWNLOAD_SIZE", "0");
        }
        if(TextUtils.isEmpty(tempMap.get("EVENT_STATIC_STATUS"))){
        	tempMap.put("EVENT_STATIC_STATUS", "1");
        }
        // Sizes may be decimal, but EVENT_DELAY must be an integer string; a non-numeric value
        // throws out of handlerInfo.
        double uploadsize =Double.parseDouble( tempMap.get("EVENT_UPLOAD_SIZE"));
        double downloadsize =Double.parseDouble( tempMap.get("EVENT_DOWNLOAD_SIZE"));
        long delay = Long.parseLong( tempMap.get("EVENT_DELAY"));
        // Speeds are derived from each size and EVENT_DELAY, the same way fillReportFields uses
        // active time.
        tempMap.put(EVENT_UPLOAD_SPEED, FormatUtils.formatDouble2String(MathUtils.getMbps(uploadsize,delay )));
        tempMap.put(EVENT_DOWNLOAD_SPEED, FormatUtils.formatDouble2String(MathUtils.getMbps(downloadsize,delay)));
        // START_TIME is replaced by the event time as a formatted string.
        tempMap.put(START_TIME, JsonUtils.convertMi2String(time));
        updateSummary(tempMap);
    }

    /**
     * 
     * description 生成流量累计值
     * @param tempMap
     *            记录映射
     * @param time
     *            时间
     */
    private void accumulateUsage(Map<String, String> tempMap, long time) {
        // Adds the time since LAST_TIME to SUM_TIME. Example: LAST_TIME 1000, now 4000, SUM_TIME 0
        // gives 3000. The LAST marks are not updated here.
        long deltaTime = time
                - Long.parseLong(tempMap.get(LAST_TIME_KEY));
        tempMap.put(
                SUM_TIME_KEY,
                deltaTime
                        + Long.parseLong(tempMap.get(SUM_TIME_KEY))
                        + "");
        // New upload sum = old sum + current counter - last mark. Example: mark 500, counter 800,
        // sum 200 gives 500.
        long currentUplinkFlux = TrafficStatsUtil
                .getUpFluxByUid(ComponentUtil.getUidByPackageName(
                        config.getCtx(), config.getCtx().getPackageName()));
        // An unparsable upload mark counts as 0, so the whole current counter is added; the SUM
        // value below has no such fallback.
        long lastUplinkFlux = 0;
        try {
            lastUplinkFlux = Long
                    .parseLong(tempMap.get(LAST_UPLOAD_FLUX_KEY));
        } catch (Exception e) {
            OTSLog.e(LOG_TAG,
                    "获取上一次上传流量信息失败,格式转换错误:"
                            + tempMap.get(LAST_UPLOAD_FLUX_KEY) + e.getMessage());
        }
        currentUplinkFlux = currentUplinkFlux
                + Long.parseLong(tempMap.get(SUM_UPLOAD_FLUX_KEY))
                - lastUplinkFlux;
        tempMap.put(SUM_UPLOAD_FLUX_KEY, currentUplinkFlux + "");

        // Download traffic follows the same rule as upload.
        long currentDownlinkFlux = TrafficStatsUtil
                .getDownlFluxByUid(ComponentUtil.getUidByPackageName(
                        config.getCtx(), config.getCtx().getPackageName()));
        long lastDownlinkFlux = 0;
        try {
            lastDownlinkFlux = Long.parseLong(tempMap
                    .get(LAST_DOWNLOAD_FLUX_KEY));
        } catch (Exception e) {
            OTSLog.e(LOG_TAG,
                    "获取上一次下载流量信息失败,格式转换错误:"
                            + tempMap.get(LAST_DOWNLOAD_FLUX_KEY)
                            + e.getLocalizedMessage());
        }

        currentDownlinkFlux = currentDownlinkFlux
                + Long.parseLong(tempMap.get(SUM_DOWNLOAD_FLUX_KEY))
                - lastDownlinkFlux;
        tempMap.put(SUM_DOWNLOAD_FLUX_KEY, currentDownlinkFlux + "");
    }

    /**
     * 
     * description 找出正在运行事件
     * @param tag
     *            标签
     * @return HashMap<String,String>
     */
    private HashMap<String, String> findRunningRecord(String tag) {
        // Linear scan returning the first match; recordStart keeps at most one record per tag. The
        // cast holds because recordStart stores only HashMaps. The tag must be non-null.
        for (Map<String, String> map : runningRecords) {
            if (tag.equals(map.get("EVENT_TAG"))) {
                return (HashMap<String, String>) map;
            }
        }
        return null;
    }

    /**
     * 
     * description 将报告字段填上，完成摘要生成，即使 cfg中设置了内容，以下字段仍以系统统计为准。
     * @param report
     *            报告
     * @param tempMap
     *            映射
     * @param endTime
     *            结束时间
     */
    private void fillReportFields(Map<String, String> report,
            Map<String, String> tempMap, long endTime) {
        // report is the caller's map and tempMap is the running record; status and sizes the
        // caller supplied are kept, and missing ones are filled.
        if (!report.containsKey("EVENT_STATIC_STATUS")) {
            report.put("EVENT_STATIC_STATUS", "1");// 配置未设置测试状态，则是成功
        }
        // A missing upload size is taken from the measured traffic sum through
        // FormatUtils.formatKBToMB, or "0" if that sum cannot be parsed.
        if (!report.containsKey("EVENT_UPLOAD_SIZE")) {// 配置未配置上传和下载，则取监听值
            try {
                report.put("EVENT_UPLOAD_SIZE",
                        FormatUtils.formatKBToMB(
                                Long.parseLong(tempMap
                                        .get(SUM_UPLOAD_FLUX_KEY)))
                                + "");
            } catch (Exception e) {
                OTSLog.e(LOG_TAG, "获取上传流量失败:"
                        + tempMap.get(SUM_UPLOAD_FLUX_KEY) + e.getMessage());
                report.put("EVENT_UPLOAD_SIZE", "0");
            }
        }
        if (!report.containsKey("EVENT_DOWNLOAD_SIZE")) {
            try {
                report.put("EVENT_DOWNLOAD_SIZE",
                        FormatUtils.formatKBToMB(Long.parseLong(tempMap
                                .get(SUM_DOWNLOAD_FLUX_KEY))) + "");
            } catch (Exception e) {
                OTSLog.e(LOG_TAG, "获取下载流量失败:"
                        + tempMap.get(SUM_DOWNLOAD_FLUX_KEY) + e.getMessage());
                report.put("EVENT_DOWNLOAD_SIZE", "0");
            }
        }
        // EVENT_DELAY is always replaced by active time, which excludes pauses, while
        // EVENT_DURATION is wall time from first start to end. Example: start 1000, pause 4000,
        // resume 9000, end 10000 gives delay 4000 and duration 9000.
        report.put("EVENT_DELAY", tempMap.get(SUM_TIME_KEY));
        try {
            // 持续时间为本次开始到本次结束的时间间隔
            report.put("EVENT_DURATION",
                    (endTime - Long.parseLong(tempMap.get(START_TIME))) + "");
        } catch (Exception e) {
            OTSLog.e(LOG_TAG,
                    "tempMap.get(START_TIME) :" + tempMap.get(START_TIME)
                            + "is not invalid" + e.getMessage());
            report.put("EVENT_DURATION", "0");
        }

        // Negative or unparsable sizes count as 0 for the speed only; the report keeps its size
        // string as it was.
        double uploadsize = 0;
        try {
            uploadsize = Double.parseDouble(report.get("EVENT_UPLOAD_SIZE"));
            if(uploadsize <0){
            	uploadsize = 0;
            	OTSLog.e(LOG_TAG,
                    "uploadsize is not invalid: "
                            + uploadsize);
            }
        } catch (Exception e) {
            OTSLog.e(LOG_TAG,
                    "uploadsize is not invalid: "
                            + report.get("EVENT_UPLOAD_SIZE")  + e.getMessage());
        }
        double downloadSize =0;
        try {
        	downloadSize = Double.parseDouble(report.get("EVENT_DOWNLOAD_SIZE"));
        	if(downloadSize <0){
        		downloadSize = 0;
            	OTSLog.e(LOG_TAG,
                        "uploadsize is not invalid: "
                                + downloadSize);
            }

        } catch (Exception e) {
            OTSLog.e(LOG_TAG,
                    "downloadSize is not invalid: "
                              + report.get("EVENT_DOWNLOAD_SIZE")
                            + e.getLocalizedMessage());
        }
        // Active time EVENT_DELAY is the divisor for both speeds.
        long duration = Long.parseLong(report.get("EVENT_DELAY"));
        report.put(EVENT_UPLOAD_SPEED,FormatUtils.formatDouble2String(MathUtils.getMbps(uploadsize, duration)));
        report.put(EVENT_DOWNLOAD_SPEED,
                FormatUtils.formatDouble2String(MathUtils.getMbps(downloadSize, duration)));
        // 开始时间格式化
        try {
            // START_TIME becomes a formatted string; if the stored start cannot be parsed, the
            // report keeps its own START_TIME.
            report.put(START_TIME, JsonUtils.convertMi2String(Long
                    .parseLong(tempMap.get(START_TIME))));
        } catch (Exception e) {
            OTSLog.e(LOG_TAG,
                    "FORMAT error,start time is "
                            + tempMap.get(START_TIME)
                            + e.getMessage());
        }
    }

    /**
     * Folds one finished run into the tag's summary. EVENT_STATIC_STATUS must be non-null; both
     * callers set it when it is blank or missing.
     */
    private void updateSummary(Map<String, String> tempMap) {
        String tag = tempMap.get("EVENT_TAG");
        String status = tempMap.get("EVENT_STATIC_STATUS");

        HashMap<String, String> tempMap2 = null;
        // No break, so if several summaries have the tag, the last one wins.
        for (HashMap<String, String> eventMap : summaryRecords) {
            if (tag.equals(eventMap.get("EVENT_TAG"))) {
                tempMap2 = eventMap;
            }
        }
        // A new summary starts from zero counts and zero averages.
        int totalCount = 0;
        int succCount = 0;
        double avg_delay = 0;
        double avg_DurationKey = 0;
        double avg_Uploadspeed =0;
        double avg_DownloadSpeed =0;
        if (tempMap2 == null) {
            // 创建记录
            tempMap2 = new HashMap<String, String>();
            tempMap2.put("EVENT_TAG", tag);
            tempMap2.put("EVENT_LOG_TYPE",tempMap.get("EVENT_LOG_TYPE"));
            tempMap2.put("EVENT_NAME", tempMap.get("EVENT_NAME"));
            // The new summary is added to the list first and filled in below.
            summaryRecords.add(tempMap2);
        } else {
            // If a stored value fails to parse, totalCount restarts at 0, while the values parsed
            // before the failure are kept.
            try {
                avg_delay = Double.parseDouble(tempMap2.get(AVG_DELAY_KEY));
                avg_DurationKey = Double
                        .parseDouble(tempMap2.get(AVG_DURATION_KEY));
                avg_Uploadspeed = Double.parseDouble(tempMap2.get(AVG_UPLOADSPEED_KEY));
                avg_DownloadSpeed = Double.parseDouble(tempMap2.get(AVG_DOWNLOADSPEED_KEY));
                succCount = Integer.parseInt(tempMap2.get(SUCC_COUNTS_KEY));
                totalCount = Integer.parseInt(tempMap2.get(EVENT_TOTAL_COUNTS));
            } catch (Exception e) {
                OTSLog.e(LOG_TAG, "format failed" + e.getMessage());
               
                totalCount = 0;
            }
        }

        // Every run counts toward the total, but only status "1" counts as a success and feeds the
        // averages, so averages cover successful runs only.
        totalCount++;
        if (status.equals("1")) {
            succCount++;
            // MathUtils.getAvg gets the previous average, the new success count and the new
            // sample.
            avg_delay = MathUtils.getAvg(avg_delay, succCount,
                    Double.parseDouble(tempMap.get("EVENT_DELAY")));
            avg_DurationKey = MathUtils.getAvg(avg_DurationKey, succCount,
                    Double.parseDouble(tempMap.get("EVENT_DURATION")));
            avg_Uploadspeed = MathUtils.getAvg(avg_Uploadspeed, succCount,
                    Double.parseDouble(tempMap.get(EVENT_UPLOAD_SPEED)));
            avg_DownloadSpeed = MathUtils.getAvg(avg_DownloadSpeed, succCount,
                    Double.parseDouble(tempMap.get(EVENT_DOWNLOAD_SPEED)));
        }

        // Success rate as a percentage, rounded by formatDouble2Double. Example: 3 successes in 4
        // runs give 75.0.
        double succrate = FormatUtils.formatDouble2Double(succCount * 100.0 / totalCount);

        tempMap2.put(EVENT_TOTAL_COUNTS, totalCount + "");
        tempMap2.put(SUCC_COUNTS_KEY, succCount + "");
        // Delay and duration averages are stored as raw doubles, while the speed averages go
        // through formatDouble2String.
        tempMap2.put(AVG_DELAY_KEY, avg_delay + "");
        tempMap2.put(AVG_DURATION_KEY, avg_DurationKey + "");
        tempMap2.put(AVG_UPLOADSPEED_KEY, FormatUtils.formatDouble2String(avg_Uploadspeed));
        tempMap2.put(AVG_DOWNLOADSPEED_KEY, FormatUtils.formatDouble2String(avg_DownloadSpeed));
        tempMap2.put(SUCC_RATE_KEY, succrate + "");
    }
}
