/*
 * The password reset screen. The code button asks AppUtils to send an SMS code to the entered
 * phone. The submit button checks the fields, in order: phone present, code present, phone format,
 * password format, then that both password fields match. Only when every check passes does it send
 * mobile, code and new password as JSON to the resetUserPassword operation. Success shows a toast
 * and closes the screen. A failure shows the gateway's message.
 */
package com.zentezo.fansclub.account;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.android.json.stream.JsonObjectReader;
import com.zentezo.fansclub.R;
import com.zentezo.fansclub.base.BaseJsonDataParser;
import com.zentezo.fansclub.base.BaseStringEntity;
import com.zentezo.fansclub.resp.ResetUserPasswordResp;
import com.zentezo.fansclub.utils.AccountManager;
import com.zentezo.fansclub.utils.AppUtils;
import com.zentezo.fansclub.utils.DataLoaderUtils;
import com.zentezo.fansclub.views.FcToast;

import org.json.JSONObject;

/** Forgot password: phone, the SMS code sent to it and a new password (op resetUserPassword). */
public class ResetPasswordActivity extends BaseAccountActivity implements View.OnClickListener {
	private EditText phoneEdit;
	private EditText codeEdit;
	private EditText passwordEdit;
	private EditText rePasswordEdit;
	private View codeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		getTitleBar().setTitle(getString(R.string.reset_password));
		phoneEdit = (EditText) findViewById(R.id.reset_phone_edittext);
		codeEdit = (EditText) findViewById(R.id.reset_validate_edittext);
		passwordEdit = (EditText) findViewById(R.id.reset_password_edittext);
		rePasswordEdit = (EditText) findViewById(R.id.reset_re_password_edittext);
		codeButton = findViewById(R.id.get_validate_code_btn);
		// Both buttons share this activity as their listener, and onClick tells them apart by view
		// id.
		codeButton.setOnClickListener(this);
		findViewById(R.id.reset_submit_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The phone number is read before branching because the code request needs it as well.
		String mobile = phoneEdit.getText().toString();
		if (v.getId() == R.id.get_validate_code_btn) {
			// The code request skips the empty-field checks here, so any validation of the number
			// is left to AppUtils.getSmsValidCode.
			AppUtils.getSmsValidCode(this, mobile, codeEdit, codeButton);
			return;
		}
		// The code field is checked with the password-or-code prompt. The || stops at the first
		// empty field, so only one toast is shown.
		if (isMobileInputEmpty(mobile) || isPasswordInputEmpty(codeEdit.getText().toString())) {
			return;
		}
		String password = passwordEdit.getText().toString();
		// The AccountManager checks return "" when the value is valid and a message otherwise. The
		// password is checked only if the phone passed, so with both bad the phone's message is
		// shown.
		String check = AccountManager.isMobileNumberValid(mobile);
		if (check.equals("")) {
			check = AccountManager.isPasswordValid(password);
		}
		if (!check.equals("")) {
			FcToast.showShortToast(this, check);
		} else if (!password.equals(rePasswordEdit.getText().toString())) {
			FcToast.showShortToast(this, "两次密码输入不一致");
		} else {
			submit(mobile, password);
		}
	}

	private void submit(String mobile, String password) {
		BaseStringEntity entity = null;
		try {
			JSONObject data = new JSONObject();
			data.put("mobile", mobile);
			data.put("sms_valid_code", codeEdit.getText().toString());
			data.put("new_password", password);
			// If building the JSON or the entity throws, entity stays null and is still passed to
			// loadUrl.
			entity = new BaseStringEntity(data.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		DataLoaderUtils.loadUrl(this, "resetUserPassword", entity, new BaseJsonDataParser(this) {
			@Override
			protected Object readData(JsonObjectReader reader) {
				ResetUserPasswordResp resp = new ResetUserPasswordResp();
				try {
					// Any parse error is only printed, and the response object is returned however
					// far it was filled.
					reader.readObject(resp);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return resp;
			}

			@Override
			protected void onSuccess(Object data) {
				FcToast.showShortToast(mContext, "密码重置成功，请用新密码登录");
				// finish() closes this screen after a reset, returning to the screen below it.
				finish();
			}

			@Override
			protected void onFail(int ret, String message) {
				FcToast.showShortToast(mContext, message);
			}
		});
	}
}
