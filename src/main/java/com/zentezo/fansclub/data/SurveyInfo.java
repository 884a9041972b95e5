/*
 * A bean for one survey's listing: ids, participant count, reward text, dates, images and the
 * user's status.
 */
package com.zentezo.fansclub.data;

public class SurveyInfo {
	public int id;
	public int project_id;
	public int join_count;
	public String reward_remark;
	public String name;
	public String objective;
	public String start_time;
	public String end_time;
	public String small_img;
	public String big_img;
	/** "1": the user has done it. */
	public String status;
	public String hfb;
}
