/*
 * Not cancelable, so Back does not close it; whoever shows it must call dismiss when the work
 * ends.
 */
package com.zentezo.fansclub.views;

import android.app.ProgressDialog;
import android.content.Context;

/** A modal spinner with a message, shown while a request runs. */
public class FcProgressDialog extends ProgressDialog {

	public FcProgressDialog(Context context, String message) {
		super(context);
		setMessage(message);
		setCancelable(false);
	}
}
