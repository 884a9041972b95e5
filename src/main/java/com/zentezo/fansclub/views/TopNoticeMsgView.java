/*
 * A padded TextView on a light yellow background. attachToActivity places it at the top of the
 * activity's content FrameLayout, above the screen's own views, and a tap removes it from its
 * parent. setMsg fills it from MessageInfo.content.
 */
package com.zentezo.fansclub.views;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zentezo.fansclub.data.MessageInfo;

/** A notice line over the top of a screen; a tap removes it. */
public class TopNoticeMsgView extends TextView {

	public TopNoticeMsgView(Activity activity) {
		super(activity);
		setBackgroundColor(Color.rgb(0xff, 0xf3, 0xc4));
		// 8 dp in pixels, truncated, on all four sides.
		int pad = (int) (8 * activity.getResources().getDisplayMetrics().density);
		setPadding(pad, pad, pad, pad);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((ViewGroup) getParent()).removeView(TopNoticeMsgView.this);
			}
		});
	}

	public void setMsg(MessageInfo msg) {
		setText(msg.content);
	}

	public void attachToActivity(Activity activity) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// Adding it while it still has a parent throws IllegalStateException, so it can be
		// attached again only after a tap has removed it.
		content.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
	}
}
