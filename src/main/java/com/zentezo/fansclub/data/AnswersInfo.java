/*
 * One answer in a survey submission, keyed by question_id.
 */
package com.zentezo.fansclub.data;

/** The answer to one question: chosen option ids ("1,3" for several), or the text. */
public class AnswersInfo {
	public int question_id;
	public String option_id;
	public String content;
}
