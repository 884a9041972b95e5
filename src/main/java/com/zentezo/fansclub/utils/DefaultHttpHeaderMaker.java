/*
 * makeHttpHeaders builds the header list afresh on every request and reads the token, cookie and
 * device values from FcSharedPreference at that moment. A new login therefore takes effect on the
 * next request without rebuilding any maker.
 */
package com.zentezo.fansclub.utils;

import android.content.Context;
import android.text.TextUtils;

import com.zentezo.fansclub.config.FcSharedPreference;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import rainbowbox.loader.dataloader.IHttpHeaderMaker;

/**
 * Headers of every gateway request: "method" names the operation (all operations share one URL),
 * "token" and "Cookie" carry the session saved at login / by the last reply, "device_info" and
 * "imei" the device, "version" the app's version name, and the body is JSON.
 */
public class DefaultHttpHeaderMaker implements IHttpHeaderMaker {
	public static final String HEADER_METHOD = "method";
	public static final String HEADER_TOKEN = "token";

	private Context context;
	private String method;

	public DefaultHttpHeaderMaker(Context context, String method) {
		this.context = context;
		this.method = method;
	}

	@Override
	public Header[] makeHttpHeaders(String url) {
		List<Header> headers = new ArrayList<Header>();
		headers.add(new BasicHeader("Content-Type", "application/json;charset=UTF-8"));
		// A null or empty method, as for the captcha GET, leaves out the method header.
		if (!TextUtils.isEmpty(method)) {
			headers.add(new BasicHeader(HEADER_METHOD, method));
		}
		add(headers, HEADER_TOKEN, FcSharedPreference.getToken(context));
		add(headers, "Cookie", FcSharedPreference.getCookie(context));
		add(headers, "device_info", FcSharedPreference.getString(context, "device_info"));
		add(headers, "imei", FcSharedPreference.getString(context, "imei"));
		// versionName returns null when the package lookup fails, and add then drops the header.
		add(headers, "version", versionName(context));
		return headers.toArray(new Header[headers.size()]);
	}

	private static String versionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Skips null or empty values, so a missing token or cookie sends no header at all rather than
	 * an empty one.
	 */
	private static void add(List<Header> headers, String name, String value) {
		if (!TextUtils.isEmpty(value)) {
			headers.add(new BasicHeader(name, value));
		}
	}
}
