/*
 * Keeps the in-app browser activity and its WebView for script-callable methods. No methods are
 * declared on it.
 */
package com.zentezo.fansclub.config;

import android.webkit.WebView;

import rainbowbox.uiframe.activity.WapBrowserActivity;

/** The object the in-app browser's pages reach as "aspireweb". */
public class JSMethods {
	private WapBrowserActivity activity;
	private WebView webView;

	public JSMethods(WapBrowserActivity activity, WebView webView) {
		this.activity = activity;
		this.webView = webView;
	}
}
