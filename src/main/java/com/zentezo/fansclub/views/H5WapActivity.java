/*
 * Adds a launch helper to WapBrowserActivity that passes H5WapActivity.class to the parent's
 * helper, so callers need not name the class.
 */
package com.zentezo.fansclub.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import rainbowbox.uiframe.activity.WapBrowserActivity;

/** The app's in-app browser for its H5 pages. */
public class H5WapActivity extends WapBrowserActivity {

	public static Intent getLaunchMeIntent(Context context, String url, Class decoratorClass, Bundle extras) {
		return getLaunchMeIntent(context, H5WapActivity.class, url, decoratorClass, extras);
	}
}
