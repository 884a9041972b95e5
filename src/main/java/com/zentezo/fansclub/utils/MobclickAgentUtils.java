/*
 * Both hooks are empty, so calls from an activity's onResume and onPause have no effect.
 */
package com.zentezo.fansclub.utils;

import android.app.Activity;

/** Page hooks of the analytics SDK, which this build does not carry: nothing is recorded. */
public class MobclickAgentUtils {

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}
}
