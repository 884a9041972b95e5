/*
 * A survey list reply with a SurveyInfo array and total_count; SearchDataFactory filters
 * survey_list.
 */
package com.zentezo.fansclub.resp;

import com.zentezo.fansclub.data.SurveyInfo;

public class QuerySurveyListResp extends BaseResp {
	public SurveyInfo[] survey_list;
	public int total_count;
}
