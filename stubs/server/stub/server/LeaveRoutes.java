package stub.server;

import static stub.server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

/**
 * Leave management (tables of seed/leave.json): leave_balances (one row per user: el_count, cl_count,
 * compoff_count, emp_type...), leave_applications (ops_user_id, type, status, messages), leave_days (one
 * row per day of an application: ops_leaves_id, leave_type) and future_rosters. Seeded days are offsets
 * from today ("day", "applied_day"); rows made here hold dates ("leave_date", "applied_date"), yyyy-MM-dd.
 * A balance is taken when a leave is applied for and given back when it is withdrawn or cancelled.
 */
public class LeaveRoutes implements Routes {

    @Override
    public void register(StubServer server) {
        server.route("GET", "/api/leaves", req -> CoreRoutes.data(leaveData(req.user())));
        server.route("POST", "/api/leaves/apply", req -> apply(req.user(), req.json()));
        server.route("POST", "/api/leaves/{old}/reject", req -> reject(req.user(), req.param("old"), req.json()));
        server.route("GET", "/api/rosters/future", req -> CoreRoutes.data(futureRosters(req.user())));
    }

    /** The balance and every pending, approved or rejected application of the user. */
    static JsonObject leaveData(JsonObject user) {
        JsonObject balance = balance(user);
        JsonObject data = new JsonObject();
        for (String f : new String[]{"el_count", "cl_count", "compoff_count", "emp_type", "role", "joining_date", "active"}) {
            data.add(f, balance.get(f));
        }
        data.add("ops_user_id", user.get("id"));
        JsonArray list = new JsonArray();
        for (JsonObject app : Store.where("leave_applications", "ops_user_id", user.get("id"))) {
            String status = app.get("status").getAsString();
            if (status.equals("withdrawn") || status.equals("cancelled")) {
                continue;
            }
            JsonObject item = new JsonObject();
            for (String f : new String[]{"id", "ops_user_id", "status", "status_message", "user_message"}) {
                item.add(f, app.get(f));
            }
            item.addProperty("applied_date", date(app, "applied_date", "applied_day"));
            JsonArray days = new JsonArray();
            for (JsonObject d : days(app)) {
                JsonObject day = new JsonObject();
                day.add("id", d.get("id"));
                day.add("ops_leaves_id", d.get("ops_leaves_id"));
                day.addProperty("leave_date", date(d, "leave_date", "day"));
                day.add("leave_type", d.get("leave_type"));
                days.add(day);
            }
            item.add("leaveDetails", CoreRoutes.data(days));
            list.add(item);
        }
        data.add("leaves", CoreRoutes.data(list));
        return data;
    }

    /**
     * Stores the days as a pending application. "compoff" days take the comp-off balance; "mixed" days
     * take casual leave while it lasts, then earned leave. Refused (400): another type, no or bad
     * dates, a past day, a day already pending or approved, a blank reason, too small a balance.
     */
    static JsonObject apply(JsonObject user, JsonObject body) {
        String type = str(body, "type");
        if (!"mixed".equals(type) && !"compoff".equals(type)) {
            throw new HttpError(400, "Unknown leave type");
        }
        String message = str(body, "message");
        if (message == null || message.trim().isEmpty()) {
            throw new HttpError(400, "Please provide reason !");
        }
        TreeSet<LocalDate> dates = new TreeSet<>();
        JsonElement sent = body.get("leave_dates");
        if (sent != null && sent.isJsonArray()) {
            for (JsonElement e : sent.getAsJsonArray()) {
                try {
                    dates.add(LocalDate.parse(e.getAsString()));
                } catch (DateTimeParseException | UnsupportedOperationException | IllegalStateException ex) {
                    throw new HttpError(400, "Bad leave date: " + e);
                }
            }
        }
        if (dates.isEmpty()) {
            throw new HttpError(400, "Please Select Date(s)");
        }
        if (dates.first().isBefore(today())) {
            throw new HttpError(400, "Leave cannot be applied for a past date");
        }
        List<String> taken = takenDates(user);
        for (LocalDate d : dates) {
            if (taken.contains(d.toString())) {
                throw new HttpError(400, "Leave already applied for " + d);
            }
        }
        JsonObject balance = balance(user);
        int cl = 0;
        int el = 0;
        int co = 0;
        if (type.equals("compoff")) {
            co = dates.size();
            if (co > balance.get("compoff_count").getAsInt()) {
                throw new HttpError(400, "Not enough comp-off balance");
            }
        } else {
            cl = Math.min(dates.size(), balance.get("cl_count").getAsInt());
            el = dates.size() - cl;
            if (el > balance.get("el_count").getAsInt()) {
                throw new HttpError(400, "Not enough leave balance");
            }
        }
        add(balance, "cl_count", -cl);
        add(balance, "el_count", -el);
        add(balance, "compoff_count", -co);

        JsonObject app = new JsonObject();
        app.add("ops_user_id", user.get("id"));
        app.addProperty("type", type);
        app.addProperty("status", "pending");
        app.addProperty("status_message", "Awaiting approval");
        app.addProperty("user_message", message);
        app.addProperty("applied_date", today().toString());
        Store.insert("leave_applications", app);
        int n = 0;
        for (LocalDate d : dates) {
            JsonObject day = new JsonObject();
            day.add("ops_leaves_id", app.get("id"));
            day.addProperty("leave_date", d.toString());
            day.addProperty("leave_type", type.equals("compoff") ? "compoff" : n++ < cl ? "cl" : "el");
            Store.insert("leave_days", day);
        }
        return success();
    }

    /**
     * status_flag 1 withdraws a pending application, 2 cancels an approved one whose first day is not
     * past; either gives its days back to the balance.
     */
    static JsonObject reject(JsonObject user, String id, JsonObject body) {
        JsonObject app = null;
        for (JsonObject a : Store.where("leave_applications", "ops_user_id", user.get("id"))) {
            if (a.get("id").getAsString().equals(id)) {
                app = a;
            }
        }
        if (app == null) {
            throw new HttpError(404, "No such leave");
        }
        int flag = body.has("status_flag") ? body.get("status_flag").getAsInt() : 0;
        String status = app.get("status").getAsString();
        List<JsonObject> days = days(app);
        if (flag == 1 && status.equals("pending")) {
            app.addProperty("status", "withdrawn");
            app.addProperty("status_message", "Withdrawn by user");
        } else if (flag == 2 && status.equals("approved")
                && !LocalDate.parse(date(days.get(0), "leave_date", "day")).isBefore(today())) {
            app.addProperty("status", "cancelled");
            app.addProperty("status_message", "Cancelled by user");
        } else {
            throw new HttpError(400, flag == 2 ? "Only a future approved leave can be cancelled"
                    : "Only a pending leave can be withdrawn");
        }
        JsonObject balance = balance(user);
        for (JsonObject d : days) {
            String t = d.get("leave_type").getAsString();
            add(balance, t.equals("compoff") ? "compoff_count" : t + "_count", 1);
        }
        return success();
    }

    /**
     * The user's rosters of the next six days (today excluded), by date and start; a roster on a day of
     * an approved leave is marked on_leave.
     */
    static JsonArray futureRosters(JsonObject user) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject r : Store.where("future_rosters", "user_id", user.get("id"))) {
            int day = r.get("day").getAsInt();
            if (day >= 1 && day <= 6) {
                rows.add(r);
            }
        }
        rows.sort(Comparator.comparingInt((JsonObject r) -> r.get("day").getAsInt())
                .thenComparing(r -> r.get("start_time").getAsString()));
        List<String> onLeave = new ArrayList<>();
        for (JsonObject app : Store.where("leave_applications", "ops_user_id", user.get("id"))) {
            if (app.get("status").getAsString().equals("approved")) {
                for (JsonObject d : days(app)) {
                    onLeave.add(date(d, "leave_date", "day"));
                }
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject r : rows) {
            JsonObject company = Store.find("companies", "id", r.get("company_id"));
            JsonObject location = Store.find("locations", "id", r.get("location_id"));
            String date = date(r, "date", "day");
            JsonObject o = new JsonObject();
            for (String f : new String[]{"id", "user_id", "company_id", "location_id", "start_time", "end_time"}) {
                o.add(f, r.get(f));
            }
            o.addProperty("date", date);
            o.add("company", CoreRoutes.data(named(company)));
            o.add("location", CoreRoutes.data(named(location)));
            o.addProperty("active", true);
            o.addProperty("one_time_rostering", false);
            o.addProperty("attendance_required", true);
            o.addProperty("on_leave", onLeave.contains(date));
            o.addProperty("can_recharge", company.get("can_recharge").getAsInt() == 1);
            o.add("allow_cash_point", company.get("allow_cash_collection"));
            o.addProperty("roster_type", company.get("roster_type").getAsString());
            o.addProperty("attendance_status", "pending");
            list.add(o);
        }
        return list;
    }

    /** Dates of the user's pending and approved applications. */
    private static List<String> takenDates(JsonObject user) {
        List<String> taken = new ArrayList<>();
        for (JsonObject app : Store.where("leave_applications", "ops_user_id", user.get("id"))) {
            String status = app.get("status").getAsString();
            if (status.equals("pending") || status.equals("approved")) {
                for (JsonObject d : days(app)) {
                    taken.add(date(d, "leave_date", "day"));
                }
            }
        }
        return taken;
    }

    /** The days of an application, by date. */
    private static List<JsonObject> days(JsonObject app) {
        List<JsonObject> days = new ArrayList<>(Store.where("leave_days", "ops_leaves_id", app.get("id")));
        days.sort(Comparator.comparing(d -> date(d, "leave_date", "day")));
        return days;
    }

    private static JsonObject balance(JsonObject user) {
        JsonObject balance = Store.find("leave_balances", "user_id", user.get("id"));
        if (balance == null) {
            throw new HttpError(404, "No leave account for this user");
        }
        return balance;
    }

    /** The row's date field, or today plus its offset field in days. */
    private static String date(JsonObject row, String field, String offsetField) {
        if (row.has(field)) {
            return row.get(field).getAsString();
        }
        return today().plusDays(row.get(offsetField).getAsLong()).toString();
    }

    private static LocalDate today() {
        return LocalDate.now(ZoneId.systemDefault());
    }

    private static JsonObject named(JsonObject row) {
        JsonObject o = new JsonObject();
        o.add("name", row == null ? null : row.get("name"));
        return o;
    }

    private static void add(JsonObject row, String field, int delta) {
        row.addProperty(field, row.get(field).getAsInt() + delta);
    }

    private static JsonObject success() {
        JsonObject o = new JsonObject();
        o.addProperty("success", 1);
        return o;
    }
}
