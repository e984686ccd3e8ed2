/*
 * Wraps one HttpExchange for the stub server's route handlers. The constructor decodes the query
 * string at once. The form fields and file parts are parsed on the first call to form, files or
 * fileName and then kept, because a non-null form marks the body as parsed. A multipart body is
 * split as ISO-8859-1 text so that byte offsets stay one to one. Text parts are then decoded with
 * their own charset, or with UTF-8 when they name none.
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One request as a handler sees it: method, path, path segments captured by the route, query, body
 * (JSON, url-encoded form or multipart) and the user of its Bearer token.
 */
public class Req {

    private static final Gson GSON = new Gson();
    private static final Pattern PARAM = Pattern.compile(";\\s*([\\w-]+)=(\"([^\"]*)\"|[^;]*)");

    private final HttpExchange exchange;
    private final String path;
    private final Map<String, String> params;
    private final Map<String, String> query = new HashMap<>();
    private final byte[] body;
    private Map<String, String> form;
    private Map<String, byte[]> files;
    private Map<String, String> fileNames;

    Req(HttpExchange exchange, String path, Map<String, String> params, byte[] body) {
        this.exchange = exchange;
        this.path = path;
        this.params = params;
        this.body = body;
        parseUrlEncoded(exchange.getRequestURI().getRawQuery(), query);
    }

    public String method() {
        return exchange.getRequestMethod();
    }

    public String path() {
        return path;
    }

    /** A path segment captured by {name} in the route's pattern. */
    public String param(String name) {
        return params.get(name);
    }

    /** A query parameter, or null if absent. */
    public String query(String name) {
        return query.get(name);
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    public String body() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The body as a JSON object (empty for an empty body); a 400 when it is not one. */
    public JsonObject json() {
        if (body.length == 0) {
            return new JsonObject();
        }
        try {
            JsonElement e = JsonParser.parseString(body());
            if (e.isJsonObject()) {
                return e.getAsJsonObject();
            }
        } catch (JsonSyntaxException e) {
            // answered below
        }
        throw new HttpError(400, "body is not a JSON object");
    }

    public <T> T body(Class<T> type) {
        try {
            return GSON.fromJson(body(), type);
        } catch (JsonSyntaxException e) {
            throw new HttpError(400, "bad body: " + e.getMessage());
        }
    }

    /** Text parts of a multipart body, or the fields of a url-encoded one. */
    public Map<String, String> form() {
        parseBody();
        return form;
    }

    /** File parts of a multipart body, by part name. */
    public Map<String, byte[]> files() {
        parseBody();
        return files;
    }

    /** The file name a file part was sent with. */
    public String fileName(String part) {
        parseBody();
        return fileNames.get(part);
    }

    /** The "users" row of the Bearer token; a 401 when it is missing or unknown. */
    public JsonObject user() {
        JsonObject user = Store.userFor(token());
        if (user == null) {
            throw new HttpError(401, "Unauthenticated");
        }
        return user;
    }

    /** The Bearer token sent, or null. */
    public String token() {
        String auth = header("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) {
            return null;
        }
        return auth.substring(7).trim();
    }

    private void parseBody() {
        if (form != null) {
            return;
        }
        form = new LinkedHashMap<>();
        files = new LinkedHashMap<>();
        fileNames = new HashMap<>();
        String type = header("Content-Type");
        if (type == null) {
            return;
        }
        if (type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(body(), form);
        } else if (type.toLowerCase().startsWith("multipart/")) {
            String boundary = attribute(type, "boundary");
            if (boundary == null) {
                throw new HttpError(400, "multipart without boundary");
            }
            parseMultipart(boundary);
        }
    }

    /** Splits the body at the boundary; bytes are kept one to one as ISO-8859-1 characters. */
    private void parseMultipart(String boundary) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int pos = all.indexOf(delimiter);
        while (pos >= 0) {
            int start = pos + delimiter.length();
            if (all.startsWith("--", start)) {
                break;
            }
            start = all.indexOf("\r\n", start) + 2;
            int next = all.indexOf("\r\n" + delimiter, start);
            if (next < 0) {
                throw new HttpError(400, "multipart not closed");
            }
            int headersEnd = all.indexOf("\r\n\r\n", start);
            String headers = headersEnd < 0 || headersEnd > next ? all.substring(start, next) : all.substring(start, headersEnd);
            String content = headersEnd < 0 || headersEnd > next ? "" : all.substring(headersEnd + 4, next);
            String disposition = null;
            String contentType = null;
            for (String line : headers.split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String name = line.substring(0, colon).trim();
                if (name.equalsIgnoreCase("Content-Disposition")) {
                    disposition = line.substring(colon + 1);
                } else if (name.equalsIgnoreCase("Content-Type")) {
                    contentType = line.substring(colon + 1);
                }
            }
            String name = disposition == null ? null : attribute(disposition, "name");
            if (name != null) {
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                String fileName = attribute(disposition, "filename");
                if (fileName != null) {
                    files.put(name, bytes);
                    fileNames.put(name, fileName);
                } else {
                    String charset = contentType == null ? null : attribute(contentType, "charset");
                    form.put(name, new String(bytes, charset == null ? StandardCharsets.UTF_8 : Charset.forName(charset)));
                }
            }
            pos = next + 2;
        }
    }

    private static String attribute(String header, String name) {
        Matcher m = PARAM.matcher(header);
        while (m.find()) {
            if (m.group(1).equalsIgnoreCase(name)) {
                return m.group(3) != null ? m.group(3) : m.group(2).trim();
            }
        }
        return null;
    }

    private static void parseUrlEncoded(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                throw new HttpError(400, "bad encoding: " + pair);
            }
        }
    }
}
