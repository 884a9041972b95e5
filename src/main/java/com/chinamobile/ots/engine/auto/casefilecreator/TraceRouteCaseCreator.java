/*
 * Fills the traceroute keys from three params: timeout and metric are stored as the given strings,
 * while taskinterval is parsed to an int, so only the second param has to be numeric.
 */
package com.chinamobile.ots.engine.auto.casefilecreator;

import org.json.JSONException;
import org.json.JSONObject;

/** Traceroute case 04004; params: timeout, interval between targets, maximum hops. */
public class TraceRouteCaseCreator extends ExtCaseCreator {

	@Override
	String[] caseInfo() {
		return new String[] { "04004", "traceroute", "TraceRoute" };
	}

	@Override
	void fillPara(JSONObject para) throws JSONException {
		para.put("isExtTraceRoute", true);
		para.put("timeout", params[0]);
		para.put("taskinterval", Integer.parseInt(params[1]));
		para.put("metric", params[2]);
	}
}
