/*
 * Sets the window's status-bar colour from the R.color.status_bar_red resource;
 * Window.setStatusBarColor needs API 21 or later.
 */
package com.zentezo.fansclub.utils;

import android.app.Activity;

import com.zentezo.fansclub.R;

public class StatusBarUtil {

	/** Gives the status bar the app's main colour. */
	public static void setColorRed(Activity activity) {
		activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.status_bar_red));
	}
}
