/*
 * Callers set the URL list and positional params, then call createCaseJson, which takes the
 * subclass's ids, fills the shared keys, lets fillPara add the capability's own keys and returns
 * both texts in a CaseJsonBean. params starts empty, so a subclass indexing it before
 * setExtParamJsonStr throws ArrayIndexOutOfBoundsException.
 */
package com.chinamobile.ots.engine.auto.casefilecreator;

import com.chinamobile.ots.engine.auto.model.CaseJsonBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds an in-memory case (case.json text plus its parameter JSON) that tests the URL groups of an
 * extra-info description, [{"group":["http://host/..",..]},..], in the capability's "ext" mode.
 */
abstract class ExtCaseCreator {
	protected String urlListJson = "[]";
	protected String[] params = new String[0];

	public void setExtParamJsonStr(String urlListJson, String... params) {
		this.urlListJson = urlListJson;
		this.params = params;
	}

	/** Task item id (basestandardnum), capability name, report folder name. */
	abstract String[] caseInfo();

	/** The capability's own keys under taskitempara, from params. */
	abstract void fillPara(JSONObject para) throws JSONException;

	public CaseJsonBean createCaseJson() throws JSONException {
		String[] info = caseInfo();
		JSONObject caseJson = new JSONObject();
		caseJson.put("basestandardnum", info[0]);
		caseJson.put("childfilename", info[2]);
		caseJson.put("configflag", false);
		caseJson.put("createtime", System.currentTimeMillis() + "");
		caseJson.put("taskitemname", info[1]);
		caseJson.put("testdomain", "");
		caseJson.put("version", "1.0");
		// The same id from caseInfo fills basestandardnum, casenumber and taskitemid, so the three
		// always match.
		caseJson.put("casenumber", info[0]);
		JSONObject para = new JSONObject();
		para.put("addrtype", 0);
		// Parsed strictly as a JSON array: other text throws JSONException, and the default "[]"
		// gives an empty addr list.
		para.put("addr", new JSONArray(urlListJson));
		fillPara(para);
		JSONObject param = new JSONObject();
		param.put("taskitemid", info[0]);
		param.put("taskitemfile", "");
		param.put("taskitempara", para);
		CaseJsonBean bean = new CaseJsonBean();
		bean.setCaseJson(caseJson.toString());
		bean.setCaseParamJson(param.toString());
		return bean;
	}
}
