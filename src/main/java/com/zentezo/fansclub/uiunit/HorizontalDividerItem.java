/*
 * Builds a plain View per row; updateView sets its full-width height and its background each time.
 */
package com.zentezo.fansclub.uiunit;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.zentezo.fansclub.R;

import rainbowbox.uiframe.item.AbstractListItemData;

/** A full-width gap between list rows: the given height and background, or 8dp of the divider colour. */
public class HorizontalDividerItem extends AbstractListItemData {
    private Activity activity;
    private int height;
    private Drawable background;

    public HorizontalDividerItem(Activity activity) {
        // Converts 8dp to pixels: density 2.0 gives 16.5, truncated to 16, and density 1.5 gives
        // 12.5, so 12.
        this(activity, (int) (8 * activity.getResources().getDisplayMetrics().density + 0.5f), null);
    }

    public HorizontalDividerItem(Activity activity, int heightPx, Drawable background) {
        this.activity = activity;
        this.height = heightPx;
        this.background = background;
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        View view = new View(activity);
        updateView(view, position, parent);
        return view;
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {
        // Uses AbsListView.LayoutParams because the view sits directly in a list. They are set on
        // each bind so a reused view gets this row's height.
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        if (background != null) {
            view.setBackground(background);
        } else {
            // When no drawable is given, the content_divider colour resource fills the gap.
            view.setBackgroundResource(R.color.content_divider);
        }
    }
}
