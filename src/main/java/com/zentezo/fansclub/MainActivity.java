/*
 * Acts as a launch screen that only forwards. onCreate inflates activity_main, then starts the
 * rainbowbox tab browser configured with MainTabFactory, the main_tab layout and a title bar
 * without a back button. It finishes itself straight away. onClick maps three button ids to the
 * login, register and reset-password screens.
 */
package com.zentezo.fansclub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zentezo.fansclub.account.LoginActivity;
import com.zentezo.fansclub.account.RegisterActivity;
import com.zentezo.fansclub.account.ResetPasswordActivity;
import com.zentezo.fansclub.views.NoBackBtnTitleBar;

import rainbowbox.uiframe.activity.TabBrowserActivity;
import rainbowbox.uiframe.util.IntentUtil;

public class MainActivity extends Activity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The tab factory is passed by class name, so the tab browser builds it itself.
        Intent intent = TabBrowserActivity.getLaunchMeIntent(this, MainTabFactory.class.getName(), new int[] { 0 });
        IntentUtil.setLayoutID(intent, R.layout.main_tab);
        IntentUtil.setTitleBarClass(intent, NoBackBtnTitleBar.class.getName());
        startActivity(intent);
        // Finishing removes this screen from the back stack, so pressing back in the tabs does not
        // return here.
        finish();
    }

    protected void initTitle() {

    }

    protected void initView() {
        // All four buttons share this activity as their listener, and onClick tells them apart by
        // view id.
        findViewById(R.id.main_login_btn).setOnClickListener(this);
        findViewById(R.id.main_register_btn).setOnClickListener(this);
        findViewById(R.id.main_forget_btn).setOnClickListener(this);
        findViewById(R.id.main_zhongce_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Ids without a case here fall through and do nothing.
        switch (view.getId()) {
            case R.id.main_login_btn:
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.main_register_btn:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.main_forget_btn:
                startActivity(new Intent(this, ResetPasswordActivity.class));
                break;
        }
    }
}
