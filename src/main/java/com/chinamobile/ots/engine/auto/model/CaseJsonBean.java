/*
 * Two JSON texts carried as plain strings, both empty by default; ExtCaseCreator fills them, and
 * AutoEngineManager passes a list of them to CaseExecutor.
 */
package com.chinamobile.ots.engine.auto.model;

/**
 * A case given as text: the case.json content and the capability's parameter JSON.
 */
public class CaseJsonBean {

	private String caseJson = "";
	private String caseParamJson = "";

	public String getCaseJson() {
		return caseJson;
	}

	public void setCaseJson(String caseJson) {
		this.caseJson = caseJson;
	}

	public String getCaseParamJson() {
		return caseParamJson;
	}

	public void setCaseParamJson(String caseParamJson) {
		this.caseParamJson = caseParamJson;
	}
}
