/*
 * Static helpers that ask Android's PackageManager and ActivityManager about installed packages,
 * running processes, tasks and services, plus one that restarts the app through AlarmManager. The
 * methods share no state and can be called in any order. Lookups that fail mostly return a marker
 * such as N/A, -1, an empty string or false instead of throwing. Several checks read
 * getRunningTasks, and the top-activity checks take its first entry as the current task.
 */
package com.chinamobile.ots.util.common;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.text.TextUtils;

import com.chinamobile.ots.util.jcommon.MD5Builder;

import java.security.NoSuchAlgorithmException;
import java.util.List;

public class ComponentUtil {

    /**
     * <p>
     * 获取其它app的版本名称
     * </p>
     */
    public static String getAPPVersionName(Context context, String targetPkg) {

        // N/A is the result when context is null, when the installed-package list cannot be read,
        // or when no installed package matches targetPkg.
        String strTargetAppVersionName = "N/A";
        
        if (context == null) {
            return strTargetAppVersionName;
        }
        
        List<PackageInfo> packageInfoList;
        try {
            packageInfoList = context.getPackageManager().getInstalledPackages(0);
        } catch (RuntimeException e) {
            return strTargetAppVersionName;
        }

        // Names are matched case-insensitively and the loop does not stop at a match, so the last
        // matching entry sets the result; a null versionName from the lookup is returned as null.
        for (PackageInfo packageInfo : packageInfoList) {
            if (packageInfo.packageName.equalsIgnoreCase(targetPkg)) {

                PackageInfo itemPackageInfo = null;
                try {
                    // The match is looked up again by its exact name; if that fails the method
                    // returns N/A at once, dropping any earlier match.
                    itemPackageInfo = context.getPackageManager().getPackageInfo(packageInfo.packageName, 1);
                } catch (NameNotFoundException e) {
                    return "N/A";
                }

                if (itemPackageInfo != null) {
                    strTargetAppVersionName = itemPackageInfo.versionName;
                }
            }
        }
        
        return strTargetAppVersionName;

    }
    
    /**
     * <p>
     * 获取当前应用的Appid
     * </p>
     */
    public static String getAppid(String packageName) {

        // Delegates entirely to the jcommon ComponentUtil.getAppid of the same name.
        return com.chinamobile.ots.jcommon.util.ComponentUtil.getAppid(packageName);

    }

    /**
     * 获取当前进程名
     * 
     * @return 进程名
     */
    public static String getCurProcessName(Context context) {

        // The current process is found by comparing its pid with each running process; null means
        // no entry matched.
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (RunningAppProcessInfo appProcess : mActivityManager
                .getRunningAppProcesses()) {

            if (appProcess.pid == pid) {

                return appProcess.processName;
            }
        }
        return null;

    }

    /**
     * 获取App声明的第一个Activity名称
     */
    public static String getMainActivityName(Context context, String targetPkg) {

        // Each package that does not match writes the string null here, so that value survives
        // when no package matches at all.
        String strMainActivityName = "";

        List<PackageInfo> packageInfoList = context.getPackageManager()
                .getInstalledPackages(0);
        for (PackageInfo packageInfo : packageInfoList) {
            if (packageInfo.packageName.equalsIgnoreCase(targetPkg)) {
                PackageInfo itemPackageInfo = null;
                try {
                    itemPackageInfo = context.getPackageManager()
                            .getPackageInfo(packageInfo.packageName,
                                            PackageManager.GET_ACTIVITIES);
                } catch (NameNotFoundException e1) {
                    // A failed lookup of a matched package also returns the string null, not a
                    // null reference.
                    return "null";
                }

                // With no declared activities the current value is returned: empty when the match
                // was the first package listed, otherwise the string null left by an earlier
                // non-matching package.
                if (itemPackageInfo.activities == null) {
                    return strMainActivityName;
                }
                // Every pass assigns element 0, so the result is the first declared activity; the
                // break then ends the package search.
                for (int j = 0; j < itemPackageInfo.activities.length; j++) {
                    strMainActivityName = itemPackageInfo.activities[0].name;
                }
                break;
            } else {
                strMainActivityName = "null";
            }
        }

        return strMainActivityName;

    }

    /**
     * <p>
     * 获取当前应用meta-data中的reVisionCode，获取失败返回空串
     * </p>
     */
    public static String getSelfRevision(Context context) {

        // A failed lookup only prints the trace; appInfo stays null, and the next block's
        // NullPointerException is swallowed, giving an empty string.
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(
                context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String reVisionCode = "";
        try {
            // When metadata exists but has no reVisionCode key, Bundle.getString returns null and
            // that null is returned.
            reVisionCode = appInfo.metaData.getString("reVisionCode");
        } catch (Exception e) {

        }

        return reVisionCode;

    }
    
    /**
     * <p>
     * 获取当前包的版本号。
     * </p>
     */
    public static int getSelfVersionCode(Context context) {

        String strTargetAppVersionName = "";

        // Returns the versionCode of this app's own package, or -1 if the package manager cannot
        // find it; the string round trip yields the same number.
        String packageName = context.getPackageName();
        int versionCode = -1;
        try {
            versionCode = context.getPackageManager().getPackageInfo(
                packageName, 0).versionCode;
        } catch (NameNotFoundException e) {
            return -1;
        }

        try {
            strTargetAppVersionName = String.valueOf(versionCode);
        } catch (RuntimeException e) {
            return -1;
        }

        return Integer.parseInt(strTargetAppVersionName);

    }

    /**
     * <p>
     * 获取当前包的版本名称，仅当当前包为com.chinamobile.ots时读取，否则返回传入的字符串
     * </p>
     */
    public static String getSelfVersionName(Context context, String versionName) {

        // A null versionName is treated as empty; for any package other than com.chinamobile.ots,
        // compared case-insensitively, this normalised argument is the result.
        String strTargetAppVersionName = versionName == null ? "" : versionName;

        if (context != null) {

            String targetPkg = context.getPackageName();
            if (targetPkg.equalsIgnoreCase("com.chinamobile.ots")) {

                // N/A remains only if the own-package lookup throws NameNotFoundException.
                strTargetAppVersionName = "N/A";
                try {

                    strTargetAppVersionName = context
                            .getPackageManager()
                            .getPackageInfo(
                                targetPkg,
                                0).versionName;
                } catch (NameNotFoundException e) {
                }
            }
        }

        return strTargetAppVersionName;

    }
    
    /**
     * Takes the class name of the top activity of the first task returned by getRunningTasks,
     * which lists the most recent task first; an empty list makes get(0) throw.
     */
    public static String getTopActivityName(Context context)  
    {  
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);  
        List<RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1000);  
        ComponentName componentInfo = runningTaskInfo.get(0).topActivity;
        return componentInfo.getClassName();
    }  
    
    /**
     * <p>
     * 通过包名获取应用的uid，成功返回正常的uid，失败返回-1
     * </p>
     */
    public static int getUidByPackageName(Context context, String packageName) {

        // Stays -1 when the package is not installed; the exception is only printed.
        int uid = -1;

        try {
            uid = context.getPackageManager().getApplicationInfo(packageName,
                ApplicationInfo.FLAG_SYSTEM).uid;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return uid;

    }

    /**
     * <p>
     * 判断应用程序是否在运行
     * </p>
     */
    public static boolean isAPPRunning(Context context, String packageName) {

        ActivityManager myManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 100 tasks are checked; a package counts as running when it owns either
        // the top or the base activity of any of them.
        List<RunningTaskInfo> runningTaskInfo = myManager
                .getRunningTasks(100);

        for (int i = 0; i < runningTaskInfo.size(); i++) {
            if (runningTaskInfo.get(i).topActivity.getPackageName().equals(
                packageName)
                    || runningTaskInfo.get(i).baseActivity.getPackageName()
                            .equals(packageName)) {
                return true;
            }
        }

        return false;

    }

    /**
     * <p>
     * 判断应用程序是否正在前台运行
     * </p>
     */
    public static boolean isAPPRunningForeground(Context context,
            String packageName) {

        ActivityManager myManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // True when the package owns the top activity of any of the first 100 tasks, not only of
        // the first task.
        List<RunningTaskInfo> runningTaskInfo = myManager
                .getRunningTasks(100);

        for (int i = 0; i < runningTaskInfo.size(); i++) {
            if (runningTaskInfo.get(i).topActivity.getPackageName().equals(
                packageName)) {
                return true;
            }
        }

        return false;

    }
    
    /**
     * <p>
     *    检查应用程序是否安装
     * </p>
     */
    public static boolean isAppInstalled(Context context,String pkgName){
        
    	// NameNotFoundException leaves packageInfo null, which is the only way to get false.
    	PackageInfo packageInfo = null;
    	try {
			packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
		} catch (NameNotFoundException e) {
		}
    	
    	if(packageInfo == null){
    		return false;
    	}else{
    		return true;
    	}
    }
    
    /**
     * <p>
     * 判断appID是否为当前进程的appID
     * </p>
     */
    public static boolean isSelfAppID(String appID){
    	
    	String md5Packagename = "";
		try {
			// If MD5 is unavailable the digest stays empty, so for a non-empty appID only the
			// plain package-name comparison can match.
			md5Packagename = MD5Builder.getMD5("com.chinamobile.ots");
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
    	
    	// A null or empty appID counts as self, as does the package name or its MD5Builder digest
    	// in either letter case.
    	if(TextUtils.isEmpty(appID) || 
    			appID.equalsIgnoreCase("com.chinamobile.ots") ||
    			appID.equalsIgnoreCase(md5Packagename)){
    		return true;
    	}else{
    		return false;
    	}
    }

    /**
     * <p>
     * 判断服务是否启动
     * </p>
     */
    public static boolean isServiceRunning(Context context,
            String serviceClassName, String servicePackageName) {

        boolean isRunning = false;
        ActivityManager myManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service; both class and package name must match
        // exactly, and the scan continues after a match without changing the result.
        final List<RunningServiceInfo> serviceList = myManager
                .getRunningServices(Integer.MAX_VALUE);

        for (RunningServiceInfo runningServiceInfo : serviceList) {
            if (serviceClassName.equals(runningServiceInfo.service
                    .getClassName())
                    && servicePackageName.equals(runningServiceInfo.service
                            .getPackageName())) {
                isRunning = true;
            }
        }

        return isRunning;

    }
    
    /**
     * Same first-task lookup as getTopActivityName, compared exactly with classname; a null
     * classname throws.
     */
    public static boolean isTopActivityByClassName(Context context, String classname)   {  
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);  
        List<RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1000);  
        ComponentName componentInfo = runningTaskInfo.get(0).topActivity;
        String className = componentInfo.getClassName();
        if (classname.equals(className)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Compares the package of the first task's top activity exactly with packageNme.
     */
    public static boolean isTopActivityByPackageName(Context context, String packageNme)   {  
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);  
        List<RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1000);  
        ComponentName componentInfo = runningTaskInfo.get(0).topActivity;
        String className = componentInfo.getPackageName();
        if (packageNme.equals(className)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * <p>
     * 重启app：设置闹钟在delay毫秒后启动指定Activity，然后结束当前进程
     * </p>
     */
    public static void restartApp(Context context, Class activityClas,
            long delay) {

        // Wrapping the Intent in a PendingIntent with a fixed request code lets AlarmManager
        // launch the activity after this process is gone.
        Intent intent = new Intent(context.getApplicationContext(),
                activityClas);
        PendingIntent restartIntent = PendingIntent.getActivity(
            context.getApplicationContext(), 123453456, intent,
            Intent.FLAG_ACTIVITY_NEW_TASK);
        AlarmManager mgr = (AlarmManager) context.getApplicationContext()
                .getSystemService(Context.ALARM_SERVICE);
        // RTC uses wall-clock time and does not wake a sleeping device, so the launch happens
        // delay milliseconds from now or when the device next wakes; the alarm must be set before
        // the kill, since no code runs after it.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + delay,
            restartIntent);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);

    }
    
}
