package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The server stand-in: the small working replacement of the app's own server, which can't be had.
 * It answers the URL paths and HTTP methods that the app's request classes send, in the JSON that
 * the app's response classes read, computing each answer from its state ({@link SchoolState},
 * read from a data file) and the request; requests change that state. Push goes through a real
 * MQTT broker started in the same process ({@link PushBroker}).
 *
 * <p>Run: {@code ServerStandIn <dataFile> [httpPort] [mqttPort]}. Tests: {@code new ServerStandIn()
 * .start(dataFile, 0, 0)} answers the HTTP and MQTT ports; {@link #stop()} ends both.
 *
 * <p>Endpoints live in groups ({@link Endpoints}); a group registers each path with
 * {@link #route} and answers it in {@link Endpoints#answer}. The caller's session is the "Token"
 * header (the token a login gave).
 */
public final class ServerStandIn {

    /** A group of endpoints. */
    public interface Endpoints {
        /** Registers the group's paths with {@link ServerStandIn#route}. */
        void register(ServerStandIn server);

        /**
         * Answers the route registered under {@code name}: a JSON tree (maps, lists, Gson
         * elements; see {@link #ok} and {@link #fail}) or a {@link Raw} body.
         */
        Object answer(String name, Call call) throws Exception;
    }

    /** A non-JSON answer. */
    public static final class Raw {
        final int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<String, String>();

        public Raw(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    /** One request: the path's parameters, the query, the headers and the body. */
    public static final class Call {
        public final ServerStandIn server;
        public final SchoolState state;
        public final String method;
        final Map<String, String> params;
        final Map<String, String> query;
        final HttpExchange exchange;
        final byte[] body;

        Call(ServerStandIn server, HttpExchange exchange, Map<String, String> params, byte[] body) {
            this.server = server;
            this.state = server.state;
            this.method = exchange.getRequestMethod();
            this.exchange = exchange;
            this.params = params;
            this.query = parseQuery(exchange.getRequestURI().getRawQuery());
            this.body = body;
        }

        /** A parameter of the path pattern, such as {@code {classId}}. */
        public String param(String name) {
            return params.get(name);
        }

        public String query(String name) {
            return query.get(name);
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public byte[] body() {
            return body;
        }

        /** The body as a JSON object (an empty one when there is no body). */
        public JsonObject json() {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        }

        /** The caller's session, or null. */
        public SchoolState.Session session() {
            String token = header("Token");
            return token != null ? state.session(token) : null;
        }
    }

    private static final class Route {
        String method;
        String[] segments;
        Endpoints endpoints;
        String name;
        int literals;
    }

    static final Gson GSON = new Gson();

    private final List<Route> routes = new ArrayList<Route>();
    private SchoolState state;
    private HttpServer http;
    private ExecutorService executor;
    private PushBroker push;
    private String host = "127.0.0.1";
    private int mqttPort;

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: ServerStandIn <dataFile> [httpPort] [mqttPort]");
            System.exit(2);
        }
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        int mqttPort = args.length > 2 ? Integer.parseInt(args[2]) : 1883;
        int[] ports = new ServerStandIn().start(args[0], httpPort, mqttPort);
        System.out.println("Server stand-in: http://127.0.0.1:" + ports[0] + "  push: tcp://127.0.0.1:" + ports[1]);
    }

    /**
     * Loads the data file and starts the HTTP server and the broker on 127.0.0.1; a port of 0
     * takes a free one. Answers {httpPort, mqttPort}.
     */
    public int[] start(String dataFile, int httpPort, int mqttPort) throws IOException {
        state = SchoolState.load(new File(dataFile));
        new SchoolEndpoints().register(this);
        new LogicEndpoints().register(this);
        new SessionEndpoints().register(this);
        new ContactEndpoints().register(this);
        new AccountEndpoints().register(this);
        new CourseEndpoints().register(this);
        new RankEndpoints().register(this);
        new LinkEndpoints().register(this);
        new NodeEndpoints().register(this);
        new CompanyEndpoints().register(this);
        new RoleEndpoints().register(this);
        new CategoryEndpoints().register(this);
        new ProductEndpoints().register(this);
        push = new PushBroker(this);
        this.mqttPort = push.start(host, mqttPort);
        http = HttpServer.create(new InetSocketAddress(host, httpPort), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
        return new int[] {httpPort(), this.mqttPort};
    }

    /** Stops the HTTP server and the broker. */
    public void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
        if (push != null) {
            push.stop();
            push = null;
        }
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    /** The base URL that the app's server setting points at. */
    public String baseUrl() {
        return "http://" + host + ":" + httpPort();
    }

    /** The broker's host and port, which the login answer hands to the app. */
    public String pushHost() {
        return host;
    }

    public int pushPort() {
        return mqttPort;
    }

    /** The state; hold its lock while using it outside a request. */
    public SchoolState state() {
        return state;
    }

    /**
     * Registers an endpoint: {@code pattern} is a path whose segments may hold one
     * {@code {name}} each (e.g. {@code /rest/grade/{gradeId}.json}). Where several patterns fit a
     * path, the one with the most plain segments wins.
     */
    public void route(Endpoints endpoints, String method, String pattern, String name) {
        Route route = new Route();
        route.method = method;
        route.segments = pattern.substring(1).split("/");
        route.endpoints = endpoints;
        route.name = name;
        for (String segment : route.segments) {
            if (!segment.contains("{")) {
                route.literals++;
            }
        }
        routes.add(route);
    }

    /** A success answer: result code 1 and the given keys and values. */
    public static Map<String, Object> ok(Object... keysAndValues) {
        Map<String, Object> answer = map("resultCode", 1);
        answer.putAll(map(keysAndValues));
        return answer;
    }

    /** A refusal: result code 0 and a message saying why. */
    public static Map<String, Object> fail(String message) {
        return map("resultCode", 0, "message", message);
    }

    /** A JSON object in the order given; null values are left out. */
    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                map.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        return map;
    }

    /** Pushes a JSON object to the topic of each of the given users. */
    public void pushTo(Iterable<String> userIds, Object message) {
        String json = GSON.toJson(message);
        for (String userId : userIds) {
            push.publish(userId, json);
        }
    }

    // ---- the broker's side

    /** The user id of a login name, given a session token (any session when token is null). */
    String userIdOf(String loginName, String token) {
        synchronized (state) {
            SchoolState.Account account = loginName != null ? state.accountByLogin(loginName) : null;
            if (account == null) {
                return null;
            }
            if (token != null) {
                SchoolState.Session session = state.session(token);
                if (session == null || !session.userId.equals(account.userId)) {
                    return null;
                }
            }
            return account.userId;
        }
    }

    /** Handles what a client published to the broker. */
    void onPublished(String loginName, String clientId, String topic, String payload) {
        try {
            synchronized (state) {
                String userId = userIdOf(loginName, null);
                if (userId != null) {
                    LogicEndpoints.onPublished(this, userId, clientId, topic, payload);
                }
            }
            if ("userlogout".equals(topic)) {
                push.disconnect(clientId);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    // ---- HTTP

    private void serve(HttpExchange exchange) throws IOException {
        Object answer;
        int status = 200;
        try {
            String[] segments = exchange.getRequestURI().getRawPath().substring(1).split("/");
            Route best = null;
            boolean pathFits = false;
            Map<String, String> params = null;
            for (Route route : routes) {
                Map<String, String> found = match(route.segments, segments);
                if (found == null) {
                    continue;
                }
                pathFits = true;
                if (route.method.equals(exchange.getRequestMethod()) && (best == null || route.literals > best.literals)) {
                    best = route;
                    params = found;
                }
            }
            if (best == null) {
                status = pathFits ? 405 : 404;
                answer = fail(pathFits ? "method not allowed" : "no such path");
            } else {
                Call call = new Call(this, exchange, params, readAll(exchange.getRequestBody()));
                synchronized (state) {
                    answer = best.endpoints.answer(best.name, call);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = e instanceof IllegalArgumentException || e instanceof IllegalStateException || e instanceof JsonParseException ? 400 : 500;
            answer = fail(String.valueOf(e));
        }
        Raw raw = answer instanceof Raw ? (Raw) answer
                : new Raw(status, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        exchange.getResponseHeaders().set("Content-Type", raw.contentType);
        for (Map.Entry<String, String> header : raw.headers.entrySet()) {
            exchange.getResponseHeaders().set(header.getKey(), header.getValue());
        }
        exchange.sendResponseHeaders(raw.status, raw.body.length == 0 ? -1 : raw.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(raw.body);
        out.close();
    }

    /** The parameters of a path that fits a pattern, or null. */
    private static Map<String, String> match(String[] pattern, String[] segments) throws UnsupportedEncodingException {
        if (pattern.length != segments.length) {
            return null;
        }
        Map<String, String> params = new HashMap<String, String>();
        for (int i = 0; i < pattern.length; i++) {
            String part = pattern[i];
            String segment = decode(segments[i]);
            int open = part.indexOf('{');
            if (open < 0) {
                if (!part.equals(segment)) {
                    return null;
                }
                continue;
            }
            int close = part.indexOf('}');
            String prefix = part.substring(0, open);
            String suffix = part.substring(close + 1);
            if (segment.length() <= prefix.length() + suffix.length() || !segment.startsWith(prefix) || !segment.endsWith(suffix)) {
                return null;
            }
            params.put(part.substring(open + 1, close), segment.substring(prefix.length(), segment.length() - suffix.length()));
        }
        return params;
    }

    static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                try {
                    query.put(decode(equals < 0 ? pair : pair.substring(0, equals)), equals < 0 ? "" : decode(pair.substring(equals + 1)));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return query;
    }

    private static String decode(String text) throws UnsupportedEncodingException {
        return URLDecoder.decode(text.replace("+", "%2B"), "UTF-8");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static JsonElement tree(Object value) {
        return GSON.toJsonTree(value);
    }
}
