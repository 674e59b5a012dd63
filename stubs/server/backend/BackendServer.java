// Stands in for the app's backend: HTTP entry, routing by action name, sessions and the JSON writer.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * In-memory stand-in for the platform, user, quote and H5 services the app talks to.
 * Start: {@code java -cp target/classes backend.BackendServer [port]} (default 18086, 127.0.0.1 only).
 */
public final class BackendServer {
    public static final int DEFAULT_PORT = 18086;
    /** JVM-wide map (in the system properties) shared by every classloader that loads this class. */
    private static final String SHARED = "backend.shared";

    private final HttpServer http;
    private final State state;
    private final Api api;
    private final Pages pages;

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        state = new State("http://127.0.0.1:" + port + "/");
        api = new Api(state);
        pages = new Pages(state);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "backend-worker");
            t.setDaemon(true);
            return t;
        }));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        BackendServer server = new BackendServer(port);
        server.http.start();
        System.out.println("[backend] listening on http://127.0.0.1:" + port + "/");
    }

    /** Starts one in-process instance on the default port unless one already runs in this JVM. */
    public static synchronized void ensureStarted() {
        Map<String, Object> shared = shared();
        if (shared.containsKey("running")) {
            return;
        }
        try {
            BackendServer server = new BackendServer(DEFAULT_PORT);
            // started from a daemon thread so the dispatcher thread does not keep the JVM alive
            Thread starter = new Thread(server.http::start, "backend-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            shared.put("running", Boolean.TRUE);
        } catch (BindException e) {
            // the port is held by an instance started elsewhere
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- hooks for tests (they work across classloaders through the shared map) ----

    /** The last SMS code sent to this mobile, or null. */
    public static String lastSmsCode(String mobile) {
        return (String) shared().get("sms:" + mobile);
    }

    /** The code drawn on the last captcha image made for this UUID, or null. */
    public static String lastImageCode(String uuid) {
        return (String) shared().get("img:" + uuid);
    }

    /** The version UPDATE_PATH_GET offers; flag 1 = forced. Default "1.0", flag 0. */
    public static void setAppVersion(String version, int flag, String notice) {
        shared().put("version", version);
        shared().put("versionFlag", flag);
        shared().put("versionNotice", notice == null ? "" : notice);
    }

    public static void setAppVersion(String version) {
        setAppVersion(version, 0, null);
    }

    /** Ends every session issued so far, as an idle timeout would. */
    public static void expireSessions() {
        shared().put("expireBefore", State.now());
    }

    /** The platform resets this user's nickname (nicknm_status 2). */
    public static void resetNickname(String mobile) {
        shared().put("resetNick:" + mobile, Boolean.TRUE);
    }

    /** Forces PRODUCT_PRE_BUY_CHECK to answer this reason (1,2,3,5,6); 0 = computed from the user. */
    public static void setPreBuyReason(int reason) {
        shared().put("preBuyReason", reason);
    }

    /** Enforces trading hours, trading days and the same-day sell lock. Off by default. */
    public static void setMarketHours(boolean enforce) {
        shared().put("marketHours", enforce);
    }

    /** How long a sold or failed order waits before it is settled. Default 10 s. */
    public static void setSettleDelayMillis(long millis) {
        shared().put("settleDelay", millis);
    }

    /** While on, COOPERATION_STATUS, PRODUCT_BUY_STATUS and ORDER_STATUS answer the pending state 0. Off by default. */
    public static void setHoldConfirmations(boolean hold) {
        shared().put("holdConfirmations", hold);
    }

    /** While off, the update package is sent chunked, without a Content-Length. On by default. */
    public static void setDownloadLength(boolean sent) {
        shared().put("downloadLength", sent);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> shared() {
        Properties props = System.getProperties();
        synchronized (props) {
            Object map = props.get(SHARED);
            if (!(map instanceof ConcurrentHashMap)) {
                map = new ConcurrentHashMap<String, Object>();
                props.put(SHARED, map);
            }
            return (Map<String, Object>) map;
        }
    }

    static Object knob(String key, Object def) {
        Object v = shared().get(key);
        return v == null ? def : v;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> params = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            }
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", Pages.banner(params));
            } else if (path.startsWith("/download/")) {
                byte[] apk = Pages.apk(name);
                send(ex, 200, "application/vnd.android.package-archive", apk,
                        (Boolean) knob("downloadLength", true) ? apk.length : 0);
            } else if (Pages.serves(name)) {
                String html;
                synchronized (state) {
                    html = pages.page(name, params, "POST".equalsIgnoreCase(ex.getRequestMethod()));
                }
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else {
                // passwords arrive URL-encoded once more by the app (TextEncoder)
                for (String k : new String[]{"password", "passwordOld", "passwordNew"}) {
                    if (params.containsKey(k)) {
                        params.put(k, URLDecoder.decode(params.get(k), StandardCharsets.UTF_8));
                    }
                }
                Object reply;
                synchronized (state) {
                    reply = api.call(name, params);
                }
                if (reply instanceof byte[]) {
                    send(ex, 200, "image/png", (byte[]) reply);
                } else {
                    send(ex, 200, "application/json; charset=utf-8",
                            json(reply).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            Map<String, Object> err = new LinkedHashMap<>();
            err.put("error_code", 10500);
            err.put("error_msg", "服务器内部错误");
            send(ex, 500, "application/json; charset=utf-8", json(err).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        send(ex, status, type, body, body.length);
    }

    /** A length of 0 sends the body chunked. */
    private static void send(HttpExchange ex, int status, String type, byte[] body, long length) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- JSON writer ----

    static String json(Object value) {
        StringBuilder sb = new StringBuilder();
        write(sb, value);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof String) {
            quote(sb, (String) v);
        } else if (v instanceof Float || v instanceof Double) {
            sb.append(v instanceof Float ? decimal((Float) v) : decimal((Double) v));
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                quote(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof Collection) {
            sb.append('[');
            boolean first = true;
            for (Object o : (Collection<?>) v) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                write(sb, o);
            }
            sb.append(']');
        } else if (v instanceof float[]) {
            float[] a = (float[]) v;
            sb.append('[');
            for (int i = 0; i < a.length; i++) {
                sb.append(i > 0 ? "," : "").append(decimal(a[i]));
            }
            sb.append(']');
        } else {
            quote(sb, v.toString());
        }
    }

    /** Always with a decimal point, so float and double fields never receive an integer. */
    private static String decimal(double d) {
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            return "0.0";
        }
        return plain(BigDecimal.valueOf(d));
    }

    private static String decimal(float f) {
        if (Float.isNaN(f) || Float.isInfinite(f)) {
            return "0.0";
        }
        return plain(new BigDecimal(Float.toString(f)));
    }

    private static String plain(BigDecimal d) {
        String s = d.setScale(4, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
        return s.indexOf('.') < 0 ? s + ".0" : s;
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        sb.append('"');
    }
}
