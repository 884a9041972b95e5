/*
 * A CountDownTimer bound to one TextView. The constructor remembers the view's current text. Each
 * tick disables the view and shows whole seconds left, and onFinish restores the text and enables
 * it. When the view is a RoundTextView, its fill also switches between a grey and a blue colour
 * resource. Calling start() on the timer sets all this going.
 */
package com.zentezo.fansclub.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.zentezo.fansclub.R;
import com.zentezo.fansclub.views.RoundTextView;

/** Count-down on a "get code" button: disabled and showing the seconds left, then enabled with its text back. */
public class TimeCountUtil extends CountDownTimer {
	private final TextView button;
	private final CharSequence text;

	public TimeCountUtil(long millisInFuture, long countDownInterval, TextView button) {
		super(millisInFuture, countDownInterval);
		this.button = button;
		// Captured once here, so the label must already be set for onFinish to put it back.
		this.text = button.getText();
	}

	public TimeCountUtil(long millisInFuture, long countDownInterval, Context context, RoundTextView button) {
		// The Context argument is ignored; this only delegates.
		this(millisInFuture, countDownInterval, button);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		button.setEnabled(false);
		// Rounds up: 59001 ms gives (59001 + 999) / 1000 = 60, and 1 ms still shows 1s, never 0s.
		button.setText((millisUntilFinished + 999) / 1000 + "s");
		fill(R.color.common_gray_bg);
	}

	@Override
	public void onFinish() {
		button.setEnabled(true);
		button.setText(text);
		fill(R.color.zc_blue_main);
	}

	private void fill(int colorRes) {
		if (button instanceof RoundTextView) {
			((RoundTextView) button).setBackground_fillcolor(button.getResources().getColor(colorRes));
		}
	}
}
