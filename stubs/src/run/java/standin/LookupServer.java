// Stand-in for the remote-address lookup service of the test cloud (the "getctphttpurl" addresses in
// case parameters, read by the capabilities' ServiceGetRemoteurlThread). Listens on 127.0.0.1:18084:
// GET any path containing "getctphttpurl" (any case) with ?name=<entry> answers {"status":0,"url":"<address>"}
// from the list stubs/data/lookup/urls.properties (folder -Dstandin.data, default stubs/data), and
// {"status":1,"url":""} for a name the list lacks.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class LookupServer {
    public static final int PORT = 18084;
    private static LookupServer running;
    private final Properties urls = new Properties();

    public static synchronized LookupServer start() throws Exception {
        if (running == null) {
            LookupServer s = new LookupServer();
            try (InputStream in = new FileInputStream(new File(new File(System.getProperty("standin.data", "stubs/data"), "lookup"), "urls.properties"))) {
                s.urls.load(in);
            }
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            server.createContext("/", s::lookup);
            server.start();
            running = s;
        }
        return running;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("LookupServer on 127.0.0.1:" + PORT);
        Thread.currentThread().join();
    }

    private void lookup(HttpExchange ex) throws java.io.IOException {
        String name = null, query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("name=")) {
                name = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
            }
        }
        String url = name == null ? null : urls.getProperty(name);
        int code = ex.getRequestURI().getPath().toLowerCase().contains("getctphttpurl") ? 200 : 404;
        byte[] body = (url == null ? "{\"status\":1,\"url\":\"\"}"
                : "{\"status\":0,\"url\":\"" + url.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
