/*
 * A list footer row that shows a centred grey "nothing more" text. It styles the framework's hint
 * view each time that view is bound.
 */
package com.zentezo.fansclub.base;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentezo.fansclub.R;

import rainbowbox.uiframe.item.ListDownToBottomHintItem;

/** The row under a list's last item: a grey "nothing more" line. */
public class BaseEmptyHintItem extends ListDownToBottomHintItem {

    public BaseEmptyHintItem(Activity activity) {
        super(activity);
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {
        // The view must be a TextView; anything else fails this cast.
        TextView hint = (TextView) view;
        // 16 dp are converted to pixels and truncated: density 1.5 gives 24 px, and density 1.33
        // gives 21.28, which becomes 21.
        int pad = (int) (16 * mActivity.getResources().getDisplayMetrics().density);
        hint.setPadding(pad, pad, pad, pad);
        hint.setGravity(Gravity.CENTER);
        hint.setTextColor(mActivity.getResources().getColor(R.color.content_hint_text));
        hint.setText(R.string.empty_hint);
    }
}
