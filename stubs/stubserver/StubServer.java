/*
 * Stand-in for the app's own servers, which can't be had here (the content API, the configuration
 * files, the domain and line config). A small HTTP server on this machine's loopback, on the JDK's
 * com.sun.net.httpserver, that computes each answer from the catalogue it loads at start
 * (stubs/stubserver/catalogue.json) and from the request.
 *
 * The app reaches it through its own line config: lineName() and lineRule() form the rule that
 * PriorHostRules.registerRules takes (the same rule the server's manga_web_lines_conf.json gives).
 * It rewrites every https://<host>.example/<path> to <base>/<host>/<path>; the server takes the
 * first path segment back as the host.
 *
 * Each area of endpoints is one class implementing Area, listed in AREAS.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    /** One area of endpoints: register adds its handlers with StubServer.route. */
    interface Area {
        void register(StubServer server);
    }

    /** Answers one call: a Reply, a String (plain text) or any other object (sent as JSON). */
    interface Handler {
        Object handle(Call call) throws Exception;
    }

    private static final Area[] AREAS = {
            new ConfigArea(),
            new HomeArea(),
            new AccountArea(),
            new UserArea(),
            new NoticeArea(),
            new TrackArea(),
            new RankChannelArea(),
            new HistorySyncArea(),
            new FavoriteArea(),
            new CommentArea(),
            new EvaluationArea(),
            new DetailArea(),
            new ShowFunArea(),
            new MediaArea(),
            new AdArea(),
            new FamilyArea(),
            new PurchaseArea(),
            new PayPageArea(),
            new PushArea(),
            new StartArea(),
            new Pictures(),
            new DownloadArea(),
            new SearchArea(),
            new CommunityArea(),
            new PostingArea(),
            new FictionArea(),
            new PersonArea(),
            new PhonePayArea(),
    };
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static StubServer running;

    final Catalogue data;
    final String base;
    private final HttpServer http;
    private final ServerSocket front;
    private final ExecutorService threads = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "stubserver");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<String, Handler> routes = new HashMap<>();
    private final List<String> served = new ArrayList<>();

    private StubServer(Catalogue data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        front = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        base = "http://" + front.getInetAddress().getHostAddress() + ":" + front.getLocalPort();
        for (Area area : AREAS) {
            area.register(this);
        }
        http.createContext("/", this::serve);
        http.setExecutor(threads);
        http.start();
        threads.execute(this::accept);
    }

    /**
     * The app tries https first on its lines, and this server speaks plain http: a connection that opens
     * with a TLS record (a hello's first byte is 22) is closed at once, as a plain http server refuses it,
     * instead of holding the app's attempt until its read timeout; any other is handed on to the http server.
     */
    private void accept() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                threads.execute(() -> relay(client));
            } catch (IOException e) {
                // stopped
            }
        }
    }

    private void relay(Socket client) {
        try (client; Socket server = new Socket(http.getAddress().getAddress(), http.getAddress().getPort())) {
            int first = client.getInputStream().read();
            if (first < 0 || first == 22) {
                return;
            }
            server.getOutputStream().write(first);
            threads.execute(() -> {
                try {
                    client.getInputStream().transferTo(server.getOutputStream());
                    server.shutdownOutput();
                } catch (IOException e) {
                    // one side closed: the other copy ends and closes both
                }
            });
            server.getInputStream().transferTo(client.getOutputStream());
        } catch (IOException e) {
            // one side closed
        }
    }

    /** Starts the server on a free loopback port with the catalogue in stubs/ (or -Dstubserver.data); returns its base URL. */
    public static synchronized String start() {
        return start(new File(System.getProperty("stubserver.data", "stubs/stubserver/catalogue.json")));
    }

    public static synchronized String start(File dataFile) {
        stop();
        try {
            running = new StubServer(Catalogue.load(dataFile));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return running.base;
    }

    public static synchronized void stop() {
        if (running != null) {
            try {
                running.front.close();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            running.http.stop(0);
            running = null;
        }
    }

    public static synchronized String baseUrl() {
        return running == null ? null : running.base;
    }

    /**
     * The name of the line the rule belongs to: one name for every start, so that each start's rule
     * replaces the last one (PriorHostRules keeps its lines for the process) and no stopped server's
     * address stays among the app's lines.
     */
    public static String lineName() {
        return "stubserver";
    }

    /** The line rule as PriorHostRules takes it: a pattern and its replacement. */
    public static String[] lineRule() {
        return lineRule(baseUrl());
    }

    static String[] lineRule(String base) {
        return new String[]{"^https?://([A-Za-z0-9.-]+\\.example)(:[0-9]+)?(?=[/?]|$)", base + "/$1"};
    }

    /** The calls served so far, oldest first, each as "host/path" (host is the one the app asked for). */
    public static synchronized List<String> served() {
        if (running == null) {
            return new ArrayList<>();
        }
        synchronized (running.served) {
            return new ArrayList<>(running.served);
        }
    }

    /** The items of a list of the server's data as they stand now ("users", "tracks", ...), for tests. */
    public static synchronized List<JsonObject> stored(String list) {
        return running == null ? new ArrayList<>() : running.data.list(list, item -> true);
    }

    /** Registers a handler for a path such as "/api/home/index"; a path ending in "/" takes every path below it. */
    void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** Registers a handler for a path of one host only, where another server has the same path. */
    void route(String host, String path, Handler handler) {
        routes.put(host + path, handler);
    }

    private Handler find(String path) {
        Handler handler = routes.get(path);
        for (int cut = path.lastIndexOf('/'); handler == null && cut >= 0; cut = path.lastIndexOf('/', cut - 1)) {
            handler = routes.get(path.substring(0, cut + 1));
        }
        return handler;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Object result;
        int status = 200;
        try {
            Call call = new Call(this, exchange);
            synchronized (served) {
                served.add(call.host + call.path);
            }
            Handler handler = find(call.host + call.path);
            if (handler == null) {
                handler = find(call.path);
            }
            if (handler == null) {
                status = 404;
                result = error(404, "no such endpoint: " + call.path);
            } else {
                result = handler.handle(call);
            }
        } catch (Exception e) {
            status = 500;
            result = error(500, String.valueOf(e));
        }
        Reply reply = result instanceof Reply ? (Reply) result
                : result instanceof String ? new Reply(200, "text/plain; charset=utf-8", ((String) result).getBytes(StandardCharsets.UTF_8))
                : new Reply(status, "application/json; charset=utf-8", GSON.toJson(result).getBytes(StandardCharsets.UTF_8));
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** The envelope the app's results read: status, message, error_code, timestamp and data. */
    static Map<String, Object> ok(Object data) {
        Map<String, Object> map = envelope("success", "", 0);
        map.put("data", data);
        return map;
    }

    static Map<String, Object> error(int code, String message) {
        return envelope("error", message, code);
    }

    private static Map<String, Object> envelope(String status, String message, int code) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("status", status);
        map.put("message", message);
        map.put("error_code", code);
        map.put("timestamp", System.currentTimeMillis() / 1000);
        return map;
    }

    /** A raw answer: status, content type and body. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** One request: the host the app asked for, the path below it, query and form (or JSON) parameters. */
    static final class Call {
        final StubServer server;
        final String method;
        final String host;
        final String path;
        final Headers headers;
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final byte[] body;

        Call(StubServer server, HttpExchange exchange) throws IOException {
            this.server = server;
            method = exchange.getRequestMethod();
            headers = exchange.getRequestHeaders();
            String rawPath = exchange.getRequestURI().getRawPath();
            String[] parts = rawPath.split("/", 3);
            if (parts.length == 3 && parts[1].contains(".")) {
                host = parts[1];
                path = "/" + parts[2];
            } else {
                host = headers.getFirst("Host");
                path = rawPath;
            }
            parse(exchange.getRequestURI().getRawQuery());
            body = exchange.getRequestBody().readAllBytes();
            String text = new String(body, StandardCharsets.UTF_8);
            String type = headers.getFirst("Content-Type");
            if (type != null && type.contains("json") && !text.isEmpty()) {
                JsonElement json = JsonParser.parseString(text);
                if (json.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                        params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                    }
                }
            } else if (type != null && type.startsWith("multipart/")) {
                parseMultipart(type.substring(type.indexOf("boundary=") + 9));
            } else if (type == null || type.contains("form")) {
                parse(text);
            }
        }

        /**
         * A multipart form: its text fields become parameters, its files go to files by field name. A part
         * without a name is the request's own body, which the app's web layer sends beside its query
         * (multipart/mixed): it goes to files under "".
         */
        private void parseMultipart(String boundary) {
            String raw = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : raw.split("--" + boundary)) {
                int split = part.indexOf("\r\n\r\n");
                int name = part.indexOf("name=\"");
                if (split >= 0 && (name < 0 || name > split)) {
                    files.put("", part.substring(split + 4, Math.max(split + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1));
                }
                if (split < 0 || name < 0 || name > split) {
                    continue;
                }
                String field = part.substring(name + 6, part.indexOf('"', name + 6));
                String value = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
                if (part.substring(0, split).contains("filename=")) {
                    files.put(field, value.getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    params.put(field, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }

        private void parse(String query) {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        String param(String name, String fallback) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? fallback : value;
        }

        int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(param(name, String.valueOf(fallback)).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        /** The access token from the "access_token" header or parameter, or "Authorization: Bearer". */
        String token() {
            String token = headers.getFirst("access_token");
            if (token == null) {
                token = params.get("access_token");
            }
            String auth = headers.getFirst("Authorization");
            if (token == null && auth != null) {
                token = auth.startsWith("Bearer ") ? auth.substring(7) : auth;
            }
            return token;
        }

        /** The signed-in user the token names, or null. */
        JsonObject user() {
            return server.data.userByToken(token());
        }

        /** A URL of a placeholder picture this server serves, e.g. picture("cover", 12). */
        String picture(String kind, int id) {
            return server.base + "/pic/" + kind + "/" + id + ".png";
        }
    }
}
