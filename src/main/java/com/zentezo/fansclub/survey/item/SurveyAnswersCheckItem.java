/*
 * A multiple-choice row. showAnswer adds one CheckBox per option, ticked from the chosen set.
 * Every toggle rebuilds answer.option_id and reports whether anything is chosen.
 */
package com.zentezo.fansclub.survey.item;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.zentezo.fansclub.R;
import com.zentezo.fansclub.data.QuestionInfo;

import java.util.LinkedHashSet;
import java.util.Set;

/** A question with several choices: option_id is the chosen options' ids joined by ",", in option order. */
public class SurveyAnswersCheckItem extends SurveyAnswersBaseItem {
    /**
     * Holds the ids of the ticked options. It outlives each inflated view, so the boxes are
     * restored from it.
     */
    private Set<String> chosen = new LinkedHashSet<String>();

    public SurveyAnswersCheckItem(Activity activity, QuestionInfo info, int position) {
        super(activity, info, position);
    }

    @Override
    protected void showAnswer(View view) {
        LinearLayout checks = (LinearLayout) view.findViewById(R.id.survey_question_options);
        checks.setVisibility(View.VISIBLE);
        for (int i = 0; info.options != null && i < info.options.length; i++) {
            final QuestionInfo.Option option = info.options[i];
            CheckBox box = new CheckBox(activity);
            box.setText(option.content);
            // The state is set before the listener is attached, so restoring it does not run the
            // change handler.
            box.setChecked(chosen.contains(option.id));
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        chosen.add(option.id);
                    } else {
                        chosen.remove(option.id);
                    }
                    // Walks the options rather than the set, so ids follow option order: ticking 3
                    // and then 1, among options 1, 2, 3, gives "1,3". Unticking both leaves an
                    // empty string, so answered(false) is reported.
                    StringBuilder ids = new StringBuilder();
                    for (QuestionInfo.Option o : info.options) {
                        if (chosen.contains(o.id)) {
                            ids.append(ids.length() > 0 ? "," : "").append(o.id);
                        }
                    }
                    answer.option_id = ids.toString();
                    answered(!TextUtils.isEmpty(answer.option_id));
                }
            });
            checks.addView(box);
        }
    }
}
