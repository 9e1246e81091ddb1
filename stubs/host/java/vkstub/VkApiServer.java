/*
 * Stand-in for the VK API server (https://api.vk.com/method/<name>), which cannot be reached here.
 * A local HTTP server answering the methods the app calls with VK's JSON shapes, each answer computed
 * from the users and photos handed to it. start() also points the VK host at it for this JVM.
 */
package vkstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Serves VK-style JSON on a loopback HttpServer at an ephemeral port. handle() waits while held,
 * then merges the query string and form body into one parameter map. answer() logs the call,
 * consumes any failNext mark, and dispatches on the method name to user lookup, photo search,
 * photo listing, likes or the permission mask. Each answer is computed from what load, addUser,
 * addPhoto and issueToken put in; unknown methods get error 3. start() records the port in a
 * system property that the https handler, installed once, reads on each open of an api.vk.com URL,
 * and stop() clears it.
 */
public class VkApiServer {

    /** System property holding the port the redirect opens; read on every open (any class loader). */
    private static final String PORT_PROPERTY = "vkstub.port";
    private static final double EARTH_RADIUS_M = 6371000;

    private final HttpServer http;
    private final Map<Long, JsonObject> users = new LinkedHashMap<>();
    private final List<JsonObject> photos = new ArrayList<>();
    /** User ids liking each photo, by "ownerId_id". */
    private final Map<String, Set<Long>> likes = new HashMap<>();
    /** Issued tokens: token -> {userId, permission mask}. */
    private final Map<String, long[]> tokens = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    /** Methods whose next call fails. */
    private final Set<String> failing = new HashSet<>();
    /** While set, calls wait for their answer, as over a slow network. */
    private boolean held;

    private VkApiServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/method/", this::handle);
    }

    /** Starts a server on an ephemeral port and points https://api.vk.com at it. */
    public static VkApiServer start() {
        try {
            VkApiServer server = new VkApiServer();
            server.http.start();
            System.setProperty(PORT_PROPERTY, String.valueOf(server.http.getAddress().getPort()));
            installRedirect();
            return server;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Adds the users and photos of a classpath JSON file {"users":[...],"photos":[...]}. */
    public VkApiServer load(String classpathResource) {
        String name = classpathResource.startsWith("/") ? classpathResource : "/" + classpathResource;
        try (InputStream in = VkApiServer.class.getResourceAsStream(name)) {
            JsonObject data = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            if (data.has("users")) {
                for (JsonElement u : data.getAsJsonArray("users")) addUser(u.getAsJsonObject());
            }
            if (data.has("photos")) {
                for (JsonElement p : data.getAsJsonArray("photos")) addPhoto(p.getAsJsonObject());
            }
            return this;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Adds a VK user object (id, first_name, last_name, ...). */
    public void addUser(String json) {
        addUser(new JsonParser().parse(json).getAsJsonObject());
    }

    /** Adds a VK photo object; an optional "liked_by":[ids] gives its likes. */
    public void addPhoto(String json) {
        addPhoto(new JsonParser().parse(json).getAsJsonObject());
    }

    /** Returns a new access token for the user, with the given permission mask. */
    public synchronized String issueToken(long userId, int permissionMask) {
        String token = "vkstub" + (tokens.size() + 1) + "x" + Long.toHexString(userId * 31 + System.nanoTime());
        tokens.put(token, new long[]{userId, permissionMask});
        return token;
    }

    /** The next call of the method gets VK's error 10, "Internal server error", as VK answers now and then. */
    public synchronized void failNext(String method) {
        failing.add(method);
    }

    /** Calls wait for their answer until release(). */
    public synchronized void hold() {
        held = true;
    }

    public synchronized void release() {
        held = false;
        notifyAll();
    }

    /** Each call received so far, as "method?key=value&..." with decoded values. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** Base URL for Retrofit, e.g. "http://127.0.0.1:4711/method/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/method/";
    }

    public void stop() {
        release();
        http.stop(0);
        if (String.valueOf(http.getAddress().getPort()).equals(System.getProperty(PORT_PROPERTY))) {
            System.clearProperty(PORT_PROPERTY);
        }
    }

    private synchronized void addUser(JsonObject user) {
        users.put(user.get("id").getAsLong(), user);
    }

    private synchronized void addPhoto(JsonObject photo) {
        Set<Long> likedBy = new LinkedHashSet<>();
        JsonElement liked = photo.remove("liked_by");
        if (liked != null) {
            for (JsonElement id : liked.getAsJsonArray()) likedBy.add(id.getAsLong());
        }
        likes.put(key(photo), likedBy);
        photos.add(photo);
    }

    private void handle(HttpExchange exchange) throws IOException {
        synchronized (this) {
            while (held) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
        }
        String method = exchange.getRequestURI().getPath().substring("/method/".length());
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) body.write(buf, 0, n);
        }
        parseForm(new String(body.toByteArray(), StandardCharsets.UTF_8), params);

        JsonObject answer = answer(method, params);
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized JsonObject answer(String method, Map<String, String> params) {
        StringBuilder log = new StringBuilder(method).append('?');
        for (Map.Entry<String, String> p : params.entrySet()) {
            if (log.charAt(log.length() - 1) != '?') log.append('&');
            log.append(p.getKey()).append('=').append(p.getValue());
        }
        requests.add(log.toString());
        if (failing.remove(method)) return error(10, "Internal server error", method, params);

        long[] token = tokens.get(params.get("access_token"));
        switch (method) {
            case "users.get":
                return response(usersGet(params));
            case "photos.search":
                return response(photosSearch(params));
            case "photos.getAll":
                return response(photosGetAll(params, token));
            case "likes.add":
            case "likes.delete":
                if (token == null) return error(5, "User authorization failed: invalid access_token", method, params);
                JsonObject photo = findPhoto(params.get("owner_id"), params.get("item_id"));
                if (photo == null || !"photo".equals(params.get("type"))) {
                    return error(100, "One of the parameters specified was missing or invalid: item_id", method, params);
                }
                Set<Long> likedBy = likes.get(key(photo));
                if (method.equals("likes.add")) likedBy.add(token[0]); else likedBy.remove(token[0]);
                JsonObject count = new JsonObject();
                count.addProperty("likes", likedBy.size());
                return response(count);
            case "account.getAppPermissions":
                if (token == null) return error(5, "User authorization failed: invalid access_token", method, params);
                JsonObject mask = new JsonObject();
                mask.addProperty("response", token[1]);
                return mask;
            default:
                return error(3, "Unknown method passed", method, params);
        }
    }

    private JsonArray usersGet(Map<String, String> params) {
        Set<Long> ids = new LinkedHashSet<>();
        for (String id : params.getOrDefault("user_ids", "").split(",")) {
            if (!id.trim().isEmpty()) ids.add(Long.parseLong(id.trim()));
        }
        String[] fields = params.getOrDefault("fields", "").split(",");
        JsonArray result = new JsonArray();
        for (long id : ids) {
            JsonObject user = users.get(id);
            if (user == null) continue;
            JsonObject u = new JsonObject();
            u.addProperty("id", id);
            u.add("first_name", user.get("first_name"));
            u.add("last_name", user.get("last_name"));
            if (user.has("hidden")) u.add("hidden", user.get("hidden"));
            for (String f : fields) {
                if (!f.isEmpty() && user.has(f)) u.add(f, user.get(f));
            }
            result.add(u);
        }
        return result;
    }

    private JsonObject photosSearch(Map<String, String> params) {
        double lat = Double.parseDouble(params.get("lat"));
        double lon = Double.parseDouble(params.get("long"));
        double radius = Double.parseDouble(params.getOrDefault("radius", "5000"));
        long endTime = Long.parseLong(params.getOrDefault("end_time", String.valueOf(Long.MAX_VALUE)));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : newestFirst(photos)) {
            if (p.has("lat") && p.has("long") && p.get("date").getAsLong() <= endTime
                    && distance(lat, lon, p.get("lat").getAsDouble(), p.get("long").getAsDouble()) <= radius) {
                found.add(p);
            }
        }
        // Always the first page: VK's photos.search honours an offset parameter, but here any
        // offset is ignored, as are start_time, sort and q; only lat, long, radius, end_time and
        // count are read.
        return page(found, 0, Integer.parseInt(params.getOrDefault("count", "100")), null);
    }

    private JsonObject photosGetAll(Map<String, String> params, long[] token) {
        String owner = params.containsKey("owner_id") ? params.get("owner_id") : (token == null ? "0" : String.valueOf(token[0]));
        List<JsonObject> own = new ArrayList<>();
        for (JsonObject p : newestFirst(photos)) {
            if (p.get("owner_id").getAsString().equals(owner)) own.add(p);
        }
        boolean extended = "1".equals(params.get("extended"));
        return page(own, Integer.parseInt(params.getOrDefault("offset", "0")),
                Integer.parseInt(params.getOrDefault("count", "20")), extended ? (token == null ? 0L : token[0]) : null);
    }

    /** {"count": all, "items": the page}; with likesOf != null each item gets likes {count, user_likes}. */
    private JsonObject page(List<JsonObject> all, int offset, int count, Long likesOf) {
        JsonArray items = new JsonArray();
        for (int i = offset; i < all.size() && i < offset + count; i++) {
            JsonObject p = all.get(i);
            JsonObject item = new JsonObject();
            for (Map.Entry<String, JsonElement> e : p.entrySet()) item.add(e.getKey(), e.getValue());
            if (likesOf != null) {
                Set<Long> likedBy = likes.get(key(p));
                JsonObject l = new JsonObject();
                l.addProperty("count", likedBy.size());
                l.addProperty("user_likes", likedBy.contains(likesOf) ? 1 : 0);
                item.add("likes", l);
            }
            items.add(item);
        }
        JsonObject r = new JsonObject();
        r.addProperty("count", all.size());
        r.add("items", items);
        return r;
    }

    private JsonObject findPhoto(String ownerId, String itemId) {
        for (JsonObject p : photos) {
            if (p.get("owner_id").getAsString().equals(ownerId) && p.get("id").getAsString().equals(itemId)) return p;
        }
        return null;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> photos) {
        List<JsonObject> sorted = new ArrayList<>(photos);
        sorted.sort((a, b) -> Long.compare(b.get("date").getAsLong(), a.get("date").getAsLong()));
        return sorted;
    }

    private static String key(JsonObject photo) {
        return photo.get("owner_id").getAsString() + "_" + photo.get("id").getAsString();
    }

    /** Great-circle distance in metres (haversine). */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(a));
    }

    private static JsonObject response(JsonElement value) {
        JsonObject r = new JsonObject();
        r.add("response", value);
        return r;
    }

    private static JsonObject error(int code, String message, String method, Map<String, String> params) {
        JsonArray requestParams = new JsonArray();
        requestParams.add(param("method", method));
        for (Map.Entry<String, String> p : params.entrySet()) {
            if (!p.getKey().equals("access_token")) requestParams.add(param(p.getKey(), p.getValue()));
        }
        JsonObject e = new JsonObject();
        e.addProperty("error_code", code);
        e.addProperty("error_msg", message);
        e.add("request_params", requestParams);
        JsonObject r = new JsonObject();
        r.add("error", e);
        return r;
    }

    private static JsonObject param(String key, String value) {
        JsonObject p = new JsonObject();
        p.addProperty("key", key);
        p.addProperty("value", value);
        return p;
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    /**
     * Once per JVM: https URLs for api.vk.com open http://127.0.0.1:<port> (port from the system
     * property); other hosts keep the JDK's handler. A second class loader finds the factory already
     * set, which is fine as long as it is this redirect.
     */
    private static void installRedirect() throws IOException {
        final URL jdkHttps = new URL("https://example.invalid/");
        try {
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL u) throws IOException {
                    if (!"api.vk.com".equals(u.getHost())) return new URL(jdkHttps, u.toExternalForm()).openConnection();
                    String port = System.getProperty(PORT_PROPERTY);
                    if (port == null) throw new IOException("VK stand-in server is not running");
                    return new URL("http", "127.0.0.1", Integer.parseInt(port), u.getFile()).openConnection();
                }
            });
        } catch (Error alreadySet) {
            URLConnection probe = new URL("https://api.vk.com/method/").openConnection();
            if (!"127.0.0.1".equals(probe.getURL().getHost())) throw alreadySet;
        }
    }
}
