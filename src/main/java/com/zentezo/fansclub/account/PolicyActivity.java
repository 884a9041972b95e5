/*
 * Shows the privacy policy screen: onCreate inflates a static layout and titles the bar with the
 * privacy_policy string resource.
 */
package com.zentezo.fansclub.account;

import android.os.Bundle;

import com.zentezo.fansclub.BaseActivity;
import com.zentezo.fansclub.R;

public class PolicyActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_policy_blue);
		initTitleBar();

	}

	private void initTitleBar() {
		getTitleBar().setTitle(getString(R.string.privacy_policy));
	}

}
