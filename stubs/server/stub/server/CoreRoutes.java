package stub.server;

import static stub.server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Start-up, log in/out, the sign-in page, today's rosters, the company and its locations, the time, the
 * current user and the wallet with its history (tables config, users, companies, locations, rosters,
 * wallets, wallet_history of seed/core.json).
 */
public class CoreRoutes implements Routes {

    /** Rows per page of the wallet history. */
    static final int PAGE = 20;

    @Override
    public void register(StubServer server) {
        server.route("GET", "/api/config", req -> Store.table("config").get(0));
        server.route("POST", "/api/users/login", req -> {
            JsonObject body = req.json();
            JsonObject user = checkPassword(str(body, "username"), str(body, "password"));
            if (user == null) {
                throw new HttpError(400, "Invalid username or password");
            }
            JsonObject answer = publicUser(user);
            answer.addProperty("auth_token", Store.tokenFor(user));
            return answer;
        });
        server.route("POST", "/api/users/logout", CoreRoutes::logout);
        server.route("GET", "/api/users/logout", CoreRoutes::logout);
        server.route("GET", "/api/sso/login", req -> StubServer.html(signInPage(req.query("company_id"), "")));
        server.route("POST", "/api/sso/login", req -> {
            String company = req.form().get("company_id");
            JsonObject user = checkPassword(req.form().get("username"), req.form().get("password"));
            if (user == null || (company != null && !company.isEmpty()
                    && user.get("company_id").getAsLong() != Long.parseLong(company))) {
                return StubServer.html(signInPage(company, "Wrong username or password"));
            }
            return StubServer.redirect("/api/sso/done?token=" + Store.tokenFor(user)
                    + "&user_name=" + URLEncoder.encode(user.get("username").getAsString(), "UTF-8"));
        });
        server.route("GET", "/api/sso/done", req -> StubServer.html("<html><body><p>Signed in.</p></body></html>"));
        server.route("GET", "/api/rosters", req -> rosters(req.user()));
        server.route("GET", "/api/companies/{id}", req -> company(req.param("id")));
        server.route("GET", "/api/time", req -> {
            JsonObject o = new JsonObject();
            o.addProperty("now", Store.now());
            return o;
        });
        server.route("GET", "/api/users/current", req -> data(publicUser(req.user())));
        server.route("GET", "/api/users/wallet", req -> {
            JsonArray wallets = new JsonArray();
            for (JsonObject w : Store.where("wallets", "user_id", req.user().get("id"))) {
                wallets.add(w);
            }
            return data(wallets);
        });
        server.route("GET", "/api/users/{empId}/wallet-history/{pageNo}", req -> {
            req.user();
            List<JsonObject> rows = new ArrayList<>(Store.where("wallet_history", "user_id", number(req.param("empId"))));
            rows.sort(Comparator.comparingLong((JsonObject r) -> r.get("created_at").getAsLong())
                    .thenComparingLong(r -> r.get("id").getAsLong()).reversed());
            int from = (int) Math.min(rows.size(), number(req.param("pageNo")) * PAGE);
            JsonArray page = new JsonArray();
            for (JsonObject r : rows.subList(from, Math.min(rows.size(), from + PAGE))) {
                page.add(r);
            }
            return data(page);
        });
    }

    private static Object logout(Req req) {
        if (req.token() != null) {
            Store.endToken(req.token());
        }
        JsonObject o = new JsonObject();
        o.addProperty("message", "Logged out");
        return o;
    }

    /** The user with this username and password, or null. */
    static JsonObject checkPassword(String username, String password) {
        JsonObject user = username == null ? null : Store.find("users", "username", username.trim());
        if (user == null || password == null || !password.equals(user.get("password").getAsString())) {
            return null;
        }
        return user;
    }

    /** The user row without its password. */
    static JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        return copy;
    }

    /**
     * Today's rosters of the user, times from the row's minute offsets to the start of the current hour;
     * the rights and roster type come from the company, on_leave is 1 when a roster of today says so.
     */
    static JsonObject rosters(JsonObject user) {
        long hour = Store.now() / 3600 * 3600;
        JsonArray list = new JsonArray();
        int onLeave = 0;
        int rosterType = 0;
        for (JsonObject row : Store.where("rosters", "user_id", user.get("id"))) {
            JsonObject company = Store.find("companies", "id", row.get("company_id"));
            JsonObject location = Store.find("locations", "id", row.get("location_id"));
            JsonObject r = new JsonObject();
            r.add("roster_id", row.get("roster_id"));
            r.add("company_id", row.get("company_id"));
            r.add("location_id", row.get("location_id"));
            r.addProperty("start_time", hour + row.get("start_min").getAsLong() * 60);
            r.addProperty("end_time", hour + row.get("end_min").getAsLong() * 60);
            r.addProperty("location", location == null ? "" : location.get("name").getAsString());
            r.addProperty("company", company.get("name").getAsString());
            r.addProperty("date", LocalDate.now(ZoneId.systemDefault()).toString());
            r.add("mark_in", row.get("mark_in"));
            r.add("mark_out", row.get("mark_out"));
            r.add("attendance_required", row.get("attendance_required"));
            r.add("can_recharge", company.get("can_recharge"));
            r.add("allow_cash_collection", company.get("allow_cash_collection"));
            list.add(r);
            onLeave = Math.max(onLeave, row.get("on_leave").getAsInt());
            rosterType = company.get("roster_type").getAsInt();
        }
        JsonObject answer = data(list);
        answer.addProperty("on_leave", onLeave);
        answer.addProperty("roster_type", rosterType);
        return answer;
    }

    /** The company with its locations (Location's own field names: companyId). */
    static JsonObject company(String id) {
        JsonObject company = Store.find("companies", "id", number(id));
        if (company == null) {
            throw new HttpError(404, "No such company");
        }
        JsonObject c = new JsonObject();
        for (String f : new String[]{"id", "code", "name", "active", "wallet_frequency", "first_time_free_card", "card_charges"}) {
            c.add(f, company.get(f));
        }
        JsonArray locations = new JsonArray();
        for (JsonObject l : Store.where("locations", "company_id", company.get("id"))) {
            JsonObject loc = new JsonObject();
            loc.add("id", l.get("id"));
            loc.add("companyId", l.get("company_id"));
            loc.add("active", l.get("active"));
            loc.add("label", l.get("label"));
            loc.add("name", l.get("name"));
            locations.add(loc);
        }
        c.add("locations", data(locations));
        return data(c);
    }

    static JsonObject data(JsonElement e) {
        JsonObject o = new JsonObject();
        o.add("data", e);
        return o;
    }

    /** A path number; a 404 when it is none. */
    private static long number(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            throw new HttpError(404, "Not found: " + s);
        }
    }

    private static String signInPage(String company, String error) {
        String c = company == null ? "" : company.replaceAll("[^0-9]", "");
        return "<html><body><h3>Sign in</h3>"
                + (error.isEmpty() ? "" : "<p id=\"error\">" + error + "</p>")
                + "<form method=\"post\" action=\"/api/sso/login\">"
                + "<input type=\"hidden\" name=\"company_id\" value=\"" + c + "\"/>"
                + "<input name=\"username\"/><input type=\"password\" name=\"password\"/>"
                + "<button type=\"submit\">Sign in</button></form></body></html>";
    }
}
