/*
 * Routes each logged entry to the recorder for its EVENT_LOG_TYPE and exposes the recorders'
 * summaries. dispatchRecod picks a recorder, keeps it in the static currentRecorder and passes the
 * map to its handlerInfo. TYPE_HTML and unlisted types pick nothing new, so they go to whichever
 * recorder the previous call chose. release and the getters call the recorder singletons directly.
 */
package com.chinamobile.ots.eventlogger.event_record;

import android.text.TextUtils;

import com.chinamobile.ots.eventlogger.EventLogConfig;
import com.chinamobile.ots.eventlogger.type.PageEvent;
import com.chinamobile.ots.util.jlog.OTSLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SummaryRecordControler {

    private final static String LOG_TAG = "SummaryRecordControler";
    /**
     * Static across calls and null until the first page, custom, service or test-result entry, so
     * early HTML entries are only logged.
     */
    private static Recorder<?> currentRecorder;

    /**
     * 
     * description 维度 分析
     * @param info
     *            配置
     * @param time
     *            时间
     * @param config
     *            日志配置
     * @return Map<String,String>
     */
    public static Map<String, String> dispatchRecod(Map<String, String> info, long time,
            EventLogConfig config) {
        // Returns the map that handlerInfo returns, or the input unchanged when a key field is
        // empty or no recorder has been chosen yet.
        String logType = info.get("EVENT_LOG_TYPE");
        if (TextUtils.isEmpty(info.get("EVENT_TAG")) || TextUtils.isEmpty(logType)) {
            OTSLog.e(LOG_TAG, "error: primary field 'EVENT_TAG' or 'EVENT_LOG_TYPE' is empty");
        } else {
            if (logType.equals("TYPE_HTML")) {
                // HTML 类型沿用当前记录器
            } else if (logType.equals("TYPE_PAGE")) {
                // Any value in the map equal to the app start or end marker, not only the type
                // field, sends a page entry to the app recorder.
                if (info.values().contains(PageEvent.VALUE_APP_END)
                        || info.values().contains(PageEvent.VALUE_APP_START)) {
                    currentRecorder = AppSummaryRecorder.getInstance();
                } else {
                	currentRecorder = PageSummaryRecorder.getInstance();
                }
            } else if (logType.equals("TYPE_CUSTOM")) {
                currentRecorder = CustomSummaryRecorder.getInstance();
            } else if (logType.equals("TYPE_SERVICE")) {
                currentRecorder = ServiceRecorder.getInstance();
                // Passing the config on every service dispatch gives the service recorder a
                // context for traffic reads, including a fresh instance created after release.
                ServiceRecorder.getInstance().init(config);
            } else if (logType.equals("TYPE_TESTRESULT")) {
            	 currentRecorder = TestResultSummaryRecorder.getInstance();
            }

            // An unlisted log type leaves currentRecorder as it was, so such an entry reaches the
            // previously chosen recorder.
            if (currentRecorder == null) {
                OTSLog.e(LOG_TAG, "error: no recorder selected for EVENT_LOG_TYPE " + logType);
            } else {
                info =  currentRecorder.handlerInfo(info, time);
            }
        }
        return info;
    }

    /**
     * 
     * description 事件记录处理完完成
     */
    public static void release() {
    	// Calls release on the page, custom, app and service recorders in turn.
    	PageSummaryRecorder.getInstance().release();
    	CustomSummaryRecorder.getInstance().release();
    	AppSummaryRecorder.getInstance().release();
    	ServiceRecorder.getInstance().release();
    }

    /**
     * 
     * description 获取页面试事件列表
     * @return List<HashMap<String,String>>
     */
    public static List<HashMap<String, String>> getPageSummaryRecord() {
        return PageSummaryRecorder.getInstance().getRecord();
    }

    /**
     * 
     * description 获取自定义事件列表
     * @return List<HashMap<String,String>>
     */
    public static List<HashMap<String, String>> getCustomSummaryRecord() {
        return CustomSummaryRecorder.getInstance().getRecord();
    }

    /**
     * 
     * description 获取App 报告汇总
     * @return HashMap<String,String>
     */
    public static HashMap<String, String> getAppSummaryRecord() {
        return AppSummaryRecorder.getInstance().getRecord();
    }
    
    /**
     * 
     * description 获取Service 维度结果
     * @return List<HashMap<String,String>>
     */
    public static List<HashMap<String, String>> getAppServiceSummary() {
        // Returns the service recorder's live per-tag summary list.
        return ServiceRecorder.getInstance().getRecord();
    }
}
