/*
 * The base of the question rows. It holds the QuestionInfo, the AnswersInfo being built, the row's
 * question number and an optional status listener. getView inflates a fresh row each time and
 * calls the subclass's showAnswer, which fills the view from the stored answer and writes later
 * edits back through answered().
 */
package com.zentezo.fansclub.survey.item;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentezo.fansclub.R;
import com.zentezo.fansclub.data.AnswersInfo;
import com.zentezo.fansclub.data.QuestionInfo;
import com.zentezo.fansclub.survey.SurveyCallback;

import rainbowbox.uiframe.item.AbstractListItemData;

/** One question row: "position. title" over the answer views a subclass shows; the answer lives in the row. */
abstract class SurveyAnswersBaseItem extends AbstractListItemData {
    protected Activity activity;
    protected QuestionInfo info;
    /**
     * The answer lives in the row rather than in its views, so a re-inflated row shows what was
     * already entered. getTheAnswer returns this same object.
     */
    protected AnswersInfo answer = new AnswersInfo();
    private int position;
    private SurveyCallback.UpdateStatusCallback listener;

    SurveyAnswersBaseItem(Activity activity, QuestionInfo info, int position) {
        this.activity = activity;
        this.info = info;
        this.position = position;
        // Ties the answer to its question before any edit is made.
        answer.question_id = info.id;
    }

    public void setUpdateListener(SurveyCallback.UpdateStatusCallback listener) {
        this.listener = listener;
    }

    public AnswersInfo getTheAnswer() {
        return answer;
    }

    public int getPosition() {
        return position;
    }

    protected void answered(boolean isDone) {
        if (listener != null) {
            // Reports with the 1-based number given at construction, not the adapter position
            // passed to getView.
            listener.update(position, isDone);
        }
    }

    @Override
    public View getView(int pos, ViewGroup parent) {
        View view = activity.getLayoutInflater().inflate(R.layout.survey_question_item, parent, false);
        ((TextView) view.findViewById(R.id.survey_question_title)).setText(position + ". " + info.title);
        showAnswer(view);
        return view;
    }

    @Override
    public void updateView(View view, int pos, ViewGroup parent) {
    }

    /** Shows the answer views with the answer given so far and keeps it up to date. */
    protected abstract void showAnswer(View view);
}
