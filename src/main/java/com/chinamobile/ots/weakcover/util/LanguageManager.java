/*
 * Holds one shared instance that loads a language-specific properties bundle from the classpath
 * and looks up strings by key. init must run before lookups. Until then, or after clear, every
 * lookup returns "".
 */
package com.chinamobile.ots.weakcover.util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Properties;

public class LanguageManager {
	
	private Properties properties=null;
	
	private static LanguageManager instance=null;
	
	private LanguageManager(){
		
	}
	
	public static LanguageManager getInstance(){
		if (instance==null)
			instance=new LanguageManager();
		return instance;
	}
	
	/**
	 * "en" picks _en_US, and "zh" or any other code falls back to _zh_CN. code must be non-null. A
	 * load failure is only printed, so lookups then return "".
	 */
	public void init(Class<?> clazz,String code){
			
			String suffix="_zh_CN";
			if (code.equals("en"))
				suffix="_en_US";
			else if (code.equals("zh"))
				suffix="_zh_CN";
			//此处可以继续增加其他语言
			
			properties=new Properties();
			try {
				properties.load(clazz.getResourceAsStream("/assets/otsWeekCoverLanguage"+suffix+".properties"));
			} catch (IOException e) {
				e.printStackTrace();
			}
	}
	
	public String getString(String key){
		try {
			if(properties != null){
				String value = properties.getProperty(key, "");
				// Properties 按 ISO-8859-1 读取，这里重新按 UTF-8 解码
				byte[] byte_utf8 = value.getBytes("ISO-8859-1");
				return new String(byte_utf8, "utf-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public String getString(String key, Object... args) {
		String value = this.getString(key);
		try {
			MessageFormat messageFormat = new MessageFormat(value);
			// A value of "{0} dB" with argument -5 gives "-5 dB". If formatting throws, the
			// unformatted value is returned.
			value = messageFormat.format(args);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	
	public void clear(){
		// The next getInstance builds a fresh manager that needs init again. References still held
		// to this one now return "".
		instance=null;
		properties=null;
	}
}
