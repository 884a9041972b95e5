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

	public HintsDialog(Context context, int style, String title, String msg) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
		root.setPadding(pad, pad, pad, pad);
		TextView titleView = new TextView(context);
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
		if (style != STYLE_SINGLE_BUTTON) {
			Button cancel = new Button(context);
			cancel.setText(android.R.string.cancel);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			root.addView(cancel);
		}
		setContentView(root);
	}

	public void setHintsSpannableStringBuilder(SpannableStringBuilder builder) {
		hints.setText(builder);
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

	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.OnPositiveButtonClickListener(positive.getText().toString());
		} else {
			dismiss();
		}
	}
}
