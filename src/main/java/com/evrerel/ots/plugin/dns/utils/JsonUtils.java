/*
 * Turns a DNS case into a DNSConfiguration. parseFile2Cfg reads the file's text, and parseJson2Cfg
 * walks the keys of the taskitempara object, setting a field for each key it knows. An array under
 * addr is read into named URL groups and also switches extDns on; a string under addr is kept as
 * it is. Keys that are absent leave the defaults of DNSConfiguration in place.
 */
package com.evrerel.ots.plugin.dns.utils;

import com.chinamobile.ots.weakcover.util.FileUtil;
import com.chinamobile.ots.util.jlog.OTSLog;
import com.evrerel.ots.plugin.doman.DNSConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a DNS case's parameters: {"taskitemid":..,"taskitemfile":..,"taskitempara":{"addrtype":0|1,
 * "addr":"a,b" | [{"group":["http://host/..",..]},..],"isExtDns":bool,"repeat":n,"port":n,
 * "timeout":n,"taskinterval":n,"domainname":".."}}. Keys match in any case, as the ping plug-in's.
 */
public class JsonUtils {

	public static String parseFile2Cfg(String path) {
		return FileUtil.ReadFile(new File(path));
	}

	/** Returns null when the text is no JSON object with a taskitempara object. */
	public static DNSConfiguration parseJson2Cfg(String json) {
		try {
			JSONObject obj = new JSONObject(json), para = null;
			for (Iterator<String> it = obj.keys(); it.hasNext();) {
				String key = it.next();
				// When several keys differ only in case, the last one iterated wins.
				if (key.equalsIgnoreCase("taskitempara")) {
					para = obj.getJSONObject(key);
				}
			}
			DNSConfiguration cfg = new DNSConfiguration();
			for (Iterator<String> it = para.keys(); it.hasNext();) {
				String key = it.next();
				if (key.equalsIgnoreCase("addrtype")) {
					cfg.setAddrtype(para.getInt(key));
				} else if (key.equalsIgnoreCase("addr") && para.get(key) instanceof JSONArray) {
					cfg.setDnsUrlInfoList(parseUrlInfo(para.getJSONArray(key)));
					// An isExtDns key met after this one still overrides the value set here.
					cfg.setExtDns(true);
				} else if (key.equalsIgnoreCase("addr")) {
					cfg.setUrl(para.getString(key));
				} else if (key.equalsIgnoreCase("isExtDns")) {
					cfg.setExtDns(para.getBoolean(key));
				} else if (key.equalsIgnoreCase("repeat")) {
					cfg.setRepeat(para.getInt(key));
				} else if (key.equalsIgnoreCase("port")) {
					cfg.setPort(para.getInt(key));
				} else if (key.equalsIgnoreCase("timeout")) {
					cfg.setTimeOut(para.getInt(key));
				} else if (key.equalsIgnoreCase("taskinterval")) {
					cfg.setInterval(para.getInt(key));
				} else if (key.equalsIgnoreCase("domainname")) {
					cfg.setDomainname(para.getString(key));
				}
			}
			return cfg;
		} catch (JSONException | NullPointerException e) {
			OTSLog.e("JsonUtils", "parseJson2Cfg: " + e);
			return null;
		}
	}

	private static List<DNSURLInfo> parseUrlInfo(JSONArray array) throws JSONException {
		List<DNSURLInfo> list = new ArrayList<DNSURLInfo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject group = array.getJSONObject(i);
			DNSURLInfo info = new DNSURLInfo();
			ArrayList<String> urls = new ArrayList<String>();
			for (Iterator<String> it = group.keys(); it.hasNext();) {
				String name = it.next();
				JSONArray a = group.getJSONArray(name);
				for (int j = 0; j < a.length(); j++) {
					urls.add(a.getString(j));
				}
				// A group object with several keys merges all their URLs into one list and keeps
				// the last key iterated as its name.
				info.setUrl0(name);
			}
			info.setUrl1List(urls);
			list.add(info);
		}
		return list;
	}
}
