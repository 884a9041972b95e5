/*
 * Finds its EditText and ImageView by type among its direct children at call time, not by id, so
 * the layout XML decides which views play those parts. onFinishInflate wires the clear-on-tap once
 * the children exist.
 */
package com.zentezo.fansclub.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * An input row: the EditText and the image beside it are the children the layout gives it. Tapping
 * the image clears the text.
 */
public class FcEditLayout extends LinearLayout {

	public FcEditLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditText getEditText() {
		// Null when no direct child is an EditText; setHint and the clear tap then throw
		// NullPointerException.
		return (EditText) child(EditText.class);
	}

	public void setRightImgVisibility(int visibility) {
		View img = child(ImageView.class);
		if (img != null) {
			img.setVisibility(visibility);
		}
	}

	public void setHint(String hint) {
		getEditText().setHint(hint);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		View img = child(ImageView.class);
		if (img != null) {
			img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getEditText().setText("");
				}
			});
		}
	}

	private View child(Class<?> type) {
		// Searches direct children only, in order, and returns the first match; nested views are
		// not searched.
		for (int i = 0; i < getChildCount(); i++) {
			if (type.isInstance(getChildAt(i))) {
				return getChildAt(i);
			}
		}
		return null;
	}
}
