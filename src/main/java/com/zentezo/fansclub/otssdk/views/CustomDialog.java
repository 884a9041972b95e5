/*
 * Builds an AlertDialog through a chained builder that writes each setting straight into one
 * dialog, made when the builder is created.
 */
package com.zentezo.fansclub.otssdk.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** A confirmation dialog with a title, a message and two buttons. */
public class CustomDialog extends AlertDialog {

    protected CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        /**
         * create returns this same instance, so calling it twice yields one dialog, not two.
         */
        private final CustomDialog dialog;

        public Builder(Context context) {
            dialog = new CustomDialog(context);
        }

        public Builder setMessage(String message) {
            dialog.setMessage(message);
            return this;
        }

        public Builder setTitle(String title) {
            dialog.setTitle(title);
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            // AlertDialog closes itself after either button's listener runs, and a null listener
            // just closes it.
            dialog.setButton(BUTTON_POSITIVE, text, listener);
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_NEGATIVE, text, listener);
            return this;
        }

        public CustomDialog create() {
            return dialog;
        }
    }
}
