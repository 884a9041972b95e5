/*
 * Fills the survey_answers_header layout from values fixed at construction. getView inflates the
 * layout and delegates to updateView, which writes the name, subtitle, reward and status.
 */
package com.zentezo.fansclub.survey.item;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentezo.fansclub.R;
import com.zentezo.fansclub.utils.AppUtils;

import rainbowbox.uiframe.item.AbstractListItemData;

/** The head of the survey answer page: the survey's name, its subtitle, its reward and whether it is done. */
public class SurveyAnswersHeaderListItemData extends AbstractListItemData {
    private Activity activity;
    private String name;
    private String showname;
    private String hfb;
    /**
     * Stays 0 until upDateStatus sets it to 1; AppUtils.setStatusTv turns it into the status
     * label.
     */
    private int status;

    public SurveyAnswersHeaderListItemData(Activity activity, int surveyId, String name, String showname, String hfb,
            int projectId) {
        this.activity = activity;
        this.name = name;
        this.showname = showname;
        this.hfb = hfb;
    }

    /** The survey has been done. */
    public void upDateStatus() {
        // The change appears at the next updateView; this method refreshes no view itself.
        status = 1;
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        View view = activity.getLayoutInflater().inflate(R.layout.survey_answers_header, parent, false);
        updateView(view, position, parent);
        return view;
    }

    /**
     * Rewrites every field on each call, so a recycled view never shows another survey's text. A
     * null hfb leaves the reward text empty instead of formatting null.
     */
    @Override
    public void updateView(View view, int position, ViewGroup parent) {
        ((TextView) view.findViewById(R.id.survey_header_name)).setText(name);
        ((TextView) view.findViewById(R.id.survey_header_showname)).setText(showname);
        ((TextView) view.findViewById(R.id.survey_header_hfb)).setText(hfb == null ? "" : activity.getString(R.string.survey_hfb, hfb));
        AppUtils.setStatusTv(activity, (TextView) view.findViewById(R.id.survey_header_status), status);
    }
}
