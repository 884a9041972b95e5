/*
 * A reply to an answer submit, carrying only the inherited result code and message.
 */
package com.zentezo.fansclub.resp;

public class AnswerQuestionResp extends BaseResp {
}
