/*
 * A no-op hook: register accepts a Context and does nothing with it.
 */
package com.zentezo.fansclub.utils;

import android.content.Context;

/** Registration with the share SDK, which this build does not carry: there is nothing to register. */
public class ShareUtils {

	public static void register(Context context) {
	}
}
