/*
 * Serves the stub server's attendance endpoints from the in-memory rows of Store. register binds
 * each method and path to a handler. Every handler except the file download resolves the caller
 * with req.user(), then reads or changes rows and answers JSON, or throws HttpError with a status.
 * Marking in adds an attendance row and sets the roster's mark_in to 1 and mark_out to 0. A logout
 * through the location route sets mark_out and mark_out_time and stamps the roster's latest
 * attendance row, so the two calls act on the same roster fields. Times in the answers are built
 * from Store.now() or from today's midnight plus the seeded minute offsets.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLConnection;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Attendance (mark in, the roster's and the location's attendance of today, the history), the image
 * upload and its download, the location feed and mark-out, the mark-out check and the health of a
 * company's locations and vendor POS (tables attendances, uploads, location_feed, vendor_pos, cafe_tabs
 * of seed/attendance.json; rosters and users of seed/core.json).
 * <p>
 * Seeded attendance rows carry minute offsets instead of times: a row of today names its roster and
 * "in_offset_min" (minutes after the roster's start); a row of an earlier day has "day_offset" (days
 * from today), "start_min" and "in_min" (minutes after that day's midnight; no in_min = absent).
 */
public class AttendanceRoutes implements Routes {

    /** A POS seen within this many minutes counts as active. */
    static final int POS_ACTIVE_MIN = 15;

    @Override
    public void register(StubServer server) {
        server.route("GET", "/api/attendance", AttendanceRoutes::attendance);
        server.route("POST", "/api/attendance", AttendanceRoutes::markIn);
        server.route("POST", "/api/users/uploadImageToS3", AttendanceRoutes::upload);
        server.route("GET", "/uploads/{id}/{name}", req -> {
            JsonObject row = Store.find("uploads", "id", number(req.param("id")));
            if (row == null || !row.get("file_name").getAsString().equals(req.param("name"))) {
                throw new HttpError(404, "No such file");
            }
            String type = URLConnection.guessContentTypeFromName(req.param("name"));
            return StubServer.file(type == null ? "application/octet-stream" : type,
                    Base64.getDecoder().decode(row.get("content").getAsString()));
        });
        server.route("POST", "/api/attendance/location", AttendanceRoutes::location);
        server.route("GET", "/api/attendance/mark-out", req -> {
            JsonObject o = new JsonObject();
            o.addProperty("attendance_mark_out", roster(req.user(), number(req.query("roster_id"))).get("mark_out").getAsInt());
            return o;
        });
        server.route("GET", "/api/health/hardware/{cid}", req -> {
            req.user();
            JsonObject company = company(req.param("cid"));
            JsonArray list = new JsonArray();
            for (JsonObject l : Store.where("locations", "company_id", company.get("id"))) {
                list.add(locationHealth(company, l));
            }
            JsonObject o = new JsonObject();
            o.add("locations", list);
            return o;
        });
        server.route("GET", "/api/health/companies/{cid}/locations/{lid}/vendor-pos", req -> {
            req.user();
            JsonObject company = company(req.param("cid"));
            JsonObject location = Store.find("locations", "id", number(req.param("lid")));
            if (location == null || !location.get("company_id").equals(company.get("id"))) {
                throw new HttpError(404, "No such location");
            }
            JsonArray all = new JsonArray();
            JsonArray active = new JsonArray();
            JsonArray inactive = new JsonArray();
            for (JsonObject p : Store.where("vendor_pos", "location_id", location.get("id"))) {
                JsonObject pos = vendorPos(p);
                all.add(pos);
                (isActive(p) ? active : inactive).add(pos);
            }
            JsonObject lists = new JsonObject();
            lists.add("total_list", all);
            lists.add("active_list", active);
            lists.add("inactive_list", inactive);
            return CoreRoutes.data(lists);
        });
    }

    /** GET ATTENDANCE_URL: by roster_id, by location_id, or the user's history (history=1). */
    private static Object attendance(Req req) {
        JsonObject user = req.user();
        JsonArray list = new JsonArray();
        JsonObject answer = CoreRoutes.data(list);
        if (req.query("roster_id") != null) {
            JsonObject roster = roster(user, number(req.query("roster_id")));
            JsonObject last = lastAttendance(roster);
            answer.add("roster_id", roster.get("roster_id"));
            if (last != null) {
                list.add(entry(user, roster, last));
                answer.add("device_id", last.get("device_id"));
            }
        } else if (req.query("location_id") != null) {
            List<JsonObject> entries = new ArrayList<>();
            for (JsonObject roster : Store.where("rosters", "location_id", number(req.query("location_id")))) {
                entries.add(entry(Store.find("users", "id", roster.get("user_id")), roster, lastAttendance(roster)));
            }
            entries.sort(Comparator.comparingLong(e -> e.get("attendance_time").getAsLong()));
            entries.forEach(list::add);
        } else if ("1".equals(req.query("history"))) {
            LocalDate from = LocalDate.parse(req.query("from_date"));
            LocalDate to = LocalDate.parse(req.query("to_date"));
            List<JsonObject> entries = new ArrayList<>();
            for (JsonObject a : Store.where("attendances", "user_id", user.get("id"))) {
                JsonObject e = a.has("day_offset") ? pastEntry(user, a) : entry(user, rosterRow(a), a);
                LocalDate day = ZonedDateTime.ofInstant(java.time.Instant.ofEpochSecond(e.get("start_time").getAsLong()),
                        ZoneId.systemDefault()).toLocalDate();
                if (!day.isBefore(from) && !day.isAfter(to)) {
                    entries.add(e);
                }
            }
            entries.sort(Comparator.comparingLong((JsonObject e) -> e.get("start_time").getAsLong()).reversed());
            entries.forEach(list::add);
        } else {
            throw new HttpError(400, "roster_id, location_id or history required");
        }
        return answer;
    }

    /** POST ATTENDANCE_URL: marks the user in for a roster of today and opens it. */
    private static Object markIn(Req req) {
        JsonObject user = req.user();
        JsonObject body = req.json();
        JsonObject roster = roster(user, body.has("roster_id") ? body.get("roster_id").getAsLong() : 0);
        if (roster.get("mark_in").getAsInt() == 1 && roster.get("mark_out").getAsInt() == 0) {
            throw new HttpError(400, "Attendance already marked");
        }
        if (!body.has("image_url") || body.get("image_url").getAsString().isEmpty()) {
            throw new HttpError(400, "Image required");
        }
        JsonObject a = new JsonObject();
        a.add("user_id", user.get("id"));
        a.add("roster_id", roster.get("roster_id"));
        a.add("location_id", roster.get("location_id"));
        for (String f : new String[]{"device_id", "image_url", "latitude", "longitude"}) {
            a.add(f, body.get(f));
        }
        a.addProperty("attendance_time", Store.now());
        Store.insert("attendances", a);
        roster.addProperty("mark_in", 1);
        roster.addProperty("mark_out", 0);
        return CoreRoutes.rosters(user);
    }

    /** POST to the upload URL: keeps the multipart part "file" and answers its path. */
    private static Object upload(Req req) {
        JsonObject user = req.user();
        byte[] file = req.files().get("file");
        if (file == null || file.length == 0) {
            throw new HttpError(400, "No file");
        }
        String name = req.fileName("file") == null ? "image" : req.fileName("file").replaceAll("[^A-Za-z0-9._-]", "_");
        JsonObject row = new JsonObject();
        row.add("user_id", user.get("id"));
        row.addProperty("file_name", name);
        row.addProperty("ops", req.query("ops"));
        row.addProperty("size", file.length);
        row.addProperty("content", Base64.getEncoder().encodeToString(file));
        Store.insert("uploads", row);
        String path = "http://" + req.header("Host") + "/uploads/" + row.get("id").getAsLong() + "/" + name;
        row.addProperty("path", path);
        JsonObject image = new JsonObject();
        image.addProperty("image_file_path", path);
        return CoreRoutes.data(image);
    }

    /**
     * POST LOCATION_DETAILS: a mark-out (attendance_logout) closes the roster; a location feed fix
     * (location_feed) is kept. Both need an open roster ("Invalid Roster" otherwise); a fix kept offline
     * (offline_time, ms) may also arrive after the mark-out, when it was taken before it.
     */
    private static Object location(Req req) {
        JsonObject user = req.user();
        JsonObject body = req.json();
        JsonObject roster = Store.find("rosters", "roster_id", body.has("roster_id") ? body.get("roster_id").getAsLong() : 0);
        boolean logout = body.has("attendance_logout") && body.get("attendance_logout").getAsBoolean();
        long offlineTime = body.has("offline_time") ? body.get("offline_time").getAsLong() : 0;
        boolean open = roster != null && roster.get("user_id").equals(user.get("id"))
                && (roster.get("mark_in").getAsInt() == 1 || roster.get("attendance_required").getAsInt() == 0);
        boolean keptBeforeOut = !logout && offlineTime > 0 && roster != null && roster.has("mark_out_time")
                && offlineTime / 1000 <= roster.get("mark_out_time").getAsLong();
        if (!open || (roster.get("mark_out").getAsInt() == 1 && !keptBeforeOut)) {
            throw new HttpError(400, "Invalid Roster");
        }
        if (logout) {
            roster.addProperty("mark_out", 1);
            roster.addProperty("mark_out_time", Store.now());
            JsonObject last = lastAttendance(roster);
            if (last != null) {
                last.addProperty("logout_time", Store.now());
                last.add("logout_latitude", body.get("latitude"));
                last.add("logout_longitude", body.get("longitude"));
            }
        }
        if (body.has("location_feed") && body.get("location_feed").getAsBoolean()) {
            JsonObject fix = new JsonObject();
            fix.add("user_id", user.get("id"));
            fix.add("roster_id", roster.get("roster_id"));
            for (String f : new String[]{"device_id", "latitude", "longitude", "offline_time"}) {
                fix.add(f, body.get(f));
            }
            fix.addProperty("received_at", Store.now());
            Store.insert("location_feed", fix);
        }
        return CoreRoutes.rosters(user);
    }

    /** The user's roster of today; "Invalid Roster" when there is none with that id. */
    static JsonObject roster(JsonObject user, long rosterId) {
        JsonObject roster = Store.find("rosters", "roster_id", rosterId);
        if (roster == null || !roster.get("user_id").equals(user.get("id"))) {
            throw new HttpError(400, "Invalid Roster");
        }
        return roster;
    }

    /** The latest attendance row of a roster of today, or null. */
    private static JsonObject lastAttendance(JsonObject roster) {
        List<JsonObject> rows = Store.where("attendances", "roster_id", roster.get("roster_id"));
        return rows.isEmpty() ? null : rows.get(rows.size() - 1);
    }

    private static JsonObject rosterRow(JsonObject attendance) {
        return Store.find("rosters", "roster_id", attendance.get("roster_id"));
    }

    /** Epoch seconds of a core roster row's start (minutes from the start of the current hour). */
    private static long start(JsonObject roster) {
        return Store.now() / 3600 * 3600 + roster.get("start_min").getAsLong() * 60;
    }

    /** Attendance JSON of a roster of today; attendance_time 0 when the user has not marked in. */
    private static JsonObject entry(JsonObject user, JsonObject roster, JsonObject attendance) {
        long in = 0;
        if (attendance != null) {
            in = attendance.has("attendance_time") ? attendance.get("attendance_time").getAsLong()
                    : start(roster) + attendance.get("in_offset_min").getAsLong() * 60;
        }
        JsonObject e = describe(user, roster.get("company_id"), roster.get("location_id"), start(roster), in);
        e.add("roster_id", roster.get("roster_id"));
        e.add("on_leave", roster.get("on_leave"));
        if (attendance != null) {
            e.add("device_id", attendance.get("device_id"));
            e.add("image_url", attendance.get("image_url"));
        }
        return e;
    }

    /** Attendance JSON of a seeded row of an earlier day. */
    private static JsonObject pastEntry(JsonObject user, JsonObject a) {
        long midnight = LocalDate.now(ZoneId.systemDefault()).plusDays(a.get("day_offset").getAsLong())
                .atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        long in = a.has("in_min") ? midnight + a.get("in_min").getAsLong() * 60 : 0;
        JsonObject e = describe(user, a.get("company_id"), a.get("location_id"), midnight + a.get("start_min").getAsLong() * 60, in);
        e.addProperty("on_leave", a.has("on_leave") ? a.get("on_leave").getAsInt() : 0);
        return e;
    }

    private static JsonObject describe(JsonObject user, JsonElement companyId, JsonElement locationId, long start, long in) {
        JsonObject company = Store.find("companies", "id", companyId);
        JsonObject location = Store.find("locations", "id", locationId);
        JsonObject e = new JsonObject();
        e.add("username", user.get("username"));
        e.addProperty("start_time", start);
        e.addProperty("attendance_time", in);
        e.add("location_id", locationId);
        e.addProperty("company_name", company == null ? "" : company.get("name").getAsString());
        e.addProperty("location_name", location == null ? "" : location.get("name").getAsString());
        return e;
    }

    /**
     * One location's health: its POS (active = seen lately), today's rosters (attended = marked in) and
     * cafe tabs (live), and a score, the mean of the three shares in percent (an empty kind counts as
     * full).
     */
    private static JsonObject locationHealth(JsonObject company, JsonObject location) {
        int posTotal = 0, posActive = 0, rosters = 0, attended = 0, tabs = 0, live = 0;
        for (JsonObject p : Store.where("vendor_pos", "location_id", location.get("id"))) {
            posTotal++;
            posActive += isActive(p) ? 1 : 0;
        }
        for (JsonObject r : Store.where("rosters", "location_id", location.get("id"))) {
            rosters++;
            attended += r.get("mark_in").getAsInt() == 1 ? 1 : 0;
        }
        for (JsonObject t : Store.where("cafe_tabs", "location_id", location.get("id"))) {
            tabs++;
            live += t.get("live").getAsInt() == 1 ? 1 : 0;
        }
        JsonObject h = new JsonObject();
        h.add("location_id", location.get("id"));
        h.add("location", location.get("name"));
        h.add("company", company.get("name"));
        h.addProperty("health", Math.round((share(posActive, posTotal) + share(attended, rosters) + share(live, tabs)) * 100 / 3));
        JsonObject pos = new JsonObject();
        pos.addProperty("total", posTotal);
        pos.addProperty("active", posActive);
        h.add("pos", pos);
        JsonObject r = new JsonObject();
        r.addProperty("attended", attended);
        r.addProperty("rosters", rosters);
        h.add("rosters", r);
        JsonObject c = new JsonObject();
        c.addProperty("live_tabs", live);
        c.addProperty("total_cafe_tabs", tabs);
        h.add("cafe_tabs", c);
        return h;
    }

    private static double share(int part, int total) {
        return total == 0 ? 1 : (double) part / total;
    }

    private static boolean isActive(JsonObject pos) {
        return pos.get("last_seen_min").getAsInt() <= POS_ACTIVE_MIN;
    }

    /** VendorPosHealth JSON; colour "red" for an inactive POS. */
    private static JsonObject vendorPos(JsonObject p) {
        ZonedDateTime seen = ZonedDateTime.now(ZoneId.systemDefault()).minusMinutes(p.get("last_seen_min").getAsLong());
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> f : p.entrySet()) {
            if (!f.getKey().equals("last_seen_min") && !f.getKey().equals("location_id")) {
                o.add(f.getKey(), f.getValue());
            }
        }
        o.addProperty("last_login_at", seen.format(DateTimeFormatter.ofPattern("dd MMM, hh:mm a")));
        o.addProperty("updated_at", seen.toInstant().toString());
        o.addProperty("colour", isActive(p) ? "green" : "red");
        return o;
    }

    private static JsonObject company(String id) {
        JsonObject company = Store.find("companies", "id", number(id));
        if (company == null) {
            throw new HttpError(404, "No such company");
        }
        return company;
    }

    /** A number from the path or query; a 400 when it is none. */
    private static long number(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException | NullPointerException e) {
            throw new HttpError(400, "Not a number: " + s);
        }
    }
}
