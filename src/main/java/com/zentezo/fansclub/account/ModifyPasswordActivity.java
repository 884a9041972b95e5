/*
 * Lets the user change the password for the mobile number stored in FcSharedPreference. initViews
 * prefills that number, and one shared TextWatcher keeps the clear buttons and hint labels in step
 * with the fields. onClick sends the submit button through validateInputs before
 * submitPasswordChange posts JSON to modifyUserPassword. The reply goes to the dataParser built in
 * initDataParser: onSuccess returns result code 1 to the caller, opens LoginActivity and closes
 * this screen, while onFail shows the server message. onCreate sets the layout before initViews
 * and builds dataParser before any submit can use it.
 */
package com.zentezo.fansclub.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.json.stream.JsonObjectReader;
import com.zentezo.fansclub.BaseActivity;
import com.zentezo.fansclub.R;
import com.zentezo.fansclub.config.FcSharedPreference;
import com.zentezo.fansclub.resp.ResetUserPasswordResp;
import com.zentezo.fansclub.utils.AccountManager;
import com.zentezo.fansclub.base.BaseJsonDataParser;
import com.zentezo.fansclub.utils.DataLoaderUtils;
import com.zentezo.fansclub.views.FcToast;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import rainbowbox.imageloader.IViewDrawableLoader;
import rainbowbox.uiframe.loader.ViewDrawableLoader;

public class ModifyPasswordActivity extends BaseActivity implements
		TextWatcher, View.OnClickListener {
	private EditText originalPasswordEdit;
	private EditText newPasswordEdit;
	private EditText rePasswordEdit;
	private View submitButton;
	private IViewDrawableLoader imageLoader;
	private TextView usernamePlaceholder;
	private TextView passwordPlaceholder;
	private TextView originalPasswordPlaceholder;
	private TextView usernameText;
	private View originalPasswordClean;
	private View newPasswordClean;
	private View rePasswordClean;
	private TextView rePasswordPlaceholder;
	/**
	 * Created once in initDataParser and passed to every DataLoaderUtils.loadUrl call from this
	 * screen.
	 */
	private BaseJsonDataParser dataParser;
	/**
	 * The intent that launched this screen, handed back through setResult when the change
	 * succeeds.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifiy_password_zc);
		initLoaderAndIntent();
		initTitleBar();
		initViews();
		initDataParser();
	}

	private void initDataParser() {
		dataParser = new BaseJsonDataParser(mContext) {

			@Override
			protected Object readData(JsonObjectReader jor) {
				ResetUserPasswordResp resp = new ResetUserPasswordResp();
				try {
					jor.readObject(resp);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return resp;
			}

			@Override
			protected void onSuccess(Object obj) {
				final ResetUserPasswordResp resp = (ResetUserPasswordResp) obj;
				// The toast, setResult and activity switch are wrapped in runOnUiThread, so they
				// run on the main thread whichever thread delivers the callback.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						FcToast.showShortToast(mContext, "密码修改成功");
						// Result code 1 with the launching intent reports success to the caller.
						// finish() then removes this screen, so Back from LoginActivity does not
						// return here.
						setResult(1, intent);
						Intent ii = new Intent(mContext, LoginActivity.class);
						startActivity(ii);
						finish();

					}
				});
			}

			@Override
			protected void onFail(int errorCode, String msg) {
				// Unlike onSuccess, the failure toast is shown directly, without runOnUiThread.
				FcToast.showShortToast(mContext, msg);
			}
		};
	}

	private void initLoaderAndIntent() {
		imageLoader = new ViewDrawableLoader(this);
		intent = getIntent();
	}

	private void initViews() {
		usernameText = (TextView) findViewById(R.id.username_edittext);
		originalPasswordEdit = (EditText) findViewById(R.id.original_password_edittext);
		rePasswordEdit = (EditText) findViewById(R.id.re_password_edittext);
		newPasswordEdit = (EditText) findViewById(R.id.password_edittext);
		submitButton = findViewById(R.id.submit_btn);
		usernamePlaceholder = (TextView) findViewById(R.id.placeholder_username);
		passwordPlaceholder = (TextView) findViewById(R.id.placeholder_password);
		originalPasswordPlaceholder = (TextView) findViewById(R.id.placeholder_original_password);
		rePasswordPlaceholder = (TextView) findViewById(R.id.re_placeholder_password);
		originalPasswordClean = findViewById(R.id.original_password_clean);
		newPasswordClean = findViewById(R.id.new_password_clean);
		rePasswordClean = findViewById(R.id.re_new_password_clean);
		// These hint fields are declared at the bottom of the class; afterTextChanged toggles the
		// password ones.
		usernameHint = (TextView) findViewById(R.id.username_hint);
		passwordHint = (TextView) findViewById(R.id.password_hint);
		originalPasswordHint = (TextView) findViewById(R.id.original_password_hint);
		typeHint = (TextView) findViewById(R.id.type_hint);
		rePasswordHint = (TextView) findViewById(R.id.re_password_hint);
		submitButton.setOnClickListener(this);
		// A single TextWatcher (this) serves all four fields and is not told which one changed, so
		// its callbacks re-read every field.
		usernameText.addTextChangedListener(this);
		newPasswordEdit.addTextChangedListener(this);
		rePasswordEdit.addTextChangedListener(this);
		originalPasswordEdit.addTextChangedListener(this);
		usernamePlaceholder.setOnClickListener(this);
		passwordPlaceholder.setOnClickListener(this);
		rePasswordPlaceholder.setOnClickListener(this);
		originalPasswordPlaceholder.setOnClickListener(this);
		originalPasswordClean.setOnClickListener(this);
		newPasswordClean.setOnClickListener(this);
		rePasswordClean.setOnClickListener(this);
		// setText runs after the watcher is attached, so it fires onTextChanged and
		// afterTextChanged once and sets the starting visibility of the clear buttons and hints.
		usernameText.setText(FcSharedPreference.getMobile(this));
	}

	/**
	 * Returns true only when every check passes and toasts only the first failure. The order is:
	 * empty mobile, new or repeated password; mobile format; the three password checks, which
	 * short-circuit in checkFieldValid; then new versus repeat. An empty original password is left
	 * to isPasswordValid. Example: new "abc123" and repeat "abc124", all else valid, gives the
	 * mismatch toast and false.
	 */
	private boolean validateInputs() {
		String mobile = usernameText.getText().toString();
		String originalPassword = originalPasswordEdit.getText().toString();
		String newPassword = newPasswordEdit.getText().toString();
		String rePassword = rePasswordEdit.getText().toString();
		// The AccountManager checks are treated as passing when they return an empty string;
		// otherwise the returned text is the message to toast.
		String mobileCheckInfo = AccountManager.isMobileNumberValid(mobile);
		String originalPasswordCheck = AccountManager
				.isPasswordValid(originalPassword);
		String newPasswordCheck = AccountManager.isPasswordValid(newPassword);
		String rePasswordCheck = AccountManager.isPasswordValid(rePassword);
		boolean validated = false;

		if (mobile.length() == 0 || newPassword.length() == 0
				|| rePassword.length() == 0) {
			FcToast.showShortToast(this, "请填写密码");
		} else if (!mobileCheckInfo.equals("")) {
			FcToast.showShortToast(this, mobileCheckInfo);
		} else if (checkFieldValid(originalPasswordCheck)
				&& checkFieldValid(newPasswordCheck)
				&& checkFieldValid(rePasswordCheck)) {

			if (!newPassword.equals(rePassword)) {
				FcToast.showShortToast(mContext, "两次密码输入不一致");
			} else {
				validated = true;
			}
		}
		return validated;
	}

	/**
	 * Toasts info when it is non-empty and returns whether it was empty, i.e. whether the field
	 * passed.
	 */
	private boolean checkFieldValid(String info) {
		if (!info.equals("")) {
			FcToast.showShortToast(mContext, info);
		}
		return info.equals("");
	}

	@Override
	public void onClick(View v) {
		// Placeholder labels move focus to their field. Clean buttons empty their field and hide
		// themselves.
		switch (v.getId()) {
		case R.id.submit_btn:
			if (validateInputs()) {
				try {
					// A JSONException while building the body is only printed, so no request is
					// sent and no toast appears.
					submitPasswordChange();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.placeholder_password:
			newPasswordEdit.requestFocus();
			break;
		case R.id.re_placeholder_password:
			rePasswordEdit.requestFocus();
			break;
		case R.id.original_password_clean:
			originalPasswordEdit.setText("");
			originalPasswordClean.setVisibility(View.GONE);
			break;
		case R.id.new_password_clean:
			newPasswordEdit.setText("");
			newPasswordClean.setVisibility(View.GONE);
			break;
		case R.id.re_new_password_clean:
			rePasswordEdit.setText("");
			rePasswordClean.setVisibility(View.GONE);
			break;
		}
	}

	private void initTitleBar() {
		getTitleBar().setTitle("修改密码");
	}

	/**
	 * Builds a body with mobile, old_password and new_password and posts it under the
	 * modifyUserPassword key, with dataParser handling the reply. The new password is read from
	 * the repeat field, which validateInputs has already required to equal the new-password field.
	 */
	private void submitPasswordChange() throws JSONException {
		String mobile = usernameText.getText().toString();
		String original = originalPasswordEdit.getText().toString();
		String newPwd = rePasswordEdit.getText().toString();
		JSONObject json = new JSONObject();
		json.put("mobile", mobile);
		json.put("old_password", original);
		json.put("new_password", newPwd);
		StringEntity formEntity = null;
		try {
			formEntity = new StringEntity(json.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		DataLoaderUtils.loadUrl(this, "modifyUserPassword", formEntity,
				dataParser);
		// This progress toast appears as soon as the request is queued; the result toast comes
		// later from dataParser.
		FcToast.showShortToast(this, "修改密码中");
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Each clear button is visible only while its field holds text, and all three are
		// recomputed on every change in any watched field.
		String originalPassword = originalPasswordEdit.getText().toString();
		String newPassword = newPasswordEdit.getText().toString();
		String rePassword = rePasswordEdit.getText().toString();
		
		
		
		if (originalPassword.equals("")) {
			originalPasswordClean.setVisibility(View.GONE);
		} else {
			originalPasswordClean.setVisibility(View.VISIBLE);
		}
		if (newPassword.equals("")) {
			newPasswordClean.setVisibility(View.GONE);
		} else {
			newPasswordClean.setVisibility(View.VISIBLE);
		}
		
		if (rePassword.equals("")) {
			rePasswordClean.setVisibility(View.GONE);
		} else {
			rePasswordClean.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {


		
		// Each password hint label is visible only while its field is empty.
		if (!newPasswordEdit.getText().toString().equals("")) {
			passwordHint.setVisibility(View.GONE);
		} else {
			passwordHint.setVisibility(View.VISIBLE);
		}
		if (!rePasswordEdit.getText().toString().equals("")) {
			rePasswordHint.setVisibility(View.GONE);
		} else {
			rePasswordHint.setVisibility(View.VISIBLE);
		}

		if (!originalPasswordEdit.getText().toString().equals("")) {
			originalPasswordHint.setVisibility(View.GONE);
		} else {
			originalPasswordHint.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hint labels bound in initViews.
	 */
	private TextView usernameHint;
	private TextView passwordHint;
	private TextView originalPasswordHint;
	private TextView typeHint;
	private TextView rePasswordHint;

}
