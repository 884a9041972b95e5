package com.chinamobile.ots.saga.upload.utils;

import com.chinamobile.ots.saga.upload.domain.UploadFileBean;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * HTTP calls of the upload part: the upload-code request and the multipart upload.
 */
public class UploadUtils {

	private static final String BOUNDARY = "----otsupload7d1f3a";

	private static HttpURLConnection open(String url, String contentType) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", contentType);
		return conn;
	}

	private static String read(HttpURLConnection conn) throws Exception {
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			in.close();
		}
		conn.disconnect();
		return out.toString("UTF-8");
	}

	/**
	 * Posts the request body; returns the reply text, or "-1" when the request fails.
	 */
	public static String getOriginalUploadCode(String url, String body) {
		try {
			HttpURLConnection conn = open(url, "text/plain; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes(StandardCharsets.UTF_8));
			out.close();
			return read(conn);
		} catch (Exception e) {
			LogUtil.log("UploadUtils-->code request failed: " + e.getMessage());
			return "-1";
		}
	}

	/**
	 * multipart/form-data POST, one part per bean; returns the reply text.
	 */
	public static String uploadFiles(String url, ArrayList files) throws Exception {
		HttpURLConnection conn = open(url, "multipart/form-data; boundary=" + BOUNDARY);
		OutputStream out = conn.getOutputStream();
		for (UploadFileBean bean : (ArrayList<UploadFileBean>) files) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + bean.getName()
					+ "\"; filename=\"" + bean.getFile().getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.write(Files.readAllBytes(bean.getFile().toPath()));
			out.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
		out.close();
		return read(conn);
	}
}
