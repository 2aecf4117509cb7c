/*
 * Stand-in for the game's backend (sign-in, billing, tracking): a plain in-memory server on this
 * machine, not a rebuild. It binds to 127.0.0.1 on the port of the manifest's
 * com.wa.sdk.HTTP_BASE_URL, takes form-encoded (or JSON) POSTs and answers JSON from what each
 * request carries and from the state it keeps. Each area adds its paths with route(); its fixed
 * data (online parameters, products, ...) is in backend/data.json on the class path.
 */
package host;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class Backend {

    /** Answers one request from its parameters. */
    public interface Route {
        JsonObject handle(Map<String, String> params) throws Exception;
    }

    /** One request the server received: its path and parameters (a JSON body under "_body"). */
    public static final class Request {
        public final String path;
        public final Map<String, String> params;

        Request(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }

        @Override
        public String toString() {
            return path + " " + params;
        }
    }

    private static final Map<String, Route> routes = new ConcurrentHashMap<>();
    private static final List<Request> received = new ArrayList<>();
    private static HttpServer server;
    private static JsonObject data;

    private Backend() {
    }

    public static void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Starts the server once per process, on the port the manifest names. */
    public static synchronized void start() {
        if (server != null) return;
        try {
            String packageName = RuntimeEnvironment.getApplication().getPackageName();
            ApplicationInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                    .getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            URI base = URI.create(info.metaData.getString("com.wa.sdk.HTTP_BASE_URL"));
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", base.getPort()), 0);
            server.createContext("/", Backend::serve);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            CoreRoutes.register();
            UserRoutes.register();
            PushRoutes.register();
            RealNameRoutes.register();
            InviteRoutes.register();
            CnAccountRoutes.register();
            UserCenterRoutes.register();
            AccountRoutes.register();
            PayRoutes.register();
        } catch (Exception e) {
            throw new IllegalStateException("Backend stand-in could not start", e);
        }
    }

    /** Forgets what was received and the state each area keeps, and reloads the data file. */
    public static synchronized void reset() {
        synchronized (received) {
            received.clear();
        }
        data = null;
        CoreRoutes.reset();
        UserRoutes.reset();
        PushRoutes.reset();
        RealNameRoutes.reset();
        InviteRoutes.reset();
        CnAccountRoutes.reset();
        UserCenterRoutes.reset();
        PayRoutes.reset();
    }

    /** The requests received on a path, oldest first. */
    public static List<Request> received(String path) {
        List<Request> list = new ArrayList<>();
        synchronized (received) {
            for (Request r : received) {
                if (r.path.equals(path)) list.add(r);
            }
        }
        return list;
    }

    /** A section of backend/data.json. */
    public static synchronized JsonObject data(String section) {
        if (data == null) {
            try (InputStream in = Backend.class.getResourceAsStream("/backend/data.json")) {
                data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (Exception e) {
                throw new IllegalStateException("backend/data.json unreadable", e);
            }
        }
        return data.getAsJsonObject(section);
    }

    /** An answer with the code and message the SDK reads. */
    public static JsonObject answer(int code, String msg) {
        JsonObject json = new JsonObject();
        json.addProperty("code", code);
        json.addProperty("msg", msg);
        return json;
    }

    private static void serve(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            String body = read(exchange.getRequestBody());
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            String trimmed = body.trim();
            if (trimmed.startsWith("{") || trimmed.startsWith("[")) {
                params.put("_body", trimmed);
            } else {
                params.putAll(parse(body));
            }
            synchronized (received) {
                received.add(new Request(path, params));
            }
            String shown = params.containsKey("_body") && trimmed.contains("\"event\"")
                    ? "event=" + JsonParser.parseString(trimmed).getAsJsonObject().get("event").getAsString() + " " + trimmed
                    : params.toString();
            System.out.println("Backend " + path + " " + (shown.length() > 300 ? shown.substring(0, 300) + "..." : shown));
            Route route = routes.get(path);
            JsonObject json = route == null ? answer(404, "Unknown path " + path) : route.handle(params);
            byte[] out = json.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) != -1) buffer.write(chunk, 0, n);
        return buffer.toString(StandardCharsets.UTF_8);
    }

    private static Map<String, String> parse(String form) throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) return params;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }
}
