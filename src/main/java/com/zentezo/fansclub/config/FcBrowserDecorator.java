/*
 * Tailors the WapBrowserActivity browser in three ways. Each WebView it prepares gets a new
 * JSMethods bridge named "aspireweb". The status bar turns red only when the activity has a parent
 * that is not a TabBrowserActivity. openWithNewWindow always answers false.
 */
package com.zentezo.fansclub.config;

import android.app.Activity;
import android.webkit.WebView;

import com.zentezo.fansclub.utils.StatusBarUtil;

import rainbowbox.uiframe.activity.TabBrowserActivity;
import rainbowbox.uiframe.activity.WapBrowserActivity;

public class FcBrowserDecorator extends WapBrowserActivity.DefaultBrowserDecorator{
	Activity activity;
	
	public FcBrowserDecorator(WapBrowserActivity activity) {
		super(activity);
		this.activity = activity;
	}

	
	
    @Override
    protected void onPrepareWebView(WebView view) {
        super.onPrepareWebView(view);
        WapBrowserActivity activity = getActivity();
        // Dropping any earlier "aspireweb" binding first leaves only this activity's bridge under
        // that name.
        view.removeJavascriptInterface("aspireweb");
        view.addJavascriptInterface(new JSMethods(activity, view), "aspireweb");
    }
    
    @Override
    protected void onActivityCreate() {
    	super.onActivityCreate();
    	Activity parent = getActivity().getParent(); 
     if (parent != null && !(parent instanceof TabBrowserActivity))
			StatusBarUtil.setColorRed(getActivity());
    }



	@Override
	public boolean openWithNewWindow(WebView view, String url) {
		return false;
	}
}
