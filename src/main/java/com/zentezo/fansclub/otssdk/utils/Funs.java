/*
 * Static helpers for a network-testing client. They build a CSV-style report header from device,
 * SIM, network and stored preference values, and spell integers below 10000 as Chinese numerals.
 * They also toggle the soft keyboard, turn '$'-separated test records into CSV content chosen by
 * case type, and filter raw result messages. The rest create a folder on external storage, map
 * test subcategory keys to Chinese captions, and read a case.json entry out of a zip archive as
 * one compact string. The methods do not call one another except that turnNumHan relies on turnNum
 * returning an empty string for zero.
 */
package com.zentezo.fansclub.otssdk.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.util.common.DeviceInfoUtil;
import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots.util.common.SIMUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

/**
 * Holds no fields; switchTextView and switchResult are instance methods synchronized on the Funs
 * object, while every other method is static and needs no instance.
 */
public class Funs {
    /**
     * Builds "label,value" rows, one per line, in a fixed order. Values read through SPUtils fall
     * back to "--", "0", "0M" or "未知" when the key is absent.
     */
    public static String getReportTilte(Context context) {
        // Each row ends with a line feed, including the last, so the result always ends with "\n".
        String reportInfo = "";

        // The default here is an empty string, so with no stored phone the row is just the label
        // and a comma.
        reportInfo += "手机号码,"+ SPUtils.get(context, "phone", "") + "\n";
        reportInfo += "终端型号," + DeviceInfoUtil.getDeviceModel() + "\n";
        reportInfo += "手机厂商," + DeviceInfoUtil.getManufacturer() + "\n";
        reportInfo += "系统类型,Android\n";
        reportInfo += "系统版本号," + DeviceInfoUtil.getOSVersionName() + "\n";
        // Values are concatenated as returned, so a getter that returns null writes the text
        // "null" into the row.
        reportInfo += "IMEI," + EnvironmentInfo.getInstance().getDeviceInfo().getImei() + "\n";
        reportInfo += "OS版本," +  DeviceInfoUtil.getOSVersionName() + "\n";
        reportInfo += "GPS位置," + SPUtils.get(context, "LAT_LON", "--") + "\n";
        reportInfo += "GPS速度," + SPUtils.get(context, "GPS_SPEED", "0") + "\n";
        reportInfo += "网络类型," + NetworkUtil.getCurrentNetwork(context) + "\n";
        reportInfo += "网络名称," + NetworkUtil.getWifiSSID(context) + "\n";
        reportInfo += "运营商," + SIMUtil.getOperatorInfo(context) + "\n";
        reportInfo += "SIM卡序列号," + SIMUtil.getSimSerialNumber(context) + "\n";
        reportInfo += "IMSI," + EnvironmentInfo.getInstance().getSimInfo().getImsi() + "\n";
        reportInfo += "终端内网地址,"+ NetworkUtil.getLocalIP()+"\n";
        reportInfo += "终端外网地址,"+ EnvironmentInfo.getInstance().getIpInfo().getIp()+"\n";
        reportInfo += "终端MAC地址," + EnvironmentInfo.getInstance().getDeviceInfo().getMac() + "\n";
        // Reads the signal field directly rather than through a getter, and prints it as its
        // decimal text.
        reportInfo += "WIFI信号强度(dBm)," + EnvironmentInfo.getInstance().getNetworkInfo().wifiNetworkInfo.signal + "\n";
        reportInfo += "日志版本,"+ EnvironmentInfo.getInstance().getOtsInfo().getOtsVersion()+"\n";
        reportInfo += "省,"+ SPUtils.get(context, "province", "未知")+"\n";
        reportInfo += "市,"+ SPUtils.get(context, "city", "未知")+"\n";
        reportInfo += "测试描述,"+ SPUtils.get(context, "ADSLStyle", "0M")+"\n";
        reportInfo += "测试地点,"+ SPUtils.get(context, "Location_Addr", "未知")+"\n";
        reportInfo += "接入运营商,"+ EnvironmentInfo.getInstance().getIpInfo().getIsp()+"\n";
        return reportInfo;
    }

    /*
   * 转数字为中文
   * */
    public static String turnNumHan(int num) {
        // The decimal text is kept for values of 10000 or more; negative values take the first
        // branch, where turnNum also returns their decimal text, so -3 gives "-3".
        String numHan = num + "";
        // turnNum(0) is an empty string, so 0 gives "" rather than a zero character.
        if(num < 10) {
            numHan = turnNum(num);
        }else if(num < 100){
            int ten = num / 10;
            int unit = num % 10;
            // 25 gives ten 2 and unit 5, so "二十五"; 20 gives "二十" because a zero unit is empty; 10
            // gives "一十".
            numHan = turnNum(ten)+"十"+turnNum(unit);
        }else if(num < 1000){
            // For 347, hundred is 3, ten is (347 % 100) / 10 = 4 and unit is 7, giving "三百四十七".
            String hundred = turnNum(num / 100);
            String ten = turnNum(num % 100 /10);
            String unit = turnNum(num % 100 % 10);
            // A zero tens digit becomes "零" only when a unit follows: 105 -> "一百零五", 110 ->
            // "一百一十", 100 -> "一百".
            numHan = hundred+"百"+(ten.equals("")?(unit.equals("")?"":"零"):(ten+"十"))+unit;
        }else if(num < 10000){
            // num is at least 1000 here, so the thousands digit is never empty; for 2345 the
            // digits are 2, 3, 4 and 5.
            String thousand = turnNum(num / 1000);
            String hundred = turnNum(num % 1000 /100);
            String ten = turnNum(num % 1000 % 100 /10);
            String unit = turnNum(num % 1000 % 100 % 10);
            // 1500 -> "一千五百", 1205 -> "一千二百零五".
            if(!hundred.equals("")){
                hundred+="百";
                ten = ten.equals("")?(unit.equals("")?"":"零"):(ten+"十");
            }else{
                // With no hundreds digit, one "零" fills the gap whenever anything follows: 1005 ->
                // "一千零五", 1050 -> "一千零五十", 1000 -> "一千".
                hundred = ten.equals("")?(unit.equals("")?"":"零"):"零";
                ten = ten.equals("")?"":(ten+"十");
            }
            // 2345 gives "二千三百四十五", since the hundreds branch above appends the "百" and "十"
            // markers to non-empty digits.
            numHan = thousand +"千"+hundred+ten+unit;
        }
        return numHan;
    }

    /*
   * 转数字为中文-单独一位
   * */
    public static String turnNum(int num) {
        // Any value outside 0 to 9 matches no case and keeps its decimal text.
        String numTur = num + "";
        switch (num) {
            case 0:
                // Zero maps to an empty string, and turnNumHan tests equals("") to detect a
                // missing digit.
                numTur = "";
                break;
            case 1:
                numTur = "一";
                break;
            case 2:
                numTur = "二";
                break;
            case 3:
                numTur = "三";
                break;
            case 4:
                numTur = "四";
                break;
            case 5:
                numTur = "五";
                break;
            case 6:
                numTur = "六";
                break;
            case 7:
                numTur = "七";
                break;
            case 8:
                numTur = "八";
                break;
            case 9:
                numTur = "九";
                break;
        }
        return numTur;
    }

    /*
   * 唤醒软键盘
   * */
    public static void showSoft(Context mContext){
        // toggleSoftInput flips the keyboard's visibility, so calling this while the keyboard is
        // shown hides it.
        InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.isActive();
        // toggleSoftInput takes show flags then hide flags; with HIDE_NOT_ALWAYS, the platform
        // does not hide a keyboard that was shown with SHOW_ALWAYS.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * The first caseType match wins, tested in the order 04002, 02001, 03001, 01001, 02011. Each
     * record is split on '$'. A record containing both "progress" and "kpi" is handled as
     * progress. Only content is returned; each handled record adds one header line and one data
     * line.
     */
    public synchronized String switchTextView(String caseType, List<String> resultList) {
        // Entries alternate between a display label and its value, in the order the labels are
        // added.
        List<String> myResultList = new ArrayList<>();
        StringBuilder content = new StringBuilder();
        if (caseType.contains("04002")) {
            for (int i = 0; i < resultList.size(); i++) {
                String[] message = resultList.get(i).split("\\$");
                // Needs at least 3 fields.
                if (resultList.get(i).contains("progress")) {
                    myResultList.add("时延:");
                    myResultList.add(message[2]);
                    myResultList.add("测试时长：");
                    myResultList.add("等待...");
                    myResultList.add("测试次数:");
                    myResultList.add(message[1]);
                    myResultList.add("目标地址：");
                    // substring(1) drops the first character of field 0, so an empty field 0
                    // throws.
                    myResultList.add(message[0].substring(1));
                    content.append("时延,测试时长,测试次数,目标地址\n");
                    content.append(message[2] + "," + "等待...," + message[1] + "," + message[0].substring(1) + "\n");
                } else if (resultList.get(i).contains("kpi")) {
                    myResultList.add("平均时延:");
                    myResultList.add(message[3]);
                    myResultList.add("地址总数：");
                    myResultList.add(message[1]);
                    myResultList.add("测试次数:");
                    // For field 0 "|result|10", split("result") gives "|" and "|10", and
                    // substring(1) leaves "10"; if "result" is absent or ends the field, index 1
                    // does not exist and this throws.
                    myResultList.add(message[0].split("result")[1].substring(1));
                    myResultList.add("成功率:");
                    myResultList.add(message[2]);
                    content.append("平均时延,地址总数,测试次数,成功率\n");
                    // A kpi record here needs at least 4 fields, since field 3 holds the average
                    // delay.
                    content.append(message[3] + "," + message[1] + "," + message[0].split("result")[1].substring(1) + "," + message[2] + "\n");
                }
            }
        } else if (caseType.contains("02001")) {
            for (int i = 0; i < resultList.size(); i++) {
                String[] message = resultList.get(i).split("\\$");
                // Needs at least 7 fields. The rate and the text before '|' in field 6 are joined
                // with no comma between them.
                if (resultList.get(i).contains("progress")) {
                    myResultList.add("测试次数:");
                    myResultList.add(message[0].substring(1));
                    myResultList.add("时延：");
                    myResultList.add(message[2]);
                    myResultList.add("时延(80%):");
                    myResultList.add(message[3]);
                    myResultList.add("网页加载速率：");
                    myResultList.add(message[4]);
                    // The part of field 6 before its first '|' is added as its own entry after the
                    // rate.
                    myResultList.add(message[6].split("\\|")[0]);
                    content.append("测试次数,时延,时延(80%),网页加载速率\n");
                    content.append(message[0].substring(1) + "," + message[2] + "," + message[3] + "," + message[4] + message[6].split("\\|")[0] + "\n");
                } else if (resultList.get(i).contains("kpi")) {
                    myResultList.add("测试次数:");
                    // Drops the first eight characters of field 0, so a field shorter than eight
                    // characters throws.
                    myResultList.add(message[0].substring(8, message[0].length()));
                    myResultList.add("平均时延：");
                    myResultList.add(message[2]);
                    myResultList.add("平均时延(80%):");
                    myResultList.add(message[3]);
                    myResultList.add("成功率：");
                    myResultList.add(message[1]);
                    content.append("测试次数,平均时延,平均时延(80%),成功率\n");
                    content.append(message[0].substring(8, message[0].length()) + "," + message[2] + "," + message[3] + "," + message[1] + "\n");
                    // Field 4 must exist even though it adds nothing to content; values other than
                    // "success" or "fail" add no status entry.
                    if (message[4].equals("success")) {
                        myResultList.add("100.0(%)");
                    } else if (message[4].equals("fail")) {
                        myResultList.add("本次测试失败");
                    }
                }
            }
        } else if (caseType.contains("03001")) {
            for (int i = 0; i < resultList.size(); i++) {
                String[] message = resultList.get(i).split("\\$");
                // A progress record here needs at least 5 fields, since field 4 is added after the
                // file size.
                if (resultList.get(i).contains("progress")) {
                    myResultList.add("测试时长:");
                    myResultList.add(message[2]);
                    myResultList.add("瞬时速率：");
                    myResultList.add(message[3]);
                    myResultList.add("时延:");
                    myResultList.add(message[1]);
                    myResultList.add("文件大小：");
                    content.append("测试时长,瞬时速率,时延,文件大小\n");
                    // Field 0 may or may not carry the "result" prefix. Both forms drop one more
                    // character after it.
                    if (message[0].contains("result")) {
                        // For field 0 "|result/a.bin", the text after "result" is "/a.bin" and the
                        // file-size column gets "a.bin".
                        content.append(message[2] + "," + message[3] + "," + message[1] + "," + message[0].split("result")[1].substring(1) + "\n");
                        myResultList.add(message[0].split("result")[1].substring(1));
                    } else {
                        content.append(message[2] + "," + message[3] + "," + message[1] + "," + message[0].substring(1) + "\n");
                        myResultList.add(message[0].substring(1));
                    }
                    // Field 4 is added as an entry only; it has no column in the content row.
                    myResultList.add(message[4]);
                } else if (resultList.get(i).contains("kpi")) {
                    myResultList.add("测试时长:");
                    myResultList.add(message[2]);
                    myResultList.add("平均速率：");
                    myResultList.add(message[3]);
                    myResultList.add("时延:");
                    myResultList.add(message[1]);
                    myResultList.add("文件大小：");
                    myResultList.add(message[0].split("result")[1].substring(1));
                    content.append("测试时长,平均速率,时延,文件大小\n");
                    content.append(message[2] + "," + message[3] + "," + message[1] + "," + message[0].split("result")[1].substring(1) + "\n");
                    // This kpi check reads field 5, so such records need at least 6 fields.
                    if (message[5].equals("success")) {
                        myResultList.add("100.0(%)");
                    } else if (message[5].equals("fail")) {
                        myResultList.add("本次测试失败");
                    }
                }
            }
        } else if (caseType.contains("01001")) {
            for (int i = 0; i < resultList.size(); i++) {
                String[] message = resultList.get(i).split("\\$");
                // Progress records add nothing to content in this case.
                if (resultList.get(i).contains("progress")) {
                    myResultList.add("上行速率:");
                    myResultList.add(message[2]);
                    myResultList.add("下行速率:");
                    myResultList.add(message[3]);
                    myResultList.add("时延:");
                    myResultList.add(message[1]);
                    myResultList.add("测试时长:");
                    myResultList.add("等待..");
                } else if (resultList.get(i).contains("kpi")) {
                    myResultList.add("平均上行速率:");
                    myResultList.add(message[2]);
                    myResultList.add("平均下行速率:");
                    myResultList.add(message[3]);
                    myResultList.add("时延:");
                    myResultList.add(message[1]);
                    myResultList.add("测试时长:");
                    // The duration is taken from field 0 after "result" in the same way as the
                    // 04002 test count.
                    myResultList.add(message[0].split("result")[1].substring(1));
                    content.append("平均上行速率,平均下行速率,时延,测试时长\n");
                    content.append(message[2] + "," + message[3] + "," + message[1] + "," + message[0].split("result")[1].substring(1) + "\n");
                }
            }
        } else if (caseType.contains("02011")) {
            for (int i = 0; i < resultList.size(); i++) {
                String[] message = resultList.get(i).split("\\$");
                if (resultList.get(i).contains("progress")) {

                } else if (resultList.get(i).contains("kpi")) {

                }
            }
        }
        // Returns an empty string when no case code matches or no record is progress or kpi; a
        // null caseType throws at the first contains call.
        return content.toString();
    }

    /**
     * Keeps only messages that contain "|result" but not "|kpi". Each kept entry is followed by a
     * blank line.
     */
    public synchronized String switchResult(String caseType, ArrayList<String> resultList) {
        ArrayList<String> myResultList = new ArrayList<>();
        StringBuilder resultSb = new StringBuilder();
        // Codes are matched with contains and tested in this order, so a caseType holding two
        // codes takes the first branch listed.
        if (caseType.contains("04002")) {
            for (String msg : resultList) {
                if (msg.contains("|result")&&!msg.contains("|kpi")) {
                    // The pipe is escaped because split takes a regex; "ping ok|result|x" appends
                    // "ping ok" followed by a blank line.
                    resultSb.append(msg.split("\\|result")[0] + "\n\n");
                }
            }
        } else if (caseType.contains("02001")) {
            ArrayList<String> mResultList = new ArrayList<>();
            String result = "";
            for (String msg : resultList) {
                // When a message holds several CRLF-separated blocks, only the last block is kept.
                if (msg.contains("\r\n\r\n")) {
                    String[] list = msg.split("\r\n\r\n");
                    // split drops trailing empty strings, so a message ending in "\r\n\r\n" keeps
                    // the block before that ending rather than an empty one.
                    result = list[list.length - 1];
                    mResultList.add(result);
                } else {
                    mResultList.add(msg);
                }
            }
            for (String msg : mResultList) {
                // The filter runs on the reduced messages, so "|result" must appear in the last
                // block to be kept.
                if (msg.contains("|result")&&!msg.contains("|kpi")) {
                    // Keeps the text before "\r\n|result"; the whole message is kept if that
                    // sequence is absent.
                    resultSb.append(msg.split("\r\n\\|result")[0] + "\n\n");
                }
            }
        } else if (caseType.contains("03001")) {
            for (String msg : resultList) {
                if (msg.contains("|result")&&!msg.contains("|kpi")) {
                    // "|result" must be preceded by CRLF here; otherwise result has one element
                    // and result[1] throws. The appended filename is the text between "|result"
                    // and "|filename".
                    String[] result = msg.split("\r\n\\|result");
                    // For "stats\r\n|resultdl.bin|filename", result is "stats" and
                    // "dl.bin|filename", giving "stats,filename:dl.bin".
                    String results = result[0] + ",filename:" + result[1].split("\\|filename")[0];
                    resultSb.append(results + "\n\n");
                }
            }
        } else if (caseType.contains("01001")) {
            for (String msg : resultList) {
                if (msg.contains("|result")&&!msg.contains("|kpi")) {
                    // Messages for this case and 02011 are kept whole, with no part cut away.
                    resultSb.append(msg + "\n\n");
                }
            }
        } else if (caseType.contains("02011")) {
            for (String msg : resultList) {
                if (msg.contains("|result")&&!msg.contains("|kpi")) {
                    resultSb.append(msg + "\n\n");
                }
            }
        }
        // An empty string means no case code matched or no message passed the filter.
        return resultSb.toString();
    }

    /**
     * Always returns folderName unchanged, whether or not the folder was created. Creation is
     * tried only when external storage is mounted, and a failed mkdirs is only logged.
     */
    public static String createDirAndReturnAbsolutePath(String folderName) {
        // Only the mounted state qualifies; a read-only mount skips creation but still returns the
        // name.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // folderName is used as given, so a relative name resolves against the process working
            // directory.
            File file = new File(folderName);
            // exists is true for a plain file too, so an existing file of that name also skips
            // mkdirs.
            if (!file.exists())
                if (!file.mkdirs()) {
                    Log.e("TravellerLog :: ", "Problem creating Image folder");
                }
        }
        return folderName;
    }
    /**
     * The map is a HashMap, so iteration order does not follow the put order, and a key not listed
     * returns null from get.
     */
    public static Map<String, String> addCaptionChineseName() {
        // A new map is built on every call, so callers may modify it. Keys are test subcategory
        // identifiers.
        Map<String, String> currentTestSubCategoryChineseMaptab = new HashMap<String, String>();
        currentTestSubCategoryChineseMaptab.put("http", "互联网测试");
        currentTestSubCategoryChineseMaptab.put("httpupload","文件上传");
        currentTestSubCategoryChineseMaptab.put("httpdownload","互联网下载");
        currentTestSubCategoryChineseMaptab.put("ping","网络连通性");
        currentTestSubCategoryChineseMaptab.put("reside","网络测试");
        currentTestSubCategoryChineseMaptab.put("browse","网页测试");
        currentTestSubCategoryChineseMaptab.put("speedtest","网速测速");
        currentTestSubCategoryChineseMaptab.put("video","H5视频");
        currentTestSubCategoryChineseMaptab.put("others","其它测试");
        currentTestSubCategoryChineseMaptab.put("othersCase","其它用例");
        return currentTestSubCategoryChineseMaptab;
    }
    /**
     * Returns null when the archive cannot be opened or read, when the charset name in chineseCode
     * is not supported, or when no entry name contains "case.json". Every space and line feed is
     * removed, including those inside JSON string values; carriage returns are kept.
     */
    public static String readContentfromName(String zipFile, String chineseCode) {
        // The three resources are declared outside the try so the finally block can close
        // whichever of them were opened.
        ZipFile zFile = null;
        InputStream in = null;
        ByteArrayOutputStream out = null;
        // Stays null unless a matching entry is read, which is why an archive with no case.json
        // yields null.
        String msg = null;
        try {
            // Uses the Apache Ant zip classes, whose getEntries returns an Enumeration of their
            // own ZipEntry type, hence the cast below.
            zFile = new ZipFile(zipFile);
            ZipEntry ze = null;
            // the last entry whose name contains case.json wins
            for (Enumeration<?> enums = zFile.getEntries(); enums.hasMoreElements(); ) {
                ze = (ZipEntry) enums.nextElement();
                // Matching uses contains, so any entry whose path includes the text, such as a
                // file in a subfolder, qualifies.
                if (ze.getName().contains("case.json")) {
                    in = zFile.getInputStream(ze);
                    out = new ByteArrayOutputStream();
                    // The entry is read fully before decoding, so multi-byte characters that cross
                    // a buffer boundary are not split.
                    byte[] bufOne = new byte[3072];
                    int readLen = 0;
                    // read returns -1 at the end of the entry, which ends the loop.
                    while ((readLen = in.read(bufOne)) > 0) {
                        out.write(bufOne, 0, readLen);
                    }
                    // chineseCode is a charset name such as "UTF-8" or "GBK"; an unknown name
                    // throws and the catch turns it into null.
                    msg = out.toString(chineseCode);
                    // A zero-length entry gives an empty string, which is returned as is rather
                    // than as null.
                    if (!TextUtils.isEmpty(msg)) {
                        msg = msg.replace(" ", "");
                        msg = msg.replace("\n", "");
                    }
                }
            }
        } catch (Exception e) {
            // The finally block still runs before this null is returned, so the streams and
            // archive are closed on failure too.
            return null;
        } finally {
            // Closes the output, then the entry stream, then the archive, ignoring each close
            // failure so that one failure does not skip the remaining closes.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
            if (zFile != null) {
                try {
                    zFile.close();
                } catch (Exception e) {
                }
            }
        }
        // Holds the compacted text of the last matching entry, or null when none was found.
        return msg;
    }
}
