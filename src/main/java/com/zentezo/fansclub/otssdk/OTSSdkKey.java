/*
 * Names the preference keys read and written through SPUtils, and some device-info field names.
 * ADDRESS and Location_Addr share one string, so they reach the same entry.
 */
package com.zentezo.fansclub.otssdk;

public class OTSSdkKey {

    public static final String Location_Addr="Location_Addr";
    public static final String LAT_LON="LAT_LON";
    public static final String GROUP_NAME="GROUP_NAME";
    public static final String LAT="LAT";
    public static final String LON="LON";
    public static final String GPS_SPEED="GPS_SPEED";
    public static final String  PROVINCE="province";             //省
    public static final String COUNTRY="country";                 //国家
    public static final String CITY="city";                       //市
    public static final String PHONE="phone";                     //手机号
    public static final String AttentionDialog = "AttentionDialog";
    public static final String ADDRESS = "Location_Addr";                //地址
    public static final String UserTestAddress = "UserTestAddress";   //客户输入的地址
    public static final String ADSLUser = "ADSLUser";                 //adsl宽带账号
    public static final String ADSLUserPhone = "ADSLUserPhone";       //宽带电话号码
    public static final String DESCRIPTION = "description";           //描述信息
    public static final String REGIONCODE = "regionCode";             //区域码
    /**
     * Defaults to true when read, and errorAndUserLocalTask sets it false.
     */
    public static final String ISFRIST = "isfrist";
    public static final String IS_WRITE_FRIST_DAILOG_MSG ="is_write_frist_dailog_msg";
    public static final String ADSLSTYLE = "ADSLStyle";
    /**
     * The preference key string is "0", and its boolean value, read with a false default, switches
     * OTSSdkFuns into test mode.
     */
    public static final String ISTEST = "0";//是否是测试版本。

    /**
     * Holds the synced project folder path, which is stored instead of moved when test mode is on.
     */
    public static final String SAVE700021 = "SAVE700021";
    public static final String SAVE700031 = "SAVE700031";




}
