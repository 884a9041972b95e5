/*
 * A row with one button: updateView binds survey_submit_btn so that a tap calls the callback given
 * at construction.
 */
package com.zentezo.fansclub.survey.item;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.zentezo.fansclub.R;
import com.zentezo.fansclub.survey.SurveyCallback;

import rainbowbox.uiframe.item.AbstractListItemData;

/** The submit button under the questions. */
public class SurveySubmitItem extends AbstractListItemData {
    private Activity activity;
    private SurveyCallback.SurveySubmitCallback callback;

    /**
     * callback must be non-null, because a tap calls it directly.
     */
    public SurveySubmitItem(Activity activity, SurveyCallback.SurveySubmitCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        View view = activity.getLayoutInflater().inflate(R.layout.survey_submit_item, parent, false);
        updateView(view, position, parent);
        return view;
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {
        // A new listener is set on every bind and replaces the old one, so a recycled view calls
        // this row's callback.
        view.findViewById(R.id.survey_submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.submitAnswers();
            }
        });
    }
}
