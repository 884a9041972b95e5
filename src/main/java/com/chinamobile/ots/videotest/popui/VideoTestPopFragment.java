/*
 * Looks up three views in the inflated layout and passes them, together with the host activity,
 * the uid of the package named in the arguments and an optional callback, to a new WebVideoView
 * for setup. When the web view type setting is "4", the host activity is used as that callback. A
 * handler on the main looper repeats the same setup whenever it receives a message, and a polling
 * thread can send that message when shared flags change. onPause writes to the shared pauseType
 * when the app has left the foreground.
 */
package com.chinamobile.ots.videotest.popui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.chinamobile.ots.videotest.util.MResource;
import com.chinamobile.ots.videotest.util.VideoTestSettings;

import java.util.List;

/**
 * Fragment hosting the web video test view
 * 
 */
public class VideoTestPopFragment extends Fragment {

	/**
	 * Static, so it is shared by all instances; onPause only changes it while it is 0, setting it
	 * to 3 when the app is not in the foreground.
	 */
	public static int pauseType = 0;
	private Activity activity;

	private ProgressBar progressBar;
	private WebView webView;
	private FrameLayout videoContainer;
	private VideoViewInterface viewCallback;
	private Context context;
	/**
	 * Bound to the main looper, so the view setup runs on the UI thread even when the message
	 * comes from a worker thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			new WebVideoView().initView(activity, activity, getAppUid(),
					webView, progressBar,
					viewCallback, videoContainer);
		};
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// getActivity() is non-null once super.onAttach has run.
		context = getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (VideoTestSettings.webviewtype.equals("4")) {
			try {
				// A host that does not implement VideoViewInterface throws ClassCastException
				// here, which is caught and leaves viewCallback null.
				viewCallback = (VideoViewInterface) activity;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The layout id is resolved by name at runtime; with a null parent, no container layout
		// params are applied to the root view.
		return inflater.inflate(MResource.getIdByName(context, "layout",
				"ots_videotest_auto_engine_video_test_fragment_layout"), null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Any failure, such as a missing id giving a null view and then a NullPointerException, is
		// caught and printed, and the video view is left without setup.
		try {
			videoContainer = (FrameLayout) view.findViewById(MResource
					.getIdByName(context, "id", "video_view"));
			webView = (WebView) view.findViewById(MResource.getIdByName(
					context, "id", "video_webview"));
			webView.setFocusable(false);
			webView.setFocusableInTouchMode(false);
			progressBar = (ProgressBar) view.findViewById(MResource
					.getIdByName(context, "id", "loadprogressbar"));
			new WebVideoView()
					.initView(activity, activity, getAppUid(), webView,
							progressBar,
							viewCallback, videoContainer);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void startFinishWatcher() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Polls every 500 ms; exits once the test is marked finished, or sends one
					// message and exits once the parameter JSON is flagged as ready.
					while (!(VideoTestSettings.isTestFinish)) {
						if (VideoTestSettings.isParamJsonOver) {
							handler.sendEmptyMessage(0);
							break;
						}
						Thread.sleep(500);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Returns 0 when the lookup fails for any reason, such as absent arguments or an unknown
	 * package, because every exception is caught.
	 */
	private int getAppUid() {
		int id = 0;
		try {
			ApplicationInfo appInfo = null;
			appInfo = context.getPackageManager().getApplicationInfo(
					getArguments().getString("app_package_name"),
					PackageManager.GET_ACTIVITIES);
			id = appInfo.uid;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	@Override
	public void onPause() {
		if (pauseType == 0) {
			if (!isAppOnForeground()) {
				pauseType = 3;
			}
		}
		super.onPause();
	}

	public boolean isAppOnForeground() {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		String processName = context.getPackageName();

		List<ActivityManager.RunningAppProcessInfo> appProcesses = am
				.getRunningAppProcesses();
		// A null process list counts as not being in the foreground.
		if (appProcesses == null)
			return false;

		// Matches a process with this package's name whose importance is exactly
		// IMPORTANCE_FOREGROUND; visible but unfocused processes do not count.
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(processName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
}
