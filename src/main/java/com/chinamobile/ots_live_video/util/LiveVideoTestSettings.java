/*
 * Holds the live-video test's configuration, run state, report lists and fixed codes as public
 * static fields, so any class can read or change them and the values last for the process. Numeric
 * options such as timeouts and run counts are stored as strings and must be parsed by whoever
 * reads them. Lists and several strings start as null until assigned. It also carries a
 * connectivity check with the same logic as LiveVideNetUtil.isNetworkAvailable.
 */
package com.chinamobile.ots_live_video.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LiveVideoTestSettings {

    /**
     * 当前打印语言
     */
    public static String OTSLanguageCode = "zh";

    public static String linkname;
    // 任务日志文件路径
    public static String taskItemLogPath = "";
    public static String taskItemScriptPath = "";


    public static String videoRegularScriptPath = "";
    public static int runTime;
    /**
     * Stored as text, so a reader needs Integer.parseInt or similar, and a non-numeric value fails
     * at that point.
     */
    public static String singleurltimeout = "60";
    public static String timeout = "600";
    public static String finaltimeout = "600";
    public static String writelastresult = "1";
    public static String caseruntimes = "1";
    public static String urlruntimes = "1";

    public static int waitSecondsBeforeStart;
    public static String webviewtype = "4";
    /**
     * Several case identifiers share one declaration; casedomainname and casename are written as
     * Unicode escapes.
     */
    public static String casenumber = "OSQ.V4.0-02015.F10003", casedomain = "livevideo",
            casedomainname = "H5\u89c6\u9891\u76f4\u64ad", casedomainid = "02015",
            casename = "\u5168\u56fd\u4efb\u52a1_\u76f4\u64ad", caseversion = "4.0";
    public static String address = "http://203.0.113.10/ctp/ipauto/getCtpHTTPUrl.do?type=demo&operator=livevideo";

    /**
     * addrtype：1代表云上，2代表本地
     */
    public static String addrtype = "1";
    public static String taskinterval = "0";

    /**
     * outputurltype：0代表按照原始输出，1代表按照原始输出去重，2代表去冗过滤
     */
    public static String outputurltype = "2";
    public static String maxurlnumber = "1";
    public static String urllisttype = "2";
    /**
     * Null until assigned. Iteration works on a snapshot, so adds from other threads do not break
     * a loop that is reading, at the cost of copying the array on each add.
     */
    public static CopyOnWriteArrayList<String> summaryReport;
    public static CopyOnWriteArrayList<String> detailReport;
    /**
     * A plain List, null until assigned, with no thread-safety of its own.
     */
    public static List<String> realStatusList;
    public static boolean showResult, isFinish;
    public static int OTSVersionName = 300;
    public static int OTSSDKVersionName = 300;
    public static String taskItemOutputPath;
    public static String taskItemLogFileName;
    public static String screenShotDir;
    public static boolean isMuasulStop;
    public static String progressKpis = "";
    public static String sectionKpisStr = "";
    public static String finalKpisStr = "";
    public static List<String> upOrDownFileList;
    public static int testTime;
    /**
     * isMaualPlay 为true代表当前为页面点击播放，需要重新收集指标
     */
    public static boolean isMaualPlay;


    public static boolean Debug = false;
    public static long maxflu;
    /**
     * Error codes are strings, so compare them with equals rather than ==.
     */
    public final static String NO_VIDEO_ERORR_CODE = "-1102";
    public final static String NO_PLAY_ERORR_CODE = "-1103";
    public final static String NO_TAUCH_ERORR_CODE = "-1104";
    public final static String PAGE_LOAD_ERORR_CODE = "-1101";
    public final static String CALL_ERORR_CODE = "-1107";
    public final static String CUT_DOWN_ERORR_CODE = "-1108";
    public final static String NET_WORK_ERORR_CODE = "-2010";
    public final static String REQUEST_TIMEOUT_ERORR_CODE = "-2100";
    public final static String PAUSE_ERORR_CODE = "-1109";
    public final static String DEFAULT_ERORR_CODE = "-330";
    /**
     * Int message codes that tell buffering (1001) from playing (1000).
     */
    public final static int MSG_BUFFERING = 1001;
    public final static int MSG_PLAYING = 1000;


    /**
     * Returns true only if some network reports CONNECTED; a null manager, an empty list, or
     * networks that are only connecting give false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null && info.length > 0) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
