/*
 * Serves the stub server's payment, card and employee routes from the in-memory Store tables.
 * Every handler first calls req.user(), so a request without a known Bearer token gets a 401. A
 * card payment takes two calls. createOrder stores a pending payment_orders row and returns its
 * code, "HBP" plus the row id padded to six digits. settleOrder then moves that order to success
 * or failed, and success raises the cash wallet through raiseWallet, as a cash recharge does. Card
 * routes go through attach, which deactivates the employee's earlier cards rows and sets the
 * user's card_code.
 */
package stub.server;

import static stub.server.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;
import java.util.UUID;

/**
 * Payments and cards: employee lookup by user name or card, cash recharge, card payment orders and
 * their settlement, employee registration (look-up, create, update) and card mapping. Wallet
 * changes raise the employee's "cash" row of table wallets and add a row to wallet_history; orders
 * live in payment_orders, cash recharges in recharges, attached cards in cards (seed/payments.json).
 */
public class PaymentRoutes implements Routes {

    static final String PENDING = "payment_pending";
    static final String SUCCESS = "payment_success";
    static final String FAILED = "payment_failed";

    @Override
    public void register(StubServer server) {
        server.route("GET", "/api/users/by-card", PaymentRoutes::userByCard);
        server.route("PUT", "/api/users/{id}/recharge", PaymentRoutes::rechargeCash);
        server.route("POST", "/api/payments/ezetap", PaymentRoutes::createOrder);
        server.route("POST", "/api/payments/ezetap/status", PaymentRoutes::settleOrder);
        server.route("GET", "/api/companies/{id}/users", req -> {
            req.user();
            JsonArray users = new JsonArray();
            String id = req.query("employeeId");
            for (JsonObject u : Store.where("users", "company_id", number(req.param("id")))) {
                if (id != null && (same(u, "employee_id", id) || same(u, "username", id))) {
                    users.add(CoreRoutes.publicUser(u));
                }
            }
            return CoreRoutes.data(users);
        });
        server.route("GET", "/api/companies/{id}/employee-types", req -> {
            req.user();
            JsonArray types = new JsonArray();
            for (JsonObject t : Store.where("employee_types", "company_id", number(req.param("id")))) {
                types.add(t);
            }
            return CoreRoutes.data(types);
        });
        server.route("POST", "/api/users", PaymentRoutes::createUser);
        server.route("PUT", "/api/users/{id}", PaymentRoutes::updateUser);
        server.route("GET", "/api/user-details/{id}", req -> {
            req.user();
            JsonObject user = employee(req.param("id"));
            JsonObject d = new JsonObject();
            d.add("id", user.get("id"));
            d.addProperty("employee_image", "");
            d.add("name", user.get("name"));
            d.addProperty("on_travel", 0);
            d.addProperty("leaving_date", "");
            d.addProperty("free_card_issued", freeCardIssued(user));
            return CoreRoutes.data(d);
        });
        server.route("GET", "/api/company-details/{id}", req -> {
            req.user();
            return CoreRoutes.company(req.param("id"));
        });
        server.route("POST", "/api/users/{id}/cards", PaymentRoutes::attachCard);
        server.route("POST", "/api/cards/mapping", PaymentRoutes::mapCard);
    }

    /**
     * The employee of the company with the card code, or whose employee id or user name is the one
     * given; each value given must match.
     */
    private static Object userByCard(Req req) {
        req.user();
        String company = req.query("company_id");
        String username = trim(req.query("username"));
        String cardCode = trim(req.query("card_code"));
        if (username.isEmpty() && cardCode.isEmpty()) {
            throw new HttpError(400, "Enter an Emp Id or tap a card");
        }
        for (JsonObject u : Store.where("users", "company_id", number(company))) {
            boolean byName = username.isEmpty() || same(u, "employee_id", username) || same(u, "username", username);
            boolean byCard = cardCode.isEmpty() || cardCode.equals(str(u, "card_code"));
            if (byName && byCard) {
                return CoreRoutes.data(userDetails(u));
            }
        }
        throw new HttpError(404, cardCode.isEmpty() ? "No employee with Emp Id " + username
                : "No employee with this card");
    }

    /** UserDetails: the employee, the wallet total and the company. */
    static JsonObject userDetails(JsonObject u) {
        JsonObject d = new JsonObject();
        d.add("id", u.get("id"));
        d.addProperty("emp_id", str(u, "employee_id") == null ? str(u, "username") : str(u, "employee_id"));
        d.add("name", u.get("name"));
        d.add("phone", u.get("phone"));
        BigDecimal total = BigDecimal.ZERO;
        for (JsonObject w : Store.where("wallets", "user_id", u.get("id"))) {
            total = total.add(new BigDecimal(w.get("amount").getAsString()));
        }
        d.addProperty("wallet_amount", total);
        JsonObject company = Store.find("companies", "id", u.get("company_id"));
        JsonObject c = new JsonObject();
        c.add("company_id", u.get("company_id"));
        c.addProperty("company_name", company == null ? "" : str(company, "name"));
        d.add("company", CoreRoutes.data(c));
        return d;
    }

    private static Object rechargeCash(Req req) {
        JsonObject staff = req.user();
        JsonObject user = employee(req.param("id"));
        JsonObject body = req.json();
        long amount = body.has("recharge_amount") ? body.get("recharge_amount").getAsLong() : 0;
        if (amount <= 0) {
            throw new HttpError(400, "The recharge amount must be more than zero");
        }
        if (!"cash".equals(str(body, "payment_method"))) {
            throw new HttpError(400, "Unknown payment method");
        }
        synchronized (Store.class) {
            JsonObject row = new JsonObject();
            row.add("user_id", user.get("id"));
            row.addProperty("recharge_amount", amount);
            row.addProperty("payment_method", "cash");
            row.add("recharged_by", staff.get("id"));
            row.addProperty("created_at", Store.now());
            Store.insert("recharges", row);
            raiseWallet(user, BigDecimal.valueOf(amount), "recharge", row.get("id").getAsLong(), "cash",
                    "Cash recharge");
            return row;
        }
    }

    /** A card payment order: origin "ezetap" or "mswipe", a positive amount, an employee. */
    private static Object createOrder(Req req) {
        JsonObject staff = req.user();
        JsonObject body = req.json();
        String origin = str(body, "origin");
        if (!"ezetap".equals(origin) && !"mswipe".equals(origin)) {
            throw new HttpError(400, "Unknown card reader");
        }
        BigDecimal amount = amount(str(body, "amount"));
        JsonObject user = employee(body.has("user_id") ? body.get("user_id").getAsString() : "");
        synchronized (Store.class) {
            JsonObject order = new JsonObject();
            order.add("user_id", user.get("id"));
            order.addProperty("origin", origin);
            order.addProperty("amount", amount);
            order.addProperty("status", PENDING);
            order.add("created_by", staff.get("id"));
            order.addProperty("created_at", Store.now());
            Store.insert("payment_orders", order);
            order.addProperty("order_id", String.format(Locale.ROOT, "HBP%06d", order.get("id").getAsLong()));
            JsonObject answer = new JsonObject();
            answer.add("order_id", order.get("order_id"));
            return answer;
        }
    }

    /**
     * Settles an order from the reader's answer. Ezetap: "success" with a transaction of the
     * order's reference and amount pays it, "fail" fails it, no answer leaves it pending. mswipe:
     * the app reports only sales its reader approved, so the order is paid. A settled order keeps
     * its status.
     */
    private static Object settleOrder(Req req) {
        req.user();
        JsonObject body = req.json();
        synchronized (Store.class) {
            JsonObject order = Store.find("payment_orders", "order_id", str(body, "payment_code"));
            if (order == null) {
                throw new HttpError(404, "No such payment");
            }
            if (PENDING.equals(str(order, "status"))) {
                JsonElement response = body.get("payment_response");
                String status = PENDING;
                if ("mswipe".equals(str(order, "origin"))) {
                    status = SUCCESS;
                } else if (response != null && response.isJsonObject()) {
                    JsonObject r = response.getAsJsonObject();
                    if ("fail".equals(str(r, "status"))) {
                        status = FAILED;
                    } else if ("success".equals(str(r, "status"))) {
                        JsonObject result = r.getAsJsonObject("result");
                        JsonObject txn = result == null ? null : result.getAsJsonObject("txn");
                        if (txn == null || !str(order, "order_id").equals(str(txn, "externalRefNumber"))
                                || txn.get("amount").getAsBigDecimal().compareTo(order.get("amount").getAsBigDecimal()) != 0) {
                            throw new HttpError(400, "The card payment does not match the order");
                        }
                        status = SUCCESS;
                    }
                }
                order.addProperty("status", status);
                if (SUCCESS.equals(status)) {
                    raiseWallet(Store.find("users", "id", order.get("user_id")), order.get("amount").getAsBigDecimal(),
                            "recharge", order.get("id").getAsLong(), str(order, "origin"), "Card recharge " + str(order, "order_id"));
                }
            }
            JsonObject status = new JsonObject();
            status.add("status", order.get("status"));
            return CoreRoutes.data(status);
        }
    }

    /** Raises the employee's cash wallet (made when absent) and writes the change to the history. */
    private static void raiseWallet(JsonObject user, BigDecimal amount, String referenceType, long referenceId,
                                    String source, String comment) {
        JsonObject wallet = null;
        for (JsonObject w : Store.where("wallets", "user_id", user.get("id"))) {
            if ("cash".equals(str(w, "name"))) {
                wallet = w;
            }
        }
        if (wallet == null) {
            wallet = new JsonObject();
            wallet.add("user_id", user.get("id"));
            wallet.addProperty("name", "cash");
            wallet.addProperty("amount", "0.00");
            Store.insert("wallets", wallet);
        }
        BigDecimal before = new BigDecimal(wallet.get("amount").getAsString());
        BigDecimal after = before.add(amount);
        wallet.addProperty("amount", after.setScale(2, RoundingMode.HALF_UP).toPlainString());
        JsonObject h = new JsonObject();
        h.add("user_id", user.get("id"));
        h.addProperty("reference_type", referenceType);
        h.addProperty("reference_id", referenceId);
        h.addProperty("before_amount", before);
        h.addProperty("after_amount", after);
        h.addProperty("change", amount);
        h.addProperty("wallet_name", "cash");
        h.addProperty("wallet_source", source);
        h.addProperty("transaction_status", 1);
        h.addProperty("transaction_state", "success");
        h.addProperty("show_reverse", 0);
        h.addProperty("starting_amount", 0);
        h.addProperty("comment", comment);
        h.addProperty("created_at", Store.now());
        Store.insert("wallet_history", h);
    }

    /** Registers an employee: a user name free in the company, name, email, phone, type, location. */
    private static Object createUser(Req req) {
        req.user();
        JsonObject body = req.json();
        String username = trim(str(body, "username"));
        long company = body.has("company_id") ? body.get("company_id").getAsLong() : 0;
        if (username.isEmpty()) {
            throw new HttpError(400, "The employee id is missing");
        }
        synchronized (Store.class) {
            for (JsonObject u : Store.where("users", "company_id", company)) {
                if (same(u, "employee_id", username) || same(u, "username", username)) {
                    throw new HttpError(400, "Employee " + username + " is already registered");
                }
            }
            JsonObject user = new JsonObject();
            user.addProperty("username", username);
            user.addProperty("employee_id", username);
            user.addProperty("company_id", company);
            user.addProperty("password", UUID.randomUUID().toString());
            profile(user, body, company);
            user.add("password_link", body.get("password_link"));
            Store.insert("users", user);
            return CoreRoutes.data(CoreRoutes.publicUser(user));
        }
    }

    private static Object updateUser(Req req) {
        req.user();
        JsonObject body = req.json();
        synchronized (Store.class) {
            JsonObject user = employee(req.param("id"));
            profile(user, body, user.get("company_id").getAsLong());
            return CoreRoutes.data(CoreRoutes.publicUser(user));
        }
    }

    /** Copies name, email, phone, employee type and location, after checking them. */
    private static void profile(JsonObject user, JsonObject body, long company) {
        for (String f : new String[]{"name", "email", "phone"}) {
            if (trim(str(body, f)).isEmpty()) {
                throw new HttpError(400, "The " + f + " is missing");
            }
        }
        if (!str(body, "email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || !str(body, "phone").trim().matches("\\d{10}")) {
            throw new HttpError(400, "The email or phone is not valid");
        }
        long type = body.has("employee_type_id") ? body.get("employee_type_id").getAsLong() : 0;
        JsonObject t = Store.find("employee_types", "id", type);
        if (t == null || t.get("company_id").getAsLong() != company) {
            throw new HttpError(400, "Select an employee type of the company");
        }
        long location = body.has("location_id") ? body.get("location_id").getAsLong() : 0;
        JsonObject l = Store.find("locations", "id", location);
        if (l == null || l.get("company_id").getAsLong() != company) {
            throw new HttpError(400, "Select a location of the company");
        }
        for (String f : new String[]{"name", "email", "phone"}) {
            user.addProperty(f, str(body, f).trim());
        }
        user.addProperty("employee_type_id", type);
        user.addProperty("location_id", location);
    }

    /** Whether the employee already got a card without a charge. */
    static boolean freeCardIssued(JsonObject user) {
        for (JsonObject c : Store.where("cards", "user_id", user.get("id"))) {
            if (c.get("charge").getAsDouble() == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Attaches a tapped card (UserCardMapModel). The charge is due when the employee already got a
     * free card or the company gives no free first card; then it must be paid in full. An employee
     * with another card keeps it unless detach_card is true.
     */
    private static Object attachCard(Req req) {
        req.user();
        JsonObject body = req.json();
        synchronized (Store.class) {
            JsonObject user = employee(req.param("id"));
            JsonObject company = Store.find("companies", "id", user.get("company_id"));
            if (body.has("company_id") && body.get("company_id").getAsLong() != company.get("id").getAsLong()) {
                throw new HttpError(400, "The employee is not of this company");
            }
            String type = trim(str(body, "card_type"));
            String cardNo = str(body, "card_no");
            if (type.isEmpty()) {
                throw new HttpError(400, "The card type is missing");
            }
            if ("hb_card".equals(type) && (cardNo == null || !cardNo.matches("\\d{8}"))) {
                throw new HttpError(400, "An hb_card needs its 8 digit card number");
            }
            double charge = freeCardIssued(user) || !company.get("first_time_free_card").getAsBoolean()
                    ? company.get("card_charges").getAsDouble() : 0;
            String method = str(body, "payment_method");
            if (charge > 0) {
                if (!body.has("wallet_amount") || body.get("wallet_amount").getAsDouble() != charge || method == null) {
                    throw new HttpError(400, "Collect the card charge of Rs " + charge);
                }
                if ("edc".equals(method) && !trim(str(body, "edc_transaction_ref")).matches("\\w{6}")) {
                    throw new HttpError(400, "The EDC transaction id is missing");
                }
            }
            JsonObject card = attach(user, str(body, "card_code"), body.get("detach_card").getAsBoolean());
            card.addProperty("card_type", type);
            card.addProperty("card_no", cardNo);
            card.addProperty("charge", charge);
            card.addProperty("payment_method", charge > 0 ? method : null);
            card.addProperty("edc_transaction_ref", str(body, "edc_transaction_ref"));
            user.addProperty("card_type", type);
            return CoreRoutes.data(card);
        }
    }

    /** Maps a tapped card to the employee with the id in the company (UTCCardMapping). */
    private static Object mapCard(Req req) {
        req.user();
        JsonObject body = req.json();
        String id = trim(str(body, "employeeId"));
        synchronized (Store.class) {
            for (JsonObject u : Store.where("users", "company_id", body.has("companyId") ? body.get("companyId").getAsLong() : 0)) {
                if (same(u, "employee_id", id) || same(u, "username", id)) {
                    JsonObject card = attach(u, str(body, "cardCode"), true);
                    card.addProperty("card_type", "nfc");
                    u.addProperty("card_type", "nfc");
                    card.addProperty("charge", 0);
                    return CoreRoutes.data(card);
                }
            }
        }
        throw new HttpError(404, "No employee with id " + id + " in this company");
    }

    /**
     * Makes the card the employee's: refused when another employee has it, or when the employee has
     * another card and it may not be detached. Returns the new row of table cards.
     */
    private static JsonObject attach(JsonObject user, String cardCode, boolean detach) {
        if (cardCode == null || !cardCode.matches("\\d+")) {
            throw new HttpError(400, "The card code is not valid");
        }
        JsonObject holder = Store.find("users", "card_code", cardCode);
        if (holder != null && holder.get("id").getAsLong() != user.get("id").getAsLong()) {
            throw new HttpError(400, "This card is attached to another employee");
        }
        String old = str(user, "card_code");
        if (old != null && !old.isEmpty() && !old.equals(cardCode) && !detach) {
            throw new HttpError(400, "The employee already has a card");
        }
        for (JsonObject c : Store.where("cards", "user_id", user.get("id"))) {
            c.addProperty("active", 0);
        }
        user.addProperty("card_code", cardCode);
        JsonObject card = new JsonObject();
        card.add("user_id", user.get("id"));
        card.add("company_id", user.get("company_id"));
        card.addProperty("card_code", cardCode);
        card.addProperty("active", 1);
        card.addProperty("created_at", Store.now());
        return Store.insert("cards", card);
    }

    /** The user with the id; a 404 when there is none. */
    private static JsonObject employee(String id) {
        JsonObject user = Store.find("users", "id", number(id));
        if (user == null) {
            throw new HttpError(404, "No such employee");
        }
        return user;
    }

    private static BigDecimal amount(String s) {
        try {
            BigDecimal a = new BigDecimal(trim(s));
            if (a.signum() > 0) {
                return a;
            }
        } catch (NumberFormatException e) {
            // answered below
        }
        throw new HttpError(400, "The amount must be more than zero");
    }

    private static boolean same(JsonObject row, String field, String value) {
        String v = str(row, field);
        return v != null && v.equalsIgnoreCase(value.trim());
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    private static long number(String s) {
        try {
            return Long.parseLong(trim(s));
        } catch (NumberFormatException e) {
            throw new HttpError(404, "Not found: " + s);
        }
    }
}
