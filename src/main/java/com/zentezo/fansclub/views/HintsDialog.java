/*
 * Builds its whole view in code: a vertical column of title, message, positive button and cancel
 * button, with the cancel button shown or hidden by style. The positive button calls onClick,
 * which uses whichever listener a setButton overload set last. The cancel button always dismisses,
 * then calls negativeListener, which only the four-argument setButton sets. Labels stay the
 * platform OK and Cancel strings until a setButton or setpositive call changes them.
 */
package com.zentezo.fansclub.views;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A title, a message and a positive button (STYLE_DEFAULT adds a cancel button). */
public class HintsDialog extends BaseDialog implements View.OnClickListener {
	public static final int STYLE_DEFAULT = 0;
	public static final int STYLE_SINGLE_BUTTON = 1;

	private final TextView hints;
	private final Button positive;
	private ButtonListener listener;
	private final TextView titleView;
	private Button cancel;
	private ButtonListener negativeListener;

	public HintsDialog(Context context, String title, String msg) {
		this(context, STYLE_DEFAULT, title, msg);
	}

	public HintsDialog(Context context, int style, String title, String msg) {
		super(context);
		// Must come before setContentView, which the constructor calls last.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		// 16 dp in pixels, truncated; the same value pads the column and spaces the message.
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);
		titleView = new TextView(context);
		titleView.setText(title);
		titleView.setTextSize(18);
		root.addView(titleView);
		hints = new TextView(context);
		hints.setText(msg);
		hints.setPadding(0, pad, 0, pad);
		root.addView(hints);
		positive = new Button(context);
		positive.setText(android.R.string.ok);
		positive.setOnClickListener(this);
		root.addView(positive);
		// Always created, even for STYLE_SINGLE_BUTTON, so setStyle can show it again later.
		cancel = new Button(context);
		cancel.setText(android.R.string.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (negativeListener != null) {
					// Reuses the positive callback type; the negative listener receives the cancel
					// button's label.
					negativeListener.OnPositiveButtonClickListener(cancel.getText().toString());
				}
			}
		});
		root.addView(cancel);
		// Any style other than STYLE_SINGLE_BUTTON, including unknown values, shows the cancel
		// button.
		setStyle(style);
		setContentView(root);
	}

	public void setHintsSpannableStringBuilder(SpannableStringBuilder builder) {
		hints.setText(builder);
	}

	public void setTitleSpannableStringBuilder(SpannableStringBuilder builder) {
		titleView.setText(builder);
	}

	/** STYLE_SINGLE_BUTTON hides the second button. */
	public void setStyle(int style) {
		cancel.setVisibility(style == STYLE_SINGLE_BUTTON ? View.GONE : View.VISIBLE);
	}

	/** The hint picture: this dialog shows none. */
	public void isShowHintImg(boolean show) {
	}

	/** The buttons' listeners and labels; each button closes the dialog before its listener runs. */
	public void setButton(ButtonListener positiveListener, ButtonListener negativeListener, int positiveRes, int negativeRes) {
		// A non-null negativeListener also changes onClick: the positive button then dismisses
		// before calling its listener.
		this.listener = positiveListener;
		this.negativeListener = negativeListener;
		positive.setText(positiveRes);
		cancel.setText(negativeRes);
	}

	public void setButton(ButtonListener listener, int... labelRes) {
		this.listener = listener;
		// The ints are string resource ids. None keeps the current labels, one sets only the
		// positive label, and a second also sets the cancel label.
		if (labelRes.length > 0) {
			positive.setText(labelRes[0]);
		}
		if (labelRes.length > 1) {
			cancel.setText(labelRes[1]);
		}
	}

	public void setpositive(String text) {
		positive.setText(text);
	}

	public void setButton(ButtonListener listener) {
		this.listener = listener;
	}

	public void setButton(ButtonListener listener, String positiveText) {
		this.listener = listener;
		positive.setText(positiveText);
	}

	/** labels[0]: the positive button's text. */
	public void setButton(ButtonListener listener, String[] labels) {
		// Only the first element is read; an empty array throws ArrayIndexOutOfBoundsException.
		setButton(listener, labels[0]);
	}

	@Override
	public void onClick(View v) {
		// With a listener but no negative listener, the dialog stays open and the listener must
		// dismiss it; with no listener at all, a click only closes it.
		if (listener != null) {
			if (negativeListener != null) {
				dismiss();
			}
			// The label is read at click time, so a later setpositive changes what the listener
			// receives.
			listener.OnPositiveButtonClickListener(positive.getText().toString());
		} else {
			dismiss();
		}
	}
}
