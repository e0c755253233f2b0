// Stand-in for the app's servers, which can't be had here: the stats server (sig.php, log.php,
// ev.php), the config server (livewallpaper/getconfig_livewallpaper.php) and the geo-IP server
// (json/). One small JDK HttpServer on 127.0.0.1 does their work; the premium package per app and
// the country per caller address come from data.properties beside it. The app reaches it once
// ApiUrls' fields point at baseUrl().
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class ApiServer {
    private static final long TOKEN_LIFETIME_MS = 3600 * 1000L;

    private final HttpServer http;
    private final Properties data = new Properties();
    /** The session ids issued. */
    private final Set<String> sessions = new HashSet<>();
    /** Token to the time it was issued. */
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, List<Map<String, String>>> requests = new HashMap<>();
    private final List<Map<String, String>> events = new ArrayList<>();
    private int issued;

    private ApiServer() throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("data.properties")) {
            data.load(in);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static ApiServer start() throws IOException {
        return new ApiServer();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The queries received on a path, such as "sig.php", oldest first. */
    public synchronized List<Map<String, String>> requests(String path) {
        return new ArrayList<>(requests.getOrDefault(path, new ArrayList<Map<String, String>>()));
    }

    /** The events recorded: those sent with a token issued within the hour. */
    public synchronized List<Map<String, String>> events() {
        return new ArrayList<>(events);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String answer = answer(path, query, exchange.getRemoteAddress().getAddress().getHostAddress());
        System.out.println("ApiServer " + path + " " + query + " -> " + answer);
        byte[] body = (answer == null ? "not found" : answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized String answer(String path, Map<String, String> query, String address) {
        requests.computeIfAbsent(path, key -> new ArrayList<>()).add(query);
        switch (path) {
            case "sig.php": {
                String deviceId = query.get("did");
                if (deviceId == null || deviceId.isEmpty()) {
                    return json("e", "missing did");
                }
                String session = "s" + (sessions.size() + 1);
                sessions.add(session);
                return "{\"s\":\"" + session + "\",\"t\":\"" + issueToken() + "\"}";
            }
            case "log.php":
                if (!sessions.contains(query.get("s"))) {
                    return json("e", "unknown session");
                }
                return json("t", issueToken());
            case "ev.php": {
                Long time = tokens.get(query.get("t"));
                if (time == null || System.currentTimeMillis() - time >= TOKEN_LIFETIME_MS) {
                    return json("m", "invalid");
                }
                events.add(query);
                return json("m", "ok");
            }
            case "livewallpaper/getconfig_livewallpaper.php": {
                String premium = data.getProperty("config." + query.get("app"));
                return premium == null ? "{}" : json("a", premium);
            }
            case "json/": {
                String country = data.getProperty("country." + address);
                return country == null ? "{}" : json("country_code", country);
            }
            default:
                return null;
        }
    }

    private String issueToken() {
        String token = "t" + (++issued) + "x" + Long.toHexString(System.nanoTime());
        tokens.put(token, System.currentTimeMillis());
        return token;
    }

    private static String json(String key, String value) {
        return "{\"" + key + "\":\"" + value + "\"}";
    }

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    query.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return query;
    }
}
