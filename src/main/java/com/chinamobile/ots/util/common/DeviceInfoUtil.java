/*
 * Gathers device facts for reporting: build and hardware identifiers from Build and hidden
 * SystemProperties, and telephony, Wi-Fi and battery state from system services. Storage and RAM
 * sizes come from StatFs and ActivityManager, and CPU, memory and kernel details from /proc and
 * /sys files or shell commands. Hidden platform methods are reached through reflection, and in
 * most methods failures are caught and turned into N/A, an empty string, 0 or -1. StreamGobbler
 * threads drain a child process's output for getKernelVersion, and the shared cpuDirFilter serves
 * the core count.
 */
package com.chinamobile.ots.util.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class DeviceInfoUtil {

    public static final String DEVICE_TYPE      = "MOBILE_ANDROID";
    /**
     * Shared across calls; getNumberOfCPUCores counts the entries of the CPU directory that this
     * filter accepts.
     */
    private static final FileFilter cpuDirFilter = new CpuDirFilter();

    /**
     * Reads the content of a process's output stream (STDOUT / STDERR)
     */
    private static final class StreamGobbler extends Thread {

        private InputStream  stream   = null;
        /**
         * Starts true through the constructor and becomes false only once run begins, so
         * waitFinished returns at once if called before the thread has started.
         */
        private boolean      finished = false;
        /**
         * Lines read from the stream are concatenated here without separators.
         */
        private String       output   = "";

        private StreamGobbler(InputStream stream) {
            this.stream = stream;
            this.finished = true;
        }

        public final synchronized String getOutput() {
            return output;
        }

        /**
         * Polls every 20 ms until run sets finished; interrupts are ignored and there is no
         * timeout.
         */
        public final void waitFinished() {
            while (!finished) {
                if (finished) {
                    break;
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                }
            }
        }

        @Override
        public final void run() {

            BufferedReader bufferedReader = null;
            InputStreamReader isr = null;

            // Cleared at the start of reading so that a waiting caller blocks until the stream
            // ends.
            finished = false;
            try {
                isr = new InputStreamReader(stream);
                bufferedReader = new BufferedReader(isr);
                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    output += line;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }

                    if (isr != null) {
                        isr.close();
                    }
                } catch (IOException ioe) {

                }
            }

            // Set after both readers are closed, so a caller released by waitFinished sees the
            // complete output, or whatever was read before an IOException.
            finished = true;
        }
    }

    /**
     * <p>
     * try geminiSIM
     * </p>
     * 
     * @throws Exception
     */
    private static String getOperatorBySlot(Context context,
            String predictedMethodName, int slotID) throws Exception {

        // Looks up a public method with the given name taking one int on the runtime class of
        // TelephonyManager and invokes it with slotID; a null return gives null.
        String inumeric = null;
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Class<?> telephonyClass = Class
                    .forName(telephonyManager.getClass().getName());
            Class<?>[] parameter = new Class[1];
            parameter[0] = int.class;

            Method getSimID = telephonyClass.getMethod(predictedMethodName,
                parameter);
            Object[] obParameter = new Object[1];
            obParameter[0] = slotID;
            Object ob_phone = getSimID.invoke(telephonyManager, obParameter);
            if (ob_phone != null) {
                inumeric = ob_phone.toString();
            }
        } catch (Exception e) {
            // Any reflection or invocation failure becomes one generic Exception, which lets
            // getIMEI2 fall back to another method name.
            throw new Exception("getOperatorBySlot Exception");
        }
        return inumeric;

    }

    /**
     * <p>
     * 检查设备是否已root
     * </p>
     */
    public static boolean checkRoot() {
        Process p = null;
        boolean isRoot = false;
        try {
            // Launches su, writes a test echo and an exit to its stdin, then judges by the exit
            // code: 255 means refused, any other value means root.
            p = Runtime.getRuntime().exec("su");
            DataOutputStream dos = new DataOutputStream(p.getOutputStream());
            dos.writeBytes("echo \"Do I have root?\" >/system/sd/temporary.txt\n");
            dos.writeBytes("exit\n");
            dos.flush();

            try {
                p.waitFor();
                if (p.exitValue() == 255) {
                    isRoot = false;
                } else {
                    isRoot = true;
                }
            } catch (InterruptedException e) {

            }
        } catch (IOException e1) {

        } finally {
            if (p != null) {
                p.destroy();
            }
        }
        // False when su could not be launched, the wait was interrupted or su exited with 255; the
        // process is destroyed in every case.
        return isRoot;
    }
    
    /**
     * <p>
     * 获取AndroidID
     * </p>
     */
    public static String getAndroidID(Context context){
    	
    	// Reads the ANDROID_ID secure setting through the context's ContentResolver.
    	String android_id = Settings.Secure.getString(context.getContentResolver(), 
    			  Settings.Secure.ANDROID_ID); 
    	
    	return android_id;
    }

    /**
     * <p>
     * 获取可用磁盘大小
     * </p>
     */
    public static long getAvailMemory(Context context, String path) {

        StatFs stat_fs = new StatFs(path);
        long block_size = stat_fs.getBlockSize();
        long avail_blocks = stat_fs.getAvailableBlocks();
        // Bytes available to the app, block size times available blocks: 4096 × 250000 gives
        // 1,024,000,000.
        return block_size * avail_blocks;

    }

    /**
     * <p>
     * 获取可用RAM的大小
     * </p>
     */
    public static long getAvailRAMMemory(Context context) {

        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        // availMem is in bytes, as filled in by getMemoryInfo.
        return mi.availMem;

    }

    /**
     * <p>
     * 获取基板版本信息
     * </p>
     */
    public static String getBaseVersion() {

        String strBaseVersion = "";

        try {
            Class<?> clsSystemProperties = Class
                    .forName("android.os.SystemProperties");
            // A null receiver works because SystemProperties.get is static; the second argument is
            // returned when the property is unset, so an unset baseband yields no message.
            Object objSystemProperties = null; // get is static
            Method methodGet = clsSystemProperties.getMethod("get",
                new Class[] { String.class, String.class });
            strBaseVersion = (String) methodGet.invoke(objSystemProperties,
                new Object[] { "gsm.version.baseband", "no message" });
        } catch (Exception e) {
        }

        // This compares references, so it matches the initial literal when the reflective call
        // throws, giving N/A.
        return (strBaseVersion == "") ? "N/A" : strBaseVersion;

    }

    /**
     * <p>
     * 获取电池余量
     * </p>
     */
    public static String getBatteryPower() {

        String batteryLevel = "N/A";
        String strBroadcastAction = Intent.ACTION_BATTERY_CHANGED;

        // The level is in the system's sticky battery broadcast, read through the running
        // application; without one the result stays "N/A".
        Intent batteryBroadcast = null;
        try {
            // ActivityThread.currentApplication is a static hidden method reached by reflection,
            // so no Context argument is needed; any failure leaves the broadcast null.
            Context application = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            // Registering a null receiver for the battery action returns the last sticky battery
            // Intent without keeping a registration.
            batteryBroadcast = application.registerReceiver(null, new IntentFilter(strBroadcastAction));
        } catch (Exception e) {
        }
        if (batteryBroadcast != null && strBroadcastAction.equals(batteryBroadcast.getAction())) {
            int level = batteryBroadcast.getIntExtra(
                BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryBroadcast.getIntExtra(
                BatteryManager.EXTRA_SCALE, -1);

            int percent = -1;
            // Integer division needs a non-negative level and a positive scale, otherwise -1% is
            // reported; level 2 and scale 3 give 66%, level 45 and scale 100 give 45%.
            if (level >= 0 && scale > 0) {
                percent = (level * 100) / scale;
            }

            batteryLevel = "" + percent + "%";

        }

        return batteryLevel;

    }

    /**
     * <p>
     * 根据外部传入的电量广播获取电池余量
     * </p>
     */
    public static String getBatteryPower(Intent batteryBroadcast) {

        String batteryLevel = "N/A";
        String strBroadcastAction = Intent.ACTION_BATTERY_CHANGED;

        // batteryBroadcast must not be null; an Intent with another action gives N/A, otherwise
        // the same percentage rule as the no-argument version applies.
        if (strBroadcastAction.equals(batteryBroadcast.getAction())) {
            int level = batteryBroadcast.getIntExtra(
                BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryBroadcast.getIntExtra(
                BatteryManager.EXTRA_SCALE, -1);

            int percent = -1;
            if (level >= 0 && scale > 0) {
                percent = (level * 100) / scale;
            }

            batteryLevel = "" + percent + "%";

        }

        return batteryLevel;

    }

    /**
     * <p>
     * 获取CPU NAME
     * </p>
     */
    public static String getCpuName() {

        String path = "/proc/cpuinfo";
        try {
            FileReader fr = new FileReader(path);
            BufferedReader reader = new BufferedReader(fr);
            // Keeps what follows the first colon and whitespace on the first line, so Processor :
            // ARMv7 gives ARMv7; only file-open and read errors fall back to null.
            return reader.readLine().split(":\\s+", 2)[1];
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;

    }

    /**
     * <p>
     * 获取CPU0当前频率
     * </p>
     */
    public static String getCurCpuFreq() {

        String result = "N/A";

        try {
            FileReader fr = new FileReader(
                    "/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
            BufferedReader br = new BufferedReader(fr);
            // Only the first line of cpu0's scaling_cur_freq is read and trimmed; read errors
            // leave N/A.
            String text = br.readLine();
            result = text.trim();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * <p>
     * 获取设备型号
     * </p>
     */
    public static String getDeviceModel() {

        return Build.MODEL;

    }

    /**
     * <p>
     * 获取空闲磁盘大小
     * </p>
     */
    public static long getFreeMemory(Context context, String path) {

        StatFs stat_fs = new StatFs(path);
        long block_size = stat_fs.getBlockSize();
        // Free blocks include space reserved from ordinary apps, so this can exceed getAvailMemory
        // for the same path.
        long free_blocks = stat_fs.getFreeBlocks();
        long freeMemory = block_size * free_blocks;

        return freeMemory;

    }

    /**
     * <p>
     * 获取IMEI地址
     * </p>
     */
    public static String getIMEI(Context context) {

        String imeiStr = "N/A";
        TelephonyManager telephonyManager;
        // A null context returns an empty string, while a failed or null device ID returns N/A.
        if (context == null) {
            return "";
        } else {
            telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            try {
                // Any exception from getDeviceId, such as a SecurityException without phone-state
                // permission, is printed and leaves N/A.
                imeiStr = telephonyManager.getDeviceId();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (imeiStr == null) {
                imeiStr = "N/A";
            }
        }
        return imeiStr;

    }
    
    /**
     * 获取双卡设备的第二个IMEI
     */
    public static String getIMEI2(Context context){
    	
    	String imei2 = "N/A";
    	if(context == null){
    		return "";
    	}else{
    		try {
				// Tries getDeviceIdGemini for slot 1 first and getDeviceId(int) as the fallback,
				// both by reflection; if both fail N/A remains, and a null result from a
				// successful call is returned as null.
				imei2 = getOperatorBySlot(context, "getDeviceIdGemini",1);
			} catch (Exception e) {
				try {
					imei2 = getOperatorBySlot(context, "getDeviceId",1);
				} catch (Exception e1) {
				}
			}
    	}
    	
    	return imei2;
    }

    /**
     * <p>
     * 获取内部软件版本信息
     * </p>
     */
    public static String getInternalVersion() {

        String strIMEISV = "";

        try {
            Class<?> clsSystemProperties = Class
                    .forName("android.os.SystemProperties");
            Object objSystemProperties = null; // get is static
            Method methodGet = clsSystemProperties.getMethod("get",
                new Class[] { String.class, String.class });
            // Same SystemProperties pattern as getBaseVersion, reading ro.build.display.id with no
            // message as the fallback.
            strIMEISV = (String) methodGet.invoke(objSystemProperties,
                new Object[] { "ro.build.display.id", "no message" });
        } catch (Exception e) {
        }

        // Reference comparison again, so N/A comes back when the reflective call throws.
        return (strIMEISV == "") ? "N/A" : strIMEISV;

    }

    /**
     * <p>
     * 获取当前设备的内核版本
     * </p>
     */
    public static String getKernelVersion() {

        String kernelVersion = "";
        Process process = null;
        try {
            // Both stdout and stderr are drained on their own threads so the child cannot stall on
            // a full pipe before waitFor.
            process = Runtime.getRuntime().exec("cat /proc/version");
            StreamGobbler errorGobbler = new StreamGobbler(
                    process.getErrorStream());
            errorGobbler.start();
            StreamGobbler outputGobbler = new StreamGobbler(
                    process.getInputStream());
            outputGobbler.start();
            // The 200 ms sleep gives the output thread time to start and clear its finished flag;
            // otherwise waitFinished could return before any output is read.
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
            outputGobbler.waitFinished();
            kernelVersion = outputGobbler.getOutput();
            process.waitFor();
        } catch (Exception exception) {

        } finally {
            if (process != null) {
                process.destroy();
            }
        }

        // Both the initial value and the gobbler's starting output are the same empty literal, so
        // this reference test catches no output and gives N/A; otherwise the text after the first
        // "version " is kept, so Linux version 4.9.0 (gcc) gives 4.9.0 (gcc).
        if (kernelVersion != "") {
            int index = kernelVersion.indexOf("version ");
            kernelVersion = kernelVersion.substring(index
                    + ("version ".length()));
        } else {
            kernelVersion = "N/A";
        }

        return kernelVersion;

    }
    
    /**
     * <p>
     * 获取Mac地址
     * </p>
     */
    public static String getMacAddress(Context context) {

        String mac = getMacByWifiManager(context);
        // A null or empty result, or the placeholder value checked here, from WifiManager falls
        // back to reading the wlan0 sysfs file.
        if (TextUtils.isEmpty(mac) || mac.equalsIgnoreCase("02:00:00:00:00:00")) {
            mac = getMacByReadConf();    
        } 
        
        return mac;
    }
    
    /**
     * <p>
     * 通过NetworkInterface获取mac地址
     * </p>
     */
    public final static String getMacByNetworkInterface() {

        StringBuffer sb = new StringBuffer();
        byte[] addr = null;

        try {
            Enumeration<NetworkInterface> en = null;
            for (en = NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements();) {
                final NetworkInterface nint = en.nextElement();
                for (final Enumeration<InetAddress> ead = nint
                        .getInetAddresses(); ead.hasMoreElements();) {
                    final InetAddress ip = ead.nextElement();
                    // Only IPv4, non-wildcard, non-loopback addresses count: a site-local one
                    // records the interface's hardware address and keeps scanning, a
                    // non-link-local one records it and leaves the inner loop, and later
                    // interfaces can still overwrite addr.
                    if (!ip.isAnyLocalAddress() && ip instanceof Inet4Address
                            && !ip.isLoopbackAddress()) {
                        if (ip.isSiteLocalAddress()) {
                            addr = nint.getHardwareAddress();
                        } else if (!ip.isLinkLocalAddress()) {
                            addr = nint.getHardwareAddress();
                            break;
                        }
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }

        if (addr != null) {
            for (int i = 0; i < addr.length; i++) {
                // toHexString sign-extends bytes, so padding with 00 and keeping the last three
                // characters yields two hex digits and a colon: 5 gives 05: and -86 gives aa:.
                String str = Integer.toHexString(addr[i]);
                str = "00" + str + ":";
                sb.append(str.substring(str.length() - 3));
            }

            // Drops the trailing colon; no matching interface, or one without a hardware address,
            // yields an empty string.
            return sb.substring(0, sb.length() - 1);
        } else {
            return "";
        }
    }
    
    /**
     * <p>
     * 通过读取配置获取Mac地址
     * </p>
     */
    public static String getMacByReadConf() {

        FileReader fr = null;
        String macValue = "";

        try {
            fr = new FileReader("/sys/class/net/wlan0/address");
            StringBuilder strBuilder = new StringBuilder();
            char[] chars = new char[4096];
            int length = fr.read(chars);

            while (length >= 0) {
                strBuilder.append(chars, 0, length);
                length = fr.read(chars);
            }

            // The first 17 characters hold six two-digit hex pairs and five colons; a shorter file
            // makes substring throw, which is caught and leaves an empty string.
            macValue = strBuilder.toString().substring(0, 17);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fr != null) {
                    fr.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return macValue;
    }
    
    /**
     * <p>
     * 通过WifiManager获取Mac地址
     * </p>
     */
    public static String getMacByWifiManager(Context context) {

        String mac = "";
        
        if (context != null) {

            WifiManager wifiMan = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            if (wifiMan != null) {
                WifiInfo wifiInfo = wifiMan.getConnectionInfo();
                if (wifiInfo != null) {
                    // Returns whatever WifiInfo gives, including null; getMacAddress treats null
                    // like empty.
                    return wifiInfo.getMacAddress();
                }
            }
        }

        return mac;
    }
    
    /**
     * <p>
     * 获取制造商
     * </p>
     */
    public static String getManufacturer() {

        return Build.MANUFACTURER;

    }

    /**
     * 获取CPU核数
     */
    public static int getNumberOfCPUCores() {
        // API level 10 or lower is reported as one core without reading sysfs.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            return 1;
        }
        int cores;
        try {
            // listFiles returns null when the directory cannot be listed; the resulting exception,
            // like any other, gives -1.
            cores = new File("/sys/devices/system/cpu/")
                    .listFiles(cpuDirFilter).length;
        } catch (Exception e) {
            cores = -1;
        }
        return cores;

    }

    /**
     * <p>
     * 获取分辨率，格式：宽*高
     * </p>
     */
    public static String getResolution(Context context) {

        String result = "";
        DisplayMetrics dm = null;
        try {
            dm = context.getApplicationContext().getResources()
                    .getDisplayMetrics();
        } catch (Exception e) {

        }

        if (dm != null) {
            // Formatted as width*height in pixels, for example 1080*1920; any failure to read the
            // metrics leaves an empty string.
            result = dm.widthPixels + "*" + dm.heightPixels;
        }

        return result;

    }

    /**
     * <p>
     * 检查手机是否在漫游状态
     * </p>
     */
    public static String getRoamingInfo(Context context) {

        String result;
        TelephonyManager telMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Returns one of two fixed Chinese labels, one for roaming and one for not roaming;
        // context must not be null.
        if (telMgr.isNetworkRoaming()) {
            result = "正在漫游";
        } else {
            result = "无漫游";
        }

        return result;

    }

    /**
     * <p>
     * 获得android的SDK版本信息
     * </p>
     */
    public static int getSDKVersionNumber() {

        int sdkVersionNumber = 0;
        try {
            // Build.VERSION.SDK is a string; a value that does not parse leaves 0.
            sdkVersionNumber = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
        }

        return sdkVersionNumber;

    }

    /**
     * <p>
     * 获取总大小
     * </p>
     */
    public static long getTotalMemory(Context context, String path) {

        StatFs stat_fs = new StatFs(path);
        long block_size = stat_fs.getBlockSize();
        long total_blocks = stat_fs.getBlockCount();
        // Total bytes of the file system holding path, block size times block count.
        return block_size * total_blocks;

    }

    /**
     * <p>
     * 获取硬件总共RAM大小
     * </p>
     */
    public static long getTotalRAMMemory() {

        String path = "/proc/meminfo";
        String line = "";
        String[] fields;
        long initial_memory = 0;
        try {
            FileReader fr = new FileReader(path);
            BufferedReader reader = new BufferedReader(
                    fr, 8192);
            line = reader.readLine();
            // The first line of /proc/meminfo looks like MemTotal: 2048000 kB; field 1 is in kB
            // and the shift by 10 multiplies by 1024, giving 2,097,152,000 bytes, while an
            // IOException leaves 0.
            fields = line.split("\\s+");
            initial_memory = Long.valueOf(fields[1]).longValue() << 10;
            reader.close();
        } catch (IOException e) {

        }

        return initial_memory;

    }

    /**
     * <p>
     * 监测RAM的已占用大小
     */
    public static long getOccupyRAMMemory(Context context) {

        // Both terms are in bytes; if the meminfo read fails the total is 0 and the result is
        // negative.
        return getTotalRAMMemory() - getAvailRAMMemory(context);

    }

    /**
     * <p>
     * Get OS system version
     * </p>
     * 
     */
    public static String getOSSystemVersion() {

        String os_version = "";
        String line = "";
        try {
            Process p = Runtime.getRuntime().exec("cat /proc/version");
            InputStream ins = p.getInputStream();
            InputStreamReader reader = new InputStreamReader(ins);
            BufferedReader buffer = new BufferedReader(reader, 8192);

            // Reads every stdout line of cat /proc/version into one string without separators.
            while ((line = buffer.readLine()) != null) {
                os_version += line;
            }
        } catch (Exception e) {

        }

        // Reference comparison with the initial literal; when output was read, the text after the
        // first "version " plus two trailing commas is returned, so Linux version 3.10.0 gives
        // 3.10.0,,.
        if (os_version != "") {
            int index = os_version.indexOf("version ");
            line = os_version.substring(index
                    + ("version ".length()));
        }
        
        line += ",,";

        return line;

    }

    /**
     * <p>
     * 获取OS version
     * </p>
     */
    public static String getOSVersionName() {

        // The user-visible release string from Build, not the numeric API level.
        return Build.VERSION.RELEASE;

    }
    
}
