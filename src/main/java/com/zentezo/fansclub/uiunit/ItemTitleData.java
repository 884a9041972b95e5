/*
 * Inflates item_title and writes one fixed string into item_title_tv on every bind.
 */
package com.zentezo.fansclub.uiunit;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentezo.fansclub.R;

import rainbowbox.uiframe.item.AbstractListItemData;

/** A section title row: the title of a type (AppUtils.TITLE_TYPE_*), or a given text. */
public class ItemTitleData extends AbstractListItemData {
    private Activity activity;
    private String title;

    public ItemTitleData(Activity activity, int type) {
        // type indexes the item_title_types string array once, here. A type outside the array
        // throws ArrayIndexOutOfBoundsException at construction.
        this(activity, activity.getResources().getStringArray(R.array.item_title_types)[type]);
    }

    public ItemTitleData(Activity activity, String title) {
        this.activity = activity;
        this.title = title;
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        View view = activity.getLayoutInflater().inflate(R.layout.item_title, parent, false);
        updateView(view, position, parent);
        return view;
    }

    /**
     * Setting the text on every bind keeps a recycled view in step with this row.
     */
    @Override
    public void updateView(View view, int position, ViewGroup parent) {
        ((TextView) view.findViewById(R.id.item_title_tv)).setText(title);
    }
}
