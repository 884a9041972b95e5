/*
 * Runs the login screen. A two-page pager offers SMS-code login and password login, and the SMS
 * page also has a one-tap carrier token login. Both form logins and the token path post JSON to a
 * named endpoint through DataLoaderUtils and share one BaseJsonDataParser. On success that parser
 * stores the token and user profile, passes the mobile number and stored location to the OTS SDK,
 * and opens the main tab screen. Failures are counted, and from the second one a swipe captcha
 * appears that must be matched before input validation passes. A worker thread runs the location
 * client until a network fix is stored or the activity is destroyed.
 */
package com.zentezo.fansclub.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.json.stream.JsonObjectReader;
import com.zentezo.fansclub.MainTabFactory;
import com.zentezo.fansclub.R;
import com.zentezo.fansclub.account.adapter.BPagerAdapter;
import com.zentezo.fansclub.base.BaseJsonDataParser;
import com.zentezo.fansclub.config.FcSharedPreference;
import com.zentezo.fansclub.data.TokenBean;
import com.zentezo.fansclub.data.UserInfo;
import com.zentezo.fansclub.otssdk.OTSSdkFuns;
import com.zentezo.fansclub.resp.UserLoginResp;
import com.zentezo.fansclub.utils.AccountManager;
import com.zentezo.fansclub.utils.AppUtils;
import com.zentezo.fansclub.utils.CmccLoginUtils;
import com.zentezo.fansclub.utils.DataLoaderUtils;
import com.zentezo.fansclub.utils.LogUtils;
import com.zentezo.fansclub.utils.ShareUtils;
import com.zentezo.fansclub.utils.SmsObserver;
import com.zentezo.fansclub.utils.UItools;
import com.zentezo.fansclub.views.FcEditLayout;
import com.zentezo.fansclub.views.FcProgressDialog;
import com.zentezo.fansclub.views.FcSwipeCaptchaView;
import com.zentezo.fansclub.views.FcToast;
import com.zentezo.fansclub.views.RoundTextView;
import com.zentezo.fansclub.views.ScllorTabView;
import com.zentezo.fansclub.views.ShareBtnTitleBar;
import com.zentezo.fansclub.views.TitleBar;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.cmcc.sso.sdk.auth.TokenListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import rainbowbox.uiframe.activity.TabBrowserActivity;
import rainbowbox.uiframe.util.IntentUtil;
import rainbowbox.util.AspLog;
import rainbowbox.util.ThreadUtil;

/**
 * Serves as the text watcher for the SMS phone field, the click handler for every button, and the
 * focus handler for three inputs. It also receives the carrier SDK's token callback in
 * onGetTokenComplete.
 */
public class LoginActivity extends BaseAccountActivity implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener, TokenListener {

    /**
     * These indices match the page order built in initViews: the SMS view is added first and the
     * password view second.
     */
    public static final int DYNAMIC_TAB = 0;
    public static final int STATIC_TAB = 1;
    private BaseJsonDataParser dataParser;
    /**
     * Changed only in onPageSelected. It decides which inputs validateInput checks and which
     * endpoint and fields submitLogin sends.
     */
    private int currentTab = DYNAMIC_TAB;
    private ViewPager viewPager;
    private View dynamicLoginView, staticLoginView;

    private EditText dynamicPhoneInput, dynamicValidateInput, staticPhoneInput, staticPasswordInput;
    private CheckBox staticRememberCheckBox, dynamicRememberCheckBox;
    private View loginButton, forgetPasswordButton, registerButton, validateCodeButton;
    private SmsObserver smsObserver;
    private FcProgressDialog progressDialog;
    private FcEditLayout staticPasswordLayout;
    private FcSwipeCaptchaView captchaView;
    private LinearLayout quickLoginLine;
    private RoundTextView quickLoginButton;
    //滑动验证是否通过
    private boolean captchaPassed = true;
    //登录失败次数
    private int failedAttempts = 0;
    //滑动验证是否已显示
    private boolean captchaShown = false;
    /**
     * Set to 3 only by the quick login button, then sent as login_type in requestTokenValidate.
     */
    private int loginType;

    static {
        System.loadLibrary("LibcurlTest");
        System.loadLibrary("OTSCapacitySDK");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 保存设备信息
        saveDeviceInfo();

        // 开启定位服务
        startLocationService();

        //获取经验值等级对比表
        AppUtils.queryExpList(this);

        ShareUtils.register(this);
        // An already logged-in user skips straight to the main screen and no content view is set.
        // The views, parser and SMS observer then stay null, which is why onResume and onDestroy
        // null-check them.
        if (FcSharedPreference.isLogin(this)) {
            jumpToMain();
        } else {
            showLoginLayout();
            initTitleBar();
            initViews();
            initDataParser();
            // Registered only on the login path; onDestroy unregisters it when it is non-null.
            smsObserver = new SmsObserver(this, new Handler(), dynamicValidateInput);
            smsObserver.registerContentObserver();
        }
    }

    private void saveDeviceInfo() {
        FcSharedPreference.setString(this, "device_info", AppUtils.getDeviceInfo());
    }

    private void showLoginLayout() {
        setContentView(R.layout.activity_login_zc2);
    }

    /**
     * These are written by the location worker thread. locationStopped lets a stop request made
     * before the worker's looper exists still be honoured once it does.
     */
    private LocationClient locationClient = null;
    private BDLocationListener locationListener = new MyLocationListener();//位置监听，将结果格式化后输出到日志
    private Looper locationLooper;
    private boolean locationStopped;

    private void startLocationService() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // LocationClient is built on a dedicated worker thread, so that thread gets its own
                // Looper for any handlers the client creates there.
                Looper.prepare();

                // locationClient is assigned before locationLooper is published below, so
                // stopLocationService never sees a set looper with a null client.
                locationClient = new LocationClient(getApplicationContext());//声明LocationClient类
                locationClient.registerLocationListener(locationListener);//注册监听函数

                LocationClientOption option = new LocationClientOption();

                option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);//设置定位模式
                option.setCoorType("bd09ll");//返回的定位结果是百度经纬度
                // Requests repeat every 1000 ms until MyLocationListener stops the client after a
                // network fix, or onDestroy does.
                option.setScanSpan(1000);//设置发起定位请求的间隔时间为1000ms
                option.setIsNeedAddress(true);//返回的定位结果包含地址信息
                option.setOpenGps(false);//设置是否强制打开gps
                option.setLocationNotify(true);
                option.setIsNeedLocationDescribe(true);//需要位置描述
                option.setIsNeedLocationPoiList(true);
                option.setIgnoreKillProcess(false);//设置是否当KillProcess时杀死定位服务
                option.SetIgnoreCacheException(false);//设置是否收集CRASH信息
                option.setEnableSimulateGps(false);//设置是否需要过滤GPS仿真结果
                locationClient.setLocOption(option);

                locationClient.start();//开始定位

                // Uses the same monitor as the synchronized stopLocationService, so no stop is
                // lost. Either the worker finds locationStopped already set and stops itself here,
                // or a later stopLocationService finds the looper and quits it.
                synchronized (LoginActivity.this) {
                    locationLooper = Looper.myLooper();
                    if (locationStopped) {
                        stopLocationService();
                    }
                }

                // loop() blocks until stopLocationService quits this looper, so the worker thread
                // serves location delivery until then.
                Looper.loop();
            }
        }).start();
    }

    /**
     * Called from onDestroy on the main thread, from the location listener after a network fix,
     * and from the worker itself. If the looper does not exist yet, only the flag is set.
     */
    private synchronized void stopLocationService() {
        locationStopped = true;
        if (locationLooper != null) {
            locationClient.stop();
            locationLooper.quit();
        }
    }


    /**
     * Opens the tab browser on the first tab, with the main tab layout and share title bar. finish
     * removes the login screen, so back does not return to it.
     */
    protected void jumpToMain() {
        Intent intent = TabBrowserActivity.getLaunchMeIntent(this, MainTabFactory.class.getName(), new int[]{0});
        IntentUtil.setLayoutID(intent, R.layout.main_tab);
        IntentUtil.setTitleBarClass(intent, ShareBtnTitleBar.class.getName());
        mContext.startActivity(intent);
        finish();
    }

    private void initDataParser() {
        // Handles both the form login responses and the carrier token validation response.
        dataParser = new BaseJsonDataParser(this) {
            @Override
            protected Object readData(JsonObjectReader reader) {
                UserLoginResp resp = new UserLoginResp();
                try {
                    // A parse error is only printed, so onSuccess may receive a partly filled
                    // response, but never null.
                    reader.readObject(resp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return resp;
            }

            @Override
            protected void onSuccess(Object arg) {
                if(progressDialog != null) {
                    progressDialog.dismiss();
                }
                UserLoginResp userResp = (UserLoginResp) arg;
                UserInfo userInfo = userResp.user_info;
                // Success needs user_info plus a non-empty token and mobile. Otherwise the dialog
                // is dismissed and the screen stays, without counting a failed attempt.
                if (userInfo == null) {
                    LogUtils.e("UserInfo", "null");
                } else if (!TextUtils.isEmpty(userResp.token) && !TextUtils.isEmpty(userInfo.mobile)) {
                    FcSharedPreference.setToken(mContext, userResp.token);
                    FcSharedPreference.saveUserInfo(mContext, userInfo.id, userInfo.mobile, userInfo.nick_name, userInfo.open_id, userInfo.wx_bindtime, userInfo.head_portrait, userInfo.level_name, userInfo.exp, userInfo.province, userInfo.province_id, userInfo.recruit_time, userInfo.status, userInfo.reg_srctype, userInfo.hfb, userInfo.lock_time, userInfo.regist_time, true, userInfo.sex, userInfo.birthday, userInfo.user_prov_id, userInfo.user_city_id,userInfo.qq, userInfo.email, userInfo.full_info_flag,userInfo.level_rank, userInfo.is_black, userInfo.is_unified_alert);
                    FcSharedPreference.setIsUnifiedAlert(mContext, userInfo.is_unified_alert);
                    FcToast.showShortToast(mContext, "登录成功");
                    // Location values are read back from preferences written by
                    // MyLocationListener, so they reflect whatever fix was last stored.
                    String adress= FcSharedPreference.getAddressLoc(mContext);
                    String mobile = userInfo.mobile;
                    String province = FcSharedPreference.getProvinceLoc(mContext);
                    String city = FcSharedPreference.getCityLoc(mContext);
                    OTSSdkFuns.getInstance().create(mContext).saveInfoToSdk(mobile,province,city,"",adress);
                    jumpToMain();
                }
            }

            @Override
            protected void onFail(int errorCode, String resultDes) {
                if(progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Shows the server's description, then counts the failure, which can bring up the
                // captcha.
                FcToast.showLongToast(mContext, resultDes);
                onLoginFailed();
            }
        };
    }

    private void initTitleBar() {
        TitleBar titleBar = getTitleBar();
        titleBar.setTitle(getString(R.string.main_title));
        titleBar.setBackBtnGone();
    }

    private void initViews() {
        final View dynamicLoginButton = findViewById(R.id.login_dynamic_tv);
        final View staticLoginButton = findViewById(R.id.login_static_tv);
        dynamicLoginButton.setOnClickListener(this);
        staticLoginButton.setOnClickListener(this);
        // The SMS tab starts selected, matching the default currentTab.
        dynamicLoginButton.setSelected(true);
        final ScllorTabView scllorTabView = (ScllorTabView) findViewById(R.id.login_scllor_tabview);
        // A padding of 45 dp is converted to pixels for the two-tab indicator.
        int padding = UItools.dip2px(LoginActivity.this, 45);
        scllorTabView.setPadding(padding);
        scllorTabView.setTabNum(2);
        scllorTabView.setSelectedColor(getResources().getColor(R.color.zc_blue_main));
        viewPager = (ViewPager) findViewById(R.id.login_viewpager);
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent because BPagerAdapter attaches them as pager pages.
        dynamicLoginView = inflater.inflate(R.layout.dynamic_login_view, null);
        staticLoginView = inflater.inflate(R.layout.static_login_view, null);
        forgetPasswordButton=staticLoginView.findViewById(R.id.forget_password_btn);
        forgetPasswordButton.setOnClickListener(this);

        staticPasswordLayout = (FcEditLayout) staticLoginView.findViewById(R.id.static_password);
        staticPhoneInput = ((FcEditLayout) staticLoginView.findViewById(R.id.static_phone)).getEditText();
        staticPasswordInput = staticPasswordLayout.getEditText();
        staticRememberCheckBox = (CheckBox) staticLoginView.findViewById(R.id.static_cb);

        dynamicPhoneInput = ((FcEditLayout) dynamicLoginView.findViewById(R.id.dynamic_phone)).getEditText();
        dynamicValidateInput = ((FcEditLayout) dynamicLoginView.findViewById(R.id.dynamic_validate)).getEditText();
        dynamicRememberCheckBox = (CheckBox) dynamicLoginView.findViewById(R.id.dynamic_cb);
        validateCodeButton = dynamicLoginView.findViewById(R.id.get_validate_code_btn);
        validateCodeButton.setOnClickListener(this);

        dynamicRememberCheckBox.setChecked(FcSharedPreference.isRemmenberDynamicPhone(mContext));
        staticRememberCheckBox.setChecked(FcSharedPreference.isRemmenberStaticPhone(mContext));
        //限制验证码的长度不能超过6位
        InputFilter lengthFilter = new InputFilter.LengthFilter(6);
        dynamicValidateInput.setFilters(new InputFilter[]{lengthFilter});
        //限制密码长度不能超过32位,超过不让输入
        InputFilter passwordfilter = new InputFilter.LengthFilter(32);
        staticPasswordInput.setFilters(new InputFilter[]{passwordfilter});

        // Only the SMS phone field is watched; afterTextChanged enables the get-code button.
        dynamicPhoneInput.addTextChangedListener(this);

        quickLoginLine = (LinearLayout) findViewById(R.id.quik_login_line);
        quickLoginButton = (RoundTextView) findViewById(R.id.quik_login_btn);
        quickLoginButton.setOnClickListener(this);
        staticPhoneInput.setOnFocusChangeListener(this);
        dynamicPhoneInput.setOnFocusChangeListener(this);
        dynamicValidateInput.setOnFocusChangeListener(this);
        // Gaining focus may reveal the captcha, shows the right-side image and clears the hint.
        // Losing focus keeps the image only while text is present and restores the hint.
        staticPasswordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    checkCaptchaRequired();
                    staticPasswordLayout.setRightImgVisibility(View.VISIBLE);
                    staticPasswordLayout.setHint("");
                } else {
                    int length = staticPasswordInput.getText().length();
                    if (length > 0) {
                        staticPasswordLayout.setRightImgVisibility(View.VISIBLE);
                    } else {
                        staticPasswordLayout.setRightImgVisibility(View.INVISIBLE);
                    }
                    staticPasswordLayout.setHint("请输入密码");
                }
            }
        });
        List<View> viewList = new ArrayList<View>();
        viewList.add(dynamicLoginView);
        viewList.add(staticLoginView);
        BPagerAdapter bPagerAdapter = new BPagerAdapter(viewList);
        viewPager.setAdapter(bPagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Feeds the scroll fraction to the tab indicator so it tracks the swipe.
                scllorTabView.setOffset(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                currentTab = position;
                scllorTabView.setCurrentNum(position);
                if (position == DYNAMIC_TAB) {
                    dynamicLoginButton.setSelected(true);
                    staticLoginButton.setSelected(false);
                    // A number is copied across tabs only when it is exactly 11 characters. For
                    // example, a partial "1380013" typed on the password tab is not carried over
                    // to the SMS tab.
                    if (staticPhoneInput.getText().length() == 11) {
                        dynamicPhoneInput.setText(staticPhoneInput.getText());
                    }
                    //短信登录界面显示快捷登录
                    quickLoginButton.setVisibility(View.VISIBLE);
                    quickLoginLine.setVisibility(View.VISIBLE);
                } else {
                    dynamicLoginButton.setSelected(false);
                    staticLoginButton.setSelected(true);
                    if (dynamicPhoneInput.getText().length() == 11) {
                        staticPhoneInput.setText(dynamicPhoneInput.getText());
                    }
                    //密码登录界面隐藏快捷登录
                    quickLoginButton.setVisibility(View.GONE);
                    quickLoginLine.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        loginButton = findViewById(R.id.login_btn);
        loginButton.setOnClickListener(this);
        registerButton = findViewById(R.id.register_btn);
        registerButton.setOnClickListener(this);

        captchaView = (FcSwipeCaptchaView) findViewById(R.id.login_swipeCaptchaView);
        // These callbacks set captchaPassed, which validateInput checks last.
        captchaView.setOnMatchCallback(new FcSwipeCaptchaView.OnMatchCallback() {
            @Override
            public void matchSuccess() {
                FcToast.showShortToast(mContext, "验证成功");
                captchaPassed = true;
            }

            @Override
            public void matchFailed() {
                FcToast.showShortToast(mContext, "验证失败");
                captchaPassed = false;
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_dynamic_tv:
                // The jump is not animated. The page change listener still updates currentTab and
                // the tab selection.
                viewPager.setCurrentItem(DYNAMIC_TAB, false);
                break;
            case R.id.login_static_tv:
                viewPager.setCurrentItem(STATIC_TAB, false);
                break;
            case R.id.login_btn:
                // 清除输入框焦点
                staticPhoneInput.clearFocus();
                dynamicPhoneInput.clearFocus();
                dynamicValidateInput.clearFocus();
                staticPasswordInput.clearFocus();
                // checkCaptchaRequired returns true only on the call that first reveals the
                // captcha, so that tap does not submit. Example: failedAttempts is 2 and the
                // captcha is hidden, so it is shown, captchaPassed becomes false and nothing is
                // sent. Later taps reach validateInput, which rejects until matchSuccess sets
                // captchaPassed back to true.
                if (!checkCaptchaRequired() && validateInput()) {
                    submitLogin();
                }
                break;
            case R.id.register_btn:
                startActivity(new Intent(this, RegisterActivity.class));
                // The password tab fields and the SMS code are cleared after the register screen
                // is launched; the SMS phone number is kept.
                clearInputFields();
                break;
            case R.id.get_validate_code_btn: {
                // Sends the typed phone number with the code input, the button and the argument 1
                // to AppUtils.
                AppUtils.getSmsValidCode(this, dynamicPhoneInput.getText().toString(), dynamicValidateInput, validateCodeButton, 1);
                break;
            }
            case R.id.forget_password_btn:
                startActivity(new Intent (this,ResetPasswordActivity.class));
                clearInputFields();
                break;
            case R.id.quik_login_btn:
                // The dialog is dismissed by the parser callbacks or by the failure branch of
                // onGetTokenComplete.
                progressDialog = new FcProgressDialog(this, "登录中...");
                progressDialog.show();
                //快捷登录type
                loginType = 3;
                // The result is delivered to onGetTokenComplete on this activity.
                CmccLoginUtils.getAuthnHelper(LoginActivity.this)
                        .getAccessToken("YOUR_APP_ID", "YOUR_APP_KEY", null, "default", this);
                break;
        }
    }

    private void submitLogin() {
        // Both remember flags are saved before the request, whatever its outcome. onResume reads
        // them to refill phone numbers.
        FcSharedPreference.setRemmenberDynamicPhone(mContext, dynamicRememberCheckBox.isChecked());
        FcSharedPreference.setRemmenberStaticPhone(mContext, staticRememberCheckBox.isChecked());
        String password = staticPasswordInput.getText().toString();
        String smsValidCode = dynamicValidateInput.getText().toString();
        String url = null;
        StringEntity entity = null;
        try {
            JSONObject data = new JSONObject();
            if (currentTab == DYNAMIC_TAB) {
                url = "userDySmsLogin";
                data.put("mobile", dynamicPhoneInput.getText().toString());
                // The code goes through Integer.valueOf, so it is sent as a JSON number, not a
                // string.
                data.put("sms_valid_code", Integer.valueOf(smsValidCode));
            } else {
                url = "userPwdLogin";
                data.put("login_id", staticPhoneInput.getText().toString());
                data.put("password", password);
            }
            entity = new StringEntity(data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The dialog is created after the request is handed off; onSuccess and onFail dismiss it.
        DataLoaderUtils.loadUrl(this, url, entity, dataParser);
        progressDialog = new FcProgressDialog(this, "登录中...");
        progressDialog.show();
    }

    /**
     * 登录有效性校验，返回true登录信息填写正确
     */
    private boolean validateInput() {
        String mobileNum = null;
        String smsValidCode = dynamicValidateInput.getText().toString();
        String password = staticPasswordInput.getText().toString();
        // The order of checks is: the current tab's code or password, then the phone number, then
        // its format, then the captcha. The first failure stops the sequence.
        if (currentTab == DYNAMIC_TAB) {
            mobileNum = dynamicPhoneInput.getText().toString();
            if (isPasswordInputEmpty(smsValidCode)) {
                return false;
            }
        } else {
            mobileNum = staticPhoneInput.getText().toString();
            if (isPasswordInputEmpty(password)) {
                return false;
            }
        }
        if (isMobileInputEmpty(mobileNum)) {
            return false;
        }
        String validateResult = AccountManager.isMobileNumberValid(mobileNum);
        // An empty result means the number is valid. Any other string is the message shown to the
        // user.
        if (!validateResult.equals("")) {
            FcToast.showShortToast(this, validateResult);
            return false;
        }
        if (!captchaPassed) {
            FcToast.showShortToast(this, getString(R.string.no_match_drag));
            return false;
        }
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The button is enabled only at exactly 11 characters, for example a full mobile number
        // such as 13800138000.
        if (editable.length() == 11) {
            setValidateButtonEnabled(true);
        }
    }

    private void clearInputFields() {
        staticPhoneInput.setText("");
        staticPasswordInput.setText("");
        dynamicValidateInput.setText("");
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            checkCaptchaRequired();
        }
    }

    /**
     * 登录失败两次及以上时显示滑动验证，返回true表示此次刚显示
     */
    private boolean checkCaptchaRequired() {
        // Example: after two onLoginFailed calls, failedAttempts is 2, so the first call shows the
        // captcha and returns true. captchaShown then stays true for the activity's life, so every
        // later call returns false.
        if (failedAttempts >= 2 && !captchaShown) {
            captchaPassed = false;
            captchaShown = true;
            captchaView.setVisibility(View.VISIBLE);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. A remembered phone field is refilled with the stored mobile unless
        // it already holds 11 characters.
        String mobileNum = FcSharedPreference.getMobile(this);
        if (!TextUtils.isEmpty(mobileNum)) {
            if (staticPhoneInput != null && staticPhoneInput.getText() != null && staticPhoneInput.getText().length() != 11 && FcSharedPreference.isRemmenberStaticPhone(mContext)) {
                staticPhoneInput.setText(mobileNum);
            }
            if (dynamicPhoneInput != null && dynamicPhoneInput.getText() != null && dynamicPhoneInput.getText().length() != 11 && FcSharedPreference.isRemmenberDynamicPhone(mContext)) {
                dynamicPhoneInput.setText(mobileNum);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (smsObserver != null) {
            smsObserver.unregisterContentObserver();
        }
        // Also covers the case where the listener never received a network fix.
        stopLocationService();
    }

    private void setValidateButtonEnabled(boolean enabled) {
        validateCodeButton.setEnabled(enabled);
        if (enabled) {
            ((RoundTextView) validateCodeButton).setBackground_fillcolor(getResources().getColor(R.color.zc_blue_main));
        } else {
            ((RoundTextView) validateCodeButton).setBackground_fillcolor(getResources().getColor(R.color.common_gray_bg));
        }
    }


    @Override
    public void onGetTokenComplete(JSONObject info) {
        AspLog.d("su", "loginActivity--onGetTokenComplete");
        // The SDK result JSON is mapped onto TokenBean, and only the result code is checked.
        final TokenBean tokenBean = new Gson().fromJson(info.toString(), TokenBean.class);
        // Either of the two accepted result codes stores the token and sends it for server
        // validation using the login type set by the quick login button.
        if (tokenBean != null && (tokenBean.getResultCode() == 102000 || tokenBean.getResultCode() == 103000)) {
            FcSharedPreference.setPassToken(mContext, tokenBean.getToken());
            requestTokenValidate(loginType);
        } else {
            // The toast and dialog dismissal are posted with runOnUiThread, so they run on the UI
            // thread whichever thread delivers this callback.
            final Activity activity = (Activity) mContext;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FcToast.showShortToast(mContext, tokenBean.getResultString());
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * The token is read back from the preference just written. The response goes to the shared
     * dataParser, so success, failure and attempt counting behave as in form login.
     */
    private void requestTokenValidate(int TokenValidate) {
        String url = null;
        StringEntity entity = null;
        try {
            JSONObject data = new JSONObject();
            url = "unifiedASDKTokenValidate";
            data.put("token", FcSharedPreference.getPassToken(this));
            data.put("login_type", TokenValidate);
            entity = new StringEntity(data.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        DataLoaderUtils.loadUrl(this, url, entity, dataParser);
    }

    /**
     * Every failure increments the count. Once the captcha is visible, each further failure resets
     * it and requires a new match.
     */
    private void onLoginFailed() {
        failedAttempts++;
        if(captchaShown) {
            captchaPassed = false;
            captchaView.resetCaptcha();
        }
    }

    /**
     * Only logs the fix, except a network fix, which is also saved and stops location updates.
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            //Receive Location
            StringBuffer sb = new StringBuffer(256);
            sb.append("time : ");
            sb.append(location.getTime());
            sb.append("\nerror code : ");
            sb.append(location.getLocType());
            sb.append("\nlatitude : ");
            sb.append(location.getLatitude());
            sb.append("\nlontitude : ");
            sb.append(location.getLongitude());
            sb.append("\nradius : ");
            sb.append(location.getRadius());
            // Only a network fix stores location and stops the service. Other result types are
            // only logged, and requests keep repeating every second.
            if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                sb.append("\naddr : ");
                sb.append(location.getAddrStr());
                //运营商信息
                sb.append("\noperationers : ");
                sb.append(location.getOperators());
                sb.append("\ndescribe : ");
                sb.append("网络定位成功");
                // Preferences and SDK registration are updated only when a province is present, so
                // an empty result keeps the previous values.
                if (!TextUtils.isEmpty(location.getProvince())) {
                    FcSharedPreference.setProvinceLoc(mContext, location.getProvince());
                    FcSharedPreference.setCityLoc(mContext, location.getCity());
                    FcSharedPreference.setAddressLoc(mContext, location.getAddrStr());
                    OTSSdkFuns.getInstance().create(mContext).registSDK(location.getProvince(),location.getCity());
                }
                sb.append("\nprovince : ");
                sb.append(location.getProvince());
                sb.append("\ncity : ");
                sb.append(location.getCity());
                // Stopping inside the callback does not cut it short; the rest of the message is
                // still built and logged.
                stopLocationService();

            }
            sb.append("\nlocationdescribe : ");
            sb.append(location.getLocationDescribe());//位置语义化信息
            List<Poi> list = location.getPoiList();// POI数据
            if (list != null) {
                sb.append("\npoilist size = : ");
                sb.append(list.size());
                for (Poi p : list) {
                    sb.append("\npoi= : ");
                    sb.append(p.getId() + " " + p.getName() + " " + p.getRank());
                }
            }
            // The whole report goes out as one debug log entry under the "baidu" tag.
            LogUtils.d("baidu", String.valueOf(sb));
        }
    }

}
