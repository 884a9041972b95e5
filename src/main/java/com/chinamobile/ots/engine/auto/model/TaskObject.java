/*
 * Holds one test plan in memory: its settings (id, name, execution type and time, repeat count,
 * interval, order, report and log paths, heartbeat) and the case entries it runs. Two shapes of
 * case entry exist side by side. TaskItem carries its own task and item ids and lives in the
 * public taskItemList. TaskItemV3 has only a script file, script item and name, and is reached
 * through getTaskItemListV3. SequenceInfo groups ordering data per sequence as strings, with its
 * CaseList selections. The class has no logic: setters only store values, and many fields have no
 * getter here.
 */
package com.chinamobile.ots.engine.auto.model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A plan (task) from a Task.json or Task.conf zip: its settings and the case zips it runs.
 */
public class TaskObject {

	/**
	 * Public and mutable, so callers add TaskItem entries straight to it; it starts empty.
	 */
	public List<TaskItem> taskItemList = new ArrayList<TaskItem>();

	/**
	 * String fields start as "" rather than null, so a reader can concatenate them or test their
	 * length without a null check.
	 */
	private String filePath = "";
	private long taskID;
	private String taskname = "";
	private int exectype;
	private long exectime;
	private int resultType;
	/**
	 * interval, execorder and repeattimes default to 1 when no setter is called.
	 */
	private int interval = 1;
	private int execorder = 1;
	private int repeattimes = 1;
	private int taskitemnum;
	private int excuteid;
	private int heartbeat;
	private int heartbeatInterval;
	private String reportPath = "";
	private String zipLogPath = "";
	private boolean priority;
	private ArrayList<SequenceInfo> sequenceinfo = new ArrayList<SequenceInfo>();
	private List<TaskItemV3> taskItemListV3 = new ArrayList<TaskItemV3>();

	/**
	 * Inner (non-static) class, so an instance can only be made through an existing TaskObject,
	 * e.g. task.new TaskItem().
	 */
	public class TaskItem {
		public long taskID;
		public int taskItemid;
		public String taskitemname;
		public String scriptitem;
		public File scriptFile;
	}

	public class TaskItemV3 {
		public File scriptFile;
		public String scriptitem;
		public String taskitemname;
	}

	public class SequenceInfo {
		/**
		 * Every sequence setting is kept as the raw string given; nothing in this class parses
		 * them.
		 */
		private String caseamount, executemode, executetime, order, precaseNo, prewait;
		private ArrayList<CaseList> caselist = new ArrayList<CaseList>();

		public class CaseList {
			public String select;

			public CaseList(String select) {
				this.select = select;
			}
		}

		public void setCaseamount(String caseamount) {
			this.caseamount = caseamount;
		}

		public void setExecutemode(String executemode) {
			this.executemode = executemode;
		}

		public void setExecutetime(String executetime) {
			this.executetime = executetime;
		}

		public void setOrder(String order) {
			this.order = order;
		}

		public void setPrecaseNo(String precaseNo) {
			this.precaseNo = precaseNo;
		}

		public void setPrewait(String prewait) {
			this.prewait = prewait;
		}

		/**
		 * Stores the list reference without copying it, so later changes to the passed list show
		 * up here.
		 */
		public void setCaselist(ArrayList<CaseList> caselist) {
			this.caselist = caselist;
		}
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public long getTaskID() {
		return taskID;
	}

	public void setTaskID(long taskID) {
		this.taskID = taskID;
	}

	public String getTaskname() {
		return taskname;
	}

	public void setTaskname(String taskname) {
		this.taskname = taskname;
	}

	public void setExectype(int exectype) {
		this.exectype = exectype;
	}

	public void setExectime(long exectime) {
		this.exectime = exectime;
	}

	public int getResultType() {
		return resultType;
	}

	public void setResultType(int resultType) {
		this.resultType = resultType;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public void setExecorder(int execorder) {
		this.execorder = execorder;
	}

	public int getRepeattimes() {
		return repeattimes;
	}

	public void setRepeattimes(int repeattimes) {
		this.repeattimes = repeattimes;
	}

	public void setTaskitemnum(int taskitemnum) {
		this.taskitemnum = taskitemnum;
	}

	public int getExcuteid() {
		return excuteid;
	}

	public void setExcuteid(int excuteid) {
		this.excuteid = excuteid;
	}

	public void setHeartbeat(int heartbeat) {
		this.heartbeat = heartbeat;
	}

	public void setHeartbeatInterval(int heartbeatInterval) {
		this.heartbeatInterval = heartbeatInterval;
	}

	public void setReportPath(String reportPath) {
		this.reportPath = reportPath;
	}

	public void setZipLogPath(String zipLogPath) {
		this.zipLogPath = zipLogPath;
	}

	public void setPriority(boolean priority) {
		this.priority = priority;
	}

	public void setSequenceinfo(ArrayList<SequenceInfo> sequenceinfo) {
		this.sequenceinfo = sequenceinfo;
	}

	public List<TaskItemV3> getTaskItemListV3() {
		return taskItemListV3;
	}

	/**
	 * Replaces the reference itself; the list passed in is the one getTaskItemListV3 returns
	 * afterwards.
	 */
	public void setTaskItemListV3(List<TaskItemV3> taskItemListV3) {
		this.taskItemListV3 = taskItemListV3;
	}
}
