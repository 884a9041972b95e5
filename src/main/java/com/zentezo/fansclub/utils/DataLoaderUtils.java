/*
 * Both loadUrl forms funnel into load, which runs UrlLoader.load and then parser.doParse on a
 * worker from a cached thread pool. The POST form names the operation in a method header on the
 * shared gateway path. The URL form sends the URL itself and adds the session headers only when
 * asked.
 */
package com.zentezo.fansclub.utils;

import android.content.Context;

import com.zentezo.fansclub.base.BaseJsonDataParser;
import com.zentezo.fansclub.config.GlobalAPIURLs;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

import rainbowbox.loader.dataloader.UrlLoader;

/**
 * Sends gateway requests off the calling thread; the parser gets the reply there (doParse). A
 * request that gets no reply is handed to the parser with no stream.
 */
public class DataLoaderUtils {
	/**
	 * A cached pool gives each request an idle or new thread, so concurrent requests do not wait
	 * on each other.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	/** POSTs entity to the gateway as operation method. */
	public static void loadUrl(Context context, String method, HttpEntity entity, BaseJsonDataParser parser) {
		load(GlobalAPIURLs.path, method, new DefaultHttpHeaderMaker(context, method), entity, parser);
	}

	/** GETs a whole URL (the image captcha) with the session headers. */
	public static void loadUrl(Context context, String url, BaseJsonDataParser parser, boolean withSession) {
		// Here postData carries the URL, which appears in the log lines and is handed to doParse.
		load(url, url, withSession ? new DefaultHttpHeaderMaker(context, null) : null, null, parser);
	}

	private static void load(final String url, final String postData, final DefaultHttpHeaderMaker headerMaker,
			final HttpEntity entity, final BaseJsonDataParser parser) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				HttpResponse response = null;
				try {
					// A thrown IOException is logged and leaves response null, so doParse still
					// runs and can report the failure.
					response = UrlLoader.load(url, headerMaker, entity);
				} catch (IOException e) {
					LogUtils.e("DataLoaderUtils", postData + " failed: " + e);
				}
				try {
					parser.doParse(postData, response, response == null ? null : response.getEntity().getContent(), "UTF-8");
				} catch (IOException e) {
					LogUtils.e("DataLoaderUtils", postData + " failed: " + e);
				}
			}
		});
	}
}
