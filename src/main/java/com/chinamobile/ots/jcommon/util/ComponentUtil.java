package com.chinamobile.ots.jcommon.util;

import com.chinamobile.ots.util.jcommon.MD5Builder;

import java.security.NoSuchAlgorithmException;

/**
 * App identity helpers usable off Android.
 */
public class ComponentUtil {

	/** The app ID of a package: the MD5 (hex) of its name, as ComponentUtil.isSelfAppID accepts it. */
	public static String getAppid(String packageName) {
		try {
			return MD5Builder.getMD5(packageName);
		} catch (NoSuchAlgorithmException e) {
			return packageName;
		}
	}
}
