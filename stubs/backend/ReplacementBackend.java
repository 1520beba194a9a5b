/*
 * Stands in for the app's backend (the REST API at health-portal.example and the update and
 * workspace host examplehealth.example), which cannot be had here. This is a small working
 * replacement, not that server: it runs in-process on 127.0.0.1 with the JDK's HttpServer, serves
 * every call the app makes (shared/gaps/server.md), and computes each answer from
 * backend/backend-data.json, which it loads from the class path and keeps in memory. Writes change
 * only that in-memory copy. Point the app at it with -Dcyravel.backend.url=<baseUrl()>.
 */
package backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class ReplacementBackend {
    /** code|label|unit|min|max of each health measure the app knows. */
    private static final String[] METRICS = {
        "weight_kg|Weight|kg|1|400", "body_fat_percent|Body fat|%|2|75", "waist_cm|Waist|cm|20|250",
        "heart_rate_bpm|Heart rate|bpm|25|250", "blood_pressure|Blood pressure|mmHg|60|260",
        "blood_glucose_mmol_l|Blood glucose|mmol/L|1|40", "oxygen_saturation_pct|Oxygen saturation|%|50|100",
        "steps|Steps|steps|0|100000", "active_minutes|Active minutes|minutes|0|1440",
        "calories_kcal|Calories|kcal|0|20000", "sleep_hours|Sleep|hours|0|24", "water_ml|Water|mL|0|10000",
        "fruit_veg_servings|Fruit and vegetables|servings|0|30"};
    private static final String DISCLAIMER = "Self-tracked values for your own follow-up; they are not a diagnosis.";
    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}(T.*)?");
    /** GET path, reply key, data list: card records served as they are stored. */
    private static final String[][] LISTS = {
        {"/api/v1/pharmaco/prescriptions", "prescriptions", "prescriptions"},
        {"/api/v1/pharmaco/purchase-orders", "purchase_orders", "purchase_orders"},
        {"/api/v1/pharmaco/suppliers", "suppliers", "suppliers"},
        {"/api/v1/pharmaco/sales/returns", "returns", "sales_returns"},
        {"/api/v1/pharmaco/insurance/partners", "partners", "insurance_partners"},
        {"/api/v1/pharmaco/insurance/claims", "claims", "insurance_claims"},
        {"/api/v1/pharmaco/insurance/reconciliation-batches", "reconciliation_batches", "reconciliation_batches"},
        {"/api/v1/pharmaco/insurance/price-lists", "price_lists", "price_lists"},
        {"/api/v1/pharmaco/insurance/product-prices", "product_prices", "product_prices"},
        {"/api/v1/pharmaco/insurance/contribution-rules", "contribution_rules", "contribution_rules"},
        {"/api/v1/hrm/b2/workforce/leave-requests", "leave_requests", "leave_requests"},
        {"/api/v1/notifications", "notifications", "notifications"},
        {"/api/v1/platform-management/pages", "pages", "website_pages"}};

    private final HttpServer server;
    private final JSONObject db;
    private final Map<String, JSONObject> tokens = new HashMap<>();
    private final Map<String, JSONObject> challenges = new HashMap<>();
    private final Map<String, Long> trustedDevices = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 100000;

    private ReplacementBackend(HttpServer server, JSONObject db) {
        this.server = server;
        this.db = db;
    }

    public static ReplacementBackend start() throws IOException {
        return start(0);
    }

    public static ReplacementBackend start(int port) throws IOException {
        ReplacementBackend backend = new ReplacementBackend(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0), loadData());
        backend.server.createContext("/", backend::exchange);
        backend.server.start();
        return backend;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Loads the data and moves every date but dates of birth by the days between anchor_date and today. */
    private static JSONObject loadData() throws IOException {
        try (InputStream in = ReplacementBackend.class.getClassLoader().getResourceAsStream("backend/backend-data.json")) {
            if (in == null) throw new IOException("backend/backend-data.json is not on the class path");
            JSONObject data = parse(new String(in.readAllBytes(), UTF_8));
            shifted(data, ChronoUnit.DAYS.between(LocalDate.parse(data.optString("anchor_date")), LocalDate.now()));
            return data;
        }
    }

    private static Object shifted(Object value, long days) {
        if (value instanceof String s && DATE.matcher(s).matches()) return LocalDate.parse(s.substring(0, 10)).plusDays(days) + s.substring(10);
        if (value instanceof JSONObject o) for (String k : keys(o)) if (!k.equals("date_of_birth")) put(o, k, shifted(o.opt(k), days));
        if (value instanceof JSONArray a) for (int i = 0; i < a.length(); i++) {
            try {
                a.put(i, shifted(a.opt(i), days));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return value;
    }

    // ---- HTTP ----

    private record Reply(int code, Object body) {}

    private static final class Fail extends RuntimeException {
        final int code;
        final JSONObject body;

        Fail(int code, JSONObject body) {
            super(body.optString("message"), null, false, false);
            this.code = code;
            this.body = body;
        }
    }

    private static Fail fail(int code, String message) {
        return new Fail(code, obj("message", message));
    }

    private static Fail invalid(String field, String message) {
        return new Fail(422, obj("message", message, "errors", obj(field, new JSONArray().put(message))));
    }

    private static Reply ok(Object body) {
        return new Reply(200, body);
    }

    private static Reply created(Object body) {
        return new Reply(201, body);
    }

    private void exchange(HttpExchange ex) throws IOException {
        int code;
        String type = "application/json; charset=utf-8", text;
        try {
            String raw = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            JSONObject body;
            try {
                body = raw.isBlank() ? new JSONObject() : new JSONObject(raw);
            } catch (JSONException e) {
                throw fail(400, "The request body is not valid JSON.");
            }
            Reply reply;
            synchronized (this) {
                reply = route(ex.getRequestMethod().toUpperCase(Locale.ROOT), ex.getRequestURI().getPath(), query(ex.getRequestURI().getRawQuery()), body, ex.getRequestHeaders());
            }
            code = reply.code;
            if (reply.body instanceof String html) type = "text/html; charset=utf-8";
            text = reply.body.toString();
        } catch (Fail f) {
            code = f.code;
            text = f.body.toString();
        } catch (RuntimeException e) {
            code = 500;
            text = obj("message", "The replacement backend failed: " + e).toString();
        }
        byte[] bytes = text.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8);
            q.putIfAbsent(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
        return q;
    }

    private Reply route(String method, String path, Map<String, String> q, JSONObject body, Headers headers) {
        if (method.equals("GET") && path.startsWith("/downloads/") && path.endsWith("-update.json")) return ok(copy(db.optJSONObject("update_manifest")));
        switch (method + " " + path) {
            case "GET /app/mobile":
                // This stub answers with one fixed placeholder page, whoever asks, rather than the
                // real workspace; the page's own text says the replacement backend served it.
                return ok("<!doctype html><html><head><meta charset=\"utf-8\"><title>ExampleHealth</title></head>"
                        + "<body><h1>ExampleHealth workspace</h1><p>Served by the replacement backend.</p></body></html>");
            case "POST /api/v1/auth/login":
                return staffLogin(body);
            case "POST /api/v1/auth/two-factor/verify":
                return verifyTwoFactor(body);
            case "POST /api/v1/customer/auth/login":
                return customerLogin(body);
            case "POST /api/v1/customer/auth/register":
                return register(body);
            case "GET /api/v1/customer/products":
                return ok(publicProducts(q));
            default:
                break;
        }
        if (path.startsWith("/api/v1/customer/") && !path.equals("/api/v1/customer/from-staff")) {
            return customerRoute(method, path.substring("/api/v1/customer/".length()), q, body, headers);
        }
        if (!path.startsWith("/api/")) throw fail(404, "Not found.");
        return staffRoute(method, path, q, body, staff(headers));
    }

    // ---- Staff sign-in ----

    private record Staff(JSONObject user, JSONObject tenant, String token) {
        String slug() {
            return tenant.optString("slug");
        }
    }

    private static String bearer(Headers h) {
        String value = h.getFirst("Authorization");
        return value != null && value.regionMatches(true, 0, "Bearer ", 0, 7) ? value.substring(7).trim() : "";
    }

    private Staff staff(Headers h) {
        JSONObject t = tokens.get(bearer(h));
        if (t == null || !"staff".equals(t.optString("kind"))) throw fail(401, "Your session has expired. Please sign in again.");
        JSONObject user = first("staff", u -> u.optLong("id") == t.optLong("id"));
        String slug = firstNonBlank(h.getFirst("X-Tenant-Slug"), h.getFirst("X-Tenant"), t.optString("tenant"));
        if (!contains(user.optJSONArray("tenants"), slug)) throw fail(403, "You do not have access to this business.");
        return new Staff(user, first("tenants", x -> slug.equals(x.optString("slug"))), bearer(h));
    }

    private Reply staffLogin(JSONObject b) {
        JSONObject user;
        if ("phone".equals(firstNonBlank(str(b, "login_method"), b.has("phone") ? "phone" : "email"))) {
            String phone = phoneKey(required(b, "phone")), pin = required(b, "pin").trim();
            user = first("staff", u -> phoneKey(str(u, "phone")).equals(phone) && str(u, "pin").equals(pin));
        } else {
            String email = required(b, "email").trim(), password = required(b, "password");
            user = first("staff", u -> str(u, "email").equalsIgnoreCase(email) && str(u, "password").equals(password));
        }
        if (user == null) throw invalid("login", "These credentials do not match our records.");
        String twoFactor = str(user, "two_factor");
        if (twoFactor.equals("setup_required")) {
            return new Reply(202, obj("status", "two_factor_setup_required", "trust_device_available", false,
                    "message", "First-time two-factor setup is required. Finish it on the web portal, then sign in here."));
        }
        Long trusted = trustedDevices.get(str(b, "trusted_device_token"));
        if (twoFactor.equals("required") && (trusted == null || trusted != user.optLong("id"))) {
            String challenge = newToken();
            challenges.put(challenge, obj("user_id", user.optLong("id"), "expires", System.currentTimeMillis() + 600_000L, "attempts", 0));
            return new Reply(202, obj("status", "two_factor_required", "challenge_token", challenge, "trust_device_available", true,
                    "message", "Enter your authenticator or recovery code to continue."));
        }
        return ok(staffSession(user, false));
    }

    private Reply verifyTwoFactor(JSONObject b) {
        String challengeToken = str(b, "challenge_token");
        JSONObject challenge = challenges.get(challengeToken);
        if (challenge == null || challenge.optLong("expires") < System.currentTimeMillis()) {
            challenges.remove(challengeToken);
            throw invalid("challenge_token", "This sign-in attempt has expired. Please sign in again.");
        }
        String code = required(b, "code").trim();
        JSONObject user = first("staff", u -> u.optLong("id") == challenge.optLong("user_id"));
        JSONArray recovery = user.optJSONArray("recovery_codes");
        int recoveryIndex = -1;
        for (int i = 0; recovery != null && i < recovery.length(); i++) if (recovery.optString(i).equalsIgnoreCase(code)) recoveryIndex = i;
        if (!code.equals(str(user, "two_factor_code")) && recoveryIndex < 0) {
            put(challenge, "attempts", challenge.optInt("attempts") + 1);
            if (challenge.optInt("attempts") >= 5) challenges.remove(challengeToken);
            throw invalid("code", "The two-factor code is not valid.");
        }
        if (recoveryIndex >= 0) recovery.remove(recoveryIndex);
        challenges.remove(challengeToken);
        return ok(staffSession(user, b.optBoolean("trust_device", false)));
    }

    private JSONObject staffSession(JSONObject user, boolean trustDevice) {
        String token = newToken(), tenant = user.optJSONArray("tenants").optString(0);
        tokens.put(token, obj("kind", "staff", "id", user.optLong("id"), "tenant", tenant));
        put(user, "last_login_at", now());
        audit(tenant, "auth.login", str(user, "name"), "Signed in on the mobile app.");
        JSONObject session = obj("token", token, "access_token", token, "token_type", "Bearer", "profile", staffProfile(user));
        if (trustDevice) {
            String device = newToken();
            trustedDevices.put(device, user.optLong("id"));
            put(session, "trusted_device", obj("trusted_device_token", device, "expires_at", Instant.parse(now()).plus(30, ChronoUnit.DAYS).toString()));
        }
        return session;
    }

    private JSONObject staffProfile(JSONObject u) {
        JSONArray tenants = u.optJSONArray("tenants"), assignments = new JSONArray();
        for (int i = 0; i < tenants.length(); i++) assignments.put(obj("role", str(u, "role"), "tenant", tenantRef(tenants.optString(i))));
        return obj("id", u.optLong("id"), "name", str(u, "name"), "email", str(u, "email"), "phone", str(u, "phone"), "role", str(u, "role"),
                "two_factor_enabled", str(u, "two_factor").equals("required"), "photo_available", u.has("photo_base64"),
                "tenant", tenantRef(tenants.optString(0)), "tenant_assignments", assignments);
    }

    private JSONObject tenantRef(String slug) {
        JSONObject t = first("tenants", x -> slug.equals(x.optString("slug")));
        return obj("id", t.optLong("id"), "slug", slug, "name", str(t, "name"));
    }

    private static String phoneKey(String phone) {
        String digits = phone.replaceAll("\\D", "");
        return digits.startsWith("250") && digits.length() == 12 ? "0" + digits.substring(3) : digits;
    }

    // ---- Customer sign-in ----

    private JSONObject customer(Headers h) {
        JSONObject t = tokens.get(bearer(h));
        JSONObject account = t == null || !"customer".equals(t.optString("kind")) ? null : first("customers", c -> c.optLong("id") == t.optLong("id"));
        // No "message", so the app shows its own "session expired" text.
        if (account == null) throw new Fail(401, obj("error", "unauthenticated"));
        return account;
    }

    private Reply customerLogin(JSONObject b) {
        String email = required(b, "email").trim(), password = required(b, "password");
        JSONObject account = first("customers", c -> str(c, "email").equalsIgnoreCase(email) && !str(c, "password").isEmpty() && str(c, "password").equals(password));
        if (account == null) throw invalid("email", "These credentials do not match our records.");
        return ok(customerSession(account));
    }

    private Reply register(JSONObject b) {
        String email = str(b, "email").trim(), password = str(b, "password");
        Map<String, String> errors = new LinkedHashMap<>();
        if (email.isEmpty()) errors.put("email", "The email field is required.");
        else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) errors.put("email", "The email must be a valid email address.");
        else if (first("customers", c -> str(c, "email").equalsIgnoreCase(email)) != null) errors.put("email", "The email has already been taken.");
        if (password.length() < 8) errors.put("password", "The password must be at least 8 characters.");
        else if (!password.equals(str(b, "password_confirmation"))) errors.put("password", "The password confirmation does not match.");
        if (!errors.isEmpty()) {
            JSONObject fields = new JSONObject();
            errors.forEach((k, v) -> put(fields, k, new JSONArray().put(v)));
            throw new Fail(422, obj("message", errors.values().iterator().next(), "errors", fields));
        }
        JSONObject account = add("customers", obj("id", nextId++, "uuid", UUID.randomUUID().toString(), "first_name", str(b, "first_name").trim(),
                "last_name", nz(str(b, "last_name").trim()), "email", email, "phone", nz(str(b, "phone").trim()), "password", password,
                "preferred_experience", firstNonBlank(str(b, "preferred_experience"), "personal_health"), "health_connect_enabled", false, "created_at", now()));
        return created(customerSession(account));
    }

    private JSONObject fromStaff(JSONObject user) {
        JSONObject account = first("customers", c -> c.optLong("linked_staff_id") == user.optLong("id"));
        if (account == null) {
            String[] names = str(user, "name").split(" ", 2);
            account = add("customers", obj("id", nextId++, "uuid", UUID.randomUUID().toString(), "first_name", names[0], "last_name", names.length > 1 ? names[1] : null,
                    "email", str(user, "email"), "phone", str(user, "phone"), "preferred_experience", "personal_health", "health_connect_enabled", false,
                    "linked_staff_id", user.optLong("id"), "created_at", now()));
        }
        return customerSession(account);
    }

    private JSONObject customerSession(JSONObject account) {
        String token = newToken();
        tokens.put(token, obj("kind", "customer", "id", account.optLong("id")));
        return obj("token", token, "access_token", token, "token_type", "Bearer", "account", account(account));
    }

    private static JSONObject account(JSONObject c) {
        return obj("id", c.optLong("id"), "uuid", str(c, "uuid"), "first_name", str(c, "first_name"), "last_name", nz(str(c, "last_name")),
                "email", str(c, "email"), "phone", nz(str(c, "phone")), "date_of_birth", nz(str(c, "date_of_birth")),
                "preferred_experience", str(c, "preferred_experience"), "health_connect_enabled", c.optBoolean("health_connect_enabled"),
                "photo_available", c.has("photo_base64"));
    }

    // ---- Customer screens ----

    private Reply customerRoute(String method, String sub, Map<String, String> q, JSONObject b, Headers headers) {
        JSONObject acc = customer(headers);
        long id = acc.optLong("id");
        switch (method + " " + sub) {
            case "POST auth/logout":
                tokens.remove(bearer(headers));
                return ok(obj("message", "Signed out."));
            case "GET native/overview":
                return ok(customerOverview(acc));
            case "GET marketplace/products":
                return ok(marketplace(q));
            case "GET orders":
                return ok(obj("orders", arr(map(ordersOf(acc), this::orderSummary))));
            case "GET notifications": {
                List<JSONObject> list = sorted(where("notifications", n -> n.optLong("account_id") == id), "created_at");
                return ok(obj("notifications", arr(map(list, n -> copy(n, "account_id"))), "unread_count", count(list, n -> !n.has("read_at"))));
            }
            case "GET chat/conversations":
                return ok(obj("conversations", arr(map(sorted(where("conversations", c -> c.optLong("account_id") == id), "updated_at"), c -> obj("id", c.optLong("id"),
                        "provider", obj("name", str(c, "provider_name")), "subject", str(c, "subject"), "status", str(c, "status"),
                        "last_message_preview", str(c, "last_message_preview"), "pharmacy_name", str(tenant(str(c, "tenant")), "name"), "updated_at", str(c, "updated_at"))))));
            case "GET wellness":
                return ok(wellness(acc, q));
            case "POST wellness":
                return created(addWellness(acc, b));
            case "POST wellness/import":
                return ok(importWellness(acc, b));
            case "PATCH wellness/preferences":
                if (!(b.opt("health_connect_enabled") instanceof Boolean)) throw invalid("health_connect_enabled", "health_connect_enabled must be true or false.");
                put(acc, "health_connect_enabled", b.optBoolean("health_connect_enabled"));
                return ok(obj("message", "Preferences saved.", "preferences", obj("health_connect_enabled", acc.optBoolean("health_connect_enabled"))));
            case "GET medication-checkins":
                return ok(medication(acc, profile(acc, q.get("family_profile_uuid"), false)));
            case "POST medication-checkins":
                return created(addCheckin(acc, b));
            case "GET health/programs":
                return ok(programs(acc, profile(acc, q.get("family_profile_uuid"), false)));
            case "POST health/programs":
                return created(startProgram(acc, b));
            case "GET me/photo":
                return ok(acc.has("photo_base64")
                        ? obj("photo_available", true, "image_base64", str(acc, "photo_base64"), "mime_type", str(acc, "photo_mime_type"), "updated_at", str(acc, "photo_updated_at"))
                        : obj("photo_available", false));
            case "POST me/photo":
                savePhoto(acc, b);
                return ok(obj("message", "Profile photo updated.", "photo_available", true));
            default:
                break;
        }
        Matcher m;
        if (method.equals("GET") && (m = match("orders/([^/]+)", sub)) != null) return ok(obj("order", orderDetail(findOrder(acc, m.group(1)))));
        if (method.equals("POST") && (m = match("health/programs/([^/]+)/events", sub)) != null) return created(logProgramEvent(acc, m.group(1), b));
        if (method.equals("PATCH") && (m = match("health/programs/([^/]+)", sub)) != null) return ok(updateProgram(acc, m.group(1), b));
        throw fail(404, "Not found.");
    }

    /** Checks a family_profile_uuid of this account; null when none is given. */
    private String profile(JSONObject acc, String uuid, boolean write) {
        if (uuid == null || uuid.isBlank() || uuid.equals("null")) return null;
        JSONObject p = first("family_profiles", f -> f.optLong("account_id") == acc.optLong("id") && str(f, "uuid").equals(uuid.trim()));
        if (p == null) throw fail(404, "Family profile not found.");
        if (write && !p.optBoolean("can_manage_wellness")) throw fail(403, "You cannot manage health records for " + str(p, "name") + ".");
        return str(p, "uuid");
    }

    private static Predicate<JSONObject> owned(JSONObject acc, String familyUuid) {
        return x -> x.optLong("account_id") == acc.optLong("id") && str(x, "family_profile_uuid").equals(familyUuid == null ? "" : familyUuid);
    }

    private JSONObject customerOverview(JSONObject acc) {
        long id = acc.optLong("id");
        List<JSONObject> orders = ordersOf(acc);
        JSONArray family = arr(map(where("family_profiles", f -> f.optLong("account_id") == id), f -> obj("uuid", str(f, "uuid"), "name", str(f, "name"),
                "relationship", str(f, "relationship"), "date_of_birth", nz(str(f, "date_of_birth")), "can_manage_wellness", f.optBoolean("can_manage_wellness"),
                "wellness_entries", where("wellness_entries", owned(acc, str(f, "uuid"))).size(),
                "active_programs", count(where("program_enrollments", owned(acc, str(f, "uuid"))), e -> str(e, "status").equals("active")))));
        return obj("account", account(acc), "wellness", wellnessSummary(acc, null), "family", family,
                "reminders", arr(map(where("medication_reminders", r -> r.optLong("account_id") == id), this::reminderRow)),
                "medication_checkins", medication(acc, null),
                "programs", arr(map(where("program_enrollments", owned(acc, null).and(e -> !str(e, "status").equals("ended"))), this::programRow)),
                "orders", arr(map(top(orders, 5), this::orderSummary)), "orders_count", orders.size(),
                "active_orders_count", count(orders, o -> !List.of("completed", "cancelled").contains(str(o, "status"))),
                "notifications_unread", count(where("notifications", n -> n.optLong("account_id") == id), n -> !n.has("read_at")),
                "generated_at", now());
    }

    private JSONObject wellness(JSONObject acc, Map<String, String> q) {
        String family = profile(acc, q.get("family_profile_uuid"), false), code = q.getOrDefault("metric_code", "").trim();
        if (code.isEmpty()) {
            JSONObject summary = wellnessSummary(acc, family);
            if (family != null) {
                JSONObject p = first("family_profiles", f -> str(f, "uuid").equals(family));
                put(summary, "family_profile", obj("uuid", family, "name", str(p, "name"), "relationship", str(p, "relationship"), "can_manage_wellness", p.optBoolean("can_manage_wellness")));
            }
            return summary;
        }
        String[] metric = metric(code);
        if (metric == null) throw invalid("metric_code", "Choose a supported health measure.");
        List<JSONObject> entries = entries(acc, family, code);
        return obj("metric_code", code, "label", metric[1], "unit", metric[2], "count", entries.size(), "disclaimer", DISCLAIMER,
                "entries", arr(map(top(entries, Math.min(30, intParam(q.get("limit"), 30))), e -> copy(e, "account_id"))));
    }

    private List<JSONObject> entries(JSONObject acc, String family, String code) {
        return sorted(where("wellness_entries", owned(acc, family).and(e -> str(e, "metric_code").equals(code))), "measured_at");
    }

    private JSONObject wellnessSummary(JSONObject acc, String family) {
        JSONArray metrics = new JSONArray(), tracked = new JSONArray();
        JSONObject latest = new JSONObject();
        int total = 0;
        for (String line : METRICS) {
            String[] m = line.split("\\|");
            List<JSONObject> list = entries(acc, family, m[0]);
            if (list.isEmpty()) continue;
            JSONObject e = list.get(0);
            JSONObject item = obj("metric_code", m[0], "label", m[1], "unit", m[2], "latest_value", e.opt("numeric_value"), "secondary_value", e.opt("secondary_value"),
                    "measured_at", str(e, "measured_at"), "source_label", str(e, "source_label"), "count", list.size());
            if (list.size() > 1) put(item, "change", money(e.optDouble("numeric_value", 0) - list.get(1).optDouble("numeric_value", 0)));
            metrics.put(item);
            tracked.put(m[0]);
            put(latest, m[0], copy(e, "account_id"));
            total += list.size();
        }
        return obj("metrics", metrics, "latest", latest, "tracked_metrics", tracked, "entries_count", total,
                "health_connect_enabled", acc.optBoolean("health_connect_enabled"), "last_health_connect_sync", nz(str(acc, "last_health_connect_sync")),
                "disclaimer", DISCLAIMER);
    }

    private static String[] metric(String code) {
        for (String line : METRICS) if (line.startsWith(code + "|")) return line.split("\\|");
        return null;
    }

    /** Checks one measurement; returns its stored form (without ids). */
    private static JSONObject measurement(JSONObject b) {
        String code = str(b, "metric_code").trim();
        String[] m = metric(code);
        if (m == null) throw invalid("metric_code", "Choose a supported health measure.");
        double min = Double.parseDouble(m[3]), max = Double.parseDouble(m[4]);
        Object value = b.opt("numeric_value"), second = b.opt("secondary_value");
        if (!(value instanceof Number) || ((Number) value).doubleValue() < min || ((Number) value).doubleValue() > max) {
            throw invalid("numeric_value", m[1] + " must be a number between " + m[3] + " and " + m[4] + " " + m[2] + ".");
        }
        if (code.equals("blood_pressure") && (!(second instanceof Number) || ((Number) second).doubleValue() < 30 || ((Number) second).doubleValue() > 160)) {
            throw invalid("secondary_value", "Enter the diastolic value between 30 and 160 mmHg.");
        }
        if (second != null && !(second instanceof Number)) throw invalid("secondary_value", "The secondary value must be a number.");
        return obj("metric_code", code, "numeric_value", value, "secondary_value", second, "unit", m[2]);
    }

    private JSONObject addWellness(JSONObject acc, JSONObject b) {
        JSONObject e = measurement(b);
        String measuredAt = str(b, "measured_at").isEmpty() ? now() : str(b, "measured_at");
        if (dateOf(measuredAt) == null) throw invalid("measured_at", "The measurement time is not a valid date.");
        String source = firstNonBlank(str(b, "source"), "manual");
        put(e, "id", nextId++);
        put(e, "account_id", acc.optLong("id"));
        put(e, "family_profile_uuid", profile(acc, str(b, "family_profile_uuid"), true));
        put(e, "measured_at", measuredAt);
        put(e, "source", source);
        put(e, "source_label", firstNonBlank(str(b, "source_label"), source.equals("manual") ? "Manual" : source));
        add("wellness_entries", e);
        return obj("message", "Wellness record saved.", "entry", copy(e, "account_id"));
    }

    private JSONObject importWellness(JSONObject acc, JSONObject b) {
        JSONArray in = b.optJSONArray("entries");
        if (in == null) throw invalid("entries", "entries must be a list.");
        int created = 0, updated = 0;
        JSONArray skipped = new JSONArray();
        for (int i = 0; i < in.length(); i++) {
            JSONObject item = in.optJSONObject(i);
            String key = item == null ? "" : str(item, "external_record_key");
            JSONObject e;
            try {
                if (key.isEmpty()) throw invalid("external_record_key", "external_record_key is required.");
                if (dateOf(str(item, "measured_at")) == null) throw invalid("measured_at", "measured_at must be an ISO-8601 time.");
                e = measurement(item);
            } catch (Fail f) {
                skipped.put(obj("index", i, "external_record_key", key, "reason", f.getMessage()));
                continue;
            }
            JSONObject existing = first("wellness_entries", x -> x.optLong("account_id") == acc.optLong("id") && str(x, "external_record_key").equals(key));
            if (existing == null) {
                existing = add("wellness_entries", obj("id", nextId++, "account_id", acc.optLong("id"), "external_record_key", key));
                created++;
            } else {
                updated++;
            }
            for (String k : keys(e)) put(existing, k, e.opt(k));
            if (!existing.has("secondary_value") || e.opt("secondary_value") == null) existing.remove("secondary_value");
            put(existing, "measured_at", str(item, "measured_at"));
            put(existing, "source", "health_connect");
            put(existing, "source_label", firstNonBlank(str(b, "source_label"), "Health Connect"));
        }
        put(acc, "last_health_connect_sync", now());
        return obj("imported", created + updated, "created", created, "updated", updated, "skipped", skipped);
    }

    private JSONObject reminderRow(JSONObject r) {
        List<JSONObject> checkins = sorted(where("medication_checkins", c -> str(c, "reminder_uuid").equals(str(r, "uuid"))), "checked_at");
        JSONObject today = new JSONObject();
        for (JSONObject c : checkins) {
            if (LocalDate.now().equals(dateOf(str(c, "checked_at"))) && !today.has(str(c, "slot"))) put(today, str(c, "slot"), str(c, "status"));
        }
        JSONObject row = copy(r, "account_id");
        JSONObject family = first("family_profiles", f -> str(f, "uuid").equals(str(r, "family_profile_uuid")));
        put(row, "id", str(r, "uuid"));
        put(row, "family_profile_name", family == null ? null : str(family, "name"));
        put(row, "today_status", today);
        put(row, "last_checkin", checkins.isEmpty() ? null : copy(checkins.get(0), "account_id"));
        return row;
    }

    private JSONObject medication(JSONObject acc, String family) {
        List<JSONObject> reminders = where("medication_reminders", owned(acc, family));
        List<JSONObject> checkins = sorted(where("medication_checkins", owned(acc, family)), "checked_at");
        JSONArray today = new JSONArray(), recent = new JSONArray();
        for (JSONObject r : reminders) {
            JSONObject row = reminderRow(r);
            JSONArray slots = r.optJSONArray("slots");
            for (int i = 0; slots != null && i < slots.length(); i++) {
                today.put(obj("reminder_uuid", str(r, "uuid"), "medicine_name", str(r, "medicine_name"), "dose", str(r, "dose"), "slot", slots.optString(i),
                        "status", row.optJSONObject("today_status").optString(slots.optString(i), "due")));
            }
        }
        for (JSONObject c : top(checkins, 20)) {
            JSONObject row = copy(c, "account_id");
            put(row, "medicine_name", str(first("medication_reminders", r -> str(r, "uuid").equals(str(c, "reminder_uuid"))), "medicine_name"));
            recent.put(row);
        }
        List<JSONObject> week = where("medication_checkins", owned(acc, family).and(c -> dateOf(str(c, "checked_at")) != null
                && !dateOf(str(c, "checked_at")).isBefore(LocalDate.now().minusDays(6))));
        int taken = count(week, c -> str(c, "status").equals("taken"));
        return obj("family_profile_uuid", family, "reminders", arr(map(reminders, this::reminderRow)), "today", today, "checkins", recent,
                "summary", obj("active_reminders", count(reminders, r -> str(r, "status").equals("active")), "taken_last_7_days", taken,
                        "not_taken_last_7_days", week.size() - taken, "adherence_percent_last_7_days", pct(taken, week.size())),
                "disclaimer", "Check-ins are self-reported and do not replace advice from your pharmacist or doctor.");
    }

    private JSONObject addCheckin(JSONObject acc, JSONObject b) {
        String id = firstNonBlank(str(b, "reminder_uuid"), str(b, "reminder_id"), str(b, "medication_uuid"), str(b, "uuid"), str(b, "id"), str(b, "reminder"));
        JSONObject r = first("medication_reminders", x -> x.optLong("account_id") == acc.optLong("id") && str(x, "uuid").equals(id));
        if (r == null) throw fail(404, "Medicine reminder not found.");
        String status = str(b, "status");
        if (!status.equals("taken") && !status.equals("not_taken_yet")) throw invalid("status", "The status must be taken or not_taken_yet.");
        JSONArray slots = r.optJSONArray("slots");
        String slot = firstNonBlank(str(b, "slot"), str(b, "time_slot"), str(b, "scheduled_time"), slots == null ? "" : slots.optString(0));
        String at = firstNonBlank(str(b, "checked_at"), str(b, "taken_at"), now());
        if (dateOf(at) == null) throw invalid("checked_at", "The check-in time is not a valid date.");
        JSONObject c = first("medication_checkins", x -> str(x, "reminder_uuid").equals(id) && str(x, "slot").equals(slot) && dateOf(at).equals(dateOf(str(x, "checked_at"))));
        if (c == null) {
            c = add("medication_checkins", obj("id", nextId++, "reminder_uuid", id, "account_id", acc.optLong("id"), "family_profile_uuid", nz(str(r, "family_profile_uuid")), "slot", slot));
        }
        put(c, "status", status);
        put(c, "checked_at", at);
        put(c, "note", nz(str(b, "note").trim()));
        return obj("message", "Self-reported check-in saved.", "checkin", copy(c, "account_id"), "reminder", reminderRow(r));
    }

    private JSONObject programs(JSONObject acc, String family) {
        return obj("family_profile_uuid", family, "definitions", copy(db.optJSONArray("program_definitions")),
                "programs", arr(map(where("program_enrollments", owned(acc, family).and(e -> !str(e, "status").equals("ended"))), this::programRow)));
    }

    private JSONObject programRow(JSONObject e) {
        String code = str(e, "program_code");
        JSONObject definition = first("program_definitions", d -> str(d, "code").equals(code)), fields = e.optJSONObject("fields");
        List<JSONObject> events = where("program_events", x -> str(x, "enrollment_uuid").equals(str(e, "uuid")));
        events.sort(Comparator.comparing((JSONObject x) -> str(x, "event_at")).thenComparingLong(x -> x.optLong("id")).reversed());
        JSONObject row = obj("uuid", str(e, "uuid"), "code", code, "program_code", code, "title", str(definition, "title"), "status", str(e, "status"),
                "started_at", str(e, "started_at"), "family_profile_uuid", nz(str(e, "family_profile_uuid")), "fields", fields == null ? new JSONObject() : copy(fields),
                "goals", e.optJSONObject("goals") == null ? new JSONObject() : copy(e.optJSONObject("goals")), "insights", insights(code, fields, events),
                "events_count", events.size(), "recent_events", arr(map(top(events, 8), x -> copy(x, "enrollment_uuid"))));
        if (fields != null) for (String k : keys(fields)) if (!row.has(k)) put(row, k, fields.opt(k));
        return row;
    }

    private static JSONObject insights(String code, JSONObject fields, List<JSONObject> events) {
        LocalDate today = LocalDate.now();
        JSONObject in = obj("activities_logged", events.size(), "last_activity", events.isEmpty() ? "None yet" : str(events.get(0), "event_at"));
        List<JSONObject> week = new ArrayList<>();
        for (JSONObject x : events) if (dateOf(str(x, "event_at")) != null && !dateOf(str(x, "event_at")).isBefore(today.minusDays(6))) week.add(x);
        switch (code) {
            case "pregnancy": {
                LocalDate lmp = fields == null ? null : dateOf(str(fields, "last_menstrual_period"));
                if (lmp != null) {
                    long days = ChronoUnit.DAYS.between(lmp, today);
                    LocalDate due = dateOf(str(fields, "estimated_due_date")) != null ? dateOf(str(fields, "estimated_due_date")) : lmp.plusDays(280);
                    put(in, "gestational_age", days / 7 + " weeks " + days % 7 + " days");
                    put(in, "trimester", days < 98 ? "First" : days < 196 ? "Second" : "Third");
                    put(in, "estimated_due_date", due.toString());
                    put(in, "days_until_due", ChronoUnit.DAYS.between(today, due));
                }
                put(in, "prenatal_visits_logged", count(events, x -> str(x, "event_type").equals("prenatal_visit")));
                break;
            }
            case "women_cycle": {
                List<LocalDate> starts = new ArrayList<>();
                for (JSONObject x : events) if (str(x, "event_type").equals("period_start") && dateOf(str(x, "event_at")) != null) starts.add(dateOf(str(x, "event_at")));
                starts.sort(null);
                put(in, "periods_logged", starts.size());
                if (!starts.isEmpty()) put(in, "last_period_start", starts.get(starts.size() - 1).toString());
                if (starts.size() > 1) put(in, "average_cycle_days", ChronoUnit.DAYS.between(starts.get(0), starts.get(starts.size() - 1)) / (starts.size() - 1));
                break;
            }
            case "running":
            case "workout": {
                String type = code.equals("running") ? "running_session" : "workout_session";
                Predicate<JSONObject> session = x -> str(x, "event_type").equals(type);
                put(in, code.equals("running") ? "runs_logged" : "workouts_logged", count(events, session));
                if (code.equals("running")) {
                    put(in, "total_distance_km", money(sum(events, x -> session.test(x) ? x.optDouble("numeric_value", 0) : 0)));
                    put(in, "distance_last_7_days_km", money(sum(week, x -> session.test(x) ? x.optDouble("numeric_value", 0) : 0)));
                }
                put(in, "minutes_last_7_days", money(sum(week, x -> session.test(x) ? x.optDouble("secondary_value", 0) : 0)));
                put(in, "recovery_days_logged", count(events, x -> str(x, "event_type").equals("recovery_day")));
                break;
            }
            default:
                put(in, "care_visits_logged", count(events, x -> str(x, "event_type").equals("care_visit")));
                put(in, "medicine_checks_logged", count(events, x -> str(x, "event_type").equals("medicine_check")));
                put(in, "notes_logged", count(events, x -> List.of("symptom_note", "lifestyle_check").contains(str(x, "event_type"))));
        }
        return in;
    }

    private JSONObject startProgram(JSONObject acc, JSONObject b) {
        String code = firstNonBlank(str(b, "program_code"), str(b, "code"));
        JSONObject definition = first("program_definitions", d -> str(d, "code").equals(code));
        if (definition == null) throw invalid("program_code", "Choose a supported program.");
        String family = profile(acc, str(b, "family_profile_uuid"), true);
        if (first("program_enrollments", owned(acc, family).and(e -> str(e, "program_code").equals(code) && !str(e, "status").equals("ended"))) != null) {
            throw invalid("program_code", str(definition, "title") + " is already in this plan.");
        }
        JSONObject fields = copy(b, "program_code", "code", "family_profile_uuid");
        if (code.equals("pregnancy")) {
            LocalDate lmp = dateOf(str(b, "last_menstrual_period"));
            if (lmp == null) throw invalid("last_menstrual_period", "Enter the first day of the last menstrual period.");
            if (lmp.isAfter(LocalDate.now()) || lmp.isBefore(LocalDate.now().minusDays(300))) {
                throw invalid("last_menstrual_period", "The last menstrual period must be within the last 300 days.");
            }
            LocalDate due = dateOf(str(b, "estimated_due_date"));
            put(fields, "last_menstrual_period", lmp.toString());
            put(fields, "estimated_due_date", (due == null ? lmp.plusDays(280) : due).toString());
        }
        JSONObject e = add("program_enrollments", obj("uuid", UUID.randomUUID().toString(), "account_id", acc.optLong("id"), "family_profile_uuid", family,
                "program_code", code, "status", "active", "started_at", now(), "fields", fields, "goals", copy(definition.optJSONObject("goals"))));
        return obj("message", str(definition, "title") + " started.", "program", programRow(e));
    }

    private JSONObject enrollment(JSONObject acc, String uuid) {
        JSONObject e = first("program_enrollments", x -> x.optLong("account_id") == acc.optLong("id") && str(x, "uuid").equals(uuid));
        if (e == null) throw fail(404, "Program not found.");
        return e;
    }

    private JSONObject logProgramEvent(JSONObject acc, String uuid, JSONObject b) {
        JSONObject e = enrollment(acc, uuid);
        String type = firstNonBlank(str(b, "event_type"), "note");
        LocalDate at = str(b, "event_at").isEmpty() ? LocalDate.now() : dateOf(str(b, "event_at"));
        if (at == null) throw invalid("event_at", "Choose a valid date.");
        if (at.isAfter(LocalDate.now().plusDays(1))) throw invalid("event_at", "The date cannot be in the future.");
        Object value = b.opt("numeric_value"), second = b.opt("secondary_value");
        if (value != null && !(value instanceof Number) || second != null && !(second instanceof Number)) throw invalid("numeric_value", "Values must be numbers.");
        if (type.equals("running_session") && (value == null || ((Number) value).doubleValue() <= 0 || ((Number) value).doubleValue() > 200)) {
            throw invalid("numeric_value", "Enter the distance in km.");
        }
        if (type.equals("workout_session") && (second == null || ((Number) second).doubleValue() <= 0 || ((Number) second).doubleValue() > 1440)) {
            throw invalid("secondary_value", "Enter the workout minutes.");
        }
        JSONObject event = add("program_events", obj("id", nextId++, "enrollment_uuid", uuid, "event_type", type, "event_at", at.toString(),
                "numeric_value", value, "secondary_value", second, "unit", nz(str(b, "unit")), "note", nz(str(b, "note").trim()), "created_at", now()));
        return obj("message", "Activity saved.", "event", copy(event, "enrollment_uuid"), "program", programRow(e));
    }

    private JSONObject updateProgram(JSONObject acc, String uuid, JSONObject b) {
        JSONObject e = enrollment(acc, uuid);
        String status = str(b, "status");
        if (!status.equals("active") && !status.equals("paused")) throw invalid("status", "The status must be active or paused.");
        put(e, "status", status);
        return obj("message", status.equals("paused") ? "Program paused." : "Program resumed.", "program", programRow(e));
    }

    private List<JSONObject> ordersOf(JSONObject acc) {
        return sorted(where("customer_orders", o -> o.optLong("account_id") == acc.optLong("id")), "created_at");
    }

    private JSONObject findOrder(JSONObject acc, String id) {
        JSONObject o = first("customer_orders", x -> x.optLong("account_id") == acc.optLong("id")
                && (String.valueOf(x.optLong("id")).equals(id) || str(x, "uuid").equals(id) || str(x, "order_number").equals(id)));
        if (o == null) throw fail(404, "Order not found.");
        return o;
    }

    private JSONObject orderSummary(JSONObject o) {
        JSONArray items = o.optJSONArray("items");
        double total = 0;
        for (int i = 0; i < items.length(); i++) total += items.optJSONObject(i).optDouble("quantity", 0) * items.optJSONObject(i).optDouble("unit_price", 0);
        JSONObject c = first("customers", x -> x.optLong("id") == o.optLong("account_id"));
        return obj("id", o.optLong("id"), "uuid", str(o, "uuid"), "order_number", str(o, "order_number"), "status", str(o, "status"), "total_amount", money(total),
                "items_count", items.length(), "created_at", str(o, "created_at"), "pharmacy_name", str(tenant(str(o, "tenant")), "name"),
                "branch_name", str(byId("branches", o.optLong("branch_id")), "name"), "customer_name", (str(c, "first_name") + " " + str(c, "last_name")).trim());
    }

    private JSONObject orderDetail(JSONObject o) {
        JSONObject row = orderSummary(o);
        JSONArray items = o.optJSONArray("items"), lines = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject it = items.optJSONObject(i), p = byId("products", it.optLong("product_id"));
            lines.put(obj("product_name", str(p, "name"), "quantity", it.optDouble("quantity", 0), "unit_price", it.optDouble("unit_price", 0),
                    "line_total", money(it.optDouble("quantity", 0) * it.optDouble("unit_price", 0)), "status", str(it, "status"),
                    "requires_prescription", p != null && p.optBoolean("requires_prescription")));
        }
        put(row, "items", lines);
        JSONObject sale = o.optLong("sale_id") > 0 ? byId("sales", o.optLong("sale_id")) : null;
        if (sale != null) {
            put(row, "receipt", obj("sale_number", str(sale, "sale_number"), "total_amount", money(total(sale)), "payment_status", str(sale, "payment_status"),
                    "payment_method", str(sale, "payment_method"), "paid_at", str(sale, "created_at")));
        }
        return row;
    }

    private JSONObject publicProducts(Map<String, String> q) {
        String term = q.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
        List<JSONObject> list = where("products", p -> matches(p, term));
        int limit = Math.min(80, intParam(q.get("limit"), 40)), offset = q.getOrDefault("offset", "0").matches("\\d{1,6}") ? Integer.parseInt(q.getOrDefault("offset", "0")) : 0;
        return obj("products", arr(map(list.subList(Math.min(offset, list.size()), Math.min(list.size(), offset + limit)), p -> copy(p))),
                "total", list.size(), "limit", limit, "offset", offset);
    }

    private JSONObject marketplace(Map<String, String> q) {
        String term = q.getOrDefault("q", "").trim().toLowerCase(Locale.ROOT);
        List<JSONObject> offers = new ArrayList<>();
        for (JSONObject s : where("stock", s -> s.optDouble("quantity", 0) > 0)) {
            JSONObject p = byId("products", s.optLong("product_id")), branch = byId("branches", s.optLong("branch_id"));
            if (!matches(p, term)) continue;
            offers.add(obj("id", s.optLong("id"), "product_id", p.optLong("id"), "name", str(p, "name"), "generic_name", str(p, "generic_name"),
                    "strength", str(p, "strength"), "pharmacy_name", str(tenant(str(s, "tenant")), "name"), "branch_name", str(branch, "name"),
                    "branch_address", str(branch, "address"), "selling_price", s.optDouble("selling_price", 0), "available_quantity", s.optDouble("quantity", 0),
                    "is_controlled", p.optBoolean("is_controlled"), "requires_prescription", p.optBoolean("requires_prescription")));
        }
        offers.sort(Comparator.comparing((JSONObject o) -> str(o, "name")).thenComparingDouble(o -> o.optDouble("selling_price", 0)));
        return obj("products", arr(top(offers, Math.min(80, intParam(q.get("limit"), 40)))), "total", offers.size());
    }

    private static boolean matches(JSONObject p, String term) {
        String text = (str(p, "name") + " " + str(p, "generic_name") + " " + str(p, "catalog_subcategory")).toLowerCase(Locale.ROOT);
        return term.isEmpty() || text.contains(term);
    }

    private void savePhoto(JSONObject owner, JSONObject b) {
        String data = firstNonBlank(str(b, "image_base64"), str(b, "photo_base64"), str(b, "image"));
        if (data.startsWith("data:")) data = data.substring(data.indexOf(',') + 1);
        if (data.isEmpty()) throw invalid("image_base64", "Choose a photo to upload.");
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            throw invalid("image_base64", "The photo could not be read.");
        }
        String mime = bytes.length > 12 && (bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xFF) == 0xD8 ? "image/jpeg"
                : bytes.length > 12 && (bytes[0] & 0xFF) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G' ? "image/png"
                : bytes.length > 12 && new String(bytes, 0, 4, UTF_8).equals("RIFF") && new String(bytes, 8, 4, UTF_8).equals("WEBP") ? "image/webp"
                : bytes.length > 12 && new String(bytes, 0, 4, UTF_8).equals("GIF8") ? "image/gif" : null;
        if (mime == null) throw invalid("image_base64", "The photo must be a JPEG, PNG, WebP or GIF image.");
        if (bytes.length > 5 * 1024 * 1024) throw invalid("image_base64", "The photo must be smaller than 5 MB.");
        put(owner, "photo_base64", Base64.getEncoder().encodeToString(bytes));
        put(owner, "photo_mime_type", mime);
        put(owner, "photo_updated_at", now());
    }

    // ---- Staff screens ----

    private Reply staffRoute(String method, String path, Map<String, String> q, JSONObject b, Staff s) {
        String t = s.slug();
        Matcher m;
        if (method.equals("POST")) {
            switch (path) {
                case "/api/v1/auth/logout":
                    tokens.remove(s.token());
                    return ok(obj("message", "Signed out."));
                case "/api/v1/customer/from-staff":
                    return ok(fromStaff(s.user()));
                case "/api/v1/mobile/staff/profile-photo":
                    savePhoto(s.user(), b);
                    return ok(obj("message", "Profile photo updated.", "photo_available", true));
                case "/api/v1/pharmaco/pos/native-sales":
                    return created(recordSale(s, b));
                default:
                    break;
            }
            if ((m = match("/api/v1/pharmaco/pos/sessions/(\\d+)/(force-close|reset-limit)", path)) != null) return ok(sessionAction(s, Long.parseLong(m.group(1)), m.group(2), b));
            if ((m = match("/api/v1/pharmaco/pos/historical/approvals/(\\d+)/(approve|reject)", path)) != null) return ok(decide(s, Long.parseLong(m.group(1)), m.group(2), b));
            throw fail(404, "Not found.");
        }
        if (!method.equals("GET")) throw fail(405, "This method is not supported here.");
        int limit = intParam(firstNonBlank(q.get("per_page"), q.get("limit")), 80);
        for (String[] list : LISTS) {
            if (list[0].equals(path)) return ok(obj(list[1], arr(map(top(sorted(tenantRows(list[2], t), "id"), limit), x -> copy(x, "tenant"))), "total", tenantRows(list[2], t).size()));
        }
        if ((m = match("/api/v1/pharmaco/finance/commercial/(profit-loss|balance-sheet|cash-flow|changes-in-equity|receivables)", path)) != null) {
            return ok(statement(m.group(1), t, range(q)));
        }
        LocalDate today = LocalDate.now();
        switch (path) {
            case "/api/v1/auth/me":
                return ok(obj("profile", staffProfile(s.user()), "tenant", tenantRef(t)));
            case "/api/v1/mobile/staff/business/overview":
                return ok(businessOverview(t, range(q)));
            case "/api/v1/mobile/staff/inventory/overview":
                return ok(inventoryOverview(t, range(q)));
            case "/api/v1/pharmaco/pos/native-sales": {
                List<JSONObject> todays = counted(salesOf(t, today, today));
                return ok(obj("sales", arr(map(top(salesOf(t, null, null), limit), this::saleRow)), "summary", obj("today_transactions", todays.size(),
                        "today_total", money(sum(todays, this::total)), "open_sessions", count(tenantRows("pos_sessions", t), x -> str(x, "status").equals("open")))));
            }
            case "/api/v1/pharmaco/sales": {
                LocalDate[] r = range(q);
                List<JSONObject> all = salesOf(t, r[0], r[1]), done = counted(all);
                Map<String, double[]> byMethod = new LinkedHashMap<>();
                for (JSONObject x : done) {
                    double[] v = byMethod.computeIfAbsent(str(x, "payment_method"), k -> new double[3]);
                    v[0]++;
                    v[1] += total(x);
                    v[2] += paid(x);
                }
                JSONArray payments = new JSONArray();
                byMethod.forEach((k, v) -> payments.put(obj("payment_method", k, "transactions", (int) v[0], "amount", money(v[1]), "amount_received", money(v[2]))));
                return ok(obj("sales", arr(map(top(all, limit), this::saleRow)), "payments", payments, "total", all.size(),
                        "summary", obj("start_date", r[0].toString(), "end_date", r[1].toString(), "transactions", done.size(), "total_amount", money(sum(done, this::total)),
                                "amount_received", money(sum(done, this::paid)), "voided", all.size() - done.size())));
            }
            case "/api/v1/pharmaco/insurance/sales-register": {
                LocalDate[] r = range(q);
                List<JSONObject> list = where(counted(salesOf(t, r[0], r[1])), x -> x.optLong("insurance_partner_id") > 0);
                return ok(obj("sales", arr(map(top(list, limit), x -> {
                    JSONObject row = saleRow(x);
                    put(row, "insurer_share", money(total(x) - paid(x)));
                    put(row, "patient_share", money(paid(x)));
                    return row;
                })), "summary", obj("transactions", list.size(), "total_amount", money(sum(list, this::total)), "insurer_share", money(sum(list, x -> total(x) - paid(x))))));
            }
            case "/api/v1/pharmaco/customers":
                return ok(obj("customers", arr(map(top(tenantRows("pos_customers", t), limit), this::customerRow))));
            case "/api/v1/pharmaco/customer-orders":
                return ok(obj("orders", arr(map(top(sorted(tenantRows("customer_orders", t), "created_at"), limit), this::orderSummary))));
            case "/api/v1/pharmaco/inventory/intelligence": {
                List<JSONObject> rows = map(tenantRows("pos_customers", t), this::customerRow);
                for (JSONObject row : rows) {
                    int purchases = row.optInt("purchases_count");
                    String last = str(row, "last_purchase_at");
                    long idle = last.isEmpty() ? -1 : ChronoUnit.DAYS.between(dateOf(last), today);
                    put(row, "days_since_last_purchase", idle < 0 ? null : idle);
                    put(row, "average_basket", purchases == 0 ? 0 : money(row.optDouble("total_spent") / purchases));
                    put(row, "segment", purchases == 0 ? "new" : idle > 30 ? "at_risk" : purchases >= 5 ? "loyal" : "active");
                }
                rows.sort(Comparator.comparingDouble((JSONObject x) -> x.optDouble("total_spent")).reversed());
                return ok(obj("customer_relationship_intelligence", arr(rows), "summary", obj("customers", rows.size(),
                        "loyal", count(rows, x -> str(x, "segment").equals("loyal")), "at_risk", count(rows, x -> str(x, "segment").equals("at_risk")))));
            }
            case "/api/v1/pharmaco/pos/sessions/admin": {
                List<JSONObject> list = tenantRows("pos_sessions", t);
                list.sort(Comparator.comparing((JSONObject x) -> str(x, "business_date")).thenComparingLong(x -> x.optLong("id")).reversed());
                List<JSONObject> rows = map(top(list, limit), x -> sessionRow(x, s.user()));
                return ok(obj("sessions", arr(rows), "summary", obj("total", list.size(), "open", count(list, x -> str(x, "status").equals("open")),
                        "closed", count(list, x -> !str(x, "status").equals("open")), "stuck", count(list, this::stuck))));
            }
            case "/api/v1/pharmaco/pos/historical/approvals": {
                List<JSONObject> list = sorted(tenantRows("historical_approvals", t), "created_at");
                list.sort(Comparator.comparing((JSONObject x) -> !str(x, "status").equals("pending")));
                return ok(obj("approvals", arr(map(top(list, limit), x -> approvalRow(x, s.user()))), "summary",
                        obj("pending", count(list, x -> str(x, "status").equals("pending")), "total", list.size())));
            }
            case "/api/v1/pharmaco/supplier-invoices":
                return ok(obj("supplier_invoices", arr(map(sorted(tenantRows("supplier_invoices", t), "invoice_date"), x -> {
                    JSONObject row = copy(x, "tenant");
                    double due = x.optDouble("amount", 0) - x.optDouble("paid_amount", 0);
                    put(row, "outstanding_amount", money(due));
                    put(row, "status", due <= 0 ? "paid" : dateOf(str(x, "due_date")).isBefore(today) ? "overdue" : x.optDouble("paid_amount", 0) > 0 ? "partially_paid" : "open");
                    return row;
                })), "summary", obj("outstanding", money(payablesAt(t, today)))));
            case "/api/v1/access-check/security/audit-timeline": {
                LocalDate[] r = range(q);
                List<JSONObject> list = sorted(where("audit_events", x -> str(x, "tenant").equals(t) && within(str(x, "occurred_at"), r[0], r[1])), "occurred_at");
                return ok(obj("events", arr(map(top(list, limit), x -> copy(x, "tenant"))), "total", list.size()));
            }
            case "/api/v1/pharmaco/accounting/overview": {
                List<JSONObject> todays = counted(salesOf(t, today, today));
                JSONObject summary = obj("cash_and_bank_balance", money(cashAt(t, today)), "receivables_outstanding", money(receivablesAt(t, today)),
                        "payables_outstanding", money(payablesAt(t, today)),
                        "sessions_with_cash_variance", count(tenantRows("pos_sessions", t), x -> Math.abs(sessionRow(x, s.user()).optDouble("variance_amount", 0)) > 0.005));
                for (String channel : List.of("cash", "momo", "card")) put(summary, channel + "_received_today", money(sum(todays, x -> str(x, "payment_method").equals(channel) ? paid(x) : 0)));
                return ok(obj("summary", summary));
            }
            case "/api/v1/pharmaco/accounting/journal-register":
                return ok(obj("data", arr(top(journals(t), limit))));
            case "/api/v1/pharmaco/finance/planning/overview": {
                LocalDate start = today.withDayOfMonth(1);
                List<JSONObject> month = counted(salesOf(t, start, today));
                double sales = sum(month, this::total), margin = sales == 0 ? 0 : (sales - sum(month, this::cost)) / sales, target = tenant(t).optDouble("monthly_sales_target", 0);
                double fixed = tenant(t).optDouble("monthly_fixed_costs", 0), forecast = sales / today.getDayOfMonth() * today.lengthOfMonth();
                return ok(obj("summary", obj("month", start.toString(), "month_to_date_sales", money(sales), "monthly_target", target, "target_achieved_percent", pct(sales, target),
                        "forecast_month_sales", money(forecast), "gross_margin_percent", money(margin * 100), "monthly_fixed_costs", fixed,
                        "break_even_sales", margin == 0 ? 0 : money(fixed / margin), "forecast_above_break_even", margin > 0 && forecast >= fixed / margin)));
            }
            case "/api/v1/pharmaco/finance/reports/readiness-health":
                return ok(readiness(t));
            case "/api/v1/pharmaco/inventory/movement-summary":
                return ok(movements(t, range(q)));
            case "/api/v1/hrm/employees": {
                List<JSONObject> list = tenantRows("employees", t);
                return ok(obj("employees", arr(map(list, x -> copy(x, "tenant"))), "count", list.size()));
            }
            case "/api/v1/hrm/b2/workforce/attendance": {
                List<JSONObject> list = sorted(tenantRows("attendance", t), "date");
                return ok(obj("attendance", arr(map(list, x -> copy(x, "tenant"))), "submitted", count(list, x -> str(x, "status").equals("submitted"))));
            }
            case "/api/v1/hrm/b2/payroll/overview": {
                List<JSONObject> runs = sorted(tenantRows("payroll_runs", t), "period_start");
                return ok(obj("runs", arr(map(runs, x -> copy(x, "tenant"))), "periods", arr(map(tenantRows("payroll_periods", t), x -> copy(x, "tenant"))),
                        "finance_posting_created", count(runs, x -> str(x, "status").equals("paid")) > 0));
            }
            case "/api/v1/hrm/organization":
                return ok(obj("departments", arr(map(tenantRows("departments", t), x -> copy(x, "tenant"))), "positions", arr(map(tenantRows("positions", t), x -> copy(x, "tenant"))),
                        "job_grades", arr(map(tenantRows("job_grades", t), x -> copy(x, "tenant"))), "branches", arr(map(tenantRows("branches", t), x -> copy(x, "tenant")))));
            case "/api/v1/hrm/b7/performance-learning/overview": {
                List<JSONObject> goals = tenantRows("performance_goals", t), reviews = tenantRows("performance_reviews", t), plans = tenantRows("development_plans", t);
                List<JSONObject> courses = tenantRows("courses", t), enrollments = tenantRows("course_enrollments", t);
                Predicate<JSONObject> active = x -> str(x, "status").equals("active");
                return ok(obj("summary", obj("active_goals", count(goals, active), "reviews_pending", count(reviews, x -> str(x, "status").equals("pending")),
                                "development_active", count(plans, active), "courses_active", count(courses, active), "enrollments_active", count(enrollments, active),
                                "certifications_valid", count(enrollments, x -> x.optBoolean("certified"))),
                        "goals", arr(map(goals, x -> copy(x, "tenant"))), "reviews", arr(map(reviews, x -> copy(x, "tenant"))),
                        "development_plans", arr(map(plans, x -> copy(x, "tenant"))), "courses", arr(map(courses, x -> copy(x, "tenant"))),
                        "enrollments", arr(map(enrollments, x -> copy(x, "tenant"))), "cycles", arr(map(tenantRows("review_cycles", t), x -> copy(x, "tenant"))),
                        "employees", arr(map(tenantRows("employees", t), x -> copy(x, "tenant")))));
            }
            case "/api/v1/access-check/security/users":
                return ok(obj("users", arr(map(where("staff", u -> contains(u.optJSONArray("tenants"), t)), u -> obj("id", u.optLong("id"), "name", str(u, "name"),
                        "email", str(u, "email"), "phone", str(u, "phone"), "role", str(u, "role"), "status", "active", "two_factor", str(u, "two_factor"),
                        "last_login_at", nz(str(u, "last_login_at")))))));
            case "/api/v1/pharmaco/profile": {
                JSONObject tenant = tenant(t);
                return ok(obj("data", obj("name", str(tenant, "name"), "slug", t, "tin", str(tenant, "tin"), "address", str(tenant, "address"), "phone", str(tenant, "phone"),
                        "email", str(tenant, "email"), "currency", str(tenant, "currency"), "branches", tenantRows("branches", t).size(),
                        "staff_users", where("staff", u -> contains(u.optJSONArray("tenants"), t)).size(), "market", str(tenant.optJSONObject("market"), "name"))));
            }
            case "/api/v1/localization/context": {
                JSONObject tenant = tenant(t);
                JSONArray codes = tenant.optJSONArray("languages");
                return ok(obj("selected_language", str(tenant, "selected_language"), "language_source", str(tenant, "language_source"),
                        "market", copy(tenant.optJSONObject("market")), "ip_policy", copy(tenant.optJSONObject("ip_policy")),
                        "supported_languages", arr(where("languages", l -> contains(codes, str(l, "code"))))));
            }
            case "/api/v1/ai-center/overview": {
                JSONArray recommendations = new JSONArray();
                for (JSONObject row : stockRows(t)) {
                    String status = str(row, "status");
                    if (status.equals("ok")) continue;
                    recommendations.put(obj("type", status.equals("expiring_soon") ? "expiry" : "reorder", "product_name", str(row, "name"), "branch_name", str(row, "branch_name"),
                            "quantity", row.opt("quantity"), "detail", status.equals("expiring_soon") ? "Sell first or return: expires " + str(row, "expiry_date")
                                    : "Reorder " + (int) Math.max(row.optDouble("reorder_level", 0) * 3 - row.optDouble("quantity", 0), 1) + " units"));
                }
                return ok(obj("agents", arr(map(tenantRows("ai_agents", t), x -> copy(x, "tenant"))), "recommendations", recommendations));
            }
            case "/api/v1/pharmacist-chat/conversations":
                return ok(obj("conversations", arr(map(sorted(tenantRows("conversations", t), "updated_at"), c -> {
                    JSONObject a = first("customers", x -> x.optLong("id") == c.optLong("account_id"));
                    return obj("id", c.optLong("id"), "customer_name", (str(a, "first_name") + " " + str(a, "last_name")).trim(), "pharmacist", str(c, "provider_name"),
                            "subject", str(c, "subject"), "status", str(c, "status"), "last_message_preview", str(c, "last_message_preview"), "updated_at", str(c, "updated_at"));
                }))));
            case "/api/v1/corporate-mail/overview": {
                List<JSONObject> mail = sorted(tenantRows("mail_messages", t), "received_at");
                Map<String, int[]> folders = new LinkedHashMap<>();
                for (JSONObject x : mail) {
                    int[] v = folders.computeIfAbsent(str(x, "folder"), k -> new int[2]);
                    v[0]++;
                    if (!x.optBoolean("read")) v[1]++;
                }
                JSONArray folderRows = new JSONArray();
                folders.forEach((k, v) -> folderRows.put(obj("name", k, "messages", v[0], "unread", v[1])));
                return ok(obj("messages", arr(map(mail, x -> copy(x, "tenant"))), "folders", folderRows));
            }
            default:
                throw fail(404, "Not found.");
        }
    }

    private JSONObject businessOverview(String t, LocalDate[] r) {
        LocalDate today = LocalDate.now();
        List<JSONObject> sales = counted(salesOf(t, r[0], r[1]));
        long days = ChronoUnit.DAYS.between(r[0], r[1]) + 1;
        double revenue = sum(sales, this::total), cost = sum(sales, this::cost), opex = expenses(t, r[0], r[1]);
        double previous = sum(counted(salesOf(t, r[0].minusDays(days), r[0].minusDays(1))), this::total);
        JSONObject byMethod = new JSONObject();
        for (JSONObject x : sales) put(byMethod, str(x, "payment_method"), money(byMethod.optDouble(str(x, "payment_method"), 0) + total(x)));
        JSONArray daily = new JSONArray();
        for (LocalDate d = r[0]; !d.isAfter(r[1]); d = d.plusDays(1)) {
            List<JSONObject> day = counted(salesOf(t, d, d));
            daily.put(obj("date", d.toString(), "value", money(sum(day, this::total)), "transactions", day.size()));
        }
        JSONObject stock = stockSummary(t);
        List<JSONObject> sessions = tenantRows("pos_sessions", t);
        List<JSONObject> insured = new ArrayList<>(sales);
        insured.removeIf(x -> x.optLong("insurance_partner_id") == 0);
        int pending = count(tenantRows("historical_approvals", t), x -> str(x, "status").equals("pending"));
        int openSessions = count(sessions, x -> str(x, "status").equals("open")), stuckSessions = count(sessions, this::stuck);
        int openOrders = count(tenantRows("customer_orders", t), o -> !List.of("completed", "cancelled").contains(str(o, "status")));
        int openConversations = count(tenantRows("conversations", t), c -> str(c, "status").equals("open"));
        int users = where("staff", u -> contains(u.optJSONArray("tenants"), t)).size(), employees = tenantRows("employees", t).size();
        JSONObject salesBlock = obj("total_amount", money(revenue), "transactions", sales.size(), "average_sale", sales.isEmpty() ? 0 : money(revenue / sales.size()),
                "units_sold", money(sum(sales, this::units)), "cost_of_sales", money(cost), "gross_profit", money(revenue - cost),
                "gross_margin_percent", pct(revenue - cost, revenue), "previous_period_total", money(previous), "change_percent", pct(revenue - previous, previous),
                "by_payment_method", byMethod);
        JSONArray kpis = new JSONArray();
        kpi(kpis, "sales_total", "Sales", revenue, "money");
        kpi(kpis, "transactions", "Transactions", sales.size(), "count");
        kpi(kpis, "gross_profit", "Gross profit", revenue - cost, "money");
        kpi(kpis, "inventory_value", "Stock value", stock.optDouble("inventory_value"), "money");
        kpi(kpis, "low_stock_count", "Low or out of stock", stock.optInt("low_stock_count") + stock.optInt("out_of_stock_count"), "count");
        kpi(kpis, "open_sessions", "Open POS sessions", openSessions, "count");
        JSONObject result = obj("tenant", tenantRef(t), "period", obj("start_date", r[0].toString(), "end_date", r[1].toString(), "days", days),
                "generated_at", now(), "kpis", kpis, "sales", salesBlock, "stock", stock, "daily_sales", daily, "top_products", topProducts(sales, 5));
        put(result, "pos", obj("sales_total", money(revenue), "transactions", sales.size(), "average_sale", salesBlock.opt("average_sale"),
                "open_sessions", openSessions, "stuck_sessions", stuckSessions, "pending_approvals", pending, "open_customer_orders", openOrders));
        JSONObject inventory = copy(stock);
        put(inventory, "units_sold", salesBlock.opt("units_sold"));
        put(inventory, "cost_of_goods_sold", money(cost));
        put(result, "inventory", inventory);
        put(result, "procurement", obj("purchase_orders_awaiting_approval", count(tenantRows("purchase_orders", t), x -> str(x, "status").equals("pending_approval")),
                "open_purchase_orders", count(tenantRows("purchase_orders", t), x -> !str(x, "status").equals("received")), "suppliers", tenantRows("suppliers", t).size(),
                "payables_outstanding", money(payablesAt(t, today)),
                "overdue_invoices", count(tenantRows("supplier_invoices", t), x -> x.optDouble("amount", 0) > x.optDouble("paid_amount", 0) && dateOf(str(x, "due_date")).isBefore(today))));
        put(result, "insurance", obj("insured_sales", insured.size(), "insured_sales_total", money(sum(insured, this::total)),
                "insurer_share", money(sum(insured, x -> total(x) - paid(x))), "patient_share", money(sum(insured, this::paid)),
                "partners", tenantRows("insurance_partners", t).size(), "open_claims", count(tenantRows("insurance_claims", t), x -> !str(x, "status").equals("paid"))));
        put(result, "finance", obj("revenue", money(revenue), "cost_of_sales", money(cost), "gross_profit", money(revenue - cost), "operating_expenses", money(opex),
                "net_income", money(revenue - cost - opex), "cash_collected", money(sum(sales, this::paid)), "receivables_outstanding", money(receivablesAt(t, r[1])),
                "payables_outstanding", money(payablesAt(t, r[1]))));
        put(result, "reports", obj("sales_total", money(revenue), "transactions", sales.size(), "units_sold", salesBlock.opt("units_sold"),
                "audit_events", count(tenantRows("audit_events", t), x -> within(str(x, "occurred_at"), r[0], r[1]))));
        put(result, "hrm", obj("employees", employees, "attendance_submitted", count(tenantRows("attendance", t), x -> str(x, "status").equals("submitted")),
                "leave_requests_submitted", count(tenantRows("leave_requests", t), x -> str(x, "status").equals("submitted")),
                "payroll_runs_open", count(tenantRows("payroll_runs", t), x -> !str(x, "status").equals("paid"))));
        put(result, "admin", obj("users", users, "two_factor_users", count(where("staff", u -> contains(u.optJSONArray("tenants"), t)), u -> str(u, "two_factor").equals("required")),
                "notifications", tenantRows("notifications", t).size(), "pending_approvals", pending));
        put(result, "messaging", obj("open_conversations", openConversations, "unread_mail", count(tenantRows("mail_messages", t), x -> !x.optBoolean("read"))));
        put(result, "more", obj("insurance_partners", tenantRows("insurance_partners", t).size(), "employees", employees, "users", users, "open_conversations", openConversations));
        return result;
    }

    private static void kpi(JSONArray kpis, String key, String label, double value, String format) {
        kpis.put(obj("key", key, "label", label, "value", money(value), "format", format));
    }

    private JSONArray topProducts(List<JSONObject> sales, int n) {
        Map<Long, double[]> byProduct = new HashMap<>();
        for (JSONObject sale : sales) for (JSONObject it : items(sale)) {
            double[] v = byProduct.computeIfAbsent(it.optLong("product_id"), k -> new double[2]);
            v[0] += it.optDouble("quantity", 0);
            v[1] += it.optDouble("quantity", 0) * it.optDouble("unit_price", 0);
        }
        List<JSONObject> rows = new ArrayList<>();
        byProduct.forEach((id, v) -> rows.add(obj("product_id", id, "name", str(byId("products", id), "name"), "quantity_sold", money(v[0]), "revenue", money(v[1]))));
        rows.sort(Comparator.comparingDouble((JSONObject x) -> x.optDouble("revenue")).reversed());
        return arr(top(rows, n));
    }

    private JSONObject inventoryOverview(String t, LocalDate[] r) {
        JSONArray trend = new JSONArray();
        for (LocalDate d = r[0]; !d.isAfter(r[1]); d = d.plusDays(1)) trend.put(obj("date", d.toString(), "value", money(stockValueAt(t, d))));
        List<JSONObject> sales = counted(salesOf(t, r[0], r[1])), rows = stockRows(t);
        JSONObject summary = stockSummary(t);
        double opening = stockValueAt(t, r[0].minusDays(1)), closing = stockValueAt(t, r[1]);
        put(summary, "units_sold", money(sum(sales, this::units)));
        put(summary, "cost_of_goods_sold", money(sum(sales, this::cost)));
        put(summary, "opening_value", money(opening));
        put(summary, "closing_value", money(closing));
        put(summary, "value_change", money(closing - opening));
        return obj("tenant", tenantRef(t), "period", obj("start_date", r[0].toString(), "end_date", r[1].toString()), "generated_at", now(), "summary", summary,
                "trend", trend, "daily_trend", trend, "value_trend", trend, "items", arr(rows),
                "low_stock", arr(where(rows, x -> List.of("low_stock", "out_of_stock").contains(str(x, "status")))),
                "expiring_soon", arr(where(rows, ReplacementBackend::expiresSoon)), "top_movers", topProducts(sales, 5));
    }

    private List<JSONObject> stockRows(String t) {
        List<JSONObject> rows = map(tenantRows("stock", t), s -> {
            JSONObject p = byId("products", s.optLong("product_id"));
            double qty = s.optDouble("quantity", 0);
            String status = qty <= 0 ? "out_of_stock" : qty <= s.optDouble("reorder_level", 0) ? "low_stock"
                    : expiresSoon(s) ? "expiring_soon" : "ok";
            return obj("id", s.optLong("id"), "product_id", s.optLong("product_id"), "name", str(p, "name"), "branch_name", str(byId("branches", s.optLong("branch_id")), "name"),
                    "batch_number", str(s, "batch_number"), "quantity", qty, "reorder_level", s.optDouble("reorder_level", 0), "cost_price", s.optDouble("cost_price", 0),
                    "selling_price", s.optDouble("selling_price", 0), "stock_value", money(qty * s.optDouble("cost_price", 0)),
                    "retail_value", money(qty * s.optDouble("selling_price", 0)), "expiry_date", str(s, "expiry_date"), "status", status);
        });
        rows.sort(Comparator.comparing((JSONObject x) -> str(x, "name")).thenComparing(x -> str(x, "branch_name")));
        return rows;
    }

    private JSONObject stockSummary(String t) {
        List<JSONObject> rows = stockRows(t);
        double value = sum(rows, x -> x.optDouble("stock_value")), retail = sum(rows, x -> x.optDouble("retail_value"));
        return obj("inventory_value", money(value), "retail_value", money(retail), "potential_margin", money(retail - value), "sku_count", rows.size(),
                "units_on_hand", money(sum(rows, x -> x.optDouble("quantity"))), "low_stock_count", count(rows, x -> str(x, "status").equals("low_stock")),
                "out_of_stock_count", count(rows, x -> str(x, "status").equals("out_of_stock")),
                "expiring_soon_count", count(rows, ReplacementBackend::expiresSoon));
    }

    /** A stock line expiring within 60 days, whatever else its status says. */
    private static boolean expiresSoon(JSONObject row) {
        LocalDate expiry = dateOf(str(row, "expiry_date"));
        return expiry != null && !expiry.isAfter(LocalDate.now().plusDays(60));
    }

    private JSONObject movements(String t, LocalDate[] r) {
        JSONArray series = new JSONArray();
        for (LocalDate d = r[0]; !d.isAfter(r[1]); d = d.plusDays(1)) {
            List<JSONObject> day = counted(salesOf(t, d, d));
            series.put(obj("date", d.toString(), "units_sold", money(sum(day, this::units)), "cost_of_sales", money(sum(day, this::cost)),
                    "sales_value", money(sum(day, this::total)), "closing_stock_value", money(stockValueAt(t, d))));
        }
        List<JSONObject> sales = counted(salesOf(t, r[0], r[1]));
        return obj("series", series, "summary", obj("units_sold", money(sum(sales, this::units)), "cost_of_sales", money(sum(sales, this::cost)),
                "sales_value", money(sum(sales, this::total)), "opening_stock_value", money(stockValueAt(t, r[0].minusDays(1))), "closing_stock_value", money(stockValueAt(t, r[1]))));
    }

    private JSONObject customerRow(JSONObject c) {
        List<JSONObject> bought = counted(where("sales", x -> str(x, "tenant").equals(str(c, "tenant")) && x.optLong("customer_id") == c.optLong("id")));
        bought.sort(newest("created_at"));
        JSONObject row = copy(c, "tenant", "customer_account_id");
        put(row, "purchases_count", bought.size());
        put(row, "total_spent", money(sum(bought, this::total)));
        put(row, "balance_due", money(sum(bought, x -> total(x) - paid(x))));
        put(row, "last_purchase_at", bought.isEmpty() ? null : str(bought.get(0), "created_at"));
        put(row, "open_orders", count(where("customer_orders", o -> o.optLong("account_id") > 0 && o.optLong("account_id") == c.optLong("customer_account_id")),
                o -> !List.of("completed", "cancelled").contains(str(o, "status"))));
        return row;
    }

    private JSONObject readiness(String t) {
        LocalDate today = LocalDate.now();
        int stuck = count(tenantRows("pos_sessions", t), this::stuck);
        int pending = count(tenantRows("historical_approvals", t), x -> str(x, "status").equals("pending"));
        int overdue = count(tenantRows("supplier_invoices", t), x -> x.optDouble("amount", 0) > x.optDouble("paid_amount", 0) && dateOf(str(x, "due_date")).isBefore(today));
        List<JSONObject> open = counted(salesOf(t, null, null));
        open.removeIf(x -> total(x) - paid(x) <= 0.005);
        int drafts = count(tenantRows("insurance_claims", t), x -> str(x, "status").equals("draft"));
        JSONArray checks = new JSONArray();
        check(checks, "pos_sessions_closed", "POS sessions from earlier days are closed", stuck, stuck + " session(s) still open");
        check(checks, "historical_requests_decided", "Historical POS requests are decided", pending, pending + " request(s) waiting");
        check(checks, "supplier_invoices_current", "Supplier invoices are paid on time", overdue, overdue + " invoice(s) past due");
        check(checks, "sales_settled", "Sales are fully settled", open.size(), open.size() + " sale(s) with RWF " + money(sum(open, x -> total(x) - paid(x))) + " open");
        check(checks, "insurance_claims_submitted", "Insurance claims are submitted", drafts, drafts + " claim batch(es) in draft");
        int passing = 0;
        for (int i = 0; i < checks.length(); i++) if (checks.optJSONObject(i).optString("status").equals("ok")) passing++;
        return obj("summary", obj("checks", checks.length(), "passing", passing, "warnings", checks.length() - passing, "score_percent", pct(passing, checks.length())), "checks", checks);
    }

    private static void check(JSONArray checks, String key, String name, int problems, String detail) {
        checks.put(obj("key", key, "name", name, "status", problems == 0 ? "ok" : "warning", "issues", problems, "detail", problems == 0 ? "All clear" : detail));
    }

    private List<JSONObject> journals(String t) {
        List<JSONObject> rows = new ArrayList<>();
        Map<String, String> accounts = Map.of("cash", "Cash on hand", "momo", "Mobile money", "card", "Card clearing", "insurance", "Insurance receivable", "credit", "Trade receivables");
        for (JSONObject x : counted(salesOf(t, null, null))) {
            rows.add(obj("id", x.optLong("id"), "journal_number", "JV-" + str(x, "sale_number"), "date", str(x, "created_at").substring(0, 10), "description", "Sale " + str(x, "sale_number"),
                    "debit_account", accounts.getOrDefault(str(x, "payment_method"), "Trade receivables"), "credit_account", "Sales revenue", "amount", money(total(x)), "status", "posted"));
        }
        for (JSONObject e : tenantRows("expenses", t)) {
            rows.add(obj("id", e.optLong("id"), "journal_number", "JV-EXP-" + e.optLong("id"), "date", str(e, "date"), "description", str(e, "category"),
                    "debit_account", "Operating expenses", "credit_account", str(e, "paid_via").equals("bank") ? "Bank" : "Cash on hand", "amount", e.optDouble("amount", 0), "status", "posted"));
        }
        rows.sort(newest("date"));
        return rows;
    }

    private JSONObject statement(String kind, String t, LocalDate[] r) {
        LocalDate from = r[0], to = r[1];
        JSONObject period = obj("start_date", from.toString(), "end_date", to.toString());
        JSONArray lines = new JSONArray();
        switch (kind) {
            case "profit-loss": {
                List<JSONObject> sales = counted(salesOf(t, from, to));
                double revenue = sum(sales, this::total), cost = sum(sales, this::cost), opex = expenses(t, from, to);
                line(lines, "sales", "Sales", revenue);
                line(lines, "income", "Revenue", revenue);
                line(lines, "cost_of_sales", "Cost of sales", cost);
                line(lines, "gross_profit", "Gross profit", revenue - cost);
                line(lines, "operating_expenses", "Operating expenses", opex);
                line(lines, "expenses", "Total expenses", cost + opex);
                line(lines, "net_income", "Net income", revenue - cost - opex);
                return obj("data", obj("summary", lines, "lines", lines, "period", period), "period", period);
            }
            case "cash-flow": {
                double opening = cashAt(t, from.minusDays(1)), closing = cashAt(t, to);
                line(lines, "opening_balance", "Opening cash and bank", opening);
                line(lines, "operating_activities", "Net cash from operating activities", closing - opening);
                line(lines, "investing_activities", "Net cash from investing activities", 0);
                line(lines, "financing_activities", "Net cash from financing activities", 0);
                line(lines, "net_cash_change", "Net change in cash", closing - opening);
                line(lines, "closing_balance", "Closing cash and bank", closing);
                return obj("data", obj("summary", lines, "lines", lines, "period", period), "period", period);
            }
            case "receivables": {
                List<JSONObject> sales = counted(salesOf(t, from, to));
                sales.removeIf(x -> !List.of("credit", "insurance").contains(str(x, "payment_method")));
                double original = sum(sales, this::total), collected = sum(sales, this::paid);
                line(lines, "original", "Invoiced on credit or cover", original);
                line(lines, "collected", "Collected", collected);
                line(lines, "outstanding", "Outstanding", original - collected);
                return obj("data", obj("summary", lines, "lines", lines, "period", period,
                        "items", arr(map(where(sales, x -> total(x) - paid(x) > 0.005), this::saleRow))), "period", period);
            }
            case "balance-sheet": {
                double inventory = stockValueAt(t, to), cash = cashAt(t, to), receivable = receivablesAt(t, to), payable = payablesAt(t, to);
                double assets = inventory + cash + receivable;
                JSONObject summary = obj("inventory_asset", money(inventory), "cash_and_bank", money(cash), "trade_receivables", money(receivable),
                        "total_assets", money(assets), "trade_payables", money(payable), "total_liabilities", money(payable), "total_equity", money(assets - payable));
                for (String k : keys(summary)) line(lines, k, k.replace('_', ' '), summary.optDouble(k));
                return obj("data", obj("summary", summary, "lines", lines, "as_of", to.toString()), "period", period);
            }
            default: {
                double opening = equityAt(t, from.minusDays(1)), closing = equityAt(t, to);
                List<JSONObject> sales = counted(salesOf(t, from, to));
                double profit = sum(sales, this::total) - sum(sales, this::cost) - expenses(t, from, to);
                JSONObject summary = obj("opening_equity", money(opening), "profit_or_loss", money(profit), "other_movements", money(closing - opening - profit),
                        "closing_equity", money(closing));
                for (String k : keys(summary)) line(lines, k, k.replace('_', ' '), summary.optDouble(k));
                return obj("summary", summary, "data", obj("lines", lines, "period", period), "period", period);
            }
        }
    }

    private static void line(JSONArray lines, String key, String label, double amount) {
        double v = money(amount);
        lines.put(obj("key", key, "code", key, "line", key, "name", key, "label", label, "amount", v, "value", v, "total", v));
    }

    // ---- POS actions and sales ----

    private static boolean manager(JSONObject user) {
        return List.of("owner", "manager").contains(str(user, "role"));
    }

    private boolean stuck(JSONObject session) {
        return str(session, "status").equals("open") && dateOf(str(session, "business_date")).isBefore(LocalDate.now());
    }

    private JSONObject sessionRow(JSONObject x, JSONObject user) {
        List<JSONObject> sales = counted(where("sales", y -> y.optLong("pos_session_id") == x.optLong("id")));
        double expected = x.optDouble("opening_float_amount", 0) + sum(sales, y -> str(y, "payment_method").equals("cash") ? paid(y) : 0);
        String status = str(x, "status");
        boolean reset = x.optBoolean("reset_authorized");
        JSONObject row = obj("id", x.optLong("id"), "session_number", str(x, "session_number"), "business_date", str(x, "business_date"), "status", status,
                "cashier", person(x.optLong("cashier_id")), "branch", obj("id", x.optLong("branch_id"), "name", str(byId("branches", x.optLong("branch_id")), "name")),
                "opening_float_amount", x.optDouble("opening_float_amount", 0), "expected_cash_amount", money(expected), "sales_count", sales.size(),
                "sales_total", money(sum(sales, this::total)), "opened_at", nz(str(x, "opened_at")), "closed_at", nz(str(x, "closed_at")),
                "close_reason", nz(str(x, "close_reason")), "reset_authorized", reset, "stuck", stuck(x),
                "can_force_close", manager(user) && status.equals("open"), "can_reset_limit", manager(user) && !reset && !status.equals("open"));
        if (x.opt("declared_cash_amount") instanceof Number declared) {
            put(row, "declared_cash_amount", declared);
            put(row, "variance_amount", money(declared.doubleValue() - expected));
        }
        return row;
    }

    private JSONObject approvalRow(JSONObject x, JSONObject user) {
        return obj("id", x.optLong("id"), "status", str(x, "status"), "requester", person(x.optLong("requester_id")), "business_date", str(x, "business_date"),
                "branch", obj("id", x.optLong("branch_id"), "name", str(byId("branches", x.optLong("branch_id")), "name")), "request_reason", str(x, "request_reason"),
                "decision_notes", nz(str(x, "decision_notes")), "decided_by", x.optLong("decided_by") > 0 ? person(x.optLong("decided_by")) : null,
                "decided_at", nz(str(x, "decided_at")), "created_at", str(x, "created_at"),
                "can_decide", manager(user) && str(x, "status").equals("pending") && x.optLong("requester_id") != user.optLong("id"));
    }

    private JSONObject person(long staffId) {
        JSONObject u = byId("staff", staffId);
        return u == null ? null : obj("id", staffId, "name", str(u, "name"));
    }

    private JSONObject sessionAction(Staff s, long id, String action, JSONObject b) {
        JSONObject x = first("pos_sessions", y -> y.optLong("id") == id && str(y, "tenant").equals(s.slug()));
        if (x == null) throw fail(404, "POS session not found.");
        if (!manager(s.user())) throw fail(403, "Only an owner or a manager can change POS sessions.");
        String reason = str(b, "reason").trim();
        if (reason.length() < 10) throw invalid("reason", "Give a reason of at least 10 characters.");
        String message;
        if (action.equals("force-close")) {
            if (!str(x, "status").equals("open")) throw fail(422, "Only an open session can be force-closed.");
            put(x, "status", "closed");
            put(x, "closed_at", now());
            put(x, "closed_by", s.user().optLong("id"));
            put(x, "close_reason", reason);
            put(x, "next_session_authorized", b.optBoolean("authorize_next_session", false));
            message = "Session " + str(x, "session_number") + " was force-closed.";
        } else {
            if (x.optBoolean("reset_authorized")) throw fail(422, "Re-open access is already authorized for this session.");
            if (str(x, "status").equals("open")) throw fail(422, "The session is still open.");
            put(x, "reset_authorized", true);
            put(x, "reset_reason", reason);
            put(x, "reset_by", s.user().optLong("id"));
            message = "Re-open access authorized for session " + str(x, "session_number") + ".";
        }
        audit(s.slug(), "pos.session_" + action.replace('-', '_'), str(s.user(), "name"), message + " Reason: " + reason);
        return obj("message", message, "session", sessionRow(x, s.user()));
    }

    private JSONObject decide(Staff s, long id, String action, JSONObject b) {
        JSONObject x = first("historical_approvals", y -> y.optLong("id") == id && str(y, "tenant").equals(s.slug()));
        if (x == null) throw fail(404, "Historical POS request not found.");
        if (!manager(s.user())) throw fail(403, "Only an owner or a manager can decide historical POS requests.");
        if (x.optLong("requester_id") == s.user().optLong("id")) throw fail(403, "You cannot decide your own request.");
        if (!str(x, "status").equals("pending")) throw fail(422, "This request has already been " + str(x, "status") + ".");
        String notes = str(b, "decision_notes").trim();
        if (action.equals("reject") && notes.length() < 5) throw invalid("decision_notes", "Give a reason of at least 5 characters.");
        put(x, "status", action.equals("approve") ? "approved" : "rejected");
        put(x, "decision_notes", nz(notes));
        put(x, "decided_by", s.user().optLong("id"));
        put(x, "decided_at", now());
        JSONObject reply = obj("approval", approvalRow(x, s.user()));
        if (action.equals("approve")) {
            String code = String.format("%06d", random.nextInt(1_000_000));
            put(x, "approval_code", code);
            put(reply, "approval_code", code);
            put(reply, "message", "Historical access approved for " + str(x, "business_date") + ".");
        } else {
            put(reply, "message", "Historical access request rejected.");
        }
        audit(s.slug(), "pos.historical_" + str(x, "status"), str(s.user(), "name"), "Request " + id + " for " + str(x, "business_date") + " " + str(x, "status") + ".");
        return reply;
    }

    /** Records a sale at the counter (the app itself only reads sales). */
    private JSONObject recordSale(Staff s, JSONObject b) {
        String t = s.slug();
        long branchId = b.optLong("branch_id", 0);
        JSONObject branch = first("branches", x -> str(x, "tenant").equals(t) && (branchId == 0 || x.optLong("id") == branchId));
        if (branch == null) throw invalid("branch_id", "Choose a branch of this business.");
        JSONObject session = first("pos_sessions", x -> x.optLong("branch_id") == branch.optLong("id") && str(x, "status").equals("open")
                && LocalDate.now().equals(dateOf(str(x, "business_date"))));
        if (session == null) throw fail(422, "Open a POS session for " + str(branch, "name") + " first.");
        String method = firstNonBlank(str(b, "payment_method"), "cash");
        if (!List.of("cash", "momo", "card", "insurance", "credit").contains(method)) throw invalid("payment_method", "Choose cash, momo, card, insurance or credit.");
        JSONArray in = b.optJSONArray("items"), items = new JSONArray();
        if (in == null || in.length() == 0) throw invalid("items", "Add at least one item.");
        List<JSONObject[]> moves = new ArrayList<>();
        double total = 0;
        for (int i = 0; i < in.length(); i++) {
            JSONObject it = in.optJSONObject(i) == null ? new JSONObject() : in.optJSONObject(i);
            double qty = it.optDouble("quantity", 0);
            JSONObject stock = first("stock", x -> x.optLong("branch_id") == branch.optLong("id") && x.optLong("product_id") == it.optLong("product_id"));
            if (stock == null) throw invalid("items", "Product " + it.optLong("product_id") + " is not stocked at " + str(branch, "name") + ".");
            String name = str(byId("products", it.optLong("product_id")), "name");
            if (qty <= 0 || qty != Math.floor(qty)) throw invalid("items", "Enter a whole quantity above zero for " + name + ".");
            if (qty > stock.optDouble("quantity", 0)) throw invalid("items", "Only " + (long) stock.optDouble("quantity", 0) + " left of " + name + ".");
            items.put(obj("product_id", it.optLong("product_id"), "quantity", qty, "unit_price", stock.optDouble("selling_price", 0)));
            moves.add(new JSONObject[] {stock, obj("quantity", qty)});
            total += qty * stock.optDouble("selling_price", 0);
        }
        long id = nextId++;
        JSONObject sale = obj("id", id, "sale_number", "S-" + id, "tenant", t, "branch_id", branch.optLong("id"), "cashier_id", s.user().optLong("id"),
                "pos_session_id", session.optLong("id"), "payment_method", method, "status", "completed", "created_at", now(), "items", items);
        if (b.optLong("customer_id") > 0) put(sale, "customer_id", b.optLong("customer_id"));
        double paid = total;
        if (method.equals("insurance")) {
            JSONObject partner = first("insurance_partners", x -> str(x, "tenant").equals(t) && (b.optLong("insurance_partner_id") == 0 || x.optLong("id") == b.optLong("insurance_partner_id")));
            if (partner == null) throw invalid("insurance_partner_id", "Choose an insurance partner of this business.");
            put(sale, "insurance_partner_id", partner.optLong("id"));
            paid = money(total * (100 - partner.optDouble("cover_percent", 0)) / 100);
        } else if (method.equals("credit")) {
            paid = 0;
        }
        put(sale, "amount_paid", paid);
        put(sale, "payment_status", paid >= total ? "paid" : paid > 0 ? "partial" : "unpaid");
        for (JSONObject[] move : moves) put(move[0], "quantity", move[0].optDouble("quantity", 0) - move[1].optDouble("quantity", 0));
        add("sales", sale);
        audit(t, "pos.sale_completed", str(s.user(), "name"), "Sale " + str(sale, "sale_number") + " of RWF " + money(total) + ".");
        return obj("message", "Sale " + str(sale, "sale_number") + " completed.", "sale", saleRow(sale));
    }

    private JSONObject saleRow(JSONObject x) {
        JSONObject customer = first("pos_customers", c -> c.optLong("id") == x.optLong("customer_id") && str(c, "tenant").equals(str(x, "tenant")));
        JSONObject partner = byId("insurance_partners", x.optLong("insurance_partner_id"));
        return obj("id", x.optLong("id"), "sale_number", str(x, "sale_number"), "status", str(x, "status"), "created_at", str(x, "created_at"),
                "branch_name", str(byId("branches", x.optLong("branch_id")), "name"), "cashier_name", str(byId("staff", x.optLong("cashier_id")), "name"),
                "customer_name", customer == null ? "Walk-in customer" : str(customer, "name"), "payment_method", str(x, "payment_method"),
                "payment_status", str(x, "payment_status"), "insurance_partner", partner == null ? null : str(partner, "name"), "items_count", items(x).size(),
                "total_amount", money(total(x)), "amount_paid", money(paid(x)), "balance_due", money(total(x) - paid(x)));
    }

    // ---- Sums over sales, stock and books ----

    /** Sales of a tenant, newest first, within [from, to] when from is given; voided ones included. */
    private List<JSONObject> salesOf(String t, LocalDate from, LocalDate to) {
        return sorted(where("sales", x -> str(x, "tenant").equals(t) && within(str(x, "created_at"), from, to)), "created_at");
    }

    private static List<JSONObject> counted(List<JSONObject> sales) {
        return where(sales, x -> !str(x, "status").equals("voided"));
    }

    private static List<JSONObject> items(JSONObject sale) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = sale.optJSONArray("items");
        for (int i = 0; a != null && i < a.length(); i++) out.add(a.optJSONObject(i));
        return out;
    }

    private double total(JSONObject sale) {
        return sum(items(sale), it -> it.optDouble("quantity", 0) * it.optDouble("unit_price", 0));
    }

    private double paid(JSONObject sale) {
        return sale.optDouble("amount_paid", total(sale));
    }

    private double units(JSONObject sale) {
        return sum(items(sale), it -> it.optDouble("quantity", 0));
    }

    private double cost(JSONObject sale) {
        return sum(items(sale), it -> {
            JSONObject stock = first("stock", s -> s.optLong("branch_id") == sale.optLong("branch_id") && s.optLong("product_id") == it.optLong("product_id"));
            return it.optDouble("quantity", 0) * (stock == null ? 0 : stock.optDouble("cost_price", 0));
        });
    }

    /** Stock value at cost at the end of a day: today's stock plus what was sold after that day. */
    private double stockValueAt(String t, LocalDate day) {
        double value = sum(tenantRows("stock", t), s -> s.optDouble("quantity", 0) * s.optDouble("cost_price", 0));
        return value + sum(counted(salesOf(t, day.plusDays(1), LocalDate.MAX.minusDays(1))), this::cost);
    }

    private double expenses(String t, LocalDate from, LocalDate to) {
        return sum(where("expenses", e -> str(e, "tenant").equals(t) && within(str(e, "date"), from, to)), e -> e.optDouble("amount", 0));
    }

    private double cashAt(String t, LocalDate day) {
        return tenant(t).optDouble("opening_cash", 0) + sum(counted(salesOf(t, LocalDate.MIN.plusDays(1), day)), this::paid) - expenses(t, LocalDate.MIN.plusDays(1), day);
    }

    private double receivablesAt(String t, LocalDate day) {
        return sum(counted(salesOf(t, LocalDate.MIN.plusDays(1), day)), x -> total(x) - paid(x));
    }

    private double payablesAt(String t, LocalDate day) {
        return sum(where("supplier_invoices", x -> str(x, "tenant").equals(t) && within(str(x, "invoice_date"), LocalDate.MIN.plusDays(1), day)),
                x -> x.optDouble("amount", 0) - x.optDouble("paid_amount", 0));
    }

    private double equityAt(String t, LocalDate day) {
        return stockValueAt(t, day) + cashAt(t, day) + receivablesAt(t, day) - payablesAt(t, day);
    }

    private void audit(String tenant, String event, String actor, String description) {
        add("audit_events", obj("id", nextId++, "tenant", tenant, "event", event, "actor", actor, "description", description, "occurred_at", now()));
    }

    // ---- Small helpers ----

    private JSONObject tenant(String slug) {
        return first("tenants", x -> str(x, "slug").equals(slug));
    }

    private List<JSONObject> tenantRows(String table, String t) {
        return where(table, x -> str(x, "tenant").equals(t));
    }

    private List<JSONObject> where(String table, Predicate<JSONObject> test) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = db.optJSONArray(table);
        for (int i = 0; a != null && i < a.length(); i++) if (a.optJSONObject(i) != null && test.test(a.optJSONObject(i))) out.add(a.optJSONObject(i));
        return out;
    }

    private static List<JSONObject> where(List<JSONObject> list, Predicate<JSONObject> test) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject x : list) if (test.test(x)) out.add(x);
        return out;
    }

    private JSONObject first(String table, Predicate<JSONObject> test) {
        List<JSONObject> found = where(table, test);
        return found.isEmpty() ? null : found.get(0);
    }

    private JSONObject byId(String table, long id) {
        return first(table, x -> x.optLong("id") == id);
    }

    private JSONObject add(String table, JSONObject row) {
        if (db.optJSONArray(table) == null) put(db, table, new JSONArray());
        db.optJSONArray(table).put(row);
        return row;
    }

    private static Comparator<JSONObject> newest(String key) {
        return (a, b) -> str(b, key).compareTo(str(a, key));
    }

    private static List<JSONObject> sorted(List<JSONObject> list, String key) {
        list.sort(key.equals("id") ? Comparator.comparingLong((JSONObject x) -> x.optLong("id")) : newest(key));
        return list;
    }

    private static <T> List<T> top(List<T> list, int n) {
        return new ArrayList<>(list.subList(0, Math.max(0, Math.min(n, list.size()))));
    }

    private static List<JSONObject> map(List<JSONObject> list, Function<JSONObject, JSONObject> f) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject x : list) out.add(f.apply(x));
        return out;
    }

    private static int count(List<JSONObject> list, Predicate<JSONObject> test) {
        return where(list, test).size();
    }

    private static double sum(List<JSONObject> list, ToDoubleFunction<JSONObject> f) {
        double total = 0;
        for (JSONObject x : list) total += f.applyAsDouble(x);
        return total;
    }

    private static JSONArray arr(List<JSONObject> list) {
        JSONArray a = new JSONArray();
        for (JSONObject x : list) a.put(x);
        return a;
    }

    private static boolean contains(JSONArray a, String value) {
        for (int i = 0; a != null && i < a.length(); i++) if (a.optString(i).equals(value)) return true;
        return false;
    }

    private static List<String> keys(JSONObject o) {
        List<String> out = new ArrayList<>();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) out.add(it.next());
        return out;
    }

    private static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) put(o, (String) keysAndValues[i], keysAndValues[i + 1]);
        return o;
    }

    /** JSONObject.put without the checked exception; a null value leaves the key out. */
    private static JSONObject put(JSONObject o, String key, Object value) {
        try {
            return o.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(key + ": " + e.getMessage(), e);
        }
    }

    private static JSONObject parse(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /** A detached copy of a record, without the given keys and without JSON nulls. */
    private static JSONObject copy(JSONObject o, String... drop) {
        JSONObject c = o == null ? new JSONObject() : parse(o.toString());
        for (String k : drop) c.remove(k);
        for (String k : keys(c)) if (c.isNull(k)) c.remove(k);
        return c;
    }

    private static JSONArray copy(JSONArray a) {
        return parse(obj("a", a).toString()).optJSONArray("a");
    }

    /** The string value of a key; "" when it is missing or JSON null. */
    private static String str(JSONObject o, String key) {
        Object v = o == null ? null : o.opt(key);
        return v == null || v == JSONObject.NULL ? "" : String.valueOf(v);
    }

    private static String nz(String s) {
        return s == null || s.isEmpty() ? null : s;
    }

    private static String firstNonBlank(String... values) {
        for (String v : values) if (v != null && !v.isBlank()) return v;
        return "";
    }

    private static String required(JSONObject b, String field) {
        if (str(b, field).isBlank()) throw invalid(field, "The " + field.replace('_', ' ') + " field is required.");
        return str(b, field);
    }

    private static int intParam(String value, int fallback) {
        try {
            return Math.max(1, Math.min(200, Integer.parseInt(value.trim())));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    /** yyyy-MM-dd or an ISO-8601 time; only the first 10 characters count. */
    private static LocalDate dateOf(String s) {
        try {
            return LocalDate.parse(s.trim().substring(0, 10));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean within(String date, LocalDate from, LocalDate to) {
        LocalDate d = dateOf(date);
        return from == null || d != null && !d.isBefore(from) && !d.isAfter(to);
    }

    /** start_date/end_date (or from/to, date_from/date_to); defaults to this month up to today. */
    private static LocalDate[] range(Map<String, String> q) {
        String start = firstNonBlank(q.get("start_date"), q.get("from"), q.get("date_from")), end = firstNonBlank(q.get("end_date"), q.get("to"), q.get("date_to"));
        LocalDate to = end.isEmpty() ? LocalDate.now() : dateOf(end);
        if (to == null) throw invalid("end_date", "The end date must be a date such as 2026-09-20.");
        LocalDate from = start.isEmpty() ? to.withDayOfMonth(1) : dateOf(start);
        if (from == null) throw invalid("start_date", "The start date must be a date such as 2026-09-20.");
        if (end.isEmpty() && to.isBefore(from)) to = from;
        if (to.isBefore(from)) throw invalid("end_date", "The end date must be on or after the start date.");
        if (ChronoUnit.DAYS.between(from, to) > 366) throw invalid("end_date", "Choose a date range of at most 367 days.");
        return new LocalDate[] {from, to};
    }

    private static double money(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static double pct(double part, double whole) {
        return whole == 0 ? 0 : money(part * 100 / whole);
    }

    private String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    private static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }
}
