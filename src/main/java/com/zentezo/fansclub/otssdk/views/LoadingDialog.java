/*
 * A ProgressDialog whose setTitle(String) overload writes the message line instead. A CharSequence
 * argument still reaches the dialog's own title.
 */
package com.zentezo.fansclub.otssdk.views;

import android.app.ProgressDialog;
import android.content.Context;

/** The spinner the test screens show while they load cases or upload a report. */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    public void setTitle(String title) {
        setMessage(title);
    }
}
