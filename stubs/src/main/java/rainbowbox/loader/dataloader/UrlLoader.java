// Stand-in for the rainbowbox UI framework (outside library, not served anywhere): only the members the app calls.
package rainbowbox.loader.dataloader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;

/**
 * The framework's loader: one request (POST when an entity is given, else GET) with the header maker's headers;
 * the reply comes back as an HttpResponse whose entity holds the whole body. Runs on the caller's thread.
 */
public class UrlLoader {
    public static HttpResponse load(String url, IHttpHeaderMaker headerMaker, HttpEntity entity) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        if (headerMaker != null) {
            Header[] headers = headerMaker.makeHttpHeaders(url);
            for (int i = 0; headers != null && i < headers.length; i++) {
                conn.setRequestProperty(headers[i].getName(), headers[i].getValue());
            }
        }
        if (entity != null) {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            if (entity.getContentType() != null && conn.getRequestProperty("Content-Type") == null) {
                conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
            }
            try (OutputStream out = conn.getOutputStream()) {
                entity.writeTo(out);
            }
        }
        int code = conn.getResponseCode();
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, code, conn.getResponseMessage());
        for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
            for (String value : h.getValue()) {
                if (h.getKey() != null) {
                    response.addHeader(h.getKey(), value);
                }
            }
        }
        InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream is = in) {
                is.transferTo(body);
            }
        }
        BasicHttpEntity result = new BasicHttpEntity();
        result.setContent(new ByteArrayInputStream(body.toByteArray()));
        result.setContentLength(body.size());
        if (conn.getContentType() != null) {
            result.setContentType(conn.getContentType());
        }
        response.setEntity(result);
        conn.disconnect();
        return response;
    }
}
