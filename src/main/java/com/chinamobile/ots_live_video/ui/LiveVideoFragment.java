/*
 * Inflates the video page layout, takes its web view and progress bar, and hands them, with the
 * app's uid, to a new LiveVideo. When the host activity implements LiveVideoTestDataInterface, the
 * test reports through it. On pause, the static pauseType becomes 3 if no other reason has been
 * recorded and the app is no longer in the foreground.
 */
package com.chinamobile.ots_live_video.ui;

import android.app.ActivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.chinamobile.ots.videotest.util.MResource;
import com.chinamobile.ots_live_video.interfaces.LiveVideoTestDataInterface;

/**
 * Holds the page of a live video test; LiveVideo drives it. Shown by LiveVideoActivity or
 * embedded by a host screen (argument "app_package_name").
 */
public class LiveVideoFragment extends Fragment {

	/**
	 * Why playback stopped: 1 screen off, 2 incoming call, 3 app in background. LiveVideo reads
	 * it and sets it back to 0 for each room.
	 */
	public static int pauseType = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(MResource.getIdByName(getActivity(), "layout",
				"ots_videotest_auto_engine_video_test_fragment_layout"), null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		WebView webView = (WebView) view.findViewById(MResource.getIdByName(getActivity(), "id", "video_webview"));
		ProgressBar progressBar = (ProgressBar) view.findViewById(MResource.getIdByName(getActivity(), "id",
				"loadprogressbar"));
		// Focus is turned off on the web view so the page cannot take input focus from the screen.
		webView.setFocusable(false);
		webView.setFocusableInTouchMode(false);
		LiveVideo liveVideo = new LiveVideo();
		if (getActivity() instanceof LiveVideoTestDataInterface) {
			liveVideo.setLiveVideoDataInterface((LiveVideoTestDataInterface) getActivity());
		}
		liveVideo.initView(getActivity(), getAppUid(), webView, progressBar);
	}

	private int getAppUid() {
		try {
			// Any failure, such as missing arguments or an unknown package name, prints the stack
			// trace and gives uid 0.
			return getActivity().getPackageManager().getApplicationInfo(getArguments().getString("app_package_name"), 0).uid;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	@Override
	public void onPause() {
		// Checked before super.onPause(). A reason already recorded (1 or 2) is kept, not
		// overwritten.
		if (pauseType == 0 && !isAppOnForeground()) {
			pauseType = 3;
		}
		super.onPause();
	}

	private boolean isAppOnForeground() {
		ActivityManager am = (ActivityManager) getActivity().getSystemService(android.content.Context.ACTIVITY_SERVICE);
		// A null process list is treated as being in the background, so pauseType becomes 3.
		if (am.getRunningAppProcesses() == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
			if (info.processName.equals(getActivity().getPackageName())
					&& info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
}
