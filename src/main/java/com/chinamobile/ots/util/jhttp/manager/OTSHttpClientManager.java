/*
 * Thin HTTP helpers over HttpURLConnection. open sets the method, the timeouts and optional Basic
 * auth. request and download build on it and drain the reply with readAll. AsyncHttpClient runs a
 * GET on a fresh thread and turns the reply into onSuccess or onFailure. Nothing is kept between
 * calls except the one shared AsyncHttpClient.
 */
package com.chinamobile.ots.util.jhttp.manager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The engine's HTTP client: plain HttpURLConnection requests, either on the caller's thread or
 * (getAsyncHttpClient) on a new thread that reports to a ResponseHandler.
 */
public class OTSHttpClientManager {

    /**
     * The callbacks run on the request's background thread, not on the caller's thread.
     */
    public interface ResponseHandler {
        void onSuccess(int statusCode, String body);

        void onFailure(String error);
    }

    /** Status code and body text of one reply. */
    public static class Response {
        public final int code;
        public final String body;

        Response(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    public static class AsyncHttpClient {
        public void get(final String url, final ResponseHandler handler) {
            // Each get starts its own thread, so concurrent calls run in parallel and can finish
            // in any order.
            new Thread() {
                public void run() {
                    try {
                        Response r = request("GET", url, null, null);
                        // Integer division selects 2xx: 204 / 100 = 2 succeeds, while 304 / 100 =
                        // 3 goes to onFailure with the code and the body.
                        if (r.code / 100 == 2) {
                            handler.onSuccess(r.code, r.body);
                        } else {
                            handler.onFailure(r.code + " " + r.body);
                        }
                    } catch (IOException e) {
                        // Connection, timeout and malformed-URL errors arrive here as the
                        // exception's text.
                        handler.onFailure(String.valueOf(e));
                    }
                }
            }.start();
        }
    }

    private static final AsyncHttpClient asyncClient = new AsyncHttpClient();

    public static AsyncHttpClient getAsyncHttpClient() {
        return asyncClient;
    }

    /** Sends body (may be null) and returns the reply, whatever its status. */
    public static Response request(String method, String url, String body, String basicAuth) throws IOException {
        HttpURLConnection c = open(method, url, basicAuth);
        // A null body sends no request body and leaves doOutput off.
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = c.getResponseCode();
        // Codes of 400 and above are read from the error stream. When that stream is null, the
        // body is empty and no exception is thrown.
        InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
        return new Response(code, in == null ? "" : new String(readAll(in), StandardCharsets.UTF_8));
    }

    /** GETs url into file; true when the server answered 200. */
    public static boolean download(String url, String basicAuth, File file) throws IOException {
        HttpURLConnection c = open("GET", url, basicAuth);
        // Any status other than exactly 200, including other 2xx codes, writes no file.
        if (c.getResponseCode() != 200) {
            return false;
        }
        file.getParentFile().mkdirs();
        try (InputStream in = c.getInputStream(); FileOutputStream out = new FileOutputStream(file)) {
            out.write(readAll(in));
        }
        return true;
    }

    private static HttpURLConnection open(String method, String url, String basicAuth) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        // The connect waits up to 10 s and each read up to 20 s before an IOException is thrown.
        c.setConnectTimeout(10000);
        c.setReadTimeout(20000);
        if (basicAuth != null) {
            // The basicAuth text is Base64-encoded as a whole and placed after the Basic prefix.
            c.setRequestProperty("Authorization", "Basic "
                    + Base64.getEncoder().encodeToString(basicAuth.getBytes(StandardCharsets.UTF_8)));
        }
        return c;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        // try-with-resources closes the given stream once it has been read.
        try (InputStream i = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = i.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
