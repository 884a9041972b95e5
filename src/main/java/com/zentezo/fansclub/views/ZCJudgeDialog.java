/*
 * A HintsDialog whose message and test screen depend on the project id in the launching Activity's
 * Intent, 2 by default. show() decides whether it appears: a blacklisted account gets a toast, a
 * nonzero can-join value gets the explanation dialog, and only otherwise does this dialog show.
 * Its positive button closes it and starts the test screen for result code 1. For any project but
 * 4, a new sign is first stored in the 4G activity's static field.
 */
package com.zentezo.fansclub.views;

import android.app.Activity;
import android.content.Intent;

import com.zentezo.fansclub.config.FcSharedPreference;
import com.zentezo.fansclub.utils.AppUtils;
import com.zentezo.fansclub.utils.RodomUtils;
import com.zentezo.fansclub.zhongce.ZhongCeTest4GDetailActivity;
import com.zentezo.fansclub.zhongce.ZhongCeTestWifiDetailActivity;

/**
 * Checks the user before a crowd test of the page's project ("project_id": 2 4G, 4 home broadband):
 * a blacklisted account or one that may not join (pref can_join_test: 1 number, 2 device already
 * tested) is told so; otherwise the user confirms the network the test needs and the test screen
 * opens (request 1; it answers 2 when done). A 4G test gets a new sign, which its reports carry.
 */
public class ZCJudgeDialog extends HintsDialog {
	private final Activity activity;
	private final int projectId;

	public ZCJudgeDialog(Activity activity) {
		// Any project id other than 4 is treated as the 4G test.
		this(activity, activity.getIntent().getIntExtra("project_id", 2));
	}

	private ZCJudgeDialog(final Activity activity, final int projectId) {
		super(activity, STYLE_DEFAULT, "申请测试", projectId == 4 ? "本任务要求在家宽网络下执行，请将终端连接WIFI后开始测试"
				: "本任务要求在4G网络下执行，请关闭WIFI后开始测试");
		this.activity = activity;
		this.projectId = projectId;
		setButton(new ButtonListener() {
			@Override
			public void OnPositiveButtonClickListener(String btnString) {
				// A listener is set but no negative listener, so HintsDialog.onClick does not
				// dismiss; this call closes the dialog.
				dismiss();
				startTest();
			}
		}, "开始测试");
	}

	private void startTest() {
		Intent intent;
		if (projectId == 4) {
			intent = new Intent(activity, ZhongCeTestWifiDetailActivity.class);
		} else {
			// Stored in a static field, not an Intent extra, so each new test replaces the
			// previous sign.
			ZhongCeTest4GDetailActivity.sign = RodomUtils.random16();
			intent = new Intent(activity, ZhongCeTest4GDetailActivity.class);
		}
		activity.startActivityForResult(intent, 1);
	}

	@Override
	public void show() {
		if (AppUtils.isBlackAccount(activity)) {
			AppUtils.showBlackAccountToast(activity);
		} else if (FcSharedPreference.getCanJoinTest(activity) != 0) {
			// The value passed on is the same nonzero can-join value just tested, not a fixed
			// code.
			AppUtils.showCanNotJoinTestDialog(activity, FcSharedPreference.getCanJoinTest(activity));
		} else {
			super.show();
		}
	}
}
