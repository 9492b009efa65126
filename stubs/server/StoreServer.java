/*
 * Stand-in for the store's backend server (not part of the app): a small HTTP server on this
 * machine that computes the answers of the store API from its own data file (data.json).
 * Start: java -cp target/classes:<gson> server.StoreServer PORT [DATA_FILE]
 * The app is pointed at it with the system property store.server=127.0.0.1:PORT (UrlConfig).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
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
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class StoreServer {

    /** One API call: the parsed request and the server's data. */
    public static class Call {
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public String body = "";
        /** http://host:port of this server, for absolute links. */
        public String base;

        public String param(String key, String def) {
            String v = params.get(key);
            return v == null ? def : v;
        }
    }

    /** Computes the JSON answer of one path. */
    public interface Route {
        Object answer(Call call, JsonObject data) throws Exception;
    }

    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final JsonObject data;
    private HttpServer http;

    public StoreServer(File dataFile) throws IOException {
        data = new JsonParser().parse(new String(Files.readAllBytes(dataFile.toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        HomeRoutes.register(this);
        RemoteRoutes.register(this);
        CollectorRoutes.register(this);
        FeedbackRoutes.register(this);
        DetailRoutes.register(this);
        SearchRoutes.register(this);
        BrowseRoutes.register(this);
        ManageRoutes.register(this);
        UserRoutes.register(this);
        SettingsRoutes.register(this);
        ReportRoutes.register(this);
    }

    /** Adds an endpoint; each job's routes class calls this. */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/") && path.endsWith(".png")) {
                sendPicture(ex, path);
                return;
            }
            Route route = routes.get(path);
            if (route == null) route = routes.get(path.substring(0, path.lastIndexOf('/') + 1) + "*");
            if (route == null) {
                send(ex, 404, "{\"status\":1,\"msg\":\"no such path\"}");
                return;
            }
            Call call = new Call();
            String host = ex.getRequestHeaders().getFirst("Host");
            call.base = "http://" + (host != null ? host : "127.0.0.1:" + http.getAddress().getPort());
            for (Map.Entry<String, java.util.List<String>> h : ex.getRequestHeaders().entrySet()) {
                call.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            }
            parseQuery(ex.getRequestURI().getRawQuery(), call.params);
            call.body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            String type = call.headers.get("content-type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(call.body, call.params);
            }
            Object answer = route.answer(call, data);
            if (answer instanceof com.sun.net.httpserver.HttpHandler) {  // a file: the route writes it
                ((com.sun.net.httpserver.HttpHandler) answer).handle(ex);
                return;
            }
            send(ex, 200, answer instanceof String ? (String) answer : new Gson().toJson(answer));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "{\"status\":1,\"msg\":\"server error\"}");
        }
    }

    static void parseQuery(String query, Map<String, String> into) throws UnsupportedEncodingException {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** A plain picture for every /files/*.png name: one solid colour taken from the name. */
    private static void sendPicture(HttpExchange ex, String path) throws IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(new java.awt.Color(0x404040 | (path.hashCode() & 0x7f7f7f)));
        g.fillRect(0, 0, 64, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, out.size());
        ex.getResponseBody().write(out.toByteArray());
        ex.getResponseBody().close();
    }

    /** A success answer: status 0 plus the given keys. */
    public static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        o.addProperty("msg", "ok");
        return o;
    }

    public static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.addProperty("msg", msg);
        return o;
    }

    /** Copy of a data element with every relative picture path ("/files/...") made absolute. */
    public static JsonElement absolute(JsonElement e, String base) {
        if (e == null || e.isJsonNull()) return e;
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(absolute(x, base));
            return a;
        }
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
                o.add(x.getKey(), absolute(x.getValue(), base));
            }
            return o;
        }
        if (e.getAsJsonPrimitive().isString() && (e.getAsString().startsWith("/files/") || e.getAsString().startsWith("/speedtest/"))) {
            return new com.google.gson.JsonPrimitive(base + e.getAsString());
        }
        return e;
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("store.port", 8080);
        File file = new File(args.length > 1 ? args[1] : "stubs/server/data.json");
        int bound = new StoreServer(file).start(port);
        System.out.println("store server on http://127.0.0.1:" + bound);
    }
}
