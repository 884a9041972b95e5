/*
 * Plain bean for one parsed case: the descriptive case.json values sit beside the locations of the
 * case's parameter file and script, plus the parameter text itself. Strings start empty, not null,
 * and setters store whatever they are given.
 */
package com.chinamobile.ots.engine.auto.model;

/**
 * One case as case.json describes it, with the paths of its parameter JSON and script.
 */
public class CaseItem {

	/**
	 * CaseObject puts this value into every report file name, so it has to be set before that name
	 * is first built.
	 */
	private String baseStandardNum = "";
	private String childFileName = "";
	private boolean configflag;
	private String createtime = "";
	private String taskitemname = "";
	private String testDomain = "";
	private String version = "";
	private String casenumber = "";
	/**
	 * The paths and the inline parameter text are separate fields; nothing here keeps them
	 * consistent.
	 */
	private String caseParamPath = "";
	private String caseScriptPath = "";
	private String caseParam = "";

	public String getBaseStandardNum() {
		return baseStandardNum;
	}

	public void setBaseStandardNum(String baseStandardNum) {
		this.baseStandardNum = baseStandardNum;
	}

	public String getChildFileName() {
		return childFileName;
	}

	public void setChildFileName(String childFileName) {
		this.childFileName = childFileName;
	}

	public void setConfigflag(boolean configflag) {
		this.configflag = configflag;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getTaskitemname() {
		return taskitemname;
	}

	public void setTaskitemname(String taskitemname) {
		this.taskitemname = taskitemname;
	}

	public void setTestDomain(String testDomain) {
		this.testDomain = testDomain;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getCasenumber() {
		return casenumber;
	}

	public void setCasenumber(String casenumber) {
		this.casenumber = casenumber;
	}

	public String getCaseParamPath() {
		return caseParamPath;
	}

	public void setCaseParamPath(String caseParamPath) {
		this.caseParamPath = caseParamPath;
	}

	public String getCaseScriptPath() {
		return caseScriptPath;
	}

	public void setCaseScriptPath(String caseScriptPath) {
		this.caseScriptPath = caseScriptPath;
	}

	public String getCaseParam() {
		return caseParam;
	}

	public void setCaseParam(String caseParam) {
		this.caseParam = caseParam;
	}
}
