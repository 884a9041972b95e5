/*
 * setBackground_fillcolor replaces the background with a new GradientDrawable on every call. It
 * rounds the corners by 4 dp and fills with the given ARGB colour value, not a resource id.
 */
package com.zentezo.fansclub.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

/** A text button on a rounded, filled background. */
public class RoundTextView extends TextView {

	public RoundTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBackground_fillcolor(int color) {
		GradientDrawable background = new GradientDrawable();
		background.setCornerRadius(getResources().getDisplayMetrics().density * 4);
		background.setColor(color);
		setBackground(background);
	}
}
