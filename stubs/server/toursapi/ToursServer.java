/*
 * Stand-in for the tours API server: a small working replacement, NOT the real service.
 * It answers what the app calls (links, token, login, categories, products, freetext, tour details,
 * plus tour images) on 127.0.0.1 at a free port, computing
 * every answer from the request and the data file stubs/server/tours-data.json (see ToursCatalog).
 * It also stands in for the guide's thumbnail service: GET /v1/thumbnails/{prefix}/{nodeId}/{file}
 * answers the bundled image src/main/assets/world/<node path><file> of a node of world/tree.json.
 *
 * Run it by hand (from the project root; stop with Ctrl-C):
 *   mvn -q test-compile exec:java -Dexec.mainClass=toursapi.ToursServer -Dexec.classpathScope=test
 * (or java -cp <test-classes>:<gson.jar> toursapi.ToursServer [path/to/tours-data.json]).
 * It prints its base URL; point Constants.API_HOST at it, SERVER_URL_LOGIN at <base>login/,
 * LINKS_URL at <base>links/android/%s.json, TOKEN_URL at <base>token/ and the three thumbnail
 * settings at <base>v1/thumbnails/. Tests start it in-process
 * (TestHost): ToursServer.start(), baseUrl(), stop(), and requests()/acceptedLogins() to see what it took.
 */
package toursapi;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ToursServer {

    /** One request the server answered: method, path with query, raw body. */
    public static class Request {
        public final String method, uri, body;

        Request(String method, String uri, String body) {
            this.method = method;
            this.uri = uri;
            this.body = body;
        }

        /** The body parsed as a JSON object, or an empty object. */
        public JsonObject json() {
            try {
                return JsonParser.parseString(body).getAsJsonObject();
            } catch (Exception e) {
                return new JsonObject();
            }
        }

        @Override
        public String toString() {
            return method + " " + uri + (body.isEmpty() ? "" : " " + body);
        }
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final ToursCatalog catalog;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    private final List<String> acceptedLogins = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> tokens = new HashMap<>();
    /** The guide's bundled world folder, and its tree.json nodes by id. */
    private final File world;
    private final Map<String, JsonObject> nodes = new HashMap<>();

    private ToursServer(File dataFile) throws IOException {
        JsonObject data = readJson(dataFile);
        File tree = findFile("toursapi.world", "src/main/assets/world/tree.json");
        world = tree.getParentFile();
        addNodes(readJson(tree).getAsJsonObject("root"));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        catalog = new ToursCatalog(data, "http://127.0.0.1:" + http.getAddress().getPort() + "/");
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "tours-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on 127.0.0.1 at a free port with the data file stubs/server/tours-data.json. */
    public static ToursServer start() {
        return start(findDataFile());
    }

    public static ToursServer start(File dataFile) {
        try {
            return new ToursServer(dataFile);
        } catch (IOException e) {
            throw new IllegalStateException("tours server could not start with " + dataFile, e);
        }
    }

    /** "http://127.0.0.1:<port>/" */
    public String baseUrl() {
        return catalog.baseUrl;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Every request answered so far, oldest first. */
    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** E-mail addresses of the logins answered "ok", oldest first. */
    public List<String> acceptedLogins() {
        synchronized (acceptedLogins) {
            return new ArrayList<>(acceptedLogins);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        ToursServer server = args.length > 0 ? start(new File(args[0])) : start();
        System.out.println(server.baseUrl());
        Thread.currentThread().join();
    }

    private static File findDataFile() {
        return findFile("toursapi.data", "stubs/server/tours-data.json");
    }

    /** The file the system property names, else the first relativePath above the working folder. */
    private static File findFile(String property, String relativePath) {
        String given = System.getProperty(property);
        if (given != null) return new File(given);
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File f = new File(dir, relativePath);
            if (f.isFile()) return f;
        }
        throw new IllegalStateException(relativePath + " not found (set -D" + property + ")");
    }

    private static JsonObject readJson(File file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    private void addNodes(JsonObject node) {
        nodes.put(str(node, "id"), node);
        if (node.has("childrens")) {
            for (JsonElement child : node.getAsJsonArray("childrens")) addNodes(child.getAsJsonObject());
        }
    }

    /** The bundled image of a node that lists that file in its "images", or null. */
    private byte[] thumbnail(String nodeId, String file) throws IOException {
        JsonObject node = nodes.get(nodeId);
        if (node == null || !node.has("images") || !node.getAsJsonArray("images").contains(new JsonPrimitive(file))) {
            return null;
        }
        File image = new File(world, str(node, "path") + file);
        return image.isFile() ? Files.readAllBytes(image.toPath()) : null;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            requests.add(new Request(method, path + (query == null ? "" : "?" + query), body));
            route(ex, method, path.replaceAll("^/+|/+$", "").split("/"), query(query), body);
        } catch (RuntimeException e) {
            sendJson(ex, 400, error(e.toString()));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String method, String[] seg, Map<String, String> q, String body)
            throws IOException {
        boolean get = method.equals("GET"), post = method.equals("POST");
        if (seg.length >= 3 && (seg[0].equals("v2") || seg[0].equals("v3"))) {
            String lang = seg[1], what = seg[2];
            if (get && what.equals("categories") && seg.length == 3) {
                sendJson(ex, 200, catalog.categories(lang, q.get("prefix"), q.get("destId")));
            } else if (post && (what.equals("products") || what.equals("freetext")) && seg.length == 3) {
                JsonObject b = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
                sendJson(ex, 200, what.equals("products") ? catalog.products(lang, b) : catalog.freetext(lang, b));
            } else if (get && what.equals("tours") && seg.length == 4) {
                JsonObject details = catalog.details(lang, seg[3], q.get("currencyCode"), q.get("ETIPS_TYPE"));
                if (details == null) sendJson(ex, 404, error("unknown tour " + seg[3]));
                else sendJson(ex, 200, details);
            } else {
                sendJson(ex, 404, error("not found"));
            }
        } else if (post && seg.length == 1 && seg[0].equals("login")) {
            sendJson(ex, 200, login(JsonParser.parseString(body).getAsJsonObject()));
        } else if (post && seg.length == 1 && seg[0].equals("token")) {
            sendJson(ex, 200, token(JsonParser.parseString(body).getAsJsonObject()));
        } else if (get && seg.length == 3 && seg[0].equals("links") && seg[1].equals("android")
                && seg[2].endsWith(".json")) {
            sendJson(ex, 200, catalog.links());
        } else if (get && seg.length == 2 && seg[0].equals("images") && seg[1].endsWith(".png")) {
            send(ex, 200, "image/png", Png.solid(seg[1]));
        } else if (get && seg.length == 5 && seg[0].equals("v1") && seg[1].equals("thumbnails")) {
            String file = decode(seg[4]);
            byte[] image = thumbnail(seg[3], file);
            if (image == null) sendJson(ex, 404, error("unknown image " + seg[3] + "/" + file));
            else send(ex, 200, Objects.requireNonNullElse(URLConnection.guessContentTypeFromName(file),
                    "application/octet-stream"), image);
        } else {
            sendJson(ex, 404, error("not found"));
        }
    }

    /** Hash must be lowercase hex SHA-1 of (secret + data); data is Base64 JSON with an e-mail. */
    private JsonObject login(JsonObject body) {
        JsonObject out = new JsonObject();
        String data = str(body, "data"), hash = str(body, "hash"), email = "";
        if (!data.isEmpty() && sha1Hex(catalog.loginSecret() + data).equals(hash)) {
            try {
                JsonObject payload = JsonParser.parseString(new String(Base64.getMimeDecoder().decode(data),
                        StandardCharsets.UTF_8)).getAsJsonObject();
                email = str(payload, "login_email").isEmpty() ? str(payload, "email") : str(payload, "login_email");
            } catch (RuntimeException ignored) {
                email = "";
            }
        }
        if (email.contains("@")) {
            acceptedLogins.add(email);
            out.addProperty("result", "ok");
        } else {
            out.addProperty("result", "failed");
        }
        return out;
    }

    /** One token per app_id, the same on every later call. */
    private JsonObject token(JsonObject body) {
        JsonObject out = new JsonObject();
        String appId = str(body, "app_id");
        if (appId.isEmpty()) {
            out.addProperty("result", "failed");
            return out;
        }
        synchronized (tokens) {
            String t = tokens.get(appId);
            if (t == null) {
                t = sha1Hex(str(body, "platform") + "|" + appId + "|" + tokens.size()).substring(0, 32);
                tokens.put(appId, t);
            }
            out.addProperty("result", "success");
            out.addProperty("token", t);
        }
        return out;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String sha1Hex(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("errorMessage", message);
        return o;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) q.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
        }
        return q;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange ex, int status, JsonObject body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
