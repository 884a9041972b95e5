/*
 * Static defaults: a project code and three server addresses.
 */
package com.chinamobile.ots.jcommon.conf;

public class GlobalConfCommon {
    /**
     * Not final, so it can be changed at runtime.
     */
    public static String PRJ_CODE_DEFALUT = "700010"; // 默认项目代码
    public static final String defaultIP = "203.0.113.178";

    public static final String debugIP = "192.168.39.45";

    // 加密公网测试服务器地址
    public static final String encryptIP = "203.0.113.188";
}
