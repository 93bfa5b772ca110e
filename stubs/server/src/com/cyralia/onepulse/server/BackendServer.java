// Backend stand-in for the OnePulse API: a JDK HttpServer on 127.0.0.1 serving the paths chosen in api/OnePulseApi and api/OnePulseApiClient from its own in-memory state (seeded from stubs/server/seed.json).
package com.cyralia.onepulse.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Start with {@link #start(int)} (0 = any free port), read {@link #port()} / {@link #baseUrl()},
 * stop with {@link #stop()}. Alone: {@code java ... BackendServer [port] [seed.json]}.
 */
public class BackendServer {

    public static final String APP_TOKEN = "YOUR_APP_ACCESS_TOKEN";
    static final String DEFAULT_SEED = "stubs/server/seed.json";

    /** A handler answers a JSON element (status 200) or throws ApiError. */
    interface Handler {
        Object handle(Call call) throws IOException;
    }

    /** Auth a route needs: any caller, or a signed-in user (else 403 = session ended). */
    enum Auth { ANY, USER }

    private static class Route {
        final String method;
        final String[] parts;
        final Auth auth;
        final Handler handler;

        Route(String method, String pattern, Auth auth, Handler handler) {
            this.method = method;
            this.parts = pattern.substring(1).split("/");
            this.auth = auth;
            this.handler = handler;
        }

        /** Path params ({} parts) when the path matches, else null. */
        List<String> match(String method, String[] path) {
            if (!this.method.equals(method) || path.length != parts.length) {
                return null;
            }
            List<String> params = new ArrayList<>();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].equals("{}")) {
                    params.add(path[i]);
                } else if (!parts[i].equals(path[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final List<Route> routes = new ArrayList<>();
    private final Store store;
    private final Realtime realtime = new Realtime();

    private BackendServer(int port, Path seed) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        store = new Store(Store.readSeed(seed), realtime, this::baseUrl);
        realtime.setPresenceListener(store::onPresence);
        new AccountApi(this, store).register();
        new PulseApi(this, store).register();
        new SocialApi(this, store).register();
        route("POST", "/user/ably/auth", Auth.ANY, this::ablyAuth);
        route("GET", "/realtime/channels/{}/messages", Auth.ANY, this::realtimeMessages);
        route("POST", "/realtime/channels/{}/presence", Auth.ANY, this::realtimePresence);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "onepulse-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
    }

    /** Starts on 127.0.0.1 with the seed at stubs/server/seed.json (or -Donepulse.seed=...). */
    public static BackendServer start(int port) {
        return start(port, Paths.get(System.getProperty("onepulse.seed", DEFAULT_SEED)));
    }

    public static BackendServer start(int port, Path seed) {
        try {
            BackendServer server = new BackendServer(port, seed);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path seed = Paths.get(args.length > 1 ? args[1] : System.getProperty("onepulse.seed", DEFAULT_SEED));
        BackendServer server = start(port, seed);
        System.out.println("OnePulse backend stand-in listening on " + server.baseUrl());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** Same as baseUrl(): what tests save with PreferencesHelper.saveBaseUrl. */
    public String url() {
        return baseUrl();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public Store store() {
        return store;
    }

    public Realtime realtime() {
        return realtime;
    }

    /** Publishes a realtime message on a channel (e.g. a user's ably_realtime_channel). */
    public void publish(String channel, String name, JsonElement data) {
        realtime.publish(channel, name, data);
    }

    void route(String method, String pattern, Auth auth, Handler handler) {
        routes.add(new Route(method, pattern, auth, handler));
    }

    // ------------------------------------------------------------------ realtime

    private Object ablyAuth(Call call) {
        List<String> channels = new ArrayList<>();
        String clientId = "anonymous";
        if (call.user != null) {
            clientId = call.user.id;
            channels.add(call.user.channel());
            channels.add(Store.pulseChannelPrefix() + "*");
        }
        return realtime.tokenRequest(clientId, channels, baseUrl() + "/realtime");
    }

    private Object realtimeMessages(Call call) {
        String channel = call.param(0);
        if (realtime.grantFor(call.bearer(), channel) == null) {
            throw new ApiError(401, "Not allowed", "This token cannot read channel " + channel);
        }
        long after = call.queryLong("after", 0);
        JsonObject json = new JsonObject();
        com.google.gson.JsonArray messages = new com.google.gson.JsonArray();
        for (Realtime.Message message : realtime.messagesAfter(channel, after, 1000)) {
            messages.add(message.toJson());
        }
        json.add("messages", messages);
        return json;
    }

    private Object realtimePresence(Call call) {
        String channel = call.param(0);
        Realtime.Grant grant = realtime.grantFor(call.bearer(), channel);
        if (grant == null) {
            throw new ApiError(401, "Not allowed", "This token cannot join channel " + channel);
        }
        JsonObject body = call.json().getAsJsonObject();
        String action = body.has("action") ? body.get("action").getAsString() : "enter";
        String clientId = body.has("clientId") && !body.get("clientId").isJsonNull()
                ? body.get("clientId").getAsString() : grant.clientId;
        realtime.presence(channel, action, clientId);
        return new JsonObject();
    }

    // ------------------------------------------------------------------ plumbing

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] out;
        String contentType = "application/json; charset=utf-8";
        try {
            String rawPath = exchange.getRequestURI().getRawPath();
            if (rawPath.startsWith("/images/") && "GET".equals(exchange.getRequestMethod())) {
                byte[] image = store.image(rawPath.substring("/images/".length()));
                exchange.getResponseHeaders().set("Content-Type", image[0] == (byte) 0x89 ? "image/png" : "image/jpeg");
                exchange.sendResponseHeaders(200, image.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(image);
                }
                return;
            }
            String[] path = split(rawPath);
            Route found = null;
            List<String> params = null;
            boolean pathKnown = false;
            for (Route route : routes) {
                List<String> p = route.match(exchange.getRequestMethod(), path);
                if (p != null) {
                    found = route;
                    params = p;
                    break;
                }
                if (route.match(route.method, path) != null) {
                    pathKnown = true;
                }
            }
            if (found == null) {
                throw pathKnown ? new ApiError(405, "Error", "Method not allowed")
                        : new ApiError(404, "Error", "Not found: " + rawPath);
            }
            Call call = new Call(exchange, params, readAll(exchange.getRequestBody()));
            Object result;
            if (rawPath.startsWith("/realtime/")) {
                // long-polls must not hold the state lock
                result = found.handler.handle(call);
            } else {
                synchronized (store) {
                    call.user = store.userForToken(call.bearer());
                    if (found.auth == Auth.USER && call.user == null) {
                        throw new ApiError(403, "Session ended", "Please sign in again.");
                    }
                    result = found.handler.handle(call);
                }
            }
            out = (result == null ? "{}" : result.toString()).getBytes(StandardCharsets.UTF_8);
        } catch (ApiError e) {
            status = e.status;
            out = e.toJson().toString().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = new ApiError(500, "Error", "Server error: " + e).toJson().toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static String[] split(String rawPath) {
        String p = rawPath.startsWith("/") ? rawPath.substring(1) : rawPath;
        if (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        String[] parts = p.split("/", -1);
        for (int i = 0; i < parts.length; i++) {
            parts[i] = decode(parts[i]);
        }
        return parts;
    }

    static String decode(String s) {
        return urlDecode(s.replace("+", "%2B"));
    }

    static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** One request: path params, query, body (form, JSON or bytes), bearer token and its user. */
    static class Call {
        final HttpExchange exchange;
        final List<String> params;
        final byte[] body;
        final Map<String, String> query = new HashMap<>();
        private Map<String, String> form;
        Store.User user;

        Call(HttpExchange exchange, List<String> params, byte[] body) {
            this.exchange = exchange;
            this.params = params;
            this.body = body;
            parsePairs(exchange.getRequestURI().getRawQuery(), query);
        }

        String param(int i) {
            return params.get(i);
        }

        String bearer() {
            String header = exchange.getRequestHeaders().getFirst("Authorization");
            if (header == null || !header.startsWith("Bearer ")) {
                return null;
            }
            return header.substring("Bearer ".length()).trim();
        }

        String contentType() {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            return type == null ? "" : type.toLowerCase();
        }

        String query(String key) {
            return query.get(key);
        }

        long queryLong(String key, long fallback) {
            try {
                return Long.parseLong(query.get(key));
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        /** A form field (x-www-form-urlencoded body), or a top-level string of a JSON body, or a query value. */
        String field(String key) {
            if (form == null) {
                form = new HashMap<>();
                if (contentType().startsWith("application/json")) {
                    JsonElement json = json();
                    if (json.isJsonObject()) {
                        for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                            if (e.getValue().isJsonPrimitive()) {
                                form.put(e.getKey(), e.getValue().getAsString());
                            }
                        }
                    }
                } else {
                    parsePairs(new String(body, StandardCharsets.UTF_8), form);
                }
            }
            String value = form.get(key);
            return value != null ? value : query.get(key);
        }

        String required(String key) {
            String value = field(key);
            if (value == null || value.trim().isEmpty()) {
                throw ApiError.invalid(key, "The " + key.replace('_', ' ') + " field is required.");
            }
            return value;
        }

        JsonElement json() {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.isEmpty()) {
                return new JsonObject();
            }
            try {
                return Realtime.parse(text);
            } catch (RuntimeException e) {
                throw new ApiError(400, "Error", "Body is not JSON");
            }
        }

        private static void parsePairs(String raw, Map<String, String> into) {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(urlDecode(key), urlDecode(value));
            }
        }
    }

    /** An error answer: {"status_code", "title", "message", "cta", "errors"?}. */
    static class ApiError extends RuntimeException {
        final int status;
        final String title;
        final JsonObject errors;

        ApiError(int status, String title, String message) {
            this(status, title, message, null);
        }

        ApiError(int status, String title, String message, JsonObject errors) {
            super(message);
            this.status = status;
            this.title = title;
            this.errors = errors;
        }

        static ApiError invalid(String field, String message) {
            JsonObject errors = new JsonObject();
            com.google.gson.JsonArray list = new com.google.gson.JsonArray();
            list.add(message);
            errors.add(field, list);
            return new ApiError(422, "Error", message, errors);
        }

        JsonObject toJson() {
            JsonObject json = new JsonObject();
            json.addProperty("status_code", status);
            json.addProperty("title", title);
            json.addProperty("message", getMessage());
            json.addProperty("cta", "OK");
            if (errors != null) {
                json.add("errors", errors);
            }
            return json;
        }
    }
}
