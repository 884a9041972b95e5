/*
 * Fills the DNS capability's keys from three positional params, each parsed with Integer.parseInt,
 * so a non-number throws NumberFormatException and fewer than three params throw
 * ArrayIndexOutOfBoundsException.
 */
package com.chinamobile.ots.engine.auto.casefilecreator;

import org.json.JSONException;
import org.json.JSONObject;

/** DNS case 04003; params: repeat, timeout, port. */
public class DnsCaseCreator extends ExtCaseCreator {

	@Override
	String[] caseInfo() {
		return new String[] { "04003", "dns", "DNS" };
	}

	@Override
	void fillPara(JSONObject para) throws JSONException {
		para.put("isExtDns", true);
		para.put("repeat", Integer.parseInt(params[0]));
		para.put("timeout", Integer.parseInt(params[1]));
		para.put("port", Integer.parseInt(params[2]));
	}
}
