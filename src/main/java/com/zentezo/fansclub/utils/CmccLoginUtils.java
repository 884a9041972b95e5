/*
 * Returns the AuthnHelper singleton, always built from the application context so that no activity
 * is handed to it.
 */
package com.zentezo.fansclub.utils;

import android.content.Context;

import com.cmcc.sso.sdk.auth.AuthnHelper;

/** Entry to the carrier's one-tap sign-in SDK. */
public class CmccLoginUtils {

	public static AuthnHelper getAuthnHelper(Context context) {
		return AuthnHelper.getInstance(context.getApplicationContext());
	}
}
