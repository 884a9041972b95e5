/*
 * Registers an account by mobile number. The user loads an image verification code, asks for an
 * SMS code for the entered number, types the password twice and ticks the privacy policy; onClick
 * then validates the form and posts it. initDataParsers builds two parsers. smsCodeParser fills
 * the SMS field and starts a countdown on the code button. registerParser shows the server message
 * and closes the screen on success, or reloads the image on failure. One TextWatcher shared by all
 * fields keeps clear buttons and hints in step with the text, and placeholders move focus to their
 * field.
 */
package com.zentezo.fansclub.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.json.stream.JsonObjectReader;
import com.zentezo.fansclub.BaseActivity;
import com.zentezo.fansclub.R;
import com.zentezo.fansclub.config.GlobalAPIURLs;
import com.zentezo.fansclub.resp.GetSmsValidCodeResp;
import com.zentezo.fansclub.resp.UserRegistResp;
import com.zentezo.fansclub.utils.AccountManager;
import com.zentezo.fansclub.utils.AppUtils;
import com.zentezo.fansclub.base.BaseJsonDataParser;
import com.zentezo.fansclub.utils.DataLoaderUtils;
import com.zentezo.fansclub.views.FcToast;
import com.zentezo.fansclub.utils.TimeCountUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

import rainbowbox.imageloader.IViewDrawableLoader;
import rainbowbox.uiframe.loader.ViewDrawableLoader;

public class RegisterActivity extends BaseActivity implements TextWatcher,
		View.OnClickListener {

	IViewDrawableLoader imageLoader;
	View loginButton;
	View getValidateCodeButton;
	View privacyPolicyButton;
	View anotherPicButton;

	EditText usernameEdit;
	EditText passwordEdit;
	EditText validatorEdit;
	EditText messageValidatorEdit;
	EditText rePasswordEdit;
	CheckBox policyCheckBox;
	ImageView validatePic;
	View usernameClean;
	View passwordClean;
	View rePasswordClean;
	TextView usernameHint;
	TextView validatorHint;
	TextView typeHint;
	TextView passwordHint;
	TextView rePasswordHint;
	TextView usernamePlaceholder;
	TextView messageValidatorPlaceholder;
	TextView validatorPlaceholder;
	TextView passwordPlaceholder;
	TextView rePasswordPlaceholder;

	/**
	 * smsCodeParser handles getSmsValidCode replies and registerParser handles userRegist replies;
	 * both are built once and reused for every request.
	 */
	BaseJsonDataParser smsCodeParser;
	BaseJsonDataParser registerParser;

	final String tag = RegisterActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout();
		initImageLoader();
		initTitleBar();
		initViews();
		initDataParsers();
		// Loads the first verification image. It needs validatePic, so it must run after
		// initViews.
		refreshValidateCode();
	}

	private void initLayout() {
		setContentView(R.layout.activty_register_zc);
	}

	private void initDataParsers() {
		smsCodeParser = new BaseJsonDataParser(mContext) {

			@Override
			protected Object readData(JsonObjectReader jor) {
				GetSmsValidCodeResp resp = new GetSmsValidCodeResp();
				try {
					jor.readObject(resp);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return resp;
			}

			@Override
			protected void onSuccess(Object obj) {
				final GetSmsValidCodeResp resp = (GetSmsValidCodeResp) obj;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Puts the returned code straight into the SMS field, then starts a
						// TimeCountUtil on the code button with 60 * 1000 = 60000 ms total and a
						// 1000 ms step. The button is cast to TextView, so the layout view must be
						// one.
						messageValidatorEdit.setText(resp.valid_code);
						new TimeCountUtil(60 * 1000, 1000,
								(TextView) getValidateCodeButton).start();
					}
				});
			}

			@Override
			protected void onFail(int errorCode, String msg) {
				FcToast.showShortToast(mContext, msg);

			}
		};

		registerParser = new BaseJsonDataParser(mContext) {

			@Override
			protected Object readData(JsonObjectReader jor) {
				UserRegistResp resp = new UserRegistResp();
				try {
					jor.readObject(resp);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return resp;
			}

			@Override
			protected void onSuccess(Object obj) {
				final UserRegistResp resp = (UserRegistResp) obj;
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// On success the server's result_msg is shown as a long toast and the
						// screen closes, returning to the screen that opened it.
						FcToast.showLongToast(mContext, resp.result_msg);
						finish();
					}
				});
			}

			@Override
			protected void onFail(int errorCode, String msg) {
				// A failed registration reloads the verification image, so the user must then type
				// the code from the new image.
				refreshValidateCode();
				FcToast.showShortToast(mContext, msg);

			}
		};
	}

	private void initImageLoader() {
		imageLoader = new ViewDrawableLoader(this);
	}

	private void initTitleBar() {
		getTitleBar().setTitle(getString(R.string.reg));
	}

	private void initViews() {
		usernameEdit = (EditText) findViewById(R.id.username_edittext);
		passwordEdit = (EditText) findViewById(R.id.password_edittext);
		validatorEdit = (EditText) findViewById(R.id.validator_edittext);
		validatePic = (ImageView) findViewById(R.id.validate_pic);
		getValidateCodeButton = findViewById(R.id.get_validate_code_btn);
		loginButton = findViewById(R.id.login_btn);
		privacyPolicyButton = findViewById(R.id.privacy_policy_btn);
		policyCheckBox = (CheckBox) findViewById(R.id.policy_checkbox);
		messageValidatorEdit = (EditText) findViewById(R.id.message_validate_edittext);
		rePasswordEdit = (EditText) findViewById(R.id.re_password_edittext);
		usernameClean = findViewById(R.id.username_clean);
		passwordClean = findViewById(R.id.new_password_clean);
		rePasswordClean = findViewById(R.id.re_new_password_clean);
		usernameHint = (TextView) findViewById(R.id.username_hint);
		validatorHint = (TextView) findViewById(R.id.validator_hint);
		typeHint = (TextView) findViewById(R.id.type_hint);
		passwordHint = (TextView) findViewById(R.id.password_hint);
		rePasswordHint = (TextView) findViewById(R.id.re_password_hint);
		usernamePlaceholder = (TextView) findViewById(R.id.placeholder_username);
		messageValidatorPlaceholder = (TextView) findViewById(R.id.placeholder_message_validator);
		validatorPlaceholder = (TextView) findViewById(R.id.placeholder_validator);
		passwordPlaceholder = (TextView) findViewById(R.id.placeholder_password);
		rePasswordPlaceholder = (TextView) findViewById(R.id.re_placeholder_password);
		anotherPicButton = findViewById(R.id.another_pic);

		loginButton.setOnClickListener(this);
		getValidateCodeButton.setOnClickListener(this);
		privacyPolicyButton.setOnClickListener(this);
		usernameEdit.addTextChangedListener(this);
		validatorEdit.addTextChangedListener(this);
		passwordEdit.addTextChangedListener(this);
		rePasswordEdit.addTextChangedListener(this);
		messageValidatorEdit.addTextChangedListener(this);
		validatePic.setOnClickListener(this);
		usernameClean.setOnClickListener(this);
		passwordClean.setOnClickListener(this);
		rePasswordClean.setOnClickListener(this);
		usernamePlaceholder.setOnClickListener(this);
		messageValidatorPlaceholder.setOnClickListener(this);
		validatorPlaceholder.setOnClickListener(this);
		passwordPlaceholder.setOnClickListener(this);
		policyCheckBox.setOnClickListener(this);
		// anotherPicButton is null-checked so the layout may leave out another_pic; every other
		// view is used without a check.
		if (anotherPicButton != null) {
			anotherPicButton.setOnClickListener(this);
		}
	}

	/**
	 * Runs the checks in a fixed order and toasts only the first failure: empty mobile, password
	 * or repeat, SMS code, image code; then mobile format, password format, mismatch and the
	 * unticked policy. The repeat field has no format check of its own, because it must equal the
	 * checked password. Example: all fields filled, password "abc123" valid, repeat "abc12" gives
	 * the mismatch toast and false.
	 */
	private boolean validateInputs() {
		String username = usernameEdit.getText().toString();
		String validatorCode = validatorEdit.getText().toString();
		String password = passwordEdit.getText().toString();
		String rePassword = rePasswordEdit.getText().toString();
		String messageValidator = messageValidatorEdit.getText().toString();
		String mobileNumberCheckInfo = AccountManager
				.isMobileNumberValid(username);
		String passwordCheckInfo = AccountManager.isPasswordValid(password);
		boolean allowed = policyCheckBox.isChecked();
		boolean validated = false;

		if (username.length() == 0) {
			FcToast.showShortToast(this, "请填写手机号");
		} else if (password.length() == 0 || rePassword.length() == 0) {
			FcToast.showShortToast(this, "请填写密码");
		} else if (messageValidator.equals("")) {
			FcToast.showShortToast(this, "请填写短信验证码");
		} else if (TextUtils.isEmpty(validatorCode)) {
			FcToast.showShortToast(this, "请填写图形验证码");
		} else if (!mobileNumberCheckInfo.equals("")) {
			FcToast.showShortToast(this, mobileNumberCheckInfo);
		} else if (!passwordCheckInfo.equals("")) {
			FcToast.showShortToast(this, passwordCheckInfo);
		} else if (!password.equals(rePassword)) {
			FcToast.showShortToast(this, "两次密码输入不一致");
		} else if (!allowed) {
			FcToast.showShortToast(this, "请勾选隐私政策");
			// Only the policy failure also hides the soft keyboard.
			hideKeyboard();
		} else {
			validated = true;
		}
		return validated;
	}

	/**
	 * Fetches the image at GlobalAPIURLs.validatePicPath into validatePic through
	 * AppUtils.getBitmapAndSet.
	 */
	private void refreshValidateCode() {
		AppUtils.getBitmapAndSet(mContext, validatePic,
				GlobalAPIURLs.validatePicPath);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.login_btn:
			if (validateInputs()) {
				try {
					submitRegistration();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					FcToast.showShortToast(this, "请填写短信验证码");
				}
			} else {
				// Every validation failure also reloads the verification image.
				refreshValidateCode();
			}
			break;
		case R.id.validate_pic:
		// Tapping the image or the separate another_pic view both reload it.
		case R.id.another_pic:
			refreshValidateCode();
			break;
		case R.id.new_password_clean:
			passwordEdit.setText("");
			passwordClean.setVisibility(View.GONE);
			break;
		case R.id.re_new_password_clean:
			rePasswordEdit.setText("");
			rePasswordClean.setVisibility(View.GONE);
			break;
		case R.id.username_clean:
			usernameEdit.setText("");
			usernameClean.setVisibility(View.GONE);
			break;
		case R.id.privacy_policy_btn:
			startActivity(new Intent(this, PolicyActivity.class));
			break;
		case R.id.get_validate_code_btn:
			try {
				requestSmsCode();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.placeholder_username:
			usernameEdit.requestFocus();
			break;
		case R.id.placeholder_message_validator:
			messageValidatorEdit.requestFocus();
			break;
		case R.id.placeholder_validator:
			validatorEdit.requestFocus();
			break;
		case R.id.placeholder_password:
			passwordEdit.requestFocus();
			break;
		}
	}

	/**
	 * Sends getSmsValidCode for the entered mobile only when AccountManager accepts the number;
	 * otherwise it toasts the check message and sends nothing. It does not call validateInputs, so
	 * other fields may still be empty.
	 */
	private void requestSmsCode() throws JSONException {
		String mobile = usernameEdit.getText().toString();
		String mobileCheckInfo = AccountManager.isMobileNumberValid(mobile);
		JSONObject json = new JSONObject();
		json.put("mobile", mobile);
		if (mobileCheckInfo.equals("")) {
			StringEntity formEntity = null;
			try {
				json.put("mobile", mobile);
				formEntity = new StringEntity(json.toString());
			} catch (UnsupportedEncodingException | JSONException e) {
				e.printStackTrace();
			}
			DataLoaderUtils.loadUrl(this, "getSmsValidCode", formEntity,
					smsCodeParser);
			FcToast.showShortToast(this, "获取短信中");
		} else {
			FcToast.showShortToast(this, mobileCheckInfo);
		}
	}

	/**
	 * Posts mobile, password, sms_valid_code and img_valid_code under the userRegist key, with
	 * registerParser handling the reply. The SMS text goes through AppUtils.filterUnNumber and
	 * Integer.valueOf, so it is sent as a JSON number, while the image code is sent as typed. Only
	 * the first password field is sent; the repeat was compared in validateInputs.
	 */
	private void submitRegistration() throws JSONException {
		String mobile = usernameEdit.getText().toString();
		String password = passwordEdit.getText().toString();
		String smsCode = AppUtils.filterUnNumber(messageValidatorEdit.getText()
				.toString());
		String imgCode = validatorEdit.getText().toString();
		JSONObject json = new JSONObject();
		json.put("mobile", mobile);
		json.put("password", password);
		json.put("sms_valid_code", Integer.valueOf(smsCode));
		json.put("img_valid_code", imgCode);
		StringEntity formEntity = null;
		try {
			json.put("mobile", mobile);
			formEntity = new StringEntity(json.toString());
		} catch (UnsupportedEncodingException | JSONException e) {
			e.printStackTrace();
		}
		DataLoaderUtils.loadUrl(this, "userRegist", formEntity, registerParser);
		FcToast.showShortToast(this, "注册中");
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Each clear button is visible only while its field holds text, and all three are
		// recomputed on any watched field's change because the shared watcher does not know which
		// field fired.
		String username = usernameEdit.getText().toString();
		String password = passwordEdit.getText().toString();
		String rePassword = rePasswordEdit.getText().toString();
		if (username.equals("")) {
			usernameClean.setVisibility(View.GONE);
		} else {
			usernameClean.setVisibility(View.VISIBLE);
		}
		if (password.equals("")) {
			passwordClean.setVisibility(View.GONE);
		} else {
			passwordClean.setVisibility(View.VISIBLE);
		}

		if (rePassword.equals("")) {
			rePasswordClean.setVisibility(View.GONE);
		} else {
			rePasswordClean.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

		// Each hint is visible only while its field is empty. validatorHint follows the SMS field
		// and typeHint follows the image-code field.
		if (!usernameEdit.getText().toString().equals("")) {
			usernameHint.setVisibility(View.GONE);
		} else {
			usernameHint.setVisibility(View.VISIBLE);
		}

		if (!rePasswordEdit.getText().toString().equals("")) {
			rePasswordHint.setVisibility(View.GONE);
		} else {
			rePasswordHint.setVisibility(View.VISIBLE);
		}

		if (!messageValidatorEdit.getText().toString().equals("")) {
			validatorHint.setVisibility(View.GONE);
		} else {
			validatorHint.setVisibility(View.VISIBLE);
		}

		if (!validatorEdit.getText().toString().equals("")) {
			typeHint.setVisibility(View.GONE);
		} else {
			typeHint.setVisibility(View.VISIBLE);
		}

		if (!passwordEdit.getText().toString().equals("")) {
			passwordHint.setVisibility(View.GONE);
		} else {
			passwordHint.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the soft keyboard for the window of the focused view; HIDE_NOT_ALWAYS leaves it open
	 * if it was forced open.
	 */
	private void hideKeyboard() {
		Context mContext = this.mContext;
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Needs a focused view, since the window token is taken from getCurrentFocus().
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
}
