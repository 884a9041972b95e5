/*
 * Sets the screen orientation from the intent, inflates a container layout, hides the address and
 * start controls, and adds a VideoTestPopFragment whose arguments carry this app's package name.
 * The info text fields are cleared and then shown or hidden according to the shared isShowResult
 * setting. The back key opens a confirmation dialog whose negative button sets
 * VideoTestSettings.isMuasulStop. finishContainer, reached through VideoViewInterface, marks the
 * test finished in the shared settings and then closes the activity.
 */
package com.chinamobile.ots.videotest.popui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinamobile.ots.videotest.util.MResource;
import com.chinamobile.ots.videotest.util.VideoTestSettings;

/**
 * container activity for web video fragment
 * 
 */
public class VideoViewContainnerActivity extends FragmentActivity implements
		VideoViewInterface {
	private FragmentManager fragmentManager = null;
	private FragmentTransaction transaction = null;
	private VideoTestPopFragment popFragment = null;

	private RelativeLayout windowTitleLayout;
	private RelativeLayout testInfoLayout;
	private TextView loadTitleView = null;
	private TextView loadInfoView = null;
	private TextView loadProgressView = null;
	private TextView videoTimeView = null;
	private TextView videoSpeedView = null;
	private TextView videoBufferInfoView = null;
	private Context appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = this.getApplicationContext();

		// Only "horizontal" and "vertical" force an orientation; any other value keeps the
		// default.
		if (getIntent().getStringExtra("orientation").equals("horizontal")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (getIntent().getStringExtra("orientation").equals("vertical")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Layout and view ids are looked up at runtime by type and name through MResource rather
		// than through generated constants.
		setContentView(MResource.getIdByName(appContext, "layout",
				"ots_videotest_auto_engine_website_container_layout"));
		// initViews must run first, because showFragment calls resetInfoViews, which writes to the
		// text views found there; an exception in either method is caught and printed, and the
		// activity stays open.
		try {
			initViews();
			showFragment();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initViews() {
		windowTitleLayout = (RelativeLayout) this.findViewById(MResource
				.getIdByName(appContext, "id", "windowTitle"));
		testInfoLayout = (RelativeLayout) this.findViewById(MResource
				.getIdByName(appContext, "id", "testInfo_layout"));
		TextView titleText = (TextView) this.findViewById(MResource
				.getIdByName(appContext, "id", "video_test_tv"));

		EditText webAddedt = (EditText) this.findViewById(MResource
				.getIdByName(appContext, "id", "web_add_edt"));
		Button dropDownBtn = (Button) this.findViewById(MResource
				.getIdByName(appContext, "id", "web_dropdown_btn"));
		ImageButton startBtn = (ImageButton) this.findViewById(MResource
				.getIdByName(appContext, "id", "start_btn"));
		loadTitleView = (TextView) this.findViewById(MResource.getIdByName(
				appContext, "id", "load_title"));
		loadInfoView = (TextView) this.findViewById(MResource.getIdByName(
				appContext, "id", "load_info"));
		loadProgressView = (TextView) this.findViewById(MResource
				.getIdByName(appContext, "id", "load_progress"));
		videoTimeView = (TextView) this.findViewById(MResource.getIdByName(
				appContext, "id", "video_time"));
		videoSpeedView = (TextView) this.findViewById(MResource.getIdByName(
				appContext, "id", "video_speed"));
		videoBufferInfoView = (TextView) this.findViewById(MResource
				.getIdByName(appContext, "id", "video_buffer_info"));
		titleText.setVisibility(TextView.VISIBLE);
		webAddedt.setVisibility(EditText.GONE);
		dropDownBtn.setVisibility(Button.GONE);
		startBtn.setVisibility(ImageButton.GONE);

		// In landscape the title bar and test info panel are hidden, leaving the screen to the
		// fragment; the orientation request in onCreate can recreate the activity, and the
		// recreated activity reads the new orientation here.
		Configuration cf = getResources().getConfiguration();
		if (cf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			testInfoLayout.setVisibility(RelativeLayout.GONE);
			windowTitleLayout.setVisibility(RelativeLayout.GONE);
		}
	}

	private void showFragment() {
		resetInfoViews();
		fragmentManager = this.getSupportFragmentManager();
		transaction = fragmentManager.beginTransaction();
		popFragment = new VideoTestPopFragment();
		Bundle desBundle = new Bundle();
		// VideoTestPopFragment.getAppUid reads this key to find the uid, so the two key names must
		// match.
		desBundle.putString("app_package_name", getApplication()
				.getPackageName());
		popFragment.setArguments(desBundle);
		// replace removes any fragment already in the container, so a second call shows a fresh
		// fragment instead of stacking another one.
		transaction.replace(MResource.getIdByName(appContext, "id",
				"fragment_container"), popFragment);
		// commit is asynchronous, so the fragment attaches on a later pass of the main thread.
		transaction.commit();
	}

	private void resetInfoViews() {
		loadTitleView.setText("");
		loadInfoView.setText("");
		videoTimeView.setText("");
		videoSpeedView.setText("");
		videoBufferInfoView.setText("");
		// The visibility of five fields follows isShowResult; loadTitleView is cleared but keeps
		// its visibility, and loadProgressView keeps its text.
		if (VideoTestSettings.isShowResult) {
			loadInfoView.setVisibility(TextView.VISIBLE);
			videoTimeView.setVisibility(TextView.VISIBLE);
			videoSpeedView.setVisibility(TextView.VISIBLE);
			videoBufferInfoView.setVisibility(TextView.VISIBLE);
			loadProgressView.setVisibility(TextView.VISIBLE);
		} else {
			loadInfoView.setVisibility(TextView.GONE);
			videoTimeView.setVisibility(TextView.GONE);
			videoSpeedView.setVisibility(TextView.GONE);
			videoBufferInfoView.setVisibility(TextView.GONE);
			loadProgressView.setVisibility(TextView.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key does not close the activity here; it only opens a dialog that asks the user
		// to confirm stopping.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("系统提示");
			builder.setMessage("确定要停止测试吗？");

			builder.setNegativeButton("停止",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only raises the shared flag and closes the dialog; this handler does
							// not finish the activity, which in this class happens in
							// finishContainer.
							VideoTestSettings.isMuasulStop = true;
							dialog.dismiss();
						}
					});

			builder.setPositiveButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.show();
		}
		return false;
	}

	@Override
	public void finishContainer() {
		// Set before finish() so the fragment's polling loop, which checks isTestFinish, stops.
		VideoTestSettings.isTestFinish = true;
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
