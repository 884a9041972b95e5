package com.obrevo.mobile.aux;

import android.Manifest;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.obrevo.mobile.inter.STEEErrorException;

import dx.ContextHolder;
import dx.DisplayWrapper;
import dx.FileUtils2;
import dx.PermissionChecker;
import dx.ExploitChecker;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JNIHelper {

    /**
     * Returns the installed package names sorted by String.compareTo, which is case-sensitive. If
     * the list cannot be read, an empty array is returned, never null.
     */
    private static String[] getAllAppPkgName(){
        List<String> packageNameList = new ArrayList<>();
        List<PackageInfo> pakageinfos = null;
        try {
            pakageinfos = ContextHolder.get().getPackageManager().getInstalledPackages(0);
        }catch (Exception e) {

            return new String[] {};
        }
        for (PackageInfo pak : pakageinfos) {
            packageNameList.add(pak.packageName);
        }

        java.util.Collections.sort(packageNameList, new java.util.Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                String l = (String) o1;
                String r = (String) o2;
                return compareStrings(l, r);
            }

            private int compareStrings(String l, String r) {
                return l.compareTo(r);
            }
        });
        StringBuilder name = new StringBuilder();
        for(int i = 0; i < packageNameList.size(); i++) {
            name.append(packageNameList.get(i));
            if(i != packageNameList.size() - 1) {
                name.append(", ");
            }
        }
        String[] pacnames = new String[packageNameList.size()];
        for(int i=0;i<packageNameList.size();i++){
            pacnames[i] = packageNameList.get(i);
        }
        return pacnames;

    }

    //获取Android 当前应用程序的版本号
    private static String getAppVersion() {
        //获取包管理器
        PackageManager pm = ContextHolder.get().getPackageManager();
        //获取包信息
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(ContextHolder.get().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //返回版本号
        return null==packageInfo ? null : packageInfo.versionName;
    }

    private static int getAppVersionCode() {
        //获取包管理器
        Context context = ContextHolder.get();
        PackageManager pm = context.getPackageManager();
        //获取包信息
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //返回版本号
        return null==packageInfo ? -1 : packageInfo.versionCode;
    }

    /**
     * Installed packages are split into "sys" (FLAG_SYSTEM set) and "usr". Each "sig" is the
     * 32-character lowercase hex MD5 of the first signature only. A package whose JSON fails is
     * skipped, not the whole list. Both arrays are always put, so the result is not null.
     */
    private static String getAppsInfo() {
        PackageManager pm = ContextHolder.get().getPackageManager();
        List<PackageInfo> pkgs = pm.getInstalledPackages(PackageManager.GET_SIGNATURES);
        JSONObject j = new JSONObject();
        JSONArray j1 = new JSONArray();
        JSONArray j2 = new JSONArray();
        for (PackageInfo pi : pkgs) {
            try {
                JSONObject j0 = new JSONObject();
                j0.put("uid", pi.applicationInfo.uid);
                j0.put("vname", pi.versionName);
                j0.put("vcode", pi.versionCode);
                j0.put("first_install_time", pi.firstInstallTime);
                j0.put("last_update_time", pi.lastUpdateTime);
                j0.put("path", pi.applicationInfo.sourceDir);
                j0.put("pkg", pi.packageName);

                // 处理签名信息, md5方式
                if (null != pi.signatures && pi.signatures.length > 0) {
                    Signature signature = pi.signatures[0];
                    StringBuilder dd = new StringBuilder();
                    try {
                        MessageDigest m = MessageDigest.getInstance("md5");
                        byte[] digest = m.digest(signature.toByteArray());
                        for (byte b : digest)
                            dd.append(String.format("%02x", b));
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                    if (dd.length() > 0)
                        j0.put("sig", dd.toString());
                }

                if (0 != (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM))
                    j1.put(j0);
                else
                    j2.put(j0);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        jsonPut(j, "sys", j1);
        jsonPut(j, "usr", j2);

        return j.length() > 0 ? j.toString() : null;
    }

    /**
     * These keys label which source produced a value in getBTInfo, getMacFromFW and getUserAgent.
     */
    public static final String API1 = "api_1";
    public static final String API2 = "api_2";
    public static final String API3 = "api_3";
    /**
     * api_1 holds the address and name from secure settings, api_2 those read through the
     * Bluetooth adapter. Each key is left out when its MAC is null, and null is returned when both
     * are.
     */
    private static String getBTInfo() {
        JSONObject j = new JSONObject();

        Context context = ContextHolder.get();
        String mac = null, btName = null;
        //方法1: from android system settings
        JSONObject ja = new JSONObject();
        try {
            mac = Settings.Secure.getString(context.getContentResolver(), "bluetooth_address");
            btName = Settings.Secure.getString(context.getContentResolver(), "bluetooth_name");
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }
        if (null != mac) {
            jsonPut(ja, "mac", mac);
            jsonPut(ja, "name", btName);
            jsonPut(j, API1, ja);
        }

        JSONObject jb = new JSONObject();
        if (PermissionChecker.hasPermission(Manifest.permission.BLUETOOTH)) {
            String[] members = new String[]{"mService", "mManagerService"};
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // Below M the public getters are used directly with no validity check, so a
            // placeholder address is reported as it is.
            if (Build.VERSION_CODES.M > Build.VERSION.SDK_INT) {
                if (null != adapter) {
                    mac = adapter.getAddress();
                    btName = adapter.getName();
                } else {
                    mac = null;
                    btName = null;
                }
            } else {
                mac = null;
                btName = null;
                // From Android M on, the adapter's public getters are not used. Each inner service
                // field is tried in turn, and the loop stops at the first one whose getAddress
                // gives a MAC that isValidMac accepts. A reflection failure only moves on to the
                // next field name.
                for (String m : members) {
                    try {
                        Field f = BluetoothAdapter.class.getDeclaredField(m);
                        f.setAccessible(true);
                        Object o = null;
                        if (null != adapter) {
                            o = f.get(adapter);
                        }
                        if (null != o) {
                            Class cls = o.getClass();
                            Method mac2 = cls.getDeclaredMethod("getAddress");
                            Method nam2 = cls.getDeclaredMethod("getName");

                            if (null != mac2) {
                                mac2.setAccessible(true);
                                mac = (String) mac2.invoke(o);
                            }
                            if (null != nam2) {
                                nam2.setAccessible(true);
                                btName = (String) nam2.invoke(o);
                            }
                        }
                        if (isValidMac(mac)) break;
                        // A rejected value is cleared so that mac is null after the last field and
                        // no api_2 entry is written. btName is not cleared, but it is only written
                        // together with a non-null mac.
                        mac = null;
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (null != mac) {
                jsonPut(jb, "mac", mac);
                jsonPut(jb, "name", btName);
                jsonPut(j, API2, jb);
            }
        }

        return j.length() > 0 ? j.toString() : null;
    }


    /**
     * 获取电池的状态
     *
     * @return JSON格式的电池信息
     */
    private static String getBatteryInfo() {
        JSONObject j = new JSONObject();

        Context context = ContextHolder.get().getApplicationContext();
        // With a null receiver this only reads the last sticky ACTION_BATTERY_CHANGED intent.
        // Nothing is registered, so nothing needs unregistering. With no such intent the result is
        // "{}".
        Intent batteryInfoIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        if (null != batteryInfoIntent) {
            int status = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            jsonPut(j, "status", status);

            jsonPut(j, "health", batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN));
            jsonPut(j, "present", batteryInfoIntent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false));

            // level is relative to scale, e.g. level 45 with scale 100 means 45%. Missing extras
            // come out as 0.
            jsonPut(j, "level", batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0));
            jsonPut(j, "scale", batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 0));
            jsonPut(j, "plugged", batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0));
            jsonPut(j, "voltage", batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0));
            jsonPut(j, "temperature", batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0));
            jsonPut(j, "technology", batteryInfoIntent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY));
        }

        return j.toString();
    }

    private static String getBuildStrings() {
        JSONObject j = new JSONObject();
        // getFields lists only the public fields of Build itself, not nested classes such as
        // Build.VERSION. Array fields are joined by jsonPut.
        Field[] fs = Build.class.getFields();
        for (Field f : fs) {
            try {
                Object v = f.get(null);
                jsonPut(j, f.getName(), v);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return j.toString();
    }

    /**
     * Returns null without CAMERA permission. A camera that cannot be opened still gets id, facing
     * and orientation.
     */
    private static String getCameraInfo() {
        JSONArray j = new JSONArray();
        Context context = ContextHolder.get();
        if (!PermissionChecker.hasPermission(Manifest.permission.CAMERA)) return null;

        int n = Camera.getNumberOfCameras();
        for (int i = 0; i < n; ++i) {
            JSONObject j2 = new JSONObject();
            jsonPut(j2, "id", i);

            Camera cam = null;
            try {
                cam = Camera.open(i);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }

            if (null != cam) {
                Camera.Parameters p = cam.getParameters();
                // The camera is released right after its parameters are copied, before they are
                // parsed, so it is held as briefly as possible.
                cam.release();
                Field[] fs = Camera.Parameters.class.getDeclaredFields();
                for (Field f : fs) {
                    // Each static String field named KEY_* in Camera.Parameters gives a parameter
                    // name, so the keys reported follow the platform version.
                    if (f.getName().startsWith("KEY_") && f.getType() == String.class) {
                        try {
                            f.setAccessible(true);
                            String key = (String) f.get(null);
                            jsonPut(j2, key, p.get(key));
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }

                StringBuilder rets = new StringBuilder();
                List<Camera.Size> prvn = p.getSupportedPreviewSizes();
                for (Camera.Size s : prvn) {
                    // Sizes are listed as "WxH," with a trailing comma, e.g.
                    // "1920x1080,1280x720,".
                    rets.append(String.format("%dx%d,", s.width, s.height));
                }
                jsonPut(j2, "preview_sizes", rets.toString());

                rets = new StringBuilder();
                prvn = p.getSupportedPictureSizes();
                for (Camera.Size s : prvn) {
                    rets.append(String.format("%dx%d,", s.width, s.height));
                }
                jsonPut(j2, "supported_sizes", rets.toString());
            }

            Camera.CameraInfo ci = new Camera.CameraInfo();
            Camera.getCameraInfo(i, ci);
            if (Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT) { // 17
                jsonPut(j2, "canDisableShutterSound", ci.canDisableShutterSound);
            }
            jsonPut(j2, "facing", ci.facing);
            jsonPut(j2, "orientation", ci.orientation);

            j.put(j2);
        }

        return j.toString();
    }

    private static byte[][] getCertsList() {
        Context context = ContextHolder.get();
        PackageManager pm = context.getPackageManager();
        // Null when the lookup fails or there are no signatures; otherwise one encoded signature
        // per element, in the order PackageManager gives them.
        byte[][] ret = null;
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signs = pi.signatures;
            if (null != signs) {
                ret = new byte[signs.length][];
                for (int i = 0; i < signs.length; ++i) {
                    byte[] sig = signs[i].toByteArray();
                    ret[i] = sig;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ret;
    }

    private static String getDeviceIDs() {
        Context context = ContextHolder.get();
        JSONObject j = new JSONObject();

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // did and sim appear only with READ_PHONE_STATE; aid and sid are always put.
        if (PermissionChecker.hasPermission(Manifest.permission.READ_PHONE_STATE)) {
            jsonPut(j, "did", tm.getDeviceId());
            jsonPut(j, "sim", tm.getSimSerialNumber());
        }

        String aid = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        jsonPut(j, "aid", aid);

        String sid = Build.SERIAL;
        jsonPut(j, "sid", sid);

        /// application uuid
        if (FileUtils2.isSdCardAvailable() && PermissionChecker.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            File cf = new File(FileUtils2.getSdCardDir(), ".stee_uuid");
            byte[] ruuid = null;
            if (cf.exists()) {
                ruuid = FileUtils2.readFile(cf);
            }
            if (null == ruuid) {
                ruuid = UUID.randomUUID().toString().getBytes();
                FileUtils2.writeFile(cf, ruuid);
            }
            jsonPut(j, "uuid", new String(ruuid));
        }

        return j.toString();
    }

    private static String getGPUInfo() {
        JSONObject j = new JSONObject();
        Context context = ContextHolder.get();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo ci = am.getDeviceConfigurationInfo();
        jsonPut(j, "gles", ci.getGlEsVersion());

        return j.toString();
    }

    /**
     * Null and the two listed placeholder addresses are rejected; any other string is accepted,
     * whatever its format.
     */
    private static boolean isValidMac(String mac) {
        return (null != mac
                && !"02:00:00:00:00:00".equals(mac)
                && !"00:00:00:00:00:00".equals(mac));
    }
    /**
     * Up to three sources: api_1 is the connected Wi-Fi MAC, labelled wlan0 whatever the real
     * interface is. api_2 covers every non-loopback interface that reports a hardware address, and
     * api_3 each /sys/class/net/<if>/address file. Empty sources are left out, and null is
     * returned when none gives anything.
     */
    private static String getMacFromFW() {
        Context context = ContextHolder.get().getApplicationContext();

        JSONObject j = new JSONObject();
        if (PermissionChecker.hasPermission(Manifest.permission.ACCESS_WIFI_STATE)) {
            JSONObject j1 = new JSONObject();
            JSONArray j2 = new JSONArray();
            WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMan.getConnectionInfo();
            if (null != wifiInfo) {
                String mac = wifiInfo.getMacAddress();
                if (null != mac && isValidMac(mac)) {
                    jsonPut(j1, "if", "wlan0");
                    jsonPut(j1, "mac", mac);
                    j2.put(j1);

                    jsonPut(j, API1, j2);
                }
            }
        }

        // 方法2：枚举
        final String token = "lo";
        try {
            JSONArray ja = new JSONArray();
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface nif = en.nextElement();
                if (token.equals(nif.getName())) continue;

                byte[] macs = nif.getHardwareAddress();
                if (null == macs || 0 == macs.length) continue;

                StringBuilder mac = new StringBuilder();
                for (byte b : macs) {
                    // Each byte becomes two lowercase hex digits plus ":", then the last ":" is
                    // dropped. For example {0x0a, -1} gives "0a:ff".
                    mac.append(String.format("%02x:", b));
                }
                if (0 < mac.length()) mac.deleteCharAt(mac.length() - 1);

                JSONObject ja2 = new JSONObject();
                jsonPut(ja2, "if", nif.getName());
                jsonPut(ja2, "mac", mac.toString());
                ja.put(ja2);
            }
            if (0 < ja.length()) jsonPut(j, API2, ja);
        } catch (SocketException e) {
            e.printStackTrace();
        }

        // 方法3：sys fs
        String macParentPath = "/sys/class/net";
        JSONArray ja = new JSONArray();
        File pa = new File(macParentPath);
        if (pa.exists()) {
            String[] ret = pa.list();
            if (null != ret && 0 < ret.length) {
                for (String file : ret) {
                    File f = new File(pa, String.format("%s/address", file));
                    byte[] s = FileUtils2.readFile(f);
                    if (null != s) {
                        JSONObject j1 = new JSONObject();
                        jsonPut(j1, "if", file);
                        // Trimming drops the trailing newline of the sysfs file. The value is not
                        // checked, so placeholder addresses are kept.
                        jsonPut(j1, "mac", new String(s).trim());
                        ja.put(j1);
                    }
                }
            }
        }
        if (0 < ja.length()) jsonPut(j, API3, ja);

        return j.length() > 0 ? j.toString() : null;
    }

    private static String getMemInfo() {
        JSONObject j = new JSONObject();
        byte[] minfo = FileUtils2.readFile("/proc/meminfo");
        if (null != minfo) {
            String[] infs = new String(minfo).split("\n");
            // MemTotal is only looked for on the first line
            if (0 < infs.length) {
                String mf = infs[0];
                if (mf.contains("MemTotal")) {
                    // "MemTotal:  3867764 kB" splits into three tokens, giving ram = 3867764 *
                    // 1024 = 3960590336 bytes.
                    String[] t1 = mf.split("\\s+");
                    if (null != t1 && 3 <= t1.length) {
                        try {
                            jsonPut(j, "ram", Long.parseLong(t1[1]) * 1024);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        File p = Environment.getDataDirectory();
        StatFs sf = new StatFs(p.getPath());
        long blockSize = sf.getBlockSize();
        long blockCount = sf.getBlockCount();
        // This is total capacity, not free space: block size times block count, e.g. 4096 *
        // 1000000 = 4096000000 bytes, computed as long.
        long rom = blockSize * blockCount;
        jsonPut(j, "rom", rom);

        if (FileUtils2.isSdCardAvailable()) {
            File sd = FileUtils2.getSdCardDir();
            sf = new StatFs(sd.getPath());
            blockSize = sf.getBlockSize();
            blockCount = sf.getBlockCount();
            long sdcard = blockSize * blockCount;
            jsonPut(j, "sdcard", sdcard);
        }

        return j.toString();
    }

    /**
     * SDK is the API level as a string, e.g. "23"; getOSVersionInt gives the same number as an
     * int.
     */
    private static String getOSVersion() {
        return Build.VERSION.SDK;
    }

    private static int getOSVersionInt() {
        return Build.VERSION.SDK_INT;
    }

    private static String getPkgName() {
        return ContextHolder.get().getPackageName();
    }

    /**
     * Returns "" for a key never set, so a missing key and an empty value look the same.
     * DX_SP_NAME is public and not final; changing it moves both getProperty and setProperty to
     * another file.
     */
    private static String getProperty(String k) {
        SharedPreferences sp = ContextHolder.get().getSharedPreferences(DX_SP_NAME, Context.MODE_PRIVATE);
        return sp.getString(k, "");
    }

    private static String getProxyInfo() {
        boolean isIceCreamSandwichOrAbove = Build.VERSION.SDK_INT >= 14;
        String host;
        int port;

        if (isIceCreamSandwichOrAbove) {
            // Get Proxy Settings from System Properties
            host = System.getProperty("http.proxyHost");
            String ps = System.getProperty("http.proxyPort");
            // An unset port is reported as -1; a proxy is reported only when a non-empty host
            // exists.
            if (null == ps) ps = "-1";
            port = Integer.parseInt(ps);
        } else {
            Context context = ContextHolder.get();

            // Older versions: use the deprecated methods Proxy.getHost(Context)
            // and Proxy.getPort(Context)
            // for retrieving proxy settings

            host = Proxy.getHost(context); // deprecated
            port = Proxy.getPort(context); // deprecated
        }

        String result = null;
        if (null != host && !host.isEmpty()) {
            JSONObject j = new JSONObject();
            jsonPut(j, "ip", host);
            jsonPut(j, "port", port);

            result = j.length() > 0 ? j.toString() : null;
        }

        return result;
    }

    /**
     * 通过name, 读取res/raw目录下的二进制文件
     * @param name 文件名, 扩展名会被去掉
     * @return 文件的二进制数据
     */
    private static byte[] getResByName(String name) {
        byte[] result = null;
        Context context = ContextHolder.get();
        Resources res = context.getResources();
        if (null != name && name.lastIndexOf('.') > 0)
            name = name.substring(0, name.lastIndexOf('.'));
        Log.i("STEE", "name: "+name);
        int resId = res.getIdentifier("raw/" + name, null, context.getPackageName());
        if (0 == resId) throw new STEEErrorException(String.format("raw/%s don't exist", name));
        InputStream in = null;
        ByteArrayOutputStream bos = null;
        try {
            in = res.openRawResource(resId);
            byte[] buf = new byte[256];
            int len;
            bos = new ByteArrayOutputStream();
            while ((len = in.read(buf)) > 0) {
                bos.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            FileUtils2.closeQuietly(in);
        }
        if (null != bos) result = bos.toByteArray();

        return result;
    }

    private static String getScreenInfo() {
        JSONObject j = new JSONObject();
        WindowManager wm = (WindowManager) ContextHolder.get().getSystemService(Context.WINDOW_SERVICE);
        DisplayWrapper dis = new DisplayWrapper(wm.getDefaultDisplay());
        DisplayMetrics met = new DisplayMetrics();
        dis.fillMetrics(met);
        jsonPut(j, "name", dis.getName());
        jsonPut(j, "size", String.format(Locale.US, "%dx%d", met.widthPixels, met.heightPixels));
        jsonPut(j, "dpi", met.densityDpi);
        jsonPut(j, "density", met.density);
        return j.toString();
    }

    private static String getSensorInfo() {
        JSONArray j = new JSONArray();

        Context context = ContextHolder.get();
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> slists = sm.getSensorList(Sensor.TYPE_ALL);

        Sensor s;

        for(int i = 0; i < slists.size(); i++){
            JSONObject j2 = new JSONObject();
            s = slists.get(i);
            jsonPut(j2, "name", s.getName());
            jsonPut(j2, "vendor", s.getVendor());
            jsonPut(j2, "version", s.getVersion());
            jsonPut(j2, "type", s.getType());
            jsonPut(j2, "maxRange", s.getMaximumRange());
            jsonPut(j2, "resolution", s.getResolution());
            jsonPut(j2, "power", s.getPower());
            jsonPut(j2, "minDelay", s.getMinDelay());

            j.put(j2);
        }
        return j.toString();
    }

    /**
     * Installed applications are compared to this package name case-insensitively; the last match
     * wins, and "" is returned when none matches.
     */
    private static String getSourceApkPath() {
        String apkpath = "";

        final PackageManager pm = ContextHolder.get().getPackageManager();
        //get a list of installed apps.
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);

        String appname = ContextHolder.get().getPackageName();
        for (ApplicationInfo packageInfo : packages) {
            if (packageInfo.packageName.equalsIgnoreCase(appname)) {
                apkpath = packageInfo.sourceDir;
            }
        }

        return apkpath;
    }

    /**
     * Only api_2 is filled; the result is "{}" when http.agent is unset.
     */
    private static String getUserAgent() {
        JSONObject j = new JSONObject();

        // 方法2: Java system
        String ua = System.getProperty("http.agent");
        if (null != ua) jsonPut(j, API2, ua);

        return j.toString();
    }

    private static String getWIFISSID() {
        Context context = ContextHolder.get().getApplicationContext();
        WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMan.getConnectionInfo();
        return wifiInfo != null ? wifiInfo.getSSID() : null;
    }

    /**
     * Creates files/stee on first use. The path is returned even if mkdirs fails.
     */
    private static String getWorkDir() {
        File csDir = ContextHolder.get().getFilesDir();
        File stDir = new File(csDir, "stee");
        if (!stDir.exists()) stDir.mkdirs();

        return stDir.getAbsolutePath();
    }

    private static Object[] httpRequest(int method, String url, byte[] data, String filePath) {
        Object[] result = null;
        if (!PermissionChecker.hasPermission(Manifest.permission.INTERNET)) return result;

        HttpURLConnection connection = null;
        String[] sue = null; /* STEE uploader extra */
        byte[] ret = null;
        InputStream is = null;
        OutputStream os = null;
        try {
            URL u = new URL(url);
            connection = (HttpURLConnection) u.openConnection();

            // 15 seconds applies to the connect and to each read separately, so a slow body can
            // take longer than that overall.
            connection.setConnectTimeout(15000);//设置最大超时各15秒
            connection.setReadTimeout(15000);
            //设置连接属性
            connection.setRequestProperty("accept", "*/*");
            connection.setRequestProperty("connection", "keep-Alive");
            connection.setRequestProperty("User-Agent", "STEE-SDK");
            connection.setRequestProperty("Content-type", "application/octet-stream");
            // Any method other than HTTP_GET is sent as a POST with data as the body; an exception
            // while writing it is caught below and gives the {null, null} result.
            if (method != HTTP_GET) { // 如果是上传
                //设置连接方式
                connection.setRequestMethod("POST");
                //上传是否需要使用缓存
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setUseCaches(false);
                //输出流
                os = new DataOutputStream(connection.getOutputStream());
                os.write(data);
                os.flush();
            } else { // 如果是下载
                connection.setUseCaches(false);//设置不使用缓存
                connection.setRequestMethod("GET");
                connection.connect();
            }

            // 处理响应结果
            if (connection.getResponseCode() == 200) {
                is = new BufferedInputStream(connection.getInputStream());

                OutputStream oo;
                // A non-empty filePath streams the body into that file, truncating it first, and
                // ret stays null; otherwise the body is buffered in memory and returned.
                if (filePath != null && filePath.length() > 0) {
                    oo = new FileOutputStream(filePath);
                } else {
                    oo = new ByteArrayOutputStream();
                }
                byte[] buf = new byte[256];
                int len;
                while ((len = is.read(buf)) > 0) {
                    oo.write(buf, 0, len);
                }
                if (oo instanceof ByteArrayOutputStream) {
                    ret = ((ByteArrayOutputStream) oo).toByteArray();
                }

                // 从响应头中提取信息
                List<String> sues = new ArrayList<>();
                for (Map.Entry<String, List<String>> h : connection.getHeaderFields().entrySet()) {
                    if (null == h.getKey() || !h.getKey().startsWith("STEE")) continue;

                    sues.add(h.getKey());
                    sues.add(h.getValue().get(0));
                }
                sue = new String[sues.size()];
                sues.toArray(sue);
            }

        } catch (Exception e) {
            Log.e("STEE", "fail on fetching "+url, e);
        } finally {
            try {
                if (null != is) is.close();
                if (null != os) os.close();
                if (null != connection) connection.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The result is a two-element array {body, headers} whenever INTERNET permission is held,
        // even after a failure; both stay null unless the response code was 200. Without the
        // permission, null is returned instead.
        result = new Object[] {ret, sue};
        return result;
    }

    /**
     * String arrays are stored as one string with a comma after every element, e.g. {"a","b"}
     * becomes "a,b,". Other values go to JSONObject.put unchanged. A null value leaves the key
     * out, and a JSONException is logged and the key skipped.
     */
    private static void jsonPut(JSONObject j, String k, Object v) {
        try {
            if (v instanceof String[]) {
                StringBuilder vsb = new StringBuilder();
                String vs[] = (String[]) v;
                for (String o : vs) {
                    vsb.append(o + ",");
                }
                j.put(k, vsb.toString());
            } else {
                j.put(k, v);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void setProperty(String k, String v) {
        SharedPreferences sp = ContextHolder.get().getSharedPreferences(DX_SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(k, v);
        // commit writes synchronously; its boolean result is ignored.
        edit.commit();
    }

    private static boolean testCVE20134787() {
        return ExploitChecker.checkCve20134787();
    }

    private static boolean testCVE20153825(long fd) {
        return ExploitChecker.checkCve20153825(fd);
    }

    private static boolean testZipBug9695860() {
        return ExploitChecker.checkZipBug9695860();
    }

    private static boolean testZipBug9950697() {
        return ExploitChecker.checkZipBug9950697();
    }

    public static String DX_SP_NAME = "dx_sp";

    /**
     * Only HTTP_GET is tested in httpRequest, so any other value, HTTP_POST included, sends a
     * POST.
     */
    public static final int HTTP_POST = 0;
    public static final int HTTP_GET = 1;
}
