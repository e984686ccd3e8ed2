package stub.server;

import static stub.server.CoreRoutes.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Vendor control: a location's occasions, its vendors per occasion (on or off by their schedule),
 * a vendor's schedules for a weekday, switching a schedule, a vendor's menu and items on and off.
 * Tables (seed/vendor.json): occasions (location_id, name, start, end as "HH:mm"), vendors
 * (location_id, name, active), vendor_schedules (vendor_id, location_id, occasion_id, days 0..6 with
 * Sunday 0, enabled), menu_items (vendor_id, location_id, occasion_id, name, price, is_veg, category,
 * enabled). Weekdays and times of day are taken in the server's default time zone.
 */
public class VendorRoutes implements Routes {

    @Override
    public void register(StubServer server) {
        server.route("GET", "/api/occasions", req -> {
            req.user();
            return data(occasions(number(req, "locationId")));
        });
        server.route("GET", "/api/vendors", req -> {
            req.user();
            return vendors(number(req, "locationId"), number(req, "occasionId"),
                    "true".equals(req.query("withDisabled")));
        });
        server.route("GET", "/api/vendors/{vid}/schedules", req -> {
            req.user();
            long vendorId = Long.parseLong(req.param("vid"));
            if (Store.find("vendors", "id", vendorId) == null) {
                throw new HttpError(404, "Vendor not found");
            }
            JsonArray schedules = new JsonArray();
            for (JsonObject s : schedules(vendorId, number(req, "locationId"), number(req, "dayOfWeek"))) {
                JsonObject out = new JsonObject();
                out.add("occ_id", s.get("occasion_id"));
                out.add("vs_id", s.get("id"));
                schedules.add(out);
            }
            JsonObject answer = new JsonObject();
            answer.add("schedules", schedules);
            return answer;
        });
        server.route("POST", "/api/vendors/availability", req -> {
            req.user();
            JsonObject body = req.json();
            if (!body.has("vs_id") || !body.has("enabled")) {
                throw new HttpError(400, "vs_id and enabled are required");
            }
            JsonObject schedule = Store.find("vendor_schedules", "id", body.get("vs_id").getAsLong());
            if (schedule == null) {
                throw new HttpError(404, "Vendor schedule not found");
            }
            schedule.addProperty("enabled", body.get("enabled").getAsBoolean());
            return body;
        });
        server.route("GET", "/api/menus", req -> {
            req.user();
            return menu(number(req, "vendorId"), number(req, "locationId"), number(req, "occasionId"),
                    number(req, "dayOfWeek"), "true".equals(req.query("withDisabled")));
        });
        server.route("PUT", "/api/menus/{mid}/enable", req -> setItem(req, true));
        server.route("PUT", "/api/menus/{mid}/disable", req -> setItem(req, false));
    }

    /** A required numeric query parameter; a 400 when it is missing or not a number. */
    private static long number(Req req, String name) {
        try {
            return Long.parseLong(req.query(name));
        } catch (NumberFormatException e) {
            throw new HttpError(400, name + " must be a number");
        }
    }

    private static ZonedDateTime now() {
        return ZonedDateTime.ofInstant(Instant.ofEpochSecond(Store.now()), ZoneId.systemDefault());
    }

    /** Today's weekday, Sunday 0 to Saturday 6. */
    private static int today() {
        return now().getDayOfWeek().getValue() % 7;
    }

    /**
     * The location's occasions by start time, the one running now (or the next one to come) first,
     * the earlier ones after the rest.
     */
    private static JsonArray occasions(long locationId) {
        List<JsonObject> rows = new ArrayList<>(Store.where("occasions", "location_id", locationId));
        rows.sort(Comparator.comparing(row -> row.get("start").getAsString()));
        LocalTime time = now().toLocalTime();
        int first = 0;
        while (first < rows.size() && !LocalTime.parse(rows.get(first).get("end").getAsString()).isAfter(time)) {
            first++;
        }
        JsonArray list = new JsonArray();
        for (int i = 0; i < rows.size(); i++) {
            JsonObject row = rows.get((first + i) % rows.size());
            JsonObject out = new JsonObject();
            out.add("occasion_id", row.get("id"));
            out.add("name", row.get("name"));
            out.addProperty("current_timestamp", Store.now());
            list.add(out);
        }
        return list;
    }

    /** The vendor's schedules at the location that cover the weekday. */
    private static List<JsonObject> schedules(long vendorId, long locationId, long day) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject s : Store.where("vendor_schedules", "vendor_id", vendorId)) {
            if (s.get("location_id").getAsLong() == locationId && covers(s, day)) {
                list.add(s);
            }
        }
        return list;
    }

    private static boolean covers(JsonObject schedule, long day) {
        for (JsonElement d : schedule.getAsJsonArray("days")) {
            if (d.getAsLong() == day) {
                return true;
            }
        }
        return false;
    }

    /** The vendor's schedule for the occasion on the weekday, or null. */
    private static JsonObject schedule(long vendorId, long locationId, long occasionId, long day) {
        for (JsonObject s : schedules(vendorId, locationId, day)) {
            if (s.get("occasion_id").getAsLong() == occasionId) {
                return s;
            }
        }
        return null;
    }

    /**
     * The vendors that serve the occasion today, each disabled when its schedule is switched off
     * (left out unless withDisabled). No vendor gives an empty "data".
     */
    private static JsonObject vendors(long locationId, long occasionId, boolean withDisabled) {
        JsonArray vendors = new JsonArray();
        for (JsonObject v : Store.where("vendors", "location_id", locationId)) {
            JsonObject s = schedule(v.get("id").getAsLong(), locationId, occasionId, today());
            if (s == null || (!withDisabled && !s.get("enabled").getAsBoolean())) {
                continue;
            }
            JsonObject out = new JsonObject();
            out.add("vendor_id", v.get("id"));
            out.add("name", v.get("name"));
            out.addProperty("disable", !s.get("enabled").getAsBoolean());
            vendors.add(out);
        }
        JsonArray list = new JsonArray();
        if (vendors.size() > 0) {
            JsonObject response = new JsonObject();
            response.add("vendor", vendors);
            JsonObject occasion = new JsonObject();
            occasion.add("vendor_response", response);
            list.add(occasion);
        }
        return data(list);
    }

    /**
     * The vendor with its items for the occasion at the location, empty when the vendor serves no
     * such occasion on that weekday; disabled items only withDisabled.
     */
    private static JsonObject menu(long vendorId, long locationId, long occasionId, long day, boolean withDisabled) {
        JsonObject vendor = Store.find("vendors", "id", vendorId);
        if (vendor == null || vendor.get("location_id").getAsLong() != locationId) {
            throw new HttpError(404, "Vendor not found");
        }
        JsonArray items = new JsonArray();
        if (schedule(vendorId, locationId, occasionId, day) != null) {
            for (JsonObject m : Store.where("menu_items", "vendor_id", vendorId)) {
                if (m.get("occasion_id").getAsLong() != occasionId || m.get("location_id").getAsLong() != locationId
                        || (!withDisabled && !m.get("enabled").getAsBoolean())) {
                    continue;
                }
                JsonObject out = new JsonObject();
                out.add("menu_id", m.get("id"));
                out.add("name", m.get("name"));
                out.add("price", m.get("price"));
                out.add("is_veg", m.get("is_veg"));
                out.add("status", m.get("enabled"));
                out.add("category", m.get("category"));
                items.add(out);
            }
        }
        JsonObject vendorMenu = new JsonObject();
        vendorMenu.add("data", items);
        JsonObject vendorData = new JsonObject();
        vendorData.add("name", vendor.get("name"));
        vendorData.add("active", vendor.get("active"));
        vendorData.add("vendor_menu", vendorMenu);
        return data(vendorData);
    }

    /** Switches menu item {mid} on or off, when the body names its vendor, location and occasion. */
    private static JsonObject setItem(Req req, boolean enabled) {
        req.user();
        JsonObject item = Store.find("menu_items", "id", Long.parseLong(req.param("mid")));
        if (item == null) {
            throw new HttpError(404, "Menu item not found");
        }
        JsonObject body = req.json();
        for (String[] field : new String[][]{{"vendorId", "vendor_id"}, {"locationId", "location_id"},
                {"occasionId", "occasion_id"}}) {
            if (!body.has(field[0]) || !body.get(field[0]).getAsString().equals(item.get(field[1]).getAsString())) {
                throw new HttpError(400, "Menu item does not belong to this " + field[0]);
            }
        }
        item.addProperty("enabled", enabled);
        return body;
    }
}
