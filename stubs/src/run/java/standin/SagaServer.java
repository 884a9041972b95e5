// Stand-in for the SAGA/CTP cloud server that the engine's saga client calls (SagaUrl; the code names
// 203.0.113.x addresses, never called: -Dots.saga.server=127.0.0.1:18081 points the client here).
// Listens on 127.0.0.1:18081, keeps its state in memory and reads its data from stubs/data/saga/
// (folder -Dstandin.data, default stubs/data). Bodies and queries travel encoded with
// OTSCTPEncryptionUtil, as the client sends them.
//   POST /v3/ots/login, /v3/mos/login   probe id must be listed in probes.txt, uid empty or uid_<32 hex>;
//                                       issues an auth cookie and the server addresses (report server 18082)
//   POST /v3/ots/logout                 forgets the cookie
//   POST /v3/ots/license/*, /v3/mos/license/apply   always refused (403)
//   POST /v3/ots/device/standby         heartbeat of a logged-in client: recorded
//   POST /v3/ots/device/update          stores the device JSON by probe id
//   GET  /v3/ots/iphelper/search        {"local":{"ip": caller's address}}
//   GET  /v3/ots/project/desc/<id>      projects/<id>/prj.desc
//   GET  /v3/ots/project/access         projects/<prjcode>/access.info
//   GET  /v3/ots/project/case/<id>      cases/<id>/ zipped (case.json at the root, as CaseFileParser reads);
//                                       basic auth user = probe id, password = auth cookie
//   GET  /v3/ots/cases                  the case ids there are
package standin;

import com.chinamobile.ots.jcommon.support.OTSCTPEncryptionUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SagaServer {
    public static final int PORT = 18081;
    private static SagaServer running;

    private final File data = new File(System.getProperty("standin.data", "stubs/data"), "saga");
    private final Map<String, String> cookies = new ConcurrentHashMap<String, String>();
    /** Heartbeats received: "probeid uid". */
    public final List<String> beats = Collections.synchronizedList(new ArrayList<String>());
    /** Device JSON by probe id. */
    public final Map<String, String> devices = new ConcurrentHashMap<String, String>();
    /** Licence requests received (all refused). */
    public final List<String> licenceRequests = Collections.synchronizedList(new ArrayList<String>());

    public static synchronized SagaServer start() throws IOException {
        if (running == null) {
            SagaServer s = new SagaServer();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            http.createContext("/", s::handle);
            http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "saga-standin");
                t.setDaemon(true);
                return t;
            }));
            http.start();
            running = s;
        }
        return running;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("SagaServer on 127.0.0.1:" + PORT);
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = OTSCTPEncryptionUtil.queryOf(ex.getRequestURI().getRawQuery());
        byte[] raw = ex.getRequestBody().readAllBytes();
        String body = raw.length == 0 ? "" : OTSCTPEncryptionUtil.decode(path, new String(raw, StandardCharsets.UTF_8));
        try {
            if (path.endsWith("/login")) {
                login(ex, json(body));
            } else if (path.equals("/v3/ots/logout")) {
                cookies.remove(str(json(body), "authcookie"));
                reply(ex, 200, "{\"status\":\"200\"}");
            } else if (path.contains("/license/")) {
                licenceRequests.add(path + " " + body);
                reply(ex, 403, "{\"status\":\"403\",\"message\":\"licence refused\"}");
            } else if (path.equals("/v3/ots/device/standby")) {
                JsonObject b = json(body);
                if (!cookies.containsKey(str(b, "authcookie"))) {
                    reply(ex, 401, "{\"status\":\"401\",\"message\":\"not logged in\"}");
                    return;
                }
                beats.add(str(b, "probeid") + " " + str(b, "uid"));
                reply(ex, 200, "{\"status\":\"200\",\"beats\":\"" + beats.size() + "\"}");
            } else if (path.equals("/v3/ots/device/update")) {
                devices.put(str(json(body), "probeid"), body);
                reply(ex, 200, "{\"status\":\"200\"}");
            } else if (path.startsWith("/v3/ots/iphelper/search")) {
                reply(ex, 200, "{\"local\":{\"ip\":\"" + ex.getRemoteAddress().getAddress().getHostAddress() + "\"}}");
            } else if (path.startsWith("/v3/ots/project/desc/")) {
                file(ex, new File(data, "projects/" + safe(path.substring("/v3/ots/project/desc/".length())) + "/prj.desc"));
            } else if (path.equals("/v3/ots/project/access")) {
                file(ex, new File(data, "projects/" + safe(param(query, "prjcode")) + "/access.info"));
            } else if (path.startsWith("/v3/ots/project/case/")) {
                caseZip(ex, safe(path.substring("/v3/ots/project/case/".length())));
            } else if (path.equals("/v3/ots/cases")) {
                String[] ids = new File(data, "cases").list();
                reply(ex, 200, new Gson().toJson(ids == null ? new String[0] : ids));
            } else {
                reply(ex, 404, "{\"status\":\"404\"}");
            }
        } catch (Exception e) {
            reply(ex, 400, "{\"status\":\"400\",\"message\":\"" + e.getClass().getSimpleName() + "\"}");
        }
    }

    private void login(HttpExchange ex, JsonObject b) throws IOException {
        String probe = str(b, "probeid");
        String uid = str(b, "uid");
        List<String> probes = Files.readAllLines(new File(data, "probes.txt").toPath());
        if (probe.isEmpty() || !probes.contains(probe)) {
            reply(ex, 403, "{\"status\":\"403\",\"message\":\"unknown probe " + probe.replace("\"", "") + "\"}");
            return;
        }
        if (!uid.isEmpty() && !uid.matches("uid_[0-9a-fA-F]{32}")) {
            reply(ex, 403, "{\"status\":\"403\",\"message\":\"invalid uid\"}");
            return;
        }
        String cookie = UUID.randomUUID().toString().replace("-", "");
        cookies.put(cookie, probe);
        JsonObject r = new JsonObject();
        r.addProperty("authcookie", cookie);
        r.addProperty("pubIP", ex.getRemoteAddress().getAddress().getHostAddress());
        r.addProperty("sync_adrs", probe + ":" + cookie + "@127.0.0.1:" + PORT);
        r.addProperty("reportupload", "http://127.0.0.1:18082/v3/ots/report/request");
        r.addProperty("HBReportupload", "http://127.0.0.1:18082/v3/ots/report");
        r.addProperty("orgidstate", str(b, "orgid").isEmpty() ? "0" : "1");
        r.addProperty("licstate", "0");
        r.addProperty("uidstate", uid.isEmpty() ? "0" : "1");
        if (ex.getRequestURI().getPath().startsWith("/v3/mos/")) {
            r.addProperty("clientid", cookie.substring(0, 8));
            r.addProperty("interval", "15000");
            r.addProperty("privilege", "");
            r.addProperty("server", "127.0.0.1:" + PORT);
            r.addProperty("sync", "127.0.0.1:" + PORT);
            r.addProperty("upload", "http://127.0.0.1:18082/v3/ots/report/request");
        }
        reply(ex, 200, r.toString());
    }

    private void caseZip(HttpExchange ex, String caseId) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String[] account = auth == null || !auth.startsWith("Basic ") ? new String[]{"", ""}
                : new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        if (account.length < 2 || !account[0].equals(cookies.get(account[1]))) {
            reply(ex, 401, "{\"status\":\"401\"}");
            return;
        }
        File[] files = new File(data, "cases/" + caseId).listFiles();
        if (files == null) {
            reply(ex, 404, "{\"status\":\"404\"}");
            return;
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (File f : files) {
                out.putNextEntry(new ZipEntry(f.getName()));
                out.write(Files.readAllBytes(f.toPath()));
                out.closeEntry();
            }
        }
        send(ex, 200, "application/zip", zip.toByteArray());
    }

    private void file(HttpExchange ex, File f) throws IOException {
        if (!f.isFile()) {
            reply(ex, 404, "{\"status\":\"404\"}");
            return;
        }
        reply(ex, 200, new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int code, String text) throws IOException {
        send(ex, code, "text/plain; charset=utf-8",
                OTSCTPEncryptionUtil.encode(ex.getRequestURI().getPath(), text).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject json(String body) {
        JsonObject o = body.isEmpty() ? null : new Gson().fromJson(body, JsonObject.class);
        return o == null ? new JsonObject() : o;
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    private static String param(String query, String name) {
        for (String kv : query.split("&")) {
            if (kv.startsWith(name + "=")) {
                return kv.substring(name.length() + 1);
            }
        }
        return "";
    }

    /** A path segment that stays inside the data folder. */
    private static String safe(String name) {
        return name.replace("/", "").replace("\\", "").replace("..", "");
    }
}
