package com.zentezo.fansclub.data;

public class SurveyInfo {
	public int id;
	public int project_id;
	public int join_count;
	public String reward_remark;
}
