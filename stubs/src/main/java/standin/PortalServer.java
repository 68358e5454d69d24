// Stand-in for the portal server the app talks to (its SOAP web service, its file upload and
// download endpoints, and the Tahoe-LAFS web gateway the backups use), which cannot be had here.
// A plain-Java HTTP server on loopback only, keeping all state in memory:
//   /portal/service  SOAP 1.1 endpoint (R.string.wsurl)       -> SoapEndpoint, Portal
//   /upload/head, /upload/source, /upload/backup, /files/...  -> Files
//   /uri/<cap>/<dir>/...  Tahoe-like storage (login's preUrl) -> Storage
// Start: main() (java -cp target/classes standin.PortalServer [port]); tests: ensureStarted().
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PortalServer {
    /** The fixed port the app's string resources (strings_service.xml) name. */
    public static final int PORT = 18765;

    private static PortalServer running;
    /** Shown by the home page of a server started from main(), which stays up until killed. */
    private static final String MAIN_MARK = " (started from main)";

    private final HttpServer http;
    private final ExecutorService pool;
    final Portal portal;

    private PortalServer(int port, final boolean fromMain) throws IOException {
        String base = "http://127.0.0.1:" + port;
        portal = new Portal(base);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "portal-standin");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/portal/service", new SoapEndpoint(portal));
        Files files = new Files(portal);
        http.createContext("/upload/", files);
        http.createContext("/files/", files);
        http.createContext("/uri/", new Storage());
        http.createContext("/", ex -> send(ex, 200, "text/html; charset=utf-8",
                ("<html><head><title>chopstick portal stand-in</title></head><body><p>" + base
                        + (fromMain ? MAIN_MARK : "") + "</p></body></html>").getBytes(StandardCharsets.UTF_8)));
        http.start();
    }

    /**
     * Starts the server on PORT for this JVM unless it runs already. When the server started by
     * main() holds the port, that one is used; while another test run holds it, this waits for
     * it (up to ten minutes).
     */
    public static synchronized void ensureStarted() throws IOException {
        long deadline = System.currentTimeMillis() + 10 * 60 * 1000;
        while (running == null) {
            try {
                running = new PortalServer(PORT, false);
            } catch (BindException e) {
                if (startedFromMain()) {
                    return;
                }
                if (System.currentTimeMillis() > deadline) {
                    throw e;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException stop) {
                    throw e;
                }
            }
        }
    }

    private static boolean startedFromMain() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + "/").openConnection();
            conn.setConnectTimeout(2000);
            conn.setReadTimeout(2000);
            try (InputStream in = conn.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(MAIN_MARK);
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            return false;
        }
    }

    /** Stops the server this JVM started, if any. */
    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.pool.shutdownNow();
            running = null;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        new PortalServer(port, true);
        String base = "http://127.0.0.1:" + port;
        System.out.println("Portal stand-in running: SOAP " + base + "/portal/service, files " + base
                + "/files/, uploads " + base + "/upload/{head,source,backup}, storage " + base + "/uri/");
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // One request a connection: a client must not reuse a connection the server may close.
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static String pathEscape(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Query parameters of a request (no decoding of '+' needed by the clients here). */
    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new LinkedHashMap<String, String>();
        String raw = ex.getRequestURI().getQuery();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                q.put(i < 0 ? kv : kv.substring(0, i), i < 0 ? "" : kv.substring(i + 1));
            }
        }
        return q;
    }
}
