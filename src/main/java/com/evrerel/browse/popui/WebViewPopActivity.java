/*
 * Full-screen host for the pop-up browse test. onCreate applies the configured orientation, sets
 * the container layout and places a WebBrowers1 fragment in its frame. The activity implements
 * BrowseViewInterface so that the fragment's cast of its activity succeeds and the fragment can
 * call back into it. The Back key is swallowed, so finishContainer is how the activity closes, and
 * it raises the shared isfinish flag first.
 */
package com.evrerel.browse.popui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.evrerel.browse.util.BrowseTestSettings;
import com.chinamobile.ots.videotest.util.FileUtil;
import com.evrerel.browse.util.ReflexResource;

public class WebViewPopActivity extends FragmentActivity implements BrowseViewInterface{

	private Context appContext;
	private WebBrowers1 browersFragment = null;
	private FragmentManager fragmentManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = getApplicationContext();
		// Only the exact strings "horizontal" and "vertical" lock the orientation; any other value
		// leaves the orientation to the system.
		if(BrowseTestSettings.orientation.equals("horizontal")){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else if(BrowseTestSettings.orientation.equals("vertical")){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(ReflexResource.getIdByName(appContext, "layout", "ots_webbrower_pop_layout"));
		
		try {
			initFragment();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initFragment(){
		FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log", "启动弹出模式测试,\r\n", true, BrowseTestSettings.taskItemLogFileName);
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction  transaction = fragmentManager.beginTransaction();
		
		// 添加布局
		browersFragment = new WebBrowers1();
		// replace removes any fragment that already occupies the frame; the frame id is looked up
		// by name, like the layout.
		transaction.replace(ReflexResource.getIdByName(appContext, "id", "ots_webbrower_pop_frame"), browersFragment);
		transaction.commit();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returning true consumes Back, so the user cannot leave the test with it; closing has to
		// go through finishContainer.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void finishContainer() {
		// The flag is set before finish(), so it is already true when the activity starts closing.
		BrowseTestSettings.isfinish = true;
		this.finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
