/*
 * Stand-in for the app's backend (the company server behind ServerConfig.getBaseUrl()), which can't be had here.
 * A loopback HTTP server answering webservice/android/android.php?action=..., the web map maps/fretes.php,
 * the stored document photos (fotos/) and the logos and images it hands out (img/). State lives in memory,
 * loaded from stubs/backend/seed.json; e-mail and SMS only go to an outbox (see outbox()) and stdout.
 *
 * Start: java -cp <classes>:gson.jar stub.backend.BackendServer [port] [seed.json]
 *   (or -Dbackend.port=.. -Dbackend.seed=..); point the app at it with -Dgarverix.baseUrl=http://127.0.0.1:<port>/
 * In tests: BackendServer s = BackendServer.start(0); System.setProperty("garverix.baseUrl", s.baseUrl());
 */
package stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class BackendServer {

    /** One e-mail or SMS the backend would have sent. */
    public static class Message {
        public final String kind, to, text, code;
        Message(String kind, String to, String text, String code) { this.kind = kind; this.to = to; this.text = text; this.code = code; }
        @Override public String toString() { return kind + " to " + to + ": " + text; }
    }

    /** A reply: status code, content type and body. */
    static class Reply {
        final int code; final String type; final byte[] body;
        Reply(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
        static Reply of(String type, String text) { return new Reply(200, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8)); }
    }

    private final HttpServer http;
    private final Path seed;
    private final List<Message> outbox = Collections.synchronizedList(new ArrayList<>());
    private final List<String> accessLog = Collections.synchronizedList(new ArrayList<>());
    Store store;

    private BackendServer(int port, Path seed) throws IOException {
        this.seed = seed;
        this.store = Store.load(seed);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static BackendServer start(int port) {
        return start(port, Paths.get(System.getProperty("backend.seed", "stubs/backend/seed.json")));
    }

    public static BackendServer start(int port, Path seed) {
        try {
            return new BackendServer(port, seed);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in: " + e.getMessage(), e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    /** The value for the app's garverix.baseUrl property. */
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() { http.stop(0); }

    /** Reloads the seed and empties the outbox and the access log. */
    public synchronized void reset() {
        try {
            store = Store.load(seed);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        outbox.clear();
        accessLog.clear();
    }

    public List<Message> outbox() { return new ArrayList<>(outbox); }

    /** What a server's access log keeps of each request: its method and address (path and query). */
    public List<String> accessLog() { return new ArrayList<>(accessLog); }

    /** The current state, for tests that check what an action changed. */
    public synchronized Store state() { return store; }

    void send(String kind, String to, String text, String code) {
        Message m = new Message(kind, to, text, code);
        outbox.add(m);
        System.out.println("[backend outbox] " + m);
    }

    public static void main(String[] args) throws InterruptedException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("backend.port", "8085"));
        BackendServer s = args.length > 1 ? start(port, Paths.get(args[1])) : start(port);
        System.out.println("Backend stand-in listening on " + s.baseUrl() + "  (app: -Dgarverix.baseUrl=" + s.baseUrl() + ")");
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            accessLog.add(ex.getRequestMethod() + " " + ex.getRequestURI());
            Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = host == null ? baseUrl() : "http://" + host + "/";
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            // a form POST's fields count with the query's, as the real server reads them
            if (String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).startsWith("application/x-www-form-urlencoded"))
                q.putAll(parse(new String(body, StandardCharsets.UTF_8)));
            synchronized (this) {
                if (path.endsWith("/android.php")) r = new Actions(this, store, q, base).run(ex.getRequestHeaders().getFirst("Content-Type"), body);
                else if (path.endsWith("/maps/fretes.php")) r = new Actions(this, store, q, base).mapaWeb();
                else if (path.startsWith("/fotos/")) r = foto(path);
                else if (path.startsWith("/img/")) r = imagem(path);
                else r = new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(r.body); }
    }

    static Map<String, String> parse(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            try {
                q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                q.put(k, v);
            }
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** fotos/<placa>/<tipo>.jpg: a document photo the driver uploaded. */
    private Reply foto(String path) {
        String[] p = path.split("/");
        Store.Motorista m = p.length == 4 ? store.porPlaca(p[2]) : null;
        byte[] b = m == null ? null : m.fotos.get(p[3].replace(".jpg", ""));
        return b == null ? new Reply(404, "text/plain", new byte[0]) : new Reply(200, "image/jpeg", b);
    }

    /** img/<name>.png: a logo or notice image, drawn from its name (the seed holds names, not files). */
    private Reply imagem(String path) {
        String name = path.substring(5).replace(".png", "");
        int h = name.hashCode();
        BufferedImage img = new BufferedImage(180, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(h & 0xffffff));
        g.fillRect(0, 0, 180, 90);
        g.setColor(Color.WHITE);
        g.fillOval(60, 15, 60, 60);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Reply(200, "image/png", out.toByteArray());
    }
}
