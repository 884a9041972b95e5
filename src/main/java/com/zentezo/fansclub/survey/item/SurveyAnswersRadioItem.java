/*
 * A single-choice row. showAnswer adds one RadioButton per option to a plain LinearLayout, keeps
 * them exclusive by hand and stores the tapped option's id.
 */
package com.zentezo.fansclub.survey.item;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.zentezo.fansclub.R;
import com.zentezo.fansclub.data.QuestionInfo;

/** A question with one choice: option_id is the chosen option's id. */
public class SurveyAnswersRadioItem extends SurveyAnswersBaseItem {

    public SurveyAnswersRadioItem(Activity activity, QuestionInfo info, int position) {
        super(activity, info, position);
    }

    @Override
    protected void showAnswer(View view) {
        final LinearLayout group = (LinearLayout) view.findViewById(R.id.survey_question_options);
        group.setVisibility(View.VISIBLE);
        for (int i = 0; info.options != null && i < info.options.length; i++) {
            final QuestionInfo.Option option = info.options[i];
            RadioButton button = new RadioButton(activity);
            button.setText(option.content);
            // answer.option_id starts as null, so nothing is checked until a choice is made;
            // option.id must not be null here.
            button.setChecked(option.id.equals(answer.option_id));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    answer.option_id = option.id;
                    // The buttons are not in a RadioGroup, so this loop unchecks every other
                    // child. It casts each child, so the layout must hold only these buttons.
                    for (int j = 0; j < group.getChildCount(); j++) {
                        ((RadioButton) group.getChildAt(j)).setChecked(group.getChildAt(j) == v);
                    }
                    // A tap always leaves one option chosen, so the row is always reported as
                    // done.
                    answered(true);
                }
            });
            group.addView(button);
        }
    }
}
