// Stand-in for the web sites that the browse, video and live-video tests open (portal pages, video pages, live-room
// listings; in real use any site, e.g. the fallback www.baidu.com or m.le.com). Serves stubs/data/web/ on
// 127.0.0.1:18083 (the data folder is -Dstandin.data, default stubs/data). /r/<path> answers 302 to /<path>.
// *.mp4 is sent as a stream plays: 16 KB every 250 ms (Range honoured); ?stall=<ms> holds it once halfway.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public class WebServer {
    public static final int PORT = 18083;
    public static final String BASE = "http://127.0.0.1:" + PORT;
    static final int CHUNK = 16 * 1024;
    private static WebServer running;
    private final File root = new File(System.getProperty("standin.data", "stubs/data"), "web");

    public static synchronized WebServer start() {
        if (running == null) {
            try {
                WebServer web = new WebServer();
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
                server.createContext("/", web::handle);
                server.setExecutor(Executors.newCachedThreadPool());
                server.start();
                running = web;
            } catch (IOException e) {
                throw new IllegalStateException("web stand-in", e);
            }
        }
        return running;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("web stand-in on 127.0.0.1:" + PORT);
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/r/")) {
                ex.getResponseHeaders().set("Location", BASE + path.substring(2));
                ex.sendResponseHeaders(302, -1);
                return;
            }
            File file = new File(root, path);
            if (file.isDirectory()) {
                file = new File(file, "index.html");
            }
            if (!file.isFile() || !file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
                send(ex, 404, "text/html; charset=utf-8", "<html><body>not found</body></html>".getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith(".mp4")) {
                stream(ex, Files.readAllBytes(file.toPath()));
            } else {
                send(ex, 200, type(path), Files.readAllBytes(file.toPath()));
            }
        } finally {
            ex.close();
        }
    }

    private static String type(String path) {
        if (path.endsWith(".html")) return "text/html; charset=utf-8";
        if (path.endsWith(".css")) return "text/css";
        if (path.endsWith(".js")) return "application/javascript";
        if (path.endsWith(".png")) return "image/png";
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    /** Sends the media from the requested offset at the playing pace, holding once halfway when ?stall= asks. */
    private static void stream(HttpExchange ex, byte[] media) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        // Only the start offset of the Range is read and the rest of the file is always sent,
        // whereas an HTTP server honours a given end offset too.
        int from = range != null && range.startsWith("bytes=") ? Integer.parseInt(range.substring(6).split("-")[0]) : 0;
        String query = ex.getRequestURI().getQuery();
        long stall = query != null && query.startsWith("stall=") ? Long.parseLong(query.substring(6)) : 0;
        ex.getResponseHeaders().set("Content-Type", "video/mp4");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range != null) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (media.length - 1) + "/" + media.length);
        }
        ex.sendResponseHeaders(range != null ? 206 : 200, media.length - from);
        OutputStream out = ex.getResponseBody();
        try {
            for (int pos = from; pos < media.length; pos += CHUNK) {
                out.write(media, pos, Math.min(CHUNK, media.length - pos));
                out.flush();
                Thread.sleep(stall > 0 && pos < media.length / 2 && pos + CHUNK >= media.length / 2 ? stall : 250);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
