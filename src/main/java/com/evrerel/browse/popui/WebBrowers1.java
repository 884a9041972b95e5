/*
 * Fragment that shows the pop-up browse page. onAttach keeps the activity and its application
 * context, and it keeps the activity as a BrowseViewInterface callback when the web view type
 * setting is "4". onCreateView inflates the pop-up layout, using ReflexResource.getIdByName to
 * look it up by name. onViewCreated then finds the web view, the title and progress views and
 * their horizontal counterparts, and passes all of them with the callback to a new WebBrowseView.
 * Android calls onAttach before onCreateView, so appContext is already set when every resource
 * lookup uses it.
 */
package com.evrerel.browse.popui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrerel.browse.util.BrowseTestSettings;
import com.chinamobile.ots.videotest.util.FileUtil;
import com.evrerel.browse.util.ReflexResource;

public class WebBrowers1 extends Fragment{

	private WebView webView;
	private TextView webTitleView;
	private ProgressBar loadProgressBar;
	private Context appContext;
	
	private BrowseViewInterface browseViewCallback;

	private TextView horizontalTitleView;
	private TextView horizontalProgressView;
	private ProgressBar horizontalProgressBar;
	
	private Activity activity;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		appContext = this.getActivity().getApplicationContext();
		
		Log.i("==WebBrowers==", "====onAttach" + BrowseTestSettings.webviewtype);
		// For any other type browseViewCallback stays null, and initView receives that null. If
		// the activity does not implement the interface, the cast fails, the exception is caught,
		// and the callback also stays null.
		if(BrowseTestSettings.webviewtype.equals("4")){
			try {
				browseViewCallback = (BrowseViewInterface) activity;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i("==WebBrowers==", "====onCreateView");
		// The layout is inflated with a null parent, so its root takes no layout params from the
		// container.
		return inflater.inflate(ReflexResource.getIdByName(appContext, "layout", "ots_webbrower_pop_frag_layout"), null);
	}
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
		try {
			Log.i("==WebBrowers==", "====onViewCreated");
			
			webView = (WebView) view.findViewById(ReflexResource.getIdByName(appContext, "id", "ots_brower_pop_web"));
			webTitleView = (TextView) view.findViewById(ReflexResource.getIdByName(appContext, "id", "ots_brower_pop_web_title"));
			loadProgressBar = (ProgressBar) view.findViewById(ReflexResource.getIdByName(appContext, "id", "browse_load_pb"));
			
			horizontalTitleView = (TextView) view.findViewById(ReflexResource.getIdByName(appContext, "id", "ots_horizontal_brower_pop_web_title"));
			horizontalProgressView = (TextView) view.findViewById(ReflexResource.getIdByName(appContext, "id", "ots_horizontal_brower_pop_web_progress"));
			horizontalProgressBar = (ProgressBar) view.findViewById(ReflexResource.getIdByName(appContext, "id", "browse_horizontal_load_pb"));
			
			// Both calls are needed to keep the WebView from taking focus, including in touch
			// mode.
			webView.setFocusable(false);
			webView.setFocusableInTouchMode(false);
			FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log", "创建fragment,\r\n", true, BrowseTestSettings.taskItemLogFileName);
			// A failure in the view lookups, the log write or initView is caught below and only
			// logged, which leaves the inflated layout on screen without the browser wired to it.
			WebBrowseView browsweView = new WebBrowseView();
			browsweView.initView(activity, getActivity(), webView, webTitleView, loadProgressBar, horizontalTitleView, horizontalProgressView, horizontalProgressBar, browseViewCallback);
		} catch (Exception e) {
			Log.i("==WebBrowers==", "====onViewCreated==e==" + e.getMessage());
			e.printStackTrace();
		}
	}
}
