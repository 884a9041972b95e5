/*
 * Mutable progress record: whoever drives the run sets each field as it moves on, and only the
 * case id and type can be read back directly; the full state shows only through toString.
 */
package com.chinamobile.ots.engine.auto.model;

/**
 * Where a run stands: which case (id, type), its position, the total and the repeat count.
 */
public class CaseExecuteStatusObject {

	private String execute_case_id = "";
	private String execute_case_type = "";
	/**
	 * The counters start at 0 and are stored as given; nothing ties the index to the total.
	 */
	private int execute_case_index;
	private int total_case_count;
	private int execute_case_repeattime;
	private boolean executeFinish;

	public String getExecute_case_id() {
		return execute_case_id;
	}

	public void setExecute_case_id(String execute_case_id) {
		this.execute_case_id = execute_case_id;
	}

	public String getExecute_case_type() {
		return execute_case_type;
	}

	public void setExecute_case_type(String execute_case_type) {
		this.execute_case_type = execute_case_type;
	}

	public void setExecute_case_index(int execute_case_index) {
		this.execute_case_index = execute_case_index;
	}

	public void setTotal_case_count(int total_case_count) {
		this.total_case_count = total_case_count;
	}

	public void setExecute_case_repeattime(int execute_case_repeattime) {
		this.execute_case_repeattime = execute_case_repeattime;
	}

	public void setExecuteFinish(boolean executeFinish) {
		this.executeFinish = executeFinish;
	}

	@Override
	public String toString() {
		// E.g. id "04002", type "ping", index 2 of 5, repeat 1, not finished gives
		// "id=04002,type=ping,index=2,total=5,repeat=1,finish=false".
		return "id=" + execute_case_id + ",type=" + execute_case_type + ",index=" + execute_case_index + ",total="
				+ total_case_count + ",repeat=" + execute_case_repeattime + ",finish=" + executeFinish;
	}
}
