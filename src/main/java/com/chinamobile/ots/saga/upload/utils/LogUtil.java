package com.chinamobile.ots.saga.upload.utils;

public class LogUtil {

	public static void log(String msg) {
		System.out.println(msg);
	}
}
