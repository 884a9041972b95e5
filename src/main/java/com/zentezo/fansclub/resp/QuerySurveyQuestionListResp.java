/*
 * A question list reply with two QuestionInfo array fields, question_list and questionList.
 */
package com.zentezo.fansclub.resp;

import com.zentezo.fansclub.data.QuestionInfo;

public class QuerySurveyQuestionListResp extends BaseResp {
	public QuestionInfo[] question_list;
	public QuestionInfo[] questionList;
}
