/*
 * Both fields are public, static and not final, so any code can change them.
 */
package com.chinamobile.ots.saga.upload.conf;

/**
 * Defaults that UploadConfig(true) takes over.
 */
public class DefaultUploadConfig {

	public static int debugCTPType = 4;

	public static boolean isDeleteSourceFile = true;
}
