/*
 * Callback set for URL list lookups: a list of addresses, the raw JSON text, or an error message.
 */
package com.chinamobile.ots_live_video.interfaces;

import java.util.List;

/**
 * Answer of GetUrlList: the room addresses found on a listing page, or why none were.
 */
public interface GetUrlInterface {
	void getUrlList(List<String> urls);

	void getUrlJson(String json);

	void getUrlError(String msg);
}
