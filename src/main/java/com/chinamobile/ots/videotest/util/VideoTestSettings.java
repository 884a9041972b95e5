/*
 * Holds process-wide test settings as mutable static fields that any code can read or reassign,
 * along with fixed constants for error codes, handler message ids and broadcast strings. The one
 * method looks up this app's Linux user id through the package manager.
 */
package com.chinamobile.ots.videotest.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * All settings here are static fields shared across the whole process. WriteFile checks Debug
 * before every write.
 */
public class VideoTestSettings {
	public static int runTime = 1;
	public static String server = "203.0.113.10";
	public static long maxflu = 0;
	public static String OTSCloudServerPort = "80";
	public static int timeout = 120;
	/**
	 * Stays null until some code assigns a list, so readers must check for null before using it.
	 */
	public static ArrayList<String> upOrDownFileList;

	public static String currentURL = "";
	/**
	 * This field and the one below start as null rather than empty strings, unlike currentURL
	 * above.
	 */
	public static String addrtype;
	public static String linkname;

	public static String sectionKpisStr;
	public static String finalKpisStr;
	public static String progressKpis;

	// 测试模块的信息
	public static String taskitemid = "02011";
	public static String taskitemname = "video";
	// 任务项,保存测试结果的日志文件的名称
	public static String taskItemLogFileName;
	/**
	 * Null marks that no script path has been set yet.
	 */
	public static String taskItemScriptPath = null;
	// 任务项(1~n),保存本任务项所有日志文件的目录
	public static String taskItemLogPath;
	public static String screenShotDir;

	public static boolean isMbps = true;
	public static boolean isTestFinish = false;

	public static boolean isParamJsonOver = false;

	public static int testTime = 120;
	public static boolean isShowResult = true;// 结果悬浮窗默认在测试中显示
	public static boolean isHtml5 = true;

	/**
	 * The error codes are kept as strings of negative numbers, so matching them needs string
	 * equality rather than numeric comparison.
	 */
	public static final String PAGE_LOAD_ERORR_CODE = "-1101";

	public static final String NO_VIDEO_ERORR_CODE = "-1102";

	public static final String NET_WORK_ERORR_CODE = "-2010";
	public static final String CALL_ERORR_CODE = "-1107";
	public static final String DEFAULT_ERORR_CODE = "-330";
	public static final String NO_TAUCH_ERORR_CODE = "-1104";
	public static final String CUT_DOWN_ERORR_CODE = "-1108";
	public static final String PAUSE_ERORR_CODE = "-1109";// 视频播放暂停
	public static final String VIDEO_ADVER_CODE = "-1160";// 视频广告中无异常CODE
	public static final String NO_PLAY_ERORR_CODE = "-1103";
	public static boolean isMuasulStop = false;
	public static String OTSLanguageCode = "zh";
	public static String webviewtype = "4";
	public static String testTitle = "";

	public static String taskItemOutputPath = "";

	public static int minvideolen = 0;
	// 单个任务开始前等待x秒开始执行
	public static int waitSecondsBeforeStart = 0;

	// 日志的总开关,true表示开启日志
	public static boolean Debug = true;

	/**
	 * These lists can be iterated while other threads add to them.
	 */
	public static CopyOnWriteArrayList<String> detailReport = new CopyOnWriteArrayList<String>();
	/**
	 * Each add copies the whole backing array, so iterators see a fixed snapshot and never throw
	 * ConcurrentModificationException. Writes get slower as a list grows.
	 */
	public static CopyOnWriteArrayList<String> summaryReport = new CopyOnWriteArrayList<String>();
	public static CopyOnWriteArrayList<String> realStatusList = new CopyOnWriteArrayList<String>();
	public static int showRateOfProgress = 80;
	public static String outputurltype = "2";
	public static int OTSVersionName = 300;
	public static int OTSSDKVersionName = 300;

	// 消息类型
	public static final int MSG_PLAYING = 1000;
	/**
	 * The message ids are not in numeric order, and 1003 is unused. A new id must not reuse any
	 * value here, or two message types become indistinguishable.
	 */
	public static final int MSG_BUFFERING = 1001;
	public static final int MSG_STOPTEST = 1002;
	public static final int MSG_BUFFER_TIMEOUT = 1007;
	public static final int MSG_REQUETURL_SUCCESS = 1005;
	public static final int MSG_REQUETURL_FAILED = 1004;
	public static final int MSG_CLEAR_TEXT = 1006;
	public static final int MSG_REFRESHTEXT = 2000;
	public static final int MSG_SHOW_SPEED = 1008;

	// 定义广播action及其参数key
	public static final String BRODCAST_STATUS = "com.evrerel.broadcast.playstatus";
	/**
	 * Broadcast senders and receivers match on these exact action and key strings. Changing one
	 * value breaks delivery unless both sides change together.
	 */
	public static final String BRODCAST_URL = "com.evrerel.remoteServiceUrl";
	public static final String BRODCAST_URL_KEY = "URL";
	public static final String BRODCAT_STATUS_KEY = "status";
	public static final String BRODCAST_URL_BUFFER = "com.evrerel.videobuffering";
	public static final String BRODCAST_URL_BUFFER_KEY = "buffer_value";
	public static final String BRODCAST_SHOW_FLOAT = "com.evrerel.show.float";
	public static final String BRODCAST_CLOSE_FLOAT = "com.evrerel.close.float";

	/**
	 * Returns 0 if the lookup fails, which cannot be told apart from a real uid of 0.
	 */
	public static int getAppUID(Context context) {
		// Zero is the fallback returned if anything in the try block throws.
		int uid = 0;
		try {
			PackageManager pm = context.getPackageManager();
			// The application context's package name always refers to this app. The uid comes from
			// the ApplicationInfo itself, so the GET_ACTIVITIES flag only adds activity data that
			// this method does not read.
			ApplicationInfo ai = pm.getApplicationInfo(context
					.getApplicationContext().getPackageName(),
					PackageManager.GET_ACTIVITIES);
			uid = ai.uid;
		} catch (Exception e) {
			// The exception is printed and swallowed, so the caller still receives the fallback 0
			// instead of an error.
			e.printStackTrace();
		}
		return uid;
	}

}
