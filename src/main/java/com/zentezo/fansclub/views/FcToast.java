/*
 * Static shortcuts that build and show a Toast at once; the two differ only in the duration
 * constant.
 */
package com.zentezo.fansclub.views;

import android.content.Context;
import android.widget.Toast;

public class FcToast {

	public static void showShortToast(Context context, CharSequence text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToast(Context context, CharSequence text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
