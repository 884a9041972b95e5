/*
 * A single-survey reply that wraps one SurveyInfo in survey_info.
 */
package com.zentezo.fansclub.resp;

import com.zentezo.fansclub.data.SurveyInfo;

public class QuerySurveyInfoResp extends BaseResp {
	public SurveyInfo survey_info;
}
