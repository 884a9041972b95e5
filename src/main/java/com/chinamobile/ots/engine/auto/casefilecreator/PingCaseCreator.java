/*
 * Maps four positional params onto the ping keys, e.g. {"32","4","1000","64"} gives packetsize 32,
 * repeat 4, timeout 1000, ttl 64; each is parsed as an int, so a non-number throws
 * NumberFormatException.
 */
package com.chinamobile.ots.engine.auto.casefilecreator;

import org.json.JSONException;
import org.json.JSONObject;

/** Ping case 04002; params: packet size, repeat, timeout, ttl. */
public class PingCaseCreator extends ExtCaseCreator {

	@Override
	String[] caseInfo() {
		return new String[] { "04002", "ping", "Ping" };
	}

	@Override
	void fillPara(JSONObject para) throws JSONException {
		para.put("isExtPing", true);
		para.put("packetsize", Integer.parseInt(params[0]));
		para.put("repeat", Integer.parseInt(params[1]));
		para.put("timeout", Integer.parseInt(params[2]));
		para.put("ttl", Integer.parseInt(params[3]));
	}
}
