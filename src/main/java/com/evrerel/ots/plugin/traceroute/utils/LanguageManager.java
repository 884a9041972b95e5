/*
 * Keeps one lazily created instance that loads a language properties file from the classpath and
 * returns strings by key. init must run before any getString call, because the Properties object
 * is created there.
 */
package com.evrerel.ots.plugin.traceroute.utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Properties;

public class LanguageManager {

	private static LanguageManager instance = null;

	private LanguageManager() {

	}

	public static LanguageManager getInstance() {
		if (instance == null)
			instance = new LanguageManager();
		return instance;
	}

	private Properties pro = null;

	public void init(Class<?> clazz, String language) {
		String file_language = "";
		// Any other language code leaves the suffix empty and loads the base file.
		if (language.equals("en")) {
			file_language = "_en_US";
		} else if (language.equals("zh")) {
			file_language = "_zh_CN";
		}
		pro = new Properties();
		try {
			pro
					.load(clazz
							.getResourceAsStream("/assets/otsTRLanguage"
									+ file_language + ".properties"));
		} catch (IOException e) {
		}

	}

	public String getString(String key) {
		String temp = pro.getProperty(key, "");
		String res = "";
		try {
			// Properties.load reads bytes as ISO-8859-1, so the text is re-decoded as UTF-8; a
			// missing key gives an empty string.
			res = new String(temp.getBytes("ISO-8859-1"), "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return res;
	}

	public String getString(String key, Object... param) {
		String res = getString(key);
		return MessageFormat.format(res, param);
	}
}
