/*
 * Scrapes live-room links out of web page source, which is either downloaded with an HTTP GET or
 * supplied as text; each match of a caller-supplied regular expression becomes an absolute URL.
 * getLiveInfo picks the source, httpMode downloads it via readHttp, and parseWebsite delegates to
 * parseLiveRooms. parseLiveRooms derives the scheme-and-host base from the page address and runs
 * liveRoomUrl on each match. liveRoomUrl applies ordered string-splitting rules chosen by markers
 * in the matched text, and results under ten characters are discarded. liveRoomName extracts a
 * display name from a matched fragment by similar splitting.
 */
package com.chinamobile.ots_live_video.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoTools {

	/** http第二次解析方式 */
	@SuppressWarnings("finally")
	public List<String> httpMode(final String url, final String liveRegex,
			final String LIVE_FORMAT) {

		// Starts empty, so a non-200 response or any exception yields an empty list rather than
		// null.
		List<String> recodList = new ArrayList<String>();
		try {

			URL m = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) m.openConnection();

			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);

			conn.setRequestMethod("GET");

			int responeCode = conn.getResponseCode();

			// Any other status leaves the list empty; the body is decoded as UTF-8 whatever
			// charset the page declares.
			if (responeCode == HttpURLConnection.HTTP_OK) {
				// 此为网站源码
				InputStream input = conn.getInputStream();
				byte[] bt = this.readHttp(input);
				// 转换生成html字符串
				String html = new String(bt, "UTF-8");

				recodList = this.parseWebsite(html, url, liveRegex, LIVE_FORMAT);

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			// Returning from finally discards anything thrown in the try, even beyond Exception,
			// and the list is returned.
			return recodList;
		}
	}

	public byte[] readHttp(InputStream inputStream) {

		byte buffer[] = null;

		try {

			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			byte data[] = new byte[1024];
			int length = 0;
			// Copies in 1 KB chunks until end of stream, holding the whole body in memory.
			while ((length = inputStream.read(data)) != -1) {
				byteArrayOutputStream.write(data, 0, length);
			}

			inputStream.close();
			// If reading fails, buffer stays null; httpMode then throws when building the String
			// and falls back to its empty list.
			buffer = byteArrayOutputStream.toByteArray();

		} catch (IOException e) {

			e.printStackTrace();
		}

		return (buffer);

	}

	public List<String> parseWebsite(String webSource, String websiteUrl,
			String liveRegex, String LIVE_FORMAT) {

		List<String> tempList = new ArrayList<String>();
		List<String> liveRoomlist = new ArrayList<String>();
		// The list is filled in place and returned, keeping match order and duplicates.
		liveRoomlist = parseLiveRooms(webSource, websiteUrl, liveRegex,
				liveRoomlist, tempList, 1);
		  Log.d("wgw_parseWebsite", "liveRoomlist--" + liveRoomlist.size());
		return liveRoomlist;

	}

	private List<String> parseLiveRooms(String src, String wwwaddress, String liveRegex, List<String> liveRoomlist, List<String> tempList,
			int typeClass) {

		StringBuffer combination = new StringBuffer();
		String string;
		String string1 = wwwaddress.split("/")[0];
		String string2 = wwwaddress.split("/")[1];
		String string3 = wwwaddress.split("/")[2];
		combination.append(string1);
		combination.append("/");
		combination.append(string2);
		combination.append("/");
		combination.append(string3);

		// DOTALL lets the caller's pattern span line breaks in the page source.
		Pattern pa = Pattern.compile(liveRegex, Pattern.DOTALL);
		Matcher ma = pa.matcher(src);

		while (ma.find()) {
			String group = ma.group();// 得到一个含正则表达的字符串
			string = liveRoomUrl(combination, group);// 解析处理得到直播URl

			// Also drops the empty string liveRoomUrl returns when no rule fits; duplicates are
			// kept.
			if (string.length() >= 10) {
				liveRoomlist.add(string);
			}

		}
		return liveRoomlist;
	}

	// 分别判断各种情况的处理
	public String liveRoomUrl(StringBuffer combination, String group) {

		String LiveRoomUrl = "";

		// Turns escaped slashes back into plain ones so URLs embedded in script data pass the
		// checks below.
		if (group.contains("\\/")) {
			group = group.replace("\\/", "/");
		}

		// Rules are tried in order, so a fragment that fits several takes the first; the non-http
		// rules split on double quotes and pick pieces by index.
		if (group.contains("http")) {
			if (group.contains("huajiao.com")) {
				if (group.split("\"").length >= 3)
					LiveRoomUrl = group.split("\"")[2];
			} else {
				String urlPatter = "[a-zA-z]+://[^\\s]*";
				Pattern gtpa = Pattern.compile(urlPatter, Pattern.DOTALL);
				Matcher mc = gtpa.matcher(group);
				while (mc.find()) {
					String addr = mc.group();
					// ' 的处理
					if (addr.contains("/apps/")) {
						LiveRoomUrl = addr.substring(0, addr.length() - 1)
								+ "/download";
					} else if (addr.contains("'\"")) {
						LiveRoomUrl = addr.substring(0, addr.length() - 2);
					} else {
						LiveRoomUrl = addr.substring(0, addr.length() - 1);
					}
				}
			}
		} else if (group.contains("data-rid") && group.split("\"").length >= 4) {
			// Quoted piece 1 is joined after piece 3 under a fixed live-room URL prefix.
			String tempUrl = group.split("\"")[1];
			String roomId = group.split("\"")[3];
			LiveRoomUrl = "http://activity.renren.com/live/liveroom/"
					+ roomId + "_" + tempUrl;
		} else if (group.contains("data-code") && group.split("\"").length >= 4) {
			String addr = group.split("\"")[3];
			// Piece 3 is taken as a path below the host.
			LiveRoomUrl = combination + "/"
					+ addr.substring(0, addr.length());
		} else if (group.split("\"").length > 2
				&& (group.split("\"")[2].equals(">") || group.split("\"")[2]
						.contains("class"))) {
			String addr = group.split("\"")[1];
			// Piece 1 is appended to the base with no slash added, so it is expected to start with
			// one.
			LiveRoomUrl = combination + addr.substring(0, addr.length());
		} else if (group.split("\"").length >= 4
				&& group.split("\"")[2].contains("href")) {
			String addr = group.split("\"")[3];
			if (addr.startsWith("//")) {
				LiveRoomUrl = "http:" + addr;
			} else if (addr.startsWith("/")) {
				LiveRoomUrl = combination + addr.substring(0, addr.length());
			} else {
				LiveRoomUrl = combination + "/"
						+ addr.substring(0, addr.length());
			}
		} else if (group.split("\"").length >= 2
				&& group.split("\"")[1].contains(".htm")) {
			String addr = group.split("\"")[1];
			LiveRoomUrl = combination + addr.substring(0, addr.length());
		} else if (group.split("\"").length >= 2
				&& group.contains("data-label")) {
			String addr = group.split("\"")[1];
			// Treats piece 1 as protocol-relative and adds only the scheme.
			LiveRoomUrl = "http:" + addr;
		} else if (group.split("\"").length >= 6
				&& group.split("\"")[2].equals(" rel=")) {
			String addr = group.split("\"")[5];
			LiveRoomUrl = combination + "/"
					+ addr.substring(0, addr.length());
		} else if (group.split("\"").length >= 2
				&& group.startsWith("href")) {
			String addr = group.split("\"")[1];
			LiveRoomUrl = combination + addr.substring(0, addr.length());
		} else if (group.split("\"").length >= 3) {
			// Fallback: piece 2 appended to the base; fragments with fewer than three pieces leave
			// the empty string.
			String addr = group.split("\"")[2];
			LiveRoomUrl = combination + addr.substring(0, addr.length());
		}
		return LiveRoomUrl;
	}

	public String liveRoomName(String group) {
		// Missing pieces or a missing < raise index exceptions, which this method does not catch.
		String LiveRoomName = "";
		if (group.contains("iqiyi")) {
			LiveRoomName = group.split("\"")[3];

		} else if (group.contains("<")) {
			if (group.contains("intro\"><p>")) {
				String addr = group.split(">")[2];
				LiveRoomName = addr.substring(0, addr.indexOf("<"));
			} else if (group.contains("data-pb")) {
				String addr = group.split("\"")[6];
				LiveRoomName = addr.substring(addr.indexOf(">") + 1,
						addr.indexOf("<"));
			} else if (group.contains("href")) {
				if (group.contains("qf.56")) {
					LiveRoomName = group.split("\"")[3];
				} else {
					String addr = group.split(">")[1];
					LiveRoomName = addr.substring(0, addr.indexOf("<"));
				}
			} else if (group.contains("user-name")) {

				String addr = group.split(">")[2];
				LiveRoomName = addr.substring(0, addr.indexOf("<"));

			} else {
				// Example: <span>Name</span> splits on > into <span and Name</span, and the text
				// up to the next < gives Name.
				String addr = group.split(">")[1];
				LiveRoomName = addr.substring(0, addr.indexOf("<"));
			}
		} else {
			// Without tags the name is a quoted piece chosen by marker: piece 2 for avatar, piece
			// 3 for data-from or title, otherwise piece 1.
			if (group.contains("avatar")) {
				LiveRoomName = group.split("\"")[2];
			} else if (group.contains("data-from")) {
				LiveRoomName = group.split("\"")[3];
			} else if (group.contains("title")) {
				LiveRoomName = group.split("\"")[3];
			} else {
				LiveRoomName = group.split("\"")[1];
			}

		}
		return LiveRoomName;
	}

	public List<String> getLiveInfo(String market, String bigBlock,
			String liveRegex, String LIVE_FORMAT) {
		List<String> backlist = new ArrayList<String>();

		// A null block means the market address is fetched over HTTP; otherwise the block is
		// parsed as page source and market only supplies the base address.
		if (bigBlock == null) {
			// 调用http第二种抓数据的方式
			List<String> searchUrlGroup = httpMode(market, liveRegex,
					LIVE_FORMAT);

			backlist.addAll(searchUrlGroup);
		} else {
			backlist.addAll(parseWebsite(bigBlock, market, liveRegex, LIVE_FORMAT));
			Log.d("wgw_getLiveInfo", "backlist--" + backlist.size());
		}
		return backlist;
	}
}
