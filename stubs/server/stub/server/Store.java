package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The stand-in server's state: named tables of JSON rows, loaded from every seed file
 * (stubs/server/seed/*.json, or the folder named by the system property "stub.seed"); tables of the same
 * name in several files are merged. Also the log-in tokens. The server runs handlers while holding this
 * class's lock, so a handler sees and changes the tables alone.
 */
public final class Store {

    private static final Map<String, List<JsonObject>> TABLES = new HashMap<>();
    private static final Map<String, Long> TOKENS = new HashMap<>();
    private static boolean loaded;

    private Store() {
    }

    /** The rows of a table, created empty when absent; the list may be changed. */
    public static synchronized List<JsonObject> table(String name) {
        ensureLoaded();
        return TABLES.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The first row whose field equals the value (numbers compared as numbers), or null. */
    public static synchronized JsonObject find(String table, String field, Object value) {
        for (JsonObject row : table(table)) {
            if (matches(row.get(field), value)) {
                return row;
            }
        }
        return null;
    }

    /** Every row whose field equals the value, in table order. */
    public static synchronized List<JsonObject> where(String table, String field, Object value) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : table(table)) {
            if (matches(row.get(field), value)) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** Appends the row, first giving it the next numeric "id" (highest + 1) when it has none. */
    public static synchronized JsonObject insert(String table, JsonObject row) {
        List<JsonObject> rows = table(table);
        if (!row.has("id") || row.get("id").isJsonNull()) {
            long max = 0;
            for (JsonObject r : rows) {
                if (r.has("id") && r.get("id").isJsonPrimitive() && r.getAsJsonPrimitive("id").isNumber()) {
                    max = Math.max(max, r.get("id").getAsLong());
                }
            }
            row.addProperty("id", max + 1);
        }
        rows.add(row);
        return row;
    }

    /** The folder of the seed files (and of the files they name). */
    static File seedFolder() {
        return new File(System.getProperty("stub.seed", "stubs/server/seed"));
    }

    /** Drops all state and tokens and loads the seed files again. */
    public static synchronized void reset() {
        TABLES.clear();
        TOKENS.clear();
        File dir = seedFolder();
        File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
        if (files == null) {
            throw new IllegalStateException("no seed folder " + dir.getAbsolutePath());
        }
        Arrays.sort(files);
        for (File file : files) {
            JsonObject seed;
            try {
                seed = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                        .getAsJsonObject();
            } catch (IOException | RuntimeException e) {
                throw new IllegalStateException("bad seed file " + file, e);
            }
            for (Map.Entry<String, JsonElement> t : seed.entrySet()) {
                List<JsonObject> rows = TABLES.computeIfAbsent(t.getKey(), k -> new ArrayList<>());
                for (JsonElement row : t.getValue().getAsJsonArray()) {
                    rows.add(row.getAsJsonObject());
                }
            }
        }
        loaded = true;
    }

    /** Epoch seconds. */
    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** A new token that stands for this user until it is ended. */
    public static synchronized String tokenFor(JsonObject user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        TOKENS.put(token, user.get("id").getAsLong());
        return token;
    }

    /** The "users" row the token stands for, or null for an unknown or ended token. */
    public static synchronized JsonObject userFor(String token) {
        Long id = token == null ? null : TOKENS.get(token);
        return id == null ? null : find("users", "id", id);
    }

    /** Ends a token (log out). */
    public static synchronized void endToken(String token) {
        TOKENS.remove(token);
    }

    private static void ensureLoaded() {
        if (!loaded) {
            reset();
        }
    }

    private static boolean matches(JsonElement cell, Object value) {
        if (value == null) {
            return cell == null || cell.isJsonNull();
        }
        if (cell == null || !cell.isJsonPrimitive()) {
            return false;
        }
        JsonPrimitive p = cell.getAsJsonPrimitive();
        BigDecimal a = number(p.getAsString());
        BigDecimal b = number(String.valueOf(value));
        if (a != null && b != null && (p.isNumber() || value instanceof Number)) {
            return a.compareTo(b) == 0;
        }
        return p.getAsString().equals(String.valueOf(value));
    }

    private static BigDecimal number(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The field as a string; null when it is missing or JSON null. */
    static String str(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : null;
    }
}
