package com.evrerel.ping.util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Properties;

/**
 * Texts of the ping and DNS plug-ins, from /assets/otsPingDnsLanguage{_en_US|_zh_CN}.properties
 * (UTF-8). "en" and "zh" pick a suffixed file; any other code loads the base file.
 */
public class LanguageManager {
	private static LanguageManager instance = null;
	private Properties pro = null;

	private LanguageManager() {
	}

	public static synchronized LanguageManager getInstance() {
		if (instance == null)
			instance = new LanguageManager();
		return instance;
	}

	public void init(Class<?> clazz, String language) {
		String suffix = "en".equals(language) ? "_en_US" : "zh".equals(language) ? "_zh_CN" : "";
		pro = new Properties();
		try {
			pro.load(clazz.getResourceAsStream("/assets/otsPingDnsLanguage" + suffix + ".properties"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** "" for a key the file lacks or before init. */
	public String getString(String key) {
		String temp = pro == null ? null : pro.getProperty(key);
		try {
			return temp == null ? "" : new String(temp.getBytes("ISO-8859-1"), "utf-8");
		} catch (UnsupportedEncodingException e) {
			return temp;
		}
	}

	public String getString(String key, Object... param) {
		return MessageFormat.format(getString(key), param);
	}

	public void release() {
		pro = null;
		instance = null;
	}
}
