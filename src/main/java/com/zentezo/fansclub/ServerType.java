/*
 * The two servers a build can target, chosen by BuildConfig.SERVER_TYPE.
 */
package com.zentezo.fansclub;

/**
 * 服务器类型：正式服务器或测试服务器
 */
public enum ServerType {
    ONLINE_SERVER, FAKE_TEST_SERVER
}
