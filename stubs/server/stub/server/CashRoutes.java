/*
 * Registers the cash routes on the StubServer, and each handler reads or changes rows through
 * Store, answering with a CoreRoutes.data wrapper or {"success":1} and turning bad input into an
 * HttpError 400. Handing over cash takes two calls in order for the same collector and helpdesk
 * user: requestOtp stores the OTP, and collect must then match its code and amount within
 * OTP_VALID_S seconds. collect removes that OTP, adds the amount to the helpdesk due and subtracts
 * it from the collector's, first creating the collector's due at 0 if there is none. Challan and
 * slip uploads only record a file_url that the body must already hold, and both challans and CMS
 * pickups take the deposit as JSON text. The image route answers any name matching a stored
 * file_url with the same seed image.
 */
package stub.server;

import static stub.server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Cash transfer from helpdesk users with an OTP, the wallet due, bank challans (a seeded challan's image is
 * the placeholder seed/challan.png) and CMS pickups
 * (tables users with "role":"helpdesk", wallet_dues, banks, otps, cash_transfers, challans,
 * cms_payments of seed/cash.json). A wallet due is negative while the user holds cash that belongs
 * to the company: a cash transfer moves it from the helpdesk user's due to the collector's.
 */
public class CashRoutes implements Routes {

    /** How long an OTP can be used, in seconds. */
    static final long OTP_VALID_S = 600;

    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public void register(StubServer server) {
        server.route("GET", "/api/collections/helpdesk-users", req -> helpdeskUsers(req.user()));
        server.route("POST", "/api/collections/otp", req -> requestOtp(req.user(), req.json()));
        server.route("POST", "/api/collections", req -> collect(req.user(), req.json()));
        server.route("GET", "/api/users/wallet-due", req -> {
            JsonArray list = new JsonArray();
            for (JsonObject due : Store.where("wallet_dues", "user_id", req.user().get("id"))) {
                JsonObject o = new JsonObject();
                o.add("user_wallet_id", due.get("id"));
                o.add("amount", due.get("amount"));
                list.add(o);
            }
            return CoreRoutes.data(list);
        });
        server.route("GET", "/api/banks", req -> {
            JsonArray list = new JsonArray();
            for (JsonObject bank : Store.where("banks", "company_id", req.user().get("company_id"))) {
                String account = bank.get("account_no").getAsString();
                JsonObject o = new JsonObject();
                o.add("id", bank.get("id"));
                o.addProperty("bank_details", bank.get("bank_name").getAsString() + " - XXXX"
                        + account.substring(Math.max(0, account.length() - 4)));
                list.add(o);
            }
            return CoreRoutes.data(list);
        });
        server.route("POST", "/api/challans", req -> uploadChallan(req.user(), req.json()));
        server.route("GET", "/api/challans/history", req -> "cms".equals(req.query("type"))
                ? cmsHistory(req.user()) : challanHistory(req.user(), req.header("Host")));
        server.route("POST", "/api/cms/payments", req -> initiateCms(req.user(), req.json()));
        server.route("POST", "/api/cms/slips", req -> uploadSlip(req.user(), req.json()));
        server.route("GET", "/api/challans/files/{name}", req -> {
            if (Store.find("challans", "file_url", req.path()) == null) {
                throw new HttpError(404, "No such file");
            }
            return StubServer.file("image/png", Files.readAllBytes(new File(Store.seedFolder(), "challan.png").toPath()));
        });
    }

    /** Helpdesk users of the caller's company who hold cash, with that amount as text. */
    static JsonObject helpdeskUsers(JsonObject user) {
        JsonArray list = new JsonArray();
        for (JsonObject h : Store.where("users", "company_id", user.get("company_id"))) {
            JsonObject due = Store.find("wallet_dues", "user_id", h.get("id"));
            if (!"helpdesk".equals(str(h, "role")) || due == null || due.get("amount").getAsDouble() == 0) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.add("user", h.get("name"));
            o.add("user_id", h.get("id"));
            o.addProperty("amount", money(due.get("amount").getAsDouble()));
            o.add("mobile_no", h.get("phone"));
            list.add(o);
        }
        return CoreRoutes.data(list);
    }

    /**
     * Makes a 4-digit OTP for handing over this amount and "sends" it to the helpdesk user's phone
     * (the log line stands for the SMS). A new request replaces the earlier OTP of the same pair.
     */
    static JsonObject requestOtp(JsonObject user, JsonObject body) {
        JsonObject helpdesk = helpdesk(user, str(body, "user_id"));
        String phone = str(helpdesk, "phone");
        if (phone == null || !phone.matches("\\d{10}")) {
            throw new HttpError(400, "No valid mobile number for " + str(helpdesk, "name"));
        }
        double amount = amount(str(body, "amount"));
        if (amount > -dueOf(helpdesk).get("amount").getAsDouble()) {
            throw new HttpError(400, "Amount is more than the cash held by " + str(helpdesk, "name"));
        }
        Store.table("otps").removeIf(o -> same(o, user, helpdesk));
        JsonObject otp = new JsonObject();
        otp.add("collector_id", user.get("id"));
        otp.add("helpdesk_user_id", helpdesk.get("id"));
        otp.addProperty("amount", amount);
        otp.addProperty("otp", 1000 + RANDOM.nextInt(9000));
        otp.addProperty("created_at", Store.now());
        Store.insert("otps", otp);
        System.err.println("[stub] SMS to " + phone + ": OTP " + otp.get("otp") + " to hand over Rs "
                + money(amount) + " to " + str(user, "name"));
        JsonObject answer = new JsonObject();
        answer.addProperty("success", 1);
        return answer;
    }

    /** Checks the OTP, then moves the amount from the helpdesk user's due to the collector's. */
    static JsonObject collect(JsonObject user, JsonObject body) {
        JsonObject helpdesk = helpdesk(user, str(body, "user_id"));
        JsonObject otp = null;
        for (JsonObject o : Store.table("otps")) {
            if (same(o, user, helpdesk)) {
                otp = o;
            }
        }
        if (otp == null || otp.get("created_at").getAsLong() + OTP_VALID_S < Store.now()) {
            throw new HttpError(400, "OTP expired, please resend it");
        }
        if (!body.has("otp") || body.get("otp").getAsInt() != otp.get("otp").getAsInt()) {
            throw new HttpError(400, "Invalid OTP");
        }
        double amount = amount(str(body, "amount"));
        if (amount != otp.get("amount").getAsDouble()) {
            throw new HttpError(400, "The amount differs from the one the OTP was sent for");
        }
        Store.table("otps").remove(otp);
        JsonObject from = dueOf(helpdesk);
        from.addProperty("amount", from.get("amount").getAsDouble() + amount);
        JsonObject to = Store.find("wallet_dues", "user_id", user.get("id"));
        if (to == null) {
            to = new JsonObject();
            to.add("user_id", user.get("id"));
            to.addProperty("amount", 0.0);
            Store.insert("wallet_dues", to);
        }
        to.addProperty("amount", to.get("amount").getAsDouble() - amount);
        JsonObject transfer = new JsonObject();
        transfer.add("collector_id", user.get("id"));
        transfer.add("helpdesk_user_id", helpdesk.get("id"));
        transfer.addProperty("amount", amount);
        transfer.addProperty("payment_method", str(body, "payment_method"));
        transfer.addProperty("comments", str(body, "comments"));
        transfer.addProperty("created_at", Store.now());
        Store.insert("cash_transfers", transfer);
        JsonObject answer = new JsonObject();
        answer.addProperty("success", 1);
        return answer;
    }

    /** Stores a bank deposit of the user's wallet due with its challan image; finance reviews it later. */
    static JsonObject uploadChallan(JsonObject user, JsonObject body) {
        JsonObject deposit = embedded(body, "deposit");
        JsonObject due = ownDue(user, deposit);
        JsonObject bank = Store.find("banks", "id", str(deposit, "bank_account_id"));
        if (bank == null || !bank.get("company_id").equals(user.get("company_id"))) {
            throw new HttpError(400, "Please select a valid bank");
        }
        double amount = amount(str(deposit, "deposit_amount"));
        String date = str(deposit, "deposit_date");
        try {
            if (date == null || LocalDate.parse(date).isAfter(LocalDate.now(ZoneId.systemDefault()))) {
                throw new HttpError(400, "Please select a valid deposit date");
            }
        } catch (DateTimeParseException e) {
            throw new HttpError(400, "Please select a valid deposit date");
        }
        JsonObject challan = new JsonObject();
        challan.add("user_id", user.get("id"));
        challan.add("user_wallet_id", due.get("id"));
        challan.add("bank_id", bank.get("id"));
        challan.addProperty("amount", amount);
        challan.addProperty("deposit_date", date);
        challan.addProperty("uploaded_at", Store.now());
        challan.addProperty("status", "new");
        challan.addProperty("file_url", fileUrl(body, "challan"));
        Store.insert("challans", challan);
        JsonObject answer = new JsonObject();
        answer.addProperty("success", 1);
        return answer;
    }

    /** The user's challans, newest first; image paths made absolute with the request's host. */
    static JsonObject challanHistory(JsonObject user, String host) {
        List<JsonObject> rows = new ArrayList<>(Store.where("challans", "user_id", user.get("id")));
        rows.sort((a, b) -> Long.compare(b.get("uploaded_at").getAsLong(), a.get("uploaded_at").getAsLong()));
        SimpleDateFormat uploaded = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        JsonArray list = new JsonArray();
        for (JsonObject c : rows) {
            String path = c.get("file_url").getAsString();
            JsonObject file = new JsonObject();
            file.addProperty("file_path", path.startsWith("/") ? "http://" + host + path : path);
            JsonObject o = new JsonObject();
            o.add("amount", c.get("amount"));
            o.add("bank_name", Store.find("banks", "id", c.get("bank_id")).get("bank_name"));
            o.add("deposit_date", c.get("deposit_date"));
            o.addProperty("uploaded_date", uploaded.format(new Date(c.get("uploaded_at").getAsLong() * 1000)));
            o.add("status", c.get("status"));
            o.add("file", CoreRoutes.data(file));
            list.add(o);
        }
        return CoreRoutes.data(list);
    }

    /**
     * Starts a CMS pickup of part or all of the user's due at the user's location (the given one,
     * or the user's own when none is given). Its QR payload is what the CMS agent scans.
     */
    static JsonObject initiateCms(JsonObject user, JsonObject body) {
        JsonObject deposit = embedded(body, "deposit");
        JsonObject due = ownDue(user, deposit);
        double amount = deposit.has("deposit_amount") ? deposit.get("deposit_amount").getAsDouble() : 0;
        if (amount <= 0 || amount > -due.get("amount").getAsDouble()) {
            throw new HttpError(400, "Amount transferring can not be greater than due amount");
        }
        long locationId = body.has("location_id") ? body.get("location_id").getAsLong() : 0;
        JsonObject location = Store.find("locations", "id", locationId == 0 ? user.get("location_id") : locationId);
        if (location == null) {
            throw new HttpError(400, "Unknown location");
        }
        JsonObject p = new JsonObject();
        p.add("user_id", user.get("id"));
        p.add("user_wallet_id", due.get("id"));
        p.add("location_id", location.get("id"));
        Store.insert("cms_payments", p);
        String txnRef = String.format(Locale.US, "CMS%04d", p.get("id").getAsLong());
        long now = Store.now();
        p.addProperty("txn_ref", txnRef);
        p.addProperty("amount", money(amount));
        p.addProperty("deposit_date", LocalDate.now(ZoneId.systemDefault()).toString());
        p.addProperty("status", "initiated");
        p.addProperty("remarks", str(body, "remarks") == null ? "" : str(body, "remarks"));
        p.addProperty("created_at", now);
        p.addProperty("qr_payload", txnRef + "|" + money(amount) + "|" + location.get("id") + "|" + now);
        return CoreRoutes.data(cmsJson(p));
    }

    /** Records the supervisor's slip reference and image of an initiated pickup of the user. */
    static JsonObject uploadSlip(JsonObject user, JsonObject body) {
        JsonObject p = Store.find("cms_payments", "txn_ref", str(body, "txn_ref"));
        if (p == null || !p.get("user_id").equals(user.get("id"))) {
            throw new HttpError(400, "Unknown CMS transaction");
        }
        if (!"initiated".equals(str(p, "status")) || str(p, "supervisor_slip_ref") != null) {
            throw new HttpError(400, "Details are already uploaded for " + str(p, "txn_ref"));
        }
        String slip = str(body, "supervisor_slip_ref");
        if (slip == null || slip.trim().isEmpty()) {
            throw new HttpError(400, "Please enter the HCN code");
        }
        p.addProperty("supervisor_slip_ref", slip);
        p.addProperty("file_url", fileUrl(body, "slip"));
        JsonObject answer = new JsonObject();
        answer.addProperty("success", 1);
        return answer;
    }

    /** The user's CMS pickups, newest first. */
    static JsonObject cmsHistory(JsonObject user) {
        List<JsonObject> rows = new ArrayList<>(Store.where("cms_payments", "user_id", user.get("id")));
        rows.sort((a, b) -> Long.compare(b.get("created_at").getAsLong(), a.get("created_at").getAsLong()));
        JsonArray list = new JsonArray();
        for (JsonObject p : rows) {
            list.add(cmsJson(p));
        }
        return CoreRoutes.data(list);
    }

    /** A pickup in the app's CmsPayment form. */
    public static JsonObject cmsJson(JsonObject p) {
        JsonObject o = new JsonObject();
        for (String f : new String[]{"txn_ref", "amount", "deposit_date", "status", "supervisor_slip_ref",
                "remarks", "created_at"}) {
            if (p.has(f)) {
                o.add(f, p.get(f));
            }
        }
        o.add("location", CoreRoutes.data(Store.find("locations", "id", p.get("location_id"))));
        o.add("qr_payload", CoreRoutes.data(p.get("qr_payload")));
        return o;
    }

    /** A helpdesk user of the caller's company; a 400 otherwise. */
    private static JsonObject helpdesk(JsonObject user, String id) {
        JsonObject h = id == null ? null : Store.find("users", "id", id);
        if (h == null || !"helpdesk".equals(str(h, "role")) || !h.get("company_id").equals(user.get("company_id"))
                || Store.find("wallet_dues", "user_id", h.get("id")) == null) {
            throw new HttpError(400, "Please select a helpdesk user");
        }
        return h;
    }

    private static JsonObject dueOf(JsonObject user) {
        return Store.find("wallet_dues", "user_id", user.get("id"));
    }

    /** The wallet due named by the deposit's user_wallet_id, which must be the user's own. */
    private static JsonObject ownDue(JsonObject user, JsonObject deposit) {
        JsonObject due = Store.find("wallet_dues", "id", str(deposit, "user_wallet_id"));
        if (due == null || !due.get("user_id").equals(user.get("id"))) {
            throw new HttpError(400, "Unknown wallet");
        }
        return due;
    }

    private static boolean same(JsonObject otp, JsonObject user, JsonObject helpdesk) {
        return otp.get("collector_id").equals(user.get("id")) && otp.get("helpdesk_user_id").equals(helpdesk.get("id"));
    }

    /** The JSON object held as a string in the field (the app sends deposits that way). */
    private static JsonObject embedded(JsonObject body, String field) {
        try {
            return JsonParser.parseString(str(body, field)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new HttpError(400, "bad " + field);
        }
    }

    /** The uploaded image's URL, which must be there. */
    private static String fileUrl(JsonObject body, String what) {
        String url = str(body, "file_url");
        if (url == null || url.isEmpty()) {
            throw new HttpError(400, "The " + what + " image was not uploaded, please try again");
        }
        return url;
    }

    /** A positive amount from text; a 400 otherwise. */
    private static double amount(String text) {
        try {
            double amount = Double.parseDouble(text.trim());
            if (amount > 0) {
                return amount;
            }
        } catch (RuntimeException e) {
            // answered below
        }
        throw new HttpError(400, "Please enter a valid amount");
    }

    private static String money(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }
}
