/*
 * Finds live-video stream URLs on a page and reports them to a GetUrlInterface listener. startTest
 * loads the matching regex rule and arms a timeout timer. For a few known sites it then filters
 * the page on a background thread. For other pages it loads a JavaScript-enabled WebView, which
 * passes the body HTML to the local_obj bridge three seconds after the page finishes. Success,
 * load error, empty source and timeout all go through finish(), so only the first of them tears
 * down the WebView and timer and reports. backData then picks URLs by urlListType. The singleton,
 * Context and WebView are static, shared by every instance.
 */
package com.chinamobile.ots_live_video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.chinamobile.ots_live_video.bean.TestResource;
import com.chinamobile.ots_live_video.interfaces.GetUrlInterface;
import com.chinamobile.ots_live_video.util.RegexUrlResource;
import com.chinamobile.ots_live_video.util.VideoTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled", "HandlerLeak", "InflateParams"})
public class GetUrlList {
	// Cleared by destroyGet and when no rule matches, so the next getInstanse builds a new object
	// with the listener it is given.
	private static GetUrlList instance;
	private static Context context;
	// Nulled by destroyGet before the view is destroyed, so the handler's case 0 skips injection
	// once the lookup has ended.
	private static WebView webView;
	VideoTools videoTools = new VideoTools();
	// Set by the first successful onPageFinished, so later redirect finishes don't schedule a
	// second source grab; backData clears it.
	private boolean loading;
	// Non-null only while a lookup is pending; finish treats it as the one-shot flag that a result
	// may still be reported.
	private Timer timer;
	private TimerTask timerTask;

	String pageUrl = "";
	String currentUrl;
	String regex = "";
	String filter = "111";
	private int timeout = 30;
	private int urlListType = 1;// 1 取第一个，2 随机取一个，其它取前 sourceNum 个
	private int sourceNum = 10;

	private String regexType = "browse";

	private GetUrlInterface listener;
	// Set by onReceivedError so the onPageFinished that follows the failed load is skipped once,
	// then reset.
	private boolean loadError;

	public GetUrlList(Context context) {
		this.context = context;
	}

	public GetUrlList(Context content, GetUrlInterface listener) {
		this.context = content;
		this.listener = listener;
	}

	public void setInterface(GetUrlInterface listener) {
		this.listener = listener;
	}

	// Only the first call creates the object; later calls ignore their context and listener until
	// instance is nulled.
	public static GetUrlList getInstanse(Context context, GetUrlInterface listener) {
		if (instance == null) {
			instance = new GetUrlList(context, listener);
			GetUrlList.context = context;
		}
		return instance;
	}

	@SuppressLint({"SetJavaScriptEnabled", "InflateParams"})
	public WebView startTest(TestResource testResource, String appid) {
		this.pageUrl = testResource.getUrl();
		this.currentUrl = pageUrl;
		regexType = "livevideo";
		regex = testResource.getRegexurl();

		RegexUrlResource resourceGet = RegexUrlResource.getInstanse(appid);
		// A missing rule surfaces as ArrayIndexOutOfBoundsException and ends the lookup before any
		// timer or WebView exists, returning null.
		try {
			regex = resourceGet.getRegex(regexType, pageUrl);
		} catch (ArrayIndexOutOfBoundsException e) {
			// no rule names the page's domain
			instance = null;
			listener.getUrlError("没有匹配的规则，获取列表失败");
			return null;
		}

		// Rules store a double quote as '#' and a backslash as '@', e.g. @d+ becomes \d+ and #url#
		// becomes "url".
		regex = regex.replace("#", "\"");
		regex = regex.replace("@", "\\");
		filter="111";
		filter = filter.replace("#", "\"");
		filter = filter.replace("@", "\\");
		timeout = testResource.getGetTimeOut();
		urlListType = testResource.getUrllisttype();
		sourceNum = testResource.getSourceNum();
		// Timeout is in seconds; scheduleTimeout multiplies by 1000, so 30 gives 30000 ms.
		scheduleTimeout(timeout);
		// Pages whose URL contains any of these substrings are fetched by VideoTools with a null
		// source instead of being rendered; this branch leaves the returned webView unset.
		if (pageUrl.contains("huya") || pageUrl.contains("yy") || pageUrl.contains("cctv") || pageUrl.contains("chushou")) {
			new Thread(new Runnable() {
				public void run() {
					List<String> sourceList = videoTools.getLiveInfo(pageUrl, null,
							regex, filter);
					// False when the timeout already fired, so a late result is dropped.
					if (finish()) {
						backData(sourceList);
					}
				}
			}).start();
		} else {
			webView = new WebView(context);
			WebSettings webSettings = webView.getSettings();
			webView.getSettings().setSupportZoom(true);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setUseWideViewPort(true);
			webSettings.setJavaScriptEnabled(true); // 设置支持javascript脚本
			webSettings.setDomStorageEnabled(true);
			webView.setWebChromeClient(new WebChromeClient());
			// The injected script in handler case 0 reaches PageSourceBridge.showSource through
			// the name local_obj.
			webView.addJavascriptInterface(new PageSourceBridge(), "local_obj");// 设置本地调用对象及其接口
			webView.setWebViewClient(new PageWebViewClient());
			webView.loadUrl(pageUrl);
		}
		return webView;
	}

	// 监听网页加载超时
	private void scheduleTimeout(int timeout) {
		// The timer thread only posts message 1; the error is reported on the main looper.
		timer = new Timer();
		timerTask = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = 1;
				if (handler != null) {
					handler.sendMessage(message);
				}
			}
		};
		timer.schedule(timerTask, timeout * 1000);
	}

	// Runs on the main looper, where WebView calls belong. Message 0 injects script passing the
	// body's innerHTML to showSource; message 1 reports a timeout unless something finished first.
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					if (webView != null) {
						webView.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('body')[0].innerHTML);");
					}
					break;
				case 1:
					if (finish()) {
						listener.getUrlError("网页加载超时，获取列表失败");
					}
					break;
				default:
					break;
			}
		}
	};

	// For ["a","b"] this gives {"liveurldata":{ "urllist": [ {"url": "a"},{"url": "b"}]}}; an
	// empty list yields only the opening prefix.
	private String buildJsonResult(List<String> sourcelist) {
		StringBuffer str = new StringBuffer();
		str.append("{\"liveurldata\":{");
		str.append(" \"urllist\": [ ");
		for (int i = 0; i < sourcelist.size(); i++) {
			String source = sourcelist.get(i);
			if (i == (sourcelist.size() - 1))// 由于json格式js，最外层大括号因此要多加1个
				str.append("{\"url\": \"" + source + "\"}]}}");
			else
				str.append("{\"url\": \"" + source + "\"},");
		}
		return str.toString();
	}

	/**** WebView加载事件 ******/
	class PageWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d("debug", "shouldOverrideUrlLoading_Loading url= " + url);

			// panda、qiyi 的跳转不加载
			if (!url.contains("panda") && !url.contains("qiyi")) {
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d("debug", "onPageStarted_started url= " + url);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
									String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Marks the load as failed so the matching onPageFinished does not schedule a source
			// grab.
			loadError = true;
			if (finish()) {
				listener.getUrlError("加载网页失败，请检查网络！");
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Log.d("debug", "onPageFinished_Finished url= " + url);
			super.onPageFinished(view, url);
			if (loadError) {
				loadError = false;
			} else {
				// Waits 3 seconds on a separate thread, then message 0 reads the body as it is at
				// that moment; currentUrl records the URL reached after redirects.
				if (!loading) {
					loading = true;
					currentUrl = url;
					new Thread(new Runnable() {
						public void run() {
							try {
								Thread.sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							handler.sendEmptyMessage(0);
						}
					}).start();
				}
			}
		}
	}

	final class PageSourceBridge {
		PageSourceBridge() {
		}

		/***** 获取网页源码 **********/
		@JavascriptInterface
		public void showSource(String source) {
			// Filtering runs on its own thread; an empty body ends the lookup with an error if
			// nothing finished first.
			if (source != null && !source.equals("")) {
				// 获取直播间源码，过滤
				new Thread(new Runnable() {
					public void run() {
						List<String> sourceList = videoTools.getLiveInfo(pageUrl,
								source, regex, filter);
						if (finish()) {
							backData(sourceList);
						}
					}
				}).start();
			} else if (finish()) {
				listener.getUrlError("过滤条件错误，获取列表失败");
			}
		}
	}

	// With urlListType 3 and sourceNum 10, a 25-item list yields the first 10; a 6-item list, or
	// sourceNum 0, yields all of them. Type 1 takes index 0.
	public void backData(List<String> sourceList) {
		if (sourceList != null && sourceList.size() > 0) {
			List<String> playurllist = new ArrayList<String>();
            /*
             * 取url的类型：1 只取排在最前面的一个，2 随机取一个，其它取前 sourceNum 个或者全部
             */
			if (urlListType == 1) {// 只取最前面一个
				playurllist.add(sourceList.get(0));
				listener.getUrlList(playurllist);
			} else if (urlListType == 2) { // 随机取一个
				Random random = new Random();
				// nextInt(size) returns 0 to size-1, e.g. size 4 gives an index from 0 to 3.
				int position = random.nextInt(sourceList.size());
				playurllist.add(sourceList.get(position));
				listener.getUrlList(playurllist);
			} else if (sourceNum <= sourceList.size() && sourceNum != 0) {
				for (int i = 0; i < sourceNum; i++) {
					playurllist.add(sourceList.get(i));
				}
				listener.getUrlList(playurllist);
			} else {
				listener.getUrlList(sourceList);
			}
			loading = false;
		} else {
			Log.i("==LiveVideo==", "==liveroomlist==" + (sourceList == null ? 0 : sourceList.size()));
			loading = false;
			listener.getUrlError("获取列表失败,请重试！");
		}
	}

	// Only the first caller while the timer is still armed tears down and may report a result.
	private synchronized boolean finish() {
		if (timer == null) {
			return false;
		}
		destroyGet();
		return true;
	}

	public void destroyGet() {
		if (webView != null) {
			// Destroy is posted to the view's thread because finish may run on a worker thread;
			// nulling timer makes every later finish return false.
			final WebView view = webView;
			webView = null;
			view.post(new Runnable() {
				public void run() {
					view.destroy();
				}
			});
		}
		instance = null;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

}
