package com.zentezo.fansclub;

/**
 * 构建配置：此构建连接测试服务器（地址见 GlobalAPIURLs）
 */
public final class BuildConfig {
    public static final ServerType SERVER_TYPE = ServerType.FAKE_TEST_SERVER;
}
