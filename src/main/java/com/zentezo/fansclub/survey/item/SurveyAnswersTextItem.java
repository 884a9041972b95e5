/*
 * A free-text row. showAnswer shows the EditText with the saved content and copies every edit back
 * into answer.content. It reports done when the trimmed text is non-empty.
 */
package com.zentezo.fansclub.survey.item;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.zentezo.fansclub.R;
import com.zentezo.fansclub.data.QuestionInfo;

/** A question answered in words: content is the text typed. */
public class SurveyAnswersTextItem extends SurveyAnswersBaseItem {

    public SurveyAnswersTextItem(Activity activity, QuestionInfo info, int position) {
        super(activity, info, position);
    }

    @Override
    protected void showAnswer(View view) {
        EditText edit = (EditText) view.findViewById(R.id.survey_answer_edt);
        edit.setVisibility(View.VISIBLE);
        // The text is filled in before the watcher is attached, so restoring saved text does not
        // count as an edit.
        edit.setText(answer.content);
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed before it is stored: "  ok " is saved as "ok", and spaces
                // alone report not done.
                answer.content = s.toString().trim();
                answered(!TextUtils.isEmpty(answer.content));
            }
        });
    }
}
