/*
 * Builds the live video test screen from a shared layout looked up by name, hides the address
 * input and start controls, and adds a LiveVideoFragment that is given this app's package name.
 * The fragment's test reports back through the LiveVideoTestDataInterface methods. These may
 * arrive off the main thread, so each one posts its view change with runOnUiThread. Stopping and
 * finishing go through static flags in LiveVideoTestSettings, which the test code reads.
 */
package com.chinamobile.ots_live_video.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.chinamobile.ots.videotest.util.MResource;
import com.chinamobile.ots_live_video.interfaces.LiveVideoTestDataInterface;
import com.chinamobile.ots_live_video.util.LiveVideoTestSettings;

/**
 * Screen of a live video test started by LiveVideoDoor: shows LiveVideoFragment and, when the
 * case asks for it (showresult), the page title and the buffering summary.
 */
public class LiveVideoActivity extends FragmentActivity implements LiveVideoTestDataInterface {
	private TextView titleView;
	private TextView bufferInfoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout", "ots_videotest_auto_engine_website_container_layout"));
		titleView = (TextView) findViewById(MResource.getIdByName(this, "id", "load_title"));
		bufferInfoView = (TextView) findViewById(MResource.getIdByName(this, "id", "video_buffer_info"));
		// These three views must exist in the layout. If one is missing, findViewById returns null
		// and the setVisibility call on it throws.
		for (String name : new String[] { "web_add_edt", "web_dropdown_btn", "start_btn" }) {
			findViewById(MResource.getIdByName(this, "id", name)).setVisibility(View.GONE);
		}
		// Visibility is decided once, at creation, from the static flag; later changes to the flag
		// do not show or hide the view.
		bufferInfoView.setVisibility(LiveVideoTestSettings.showResult ? View.VISIBLE : View.GONE);
		LiveVideoFragment fragment = new LiveVideoFragment();
		Bundle args = new Bundle();
		args.putString("app_package_name", getPackageName());
		fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction()
				.replace(MResource.getIdByName(this, "id", "fragment_container"), fragment).commit();
	}

	@Override
	public void testFinish(boolean finish) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The flag is set before finish() so that code polling it sees the test has ended.
				LiveVideoTestSettings.isFinish = true;
				finish();
			}
		});
	}

	@Override
	public void setVideoBufferInfo(final String info) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				bufferInfoView.setText(info);
			}
		});
	}

	@Override
	public void setVideoTitle(final String title) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				titleView.setText(title);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		// Back does not leave the screen directly. It asks for confirmation, and the "停止" button
		// only raises the stop flag, leaving the test to end itself.
		new AlertDialog.Builder(this).setTitle("系统提示").setMessage("确定要停止测试吗？")
				.setNegativeButton("停止", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LiveVideoTestSettings.isMuasulStop = true;
					}
				}).setPositiveButton("取消", null).show();
		// Returning true consumes the key, so the default back handling never closes the screen.
		return true;
	}
}
