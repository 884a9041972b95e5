/*
 * Two callback interfaces that the answer page implements. SurveySubmitItem calls submitAnswers,
 * and the question rows call update with their number and state.
 */
package com.zentezo.fansclub.survey;

/** What the survey answer page's rows report back to it. */
public class SurveyCallback {

    /** The submit row was tapped. */
    public interface SurveySubmitCallback {
        void submitAnswers();
    }

    /** Question number id (1-based) is now answered or not. */
    public interface UpdateStatusCallback {
        void update(int id, boolean isDone);
    }
}
