/*
 * A plain Dialog subclass shared by the app's dialogs. Its one callback type is also used for
 * HintsDialog's cancel button, which passes its own label.
 */
package com.zentezo.fansclub.views;

import android.app.Dialog;
import android.content.Context;

/** The app's dialogs; ButtonListener hears the positive button with its text. */
public class BaseDialog extends Dialog {

	public BaseDialog(Context context) {
		super(context);
	}

	public interface ButtonListener {
		void OnPositiveButtonClickListener(String btnString);
	}
}
