/*
 * A base for the account screens that adds input checks. Each check shows a short toast and
 * returns true when a field is blank, so callers can stop early.
 */
package com.zentezo.fansclub.account;

import android.text.TextUtils;

import com.zentezo.fansclub.BaseActivity;
import com.zentezo.fansclub.views.FcToast;

/** The account screens' base: the empty-field checks they share. */
public class BaseAccountActivity extends BaseActivity {

	/** True (after a prompt) when no phone number was entered. */
	protected boolean isMobileInputEmpty(String mobile) {
		// TextUtils.isEmpty treats both null and "" as empty, but a string of spaces passes.
		if (TextUtils.isEmpty(mobile)) {
			FcToast.showShortToast(this, "请输入手机号");
			return true;
		}
		return false;
	}

	/** True (after a prompt) when no password or code was entered. */
	protected boolean isPasswordInputEmpty(String password) {
		if (TextUtils.isEmpty(password)) {
			FcToast.showShortToast(this, "请输入密码或验证码");
			return true;
		}
		return false;
	}
}
