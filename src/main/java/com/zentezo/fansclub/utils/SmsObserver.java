/*
 * Fills in a verification code from SMS. Once registered on the SMS provider, every change there
 * starts a query for the newest inbox message. The first standalone six-digit run in its body is
 * written into the given EditText. registerContentObserver must come before any callback.
 * unregisterContentObserver pairs with it, since the resolver keeps a reference to this observer
 * until then.
 */
package com.zentezo.fansclub.utils;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Watches the SMS inbox and puts the 6-digit code of a newly arrived message into the code field. */
public class SmsObserver extends ContentObserver {
	private static final Uri SMS_URI = Uri.parse("content://sms");
	private static final Uri INBOX_URI = Uri.parse("content://sms/inbox");
	private final Activity activity;
	private final EditText codeInput;

	public SmsObserver(Activity activity, Handler handler, EditText codeInput) {
		super(handler);
		this.activity = activity;
		this.codeInput = codeInput;
	}

	public void registerContentObserver() {
		try {
			activity.getContentResolver().registerContentObserver(SMS_URI, true, this);
		} catch (SecurityException e) {
			LogUtils.e("SmsObserver", "no SMS access: " + e);
		}
	}

	public void unregisterContentObserver() {
		activity.getContentResolver().unregisterContentObserver(this);
	}

	@Override
	public void onChange(boolean selfChange) {
		Cursor cursor = null;
		try {
			// Sorted newest first by date, so moveToFirst lands on the latest message; only the
			// body column is read.
			cursor = activity.getContentResolver().query(INBOX_URI, new String[] { "body" }, null, null, "date desc");
			if (cursor != null && cursor.moveToFirst()) {
				// The lookarounds reject six digits inside a longer number: "code 1234567" has no
				// match, while "code 123456." matches 123456.
				Matcher m = Pattern.compile("(?<![0-9])[0-9]{6}(?![0-9])").matcher(cursor.getString(0));
				if (m.find()) {
					// onChange runs on the constructor's Handler, so this setText is on the UI
					// thread only when that Handler uses the main looper.
					codeInput.setText(m.group());
				}
			}
		} catch (SecurityException e) {
			LogUtils.e("SmsObserver", "no SMS access: " + e);
		} finally {
			// Closed in finally, so the cursor is released even when the query or the match
			// throws.
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
