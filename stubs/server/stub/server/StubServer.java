package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The stand-in REST server on 127.0.0.1: JDK HttpServer + Gson. Each area's Routes class registers its
 * endpoints; answers are computed from {@link Store} and the request. A handler's result is written as
 * JSON with status 200, a {@link HttpError} as its status with {"status_code":..,"message":..}, an
 * unknown route as a 404 of the same shape. One line per request goes to stderr.
 */
public class StubServer {

    /** Answers one matched request. */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    /** A non-JSON answer (an HTML page, a file or a redirect). */
    public static final class Raw {
        final int status;
        final String contentType;
        final byte[] body;
        final String location;

        Raw(int status, String contentType, byte[] body, String location) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
            this.location = location;
        }
    }

    private static final String[] AREAS = {"CoreRoutes", "AttendanceRoutes", "PaymentRoutes", "CashRoutes",
            "ChecklistRoutes", "LeaveRoutes", "VendorRoutes"};
    private static final Gson GSON = new Gson();

    private final List<Route> routes = new ArrayList<>();
    private final AtomicInteger served = new AtomicInteger();
    private HttpServer http;

    private static final class Route {
        final String method;
        final String[] segments;
        final int literals;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.segments = split(pattern);
            int n = 0;
            for (String s : segments) {
                if (!s.startsWith("{")) {
                    n++;
                }
            }
            this.literals = n;
            this.handler = handler;
        }

        /** The captured segments when the path fits, else null. */
        Map<String, String> match(String[] path) {
            if (path.length != segments.length) {
                return null;
            }
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < path.length; i++) {
                if (segments[i].startsWith("{")) {
                    params.put(segments[i].substring(1, segments[i].length() - 1), path[i]);
                } else if (!segments[i].equals(path[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    /** Port from the first argument, else 8089. */
    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("stand-in server at " + server.url() + " (log in: ops / ops123)");
    }

    /** Loads the seeds, registers the areas' routes and listens on 127.0.0.1 (port 0 = a free one). */
    public static StubServer start(int port) {
        StubServer server = new StubServer();
        Store.reset();
        for (String area : AREAS) {
            Class<?> cls;
            try {
                cls = Class.forName("stub.server." + area);
            } catch (ClassNotFoundException e) {
                continue;
            }
            try {
                ((Routes) cls.getDeclaredConstructor().newInstance()).register(server);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot register " + area, e);
            }
        }
        try {
            server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on port " + port, e);
        }
        server.http.createContext("/", server::serve);
        server.http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** How many requests this server has answered. */
    public int served() {
        return served.get();
    }

    public void route(String method, String pathPattern, Handler h) {
        routes.add(new Route(method.toUpperCase(), pathPattern, h));
    }

    /** An HTML page (status 200). */
    public static Raw html(String page) {
        return new Raw(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8), null);
    }

    /** A file's bytes (status 200). */
    public static Raw file(String contentType, byte[] bytes) {
        return new Raw(200, contentType, bytes, null);
    }

    /** A 302 to the location. */
    public static Raw redirect(String location) {
        return new Raw(302, "text/plain; charset=utf-8", new byte[0], location);
    }

    private void serve(HttpExchange ex) throws IOException {
        long started = System.currentTimeMillis();
        int status;
        String type = "application/json; charset=utf-8";
        byte[] bytes;
        String location = null;
        try {
            byte[] body = readAll(ex.getRequestBody());
            String[] path = split(ex.getRequestURI().getRawPath());
            Route best = null;
            Map<String, String> params = null;
            for (Route r : routes) {
                Map<String, String> p = r.method.equals(ex.getRequestMethod()) ? r.match(path) : null;
                if (p != null && (best == null || r.literals > best.literals)) {
                    best = r;
                    params = p;
                }
            }
            if (best == null) {
                throw new HttpError(404, "no route for " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
            }
            Object result;
            synchronized (Store.class) {
                result = best.handler.handle(new Req(ex, ex.getRequestURI().getPath(), params, body));
            }
            if (result instanceof Raw) {
                Raw raw = (Raw) result;
                status = raw.status;
                type = raw.contentType;
                bytes = raw.body;
                location = raw.location;
            } else {
                status = 200;
                bytes = (result instanceof JsonElement ? result.toString() : GSON.toJson(result)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (HttpError e) {
            status = e.status();
            bytes = error(status, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            bytes = error(500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", type);
        if (location != null) {
            ex.getResponseHeaders().set("Location", location);
        }
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        served.incrementAndGet();
        System.err.println("[stub] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status
                + " (" + (System.currentTimeMillis() - started) + " ms)");
    }

    private static byte[] error(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status_code", status);
        o.addProperty("message", message);
        return o.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Decoded path segments without empty ones (so a trailing '/' does not count). */
    private static String[] split(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                try {
                    out.add(URLDecoder.decode(s.replace("+", "%2B"), "UTF-8"));
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    out.add(s);
                }
            }
        }
        return out.toArray(new String[0]);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
