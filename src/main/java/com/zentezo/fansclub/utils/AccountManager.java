/*
 * Static validators; the order of the checks decides which message a bad input gets.
 */
package com.zentezo.fansclub.utils;

/** Input rules of the account screens: each check returns "" when the input passes, else the message to show. */
public class AccountManager {

	public static String isMobileNumberValid(String mobile) {
		if (mobile == null || mobile.length() == 0) {
			return "请填写手机号";
		}
		// matches() must cover the whole string: 11 digits starting with 1. So "12345678901"
		// passes and a 10-digit string fails.
		if (!mobile.matches("1[0-9]{10}")) {
			return "请输入正确的11位手机号";
		}
		return "";
	}

	public static String isPasswordValid(String password) {
		if (password == null || password.length() == 0) {
			return "请填写密码";
		}
		// Checked before the letter-and-digit rule, so a 5-character input gets the length
		// message.
		if (password.length() < 6 || password.length() > 32) {
			return "密码长度为6-32位";
		}
		if (!AppUtils.isPswValid(password)) {
			return "密码须同时包含字母和数字";
		}
		return "";
	}
}
