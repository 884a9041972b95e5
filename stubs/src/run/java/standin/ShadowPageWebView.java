// Stand-in for the page engine behind android.webkit.WebView (Chromium on a device), for runs and tests under
// Robolectric, whose WebView loads nothing. Use it with @Config(shadows = ShadowPageWebView.class). loadUrl fetches
// the page over HTTP and plays its part through the clients the app registered (Robolectric's ShadowWebView hands
// them out): onPageStarted, onLoadResource and onProgressChanged per img/script/stylesheet fetched, onReceivedTitle,
// onPageFinished, or onReceivedError when the page cannot be reached. "javascript:" URLs run the few statements the
// capabilities send about the page's first <video> (listeners, play(), readyState, currentSrc/src/duration,
// noVideoTag.noVideo('') when a typeof test finds none) and local_obj.showSource(body); a script calls only methods
// marked @JavascriptInterface, on its own thread as the JavaBridge does. play() from a script is refused while the
// settings require a user gesture (as on API 17+);
// a played video streams its src: a 'play' event comes first, the first chunk only starts playback at position 0,
// and each later chunk (the position a quarter second on) is a 'timeupdate', so, as in a real player, none comes
// before the position moves; with "loop" the stream starts again at its end. The bytes received count in
// TrafficStats' totals.
package standin;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class ShadowPageWebView extends ShadowWebView {
    /**
     * Only img, script and link tags with a double-quoted src or href are fetched, one after
     * another, and nothing they bring is parsed in turn. A device's engine parses the whole
     * document and loads much more, such as images named in CSS and requests that scripts add.
     */
    private static final Pattern RESOURCE = Pattern.compile("<(?:img|script|link)\\b[^>]*?(?:src|href)=\"([^\"]+)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern VIDEO = Pattern.compile("<video\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
    private static final Pattern BODY = Pattern.compile("<body[^>]*>(.*)</body>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private static final AtomicLong received = new AtomicLong();

    @RealObject
    private WebView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile int progress;
    private volatile Page page;
    private volatile int loads;

    /** What a script can see of the loaded page. */
    private static class Page {
        final int load;
        String body = "";
        String videoSrc;
        boolean loop;
        volatile boolean listening, playing;
        volatile long duration;

        Page(int load) {
            this.load = load;
        }
    }

    private boolean inLoadUrl;

    @Implementation
    protected void loadUrl(String url) {
        inLoadUrl = true; // ShadowWebView may record it through loadUrl(url, headers)
        try {
            super.loadUrl(url);
        } finally {
            inLoadUrl = false;
        }
        load(url);
    }

    @Implementation
    protected void loadUrl(String url, Map<String, String> headers) {
        super.loadUrl(url, headers);
        if (!inLoadUrl) {
            load(url);
        }
    }

    @Implementation
    protected int getProgress() {
        return progress;
    }

    private void load(final String url) {
        if (url != null && url.startsWith("javascript:")) {
            script(url.substring("javascript:".length()));
            return;
        }
        if (url == null || url.isEmpty()) {
            return; // an empty address navigates nowhere: the page stays
        }
        final int load = ++loads;
        page = null;
        progress = 0;
        if (url.equals("about:blank")) {
            progress = 100;
            return;
        }
        new Thread(() -> fetchPage(url, load), "page-load").start();
    }

    private void fetchPage(String url, int load) {
        Page p = new Page(load);
        String finalUrl = url;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            String html = new String(read(conn), StandardCharsets.UTF_8);
            String at = finalUrl = conn.getURL().toString();
            ui(load, () -> client().onPageStarted(view, at, null));
            progress(load, 10);
            List<String> resources = new ArrayList<>();
            for (Matcher m = RESOURCE.matcher(html); m.find(); ) {
                resources.add(new URL(new URL(finalUrl), m.group(1)).toString());
            }
            for (int i = 0; i < resources.size(); i++) {
                String res = resources.get(i);
                try {
                    read((HttpURLConnection) new URL(res).openConnection());
                } catch (IOException e) {
                    // a resource that fails leaves the page loading, as in a browser
                }
                ui(load, () -> client().onLoadResource(view, res));
                progress(load, 10 + 80 * (i + 1) / resources.size());
            }
            Matcher title = TITLE.matcher(html);
            if (title.find()) {
                String t = title.group(1).trim();
                ui(load, () -> { if (chrome() != null) chrome().onReceivedTitle(view, t); });
            }
            Matcher body = BODY.matcher(html);
            p.body = body.find() ? body.group(1) : html;
            Matcher video = VIDEO.matcher(html);
            if (video.find()) {
                Matcher src = Pattern.compile("\\bsrc=\"([^\"]+)\"").matcher(video.group(1));
                p.videoSrc = src.find() ? new URL(new URL(finalUrl), src.group(1)).toString() : null;
                p.loop = video.group(1).matches("(?is).*\\bloop\\b.*");
            }
        } catch (IOException e) {
            int code = e instanceof UnknownHostException ? WebViewClient.ERROR_HOST_LOOKUP : WebViewClient.ERROR_CONNECT;
            String failing = url;
            ui(load, () -> client().onPageStarted(view, failing, null));
            ui(load, () -> client().onReceivedError(view, code, String.valueOf(e), failing));
        }
        String done = finalUrl;
        ui(load, () -> {
            page = p;
            progress = 100;
            if (chrome() != null) chrome().onProgressChanged(view, 100);
            client().onPageFinished(view, done);
        });
    }

    private static byte[] read(HttpURLConnection conn) throws IOException {
        try (InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                count(in.transferTo(out));
            }
            return out.toByteArray();
        }
    }

    /** The bytes the pages received, as the device's traffic counters (mobile, the active network here) see them. */
    private static void count(long bytes) {
        long total = received.addAndGet(bytes);
        ShadowTrafficStats.setTotalRxBytes((int) total);
        ShadowTrafficStats.setMobileRxBytes((int) total);
    }

    private void progress(int load, int value) {
        ui(load, () -> {
            progress = value;
            if (chrome() != null) chrome().onProgressChanged(view, value);
        });
    }

    /** Runs on the UI thread unless another load has replaced this one meanwhile. */
    private void ui(int load, Runnable r) {
        main.post(() -> {
            if (load == loads) {
                r.run();
            }
        });
    }

    private WebViewClient client() {
        WebViewClient c = getWebViewClient();
        return c != null ? c : new WebViewClient();
    }

    private WebChromeClient chrome() {
        return getWebChromeClient();
    }

    /** The statements of the capabilities' scripts about the page's first video and its body. */
    private void script(String js) {
        Page p = page;
        if (p == null) {
            return;
        }
        new Thread(() -> {
            // The script is never run. Each statement is recognised by a substring match on its
            // exact text, so one written differently does nothing here, whereas a device's WebView
            // executes any JavaScript.
            if (js.contains("local_obj.showSource")) {
                call("local_obj", "showSource", p.body);
            }
            if (p.videoSrc == null) {
                if (js.contains("if(typeof v == 'undefined'){window.noVideoTag.noVideo('');}")) {
                    call("noVideoTag", "noVideo", "");
                }
                return; // document.getElementsByTagName('video')[0] is undefined: the script stops at its first use
            }
            // Only 4 or 1 is reported, whereas a real video element also passes through readyState
            // 0, 2 and 3.
            int readyState = p.playing ? 4 : 1;
            if (js.contains("getUrl.getRealUrl")) {
                call("getUrl", "getRealUrl", p.playing ? p.videoSrc : "", p.videoSrc, p.duration);
            }
            if (js.contains("videoTag.getRealUrl")) {
                call("videoTag", "getRealUrl", p.playing ? p.videoSrc : "", p.videoSrc, p.duration, false, readyState);
            }
            if (js.contains("getReadySate.getReadySateVideo")) {
                call("getReadySate", "getReadySateVideo", readyState);
            }
            if (js.contains("addEventListener('play'")) {
                p.listening = true;
            }
            if (js.contains("v.play()") && !p.playing && !view.getSettings().getMediaPlaybackRequiresUserGesture()) {
                p.playing = true;
                play(p);
            }
        }, "JavaBridge").start();
    }

    private void play(Page p) {
        if (p.listening) {
            call("demo", "play");
        }
        byte[] chunk = new byte[WebServer.CHUNK];
        boolean started = false;
        try {
            do {
                HttpURLConnection conn = (HttpURLConnection) new URL(p.videoSrc).openConnection();
                try (InputStream in = conn.getInputStream()) {
                    // The duration is the content length divided by one second's worth of chunks
                    // (four per second): for example, 640 KB gives 10. A real player reads it from
                    // the media's own metadata.
                    p.duration = Math.max(1, conn.getContentLengthLong() / (WebServer.CHUNK * 4));
                    for (int n; page == p && (n = in.readNBytes(chunk, 0, chunk.length)) > 0; ) {
                        count(n);
                        if (started && p.listening) {
                            call("demo", "timeupdate");
                        }
                        started = true;
                    }
                }
            } while (page == p && p.loop);
            if (page == p && p.listening) {
                call("demo", "ended");
            }
        } catch (IOException e) {
            // the stream broke off: playback stalls as it would in a browser
        }
    }

    /** Calls a bridge method the way the JavaBridge does: only a @JavascriptInterface method with that name and arity. */
    private void call(String name, String method, Object... args) {
        Object bridge = getJavascriptInterface(name);
        if (bridge == null) {
            return;
        }
        // getDeclaredMethods finds methods of any access but none inherited, and setAccessible
        // lets a non-public one run. On a device the bridge reaches only public annotated methods,
        // inherited ones included.
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length && m.isAnnotationPresent(JavascriptInterface.class)) {
                try {
                    m.setAccessible(true);
                    m.invoke(bridge, args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(name + "." + method, e);
                }
                return;
            }
        }
    }
}
