/*
 * Stand-in for the GradsGate backend, which can't be had here:
 * an in-memory HTTP server for tests and local runs.
 * This file: the server, its in-memory state and the dispatch table of every endpoint.
 */
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;

import standin.backend.Http.Fail;
import standin.backend.Http.Part;
import standin.backend.Http.Raw;
import standin.backend.Http.Req;

public class Backend {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final int PAGE = 10;
    /** post type names as the app sends them, index = the post_type code it reads back ("1".."4"). */
    private static final List<String> TYPES = java.util.Arrays.asList("", "social", "job", "event", "academic");

    interface H {
        Object go(Req r) throws Exception;
    }

    private final HttpServer server;
    private final String base;
    private final List<Object[]> routes = new ArrayList<>();
    private int seq = 100;

    private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final List<Map<String, Object>> posts = new ArrayList<>();
    private final List<Map<String, Object>> comments = new ArrayList<>();
    private final List<Map<String, Object>> connections = new ArrayList<>();
    private final List<Map<String, Object>> messages = new ArrayList<>();
    private final List<Map<String, Object>> notifications = new ArrayList<>();
    private final List<Map<String, Object>> groups = new ArrayList<>();
    private final List<Map<String, Object>> projects = new ArrayList<>();
    private final List<Map<String, Object>> donations = new ArrayList<>();
    private final List<Map<String, Object>> albums = new ArrayList<>();
    private final List<Map<String, Object>> photos = new ArrayList<>();
    private final List<Map<String, Object>> meetings = new ArrayList<>();
    /** "meetingId date time" -> id of the user who booked it. */
    private final Map<String, Object> bookings = new HashMap<>();
    private final Map<String, Part> uploads = new HashMap<>();
    private final Map<String, Map<String, Object>> linkedinCodes = new HashMap<>();
    private final Map<String, Map<String, Object>> linkedinTokens = new HashMap<>();
    private final Map<String, Map<String, Object>> facebookTokens = new HashMap<>();

    private Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
        seedContent();
        routes();
    }

    public static Backend start(int port) {
        try {
            Backend b = new Backend(port);
            b.server.start();
            return b;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the stand-in backend on port " + port, e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL, ending in /api/. */
    public String baseUrl() {
        return base;
    }

    public static void main(String[] args) {
        int port = args.length > 0 && !args[0].startsWith("--") ? Integer.parseInt(args[0]) : 8765;
        Backend b = start(port);
        for (int i = 0; i < args.length; i++) {
            if ("--seed".equals(args[i]) && i + 2 < args.length) {
                b.seedUser(args[i + 1], args[i + 2]);
                System.out.println("Seeded " + args[i + 1]);
            }
        }
        System.out.println(b.base);
    }

    /** Signs a user up through the sign-up path, then completes e-mail check and steps 2/3; returns a token. */
    public synchronized String seedUser(String email, String password) {
        Map<String, Object> u = signUp(email, password, password, "Demo", "User");
        u.put("isEmailVerified", true);
        u.put("step2", new LinkedHashMap<>());
        u.put("step3", new ArrayList<>());
        u.put("verified", true);
        return issue(u);
    }

    // ---- read methods for tests ----

    public synchronized List<Map<String, Object>> posts() {
        return new ArrayList<>(posts);
    }

    public synchronized List<Map<String, Object>> comments() {
        return new ArrayList<>(comments);
    }

    public synchronized List<Map<String, Object>> messages() {
        return new ArrayList<>(messages);
    }

    public synchronized List<Map<String, Object>> notifications() {
        return new ArrayList<>(notifications);
    }

    public synchronized List<Map<String, Object>> connections() {
        return new ArrayList<>(connections);
    }

    public synchronized Map<String, Object> userByEmail(String email) {
        return byEmail(email);
    }

    public synchronized List<Map<String, Object>> groups() {
        return new ArrayList<>(groups);
    }

    public synchronized List<Map<String, Object>> donations() {
        return new ArrayList<>(donations);
    }

    public synchronized Map<String, Object> bookings() {
        return new HashMap<>(bookings);
    }

    /** A group made by the user of this e-mail, holding one social post of this text; returns the group id. */
    public synchronized String seedGroup(String email, String name, String privacy, String postText) {
        Map<String, Object> u = byEmail(email);
        Map<String, String> members = new LinkedHashMap<>();
        members.put((String) u.get("id"), "member");
        String id = id();
        groups.add(map("id", id, "name", name, "description", "", "category", Seed.GROUP_CATEGORIES[0][0], "privacy", privacy,
                "image", "", "cover_image", "", "created_by", u.get("id"), "created_at", now(), "members", members));
        posts.add(map("id", id(), "user_id", u.get("id"), "type", "social", "body", postText, "created_at", now(), "group_id", id,
                "images", new ArrayList<String>(), "likes", new LinkedHashSet<String>(), "attendees", new LinkedHashSet<String>(),
                "applicants", new LinkedHashSet<String>(), "invited", new LinkedHashSet<String>(), "workshops", new ArrayList<Map<String, Object>>()));
        return id;
    }

    /** Facebook's login page: signs the member in and returns the access token that the Graph part of this stand-in knows. */
    public synchronized String facebookToken(String email, String first, String last) {
        String token = UUID.randomUUID().toString().replace("-", "");
        facebookTokens.put(token, map("id", "fb" + Integer.toHexString(email.toLowerCase().hashCode()), "email", email,
                "first_name", first, "last_name", last, "name", first + " " + last));
        return token;
    }

    /** Connects two users as if one had accepted the other's request. */
    public synchronized void connect(String email, String otherEmail) {
        connections.add(map("id", id(), "from", byEmail(email).get("id"), "to", byEmail(otherEmail).get("id"), "state", "accepted", "created_at", now()));
    }

    // ---- HTTP plumbing ----

    private void route(String method, String pattern, H h) {
        routes.add(new Object[]{method, pattern.split("/"), h});
    }

    private void handle(HttpExchange ex) throws IOException {
        Object out;
        int code = 200;
        try {
            Req r = Http.parse(ex);
            synchronized (this) {
                out = dispatch(r);
            }
        } catch (Fail f) {
            code = f.code;
            out = map("status", false, "message", f.getMessage());
        } catch (Exception e) {
            code = 500;
            out = map("status", false, "message", "Server error: " + e);
        }
        Raw raw = out instanceof Raw ? (Raw) out
                : new Raw(code, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        for (Map.Entry<String, String> h : raw.headers.entrySet()) ex.getResponseHeaders().add(h.getKey(), h.getValue());
        ex.getResponseHeaders().set("Content-Type", raw.type);
        ex.sendResponseHeaders(raw.code, raw.body.length == 0 ? -1 : raw.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(raw.body);
        }
    }

    private Object dispatch(Req r) throws Exception {
        String path = r.path.startsWith("/") ? r.path.substring(1) : r.path;
        if (path.endsWith("/")) path = path.substring(0, path.length() - 1);
        r.segs = path.split("/");
        boolean pathKnown = false;
        for (Object[] route : routes) {
            String[] pat = (String[]) route[1];
            if (!matches(pat, r.segs)) continue;
            pathKnown = true;
            if (!route[0].equals(r.method)) continue;
            for (int i = 0; i < pat.length; i++) {
                if (pat[i].equals("{t}")) {
                    r.token = Http.dec(r.segs[i]);
                    String id = tokens.get(r.token);
                    if (id == null) throw new Fail(401, "Your session has expired. Please sign in again.");
                    r.user = users.get(id);
                } else if (pat[i].equals("{x}")) {
                    r.params.put("{x}", Http.dec(r.segs[i]));
                }
            }
            return ((H) route[2]).go(r);
        }
        throw new Fail(pathKnown ? 405 : 404, pathKnown ? "Method not allowed." : "Not found.");
    }

    private static boolean matches(String[] pat, String[] segs) {
        if (pat.length != segs.length) return false;
        for (int i = 0; i < pat.length; i++) if (!pat[i].startsWith("{") && !pat[i].equals(segs[i])) return false;
        return true;
    }

    // ---- small helpers ----

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok(String message) {
        return map("status", true, "message", message);
    }

    static Map<String, Object> data(Object list) {
        return map("status", true, "data", list);
    }

    private String id() {
        return String.valueOf(++seq);
    }

    static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    static String s(Object o) {
        return o == null ? "" : o.toString();
    }

    @SuppressWarnings("unchecked")
    static <T> T g(Map<String, Object> m, String key) {
        return (T) m.get(key);
    }

    static Map<String, Object> find(List<Map<String, Object>> list, String id, String what) {
        if (id != null) for (Map<String, Object> m : list) if (id.equals(m.get("id"))) return m;
        throw new Fail(404, "This " + what + " does not exist.");
    }

    private Map<String, Object> user(String id) {
        Map<String, Object> u = id == null ? null : users.get(id);
        if (u == null) throw new Fail(404, "This user does not exist.");
        return u;
    }

    private Map<String, Object> byEmail(String email) {
        if (email != null && !email.trim().isEmpty()) {
            for (Map<String, Object> u : users.values()) if (email.trim().equalsIgnoreCase(s(u.get("email")))) return u;
        }
        return null;
    }

    static String full(Map<String, Object> u) {
        return (s(u.get("first_name")) + " " + s(u.get("last_name"))).trim();
    }

    static List<Map<String, Object>> page(List<Map<String, Object>> all, Req r) {
        int p = Math.max(1, parseInt(r.p("page"), 1));
        return all.subList(Math.min(all.size(), (p - 1) * PAGE), Math.min(all.size(), p * PAGE));
    }

    static Map<String, Object> pagination(List<?> all, Req r) {
        return map("total", all.size(), "page", Math.max(1, parseInt(r.p("page"), 1)), "items_per_page", PAGE,
                "page_count", Math.max(1, (all.size() + PAGE - 1) / PAGE));
    }

    static int parseInt(String v, int dflt) {
        try {
            return Integer.parseInt(v.trim());
        } catch (Exception e) {
            return dflt;
        }
    }

    private String upload(Part p, Req r) {
        String id = UUID.randomUUID().toString().replace("-", "");
        uploads.put(id, p);
        return r.root + "uploads/" + id;
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static String esc(String s) {
        return s(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static Raw page(String title, String body) {
        return Raw.html("<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>");
    }

    // ---- users, tokens, profile ----

    private Map<String, Object> signUp(String email, String password, String rePassword, String first, String last) {
        if (email == null || !email.contains("@")) throw new Fail(400, "Please enter a valid email address.");
        if (password == null || password.length() < 6) throw new Fail(400, "The password must have at least 6 characters.");
        if (rePassword != null && !rePassword.equals(password)) throw new Fail(400, "The passwords do not match.");
        if (first == null || first.isEmpty() || last == null || last.isEmpty()) throw new Fail(400, "first_name and last_name are required.");
        if (byEmail(email) != null) throw new Fail(409, "An account with this email already exists.");
        return newUser(email.trim().toLowerCase(), password, first, last, false);
    }

    private Map<String, Object> newUser(String email, String password, String first, String last, boolean emailVerified) {
        Map<String, Object> u = map("id", id(), "email", email, "password", password, "first_name", first, "last_name", last,
                "university_id", Seed.UNIVERSITY_ID, "verified", false, "isEmailVerified", emailVerified, "created_at", now(),
                "photo", null, "cover_photo", "", "resume_file", "");
        for (String k : new String[]{"education", "other_education", "experience", "languages", "social_links", "cv_pages"}) {
            u.put(k, new ArrayList<Map<String, Object>>());
        }
        Map<String, Integer> settings = new LinkedHashMap<>();
        for (String[] st : Seed.USER_SETTINGS) settings.put(st[0], 1);
        u.put("settings", settings);
        users.put((String) u.get("id"), u);
        return u;
    }

    private String issue(Map<String, Object> u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, (String) u.get("id"));
        return t;
    }

    private Map<String, Object> login(Map<String, Object> u) {
        return map("status", true, "token", issue(u), "university_id", u.get("university_id"), "message", "Welcome, " + u.get("first_name") + "!");
    }

    private String redirectUrl(Map<String, Object> u, Req r) {
        if (!Boolean.TRUE.equals(u.get("isEmailVerified"))) return r.root + "university/verify-email?mobile_token=" + enc(r.token);
        if (!Boolean.TRUE.equals(u.get("verified"))) {
            return continueRegistrationUrl(u, r);
        }
        return "";
    }

    private static String continueRegistrationUrl(Map<String, Object> u, Req r) {
        return r.root + "university/continue-registration/" + u.get("university_id") + "?mobile_token=" + enc(r.token);
    }

    private static String major(Map<String, Object> u) {
        List<Map<String, Object>> ed = g(u, "education");
        return ed.isEmpty() ? s(u.get("major_name")) : s(ed.get(ed.size() - 1).get("major_name"));
    }

    private static String batchOf(Map<String, Object> u) {
        List<Map<String, Object>> ed = g(u, "education");
        for (int i = ed.size() - 1; i >= 0; i--) {
            String end = s(ed.get(i).get("End_Date"));
            if (end.length() >= 4) return end.substring(0, 4);
        }
        return s(u.get("batch_of"));
    }

    private Map<String, Object> profile(Map<String, Object> u, Req r) {
        boolean own = u == r.user;
        List<Map<String, Object>> conns = new ArrayList<>();
        for (Map<String, Object> other : connected(u)) conns.add(connRow(other, r.user));
        String[] keys = {"mobile", "email", "cover_photo", "gender", "date_of_birth", "nationality_id", "country_id", "city_id"};
        Map<String, Object> pi = map("profile_id", u.get("id"), "status", "1", "user_level", "1", "is_demo", "0", "is_notable", "0",
                "first_name", u.get("first_name"), "last_name", u.get("last_name"), "photo", u.get("photo"));
        for (String k : keys) pi.put(k, s(u.get(k)));
        // the app reads a missing birth date as null; "" would be parsed as today
        if (s(u.get("date_of_birth")).isEmpty()) pi.put("date_of_birth", null);
        pi.put("time_zone", "UTC");
        pi.put("cv", u.get("resume_file"));
        pi.put("resume_file", u.get("resume_file"));
        pi.put("batch_of", batchOf(u));
        pi.put("nationality_name", s(Seed.name(Seed.NATIONALITIES, s(u.get("nationality_id")))));
        pi.put("country_name", s(Seed.name(Seed.COUNTRIES, s(u.get("country_id")))));
        pi.put("city_name", s(Seed.name(Seed.CITIES, s(u.get("city_id")))));
        pi.put("major_name", major(u));
        boolean resume = !s(u.get("resume_file")).isEmpty();
        String[] filled = {"photo", "mobile", "date_of_birth", "gender", "resume_file"};
        int n = 0;
        for (String k : filled) if (!s(u.get(k)).isEmpty()) n++;
        for (String k : new String[]{"education", "experience", "languages"}) if (!((List<?>) u.get(k)).isEmpty()) n++;
        return map("verified", u.get("verified"), "isEmailVerified", u.get("isEmailVerified"),
                "redirect_url", own ? redirectUrl(u, r) : "", "complete_percent", n * 100 / 8,
                "connection_status", own ? "" : connText(connNum(r.user, u)),
                "connections", map("list_of_connections", conns, "number_of_connections", String.valueOf(conns.size())),
                "personal_information", pi,
                "social_profile", map("id", u.get("id"), "uid", u.get("id"), "instagram", "", "social_links", u.get("social_links"),
                        "university_id", u.get("university_id")),
                "work_experience_information", u.get("experience"), "education_information", u.get("education"),
                "other_education_information", u.get("other_education"), "lang_details", u.get("languages"),
                "download_cv", map("status", resume, "error", resume ? "" : "No resume has been uploaded yet."));
    }

    // ---- connections ----

    private Map<String, Object> conn(Map<String, Object> a, Map<String, Object> b) {
        for (Map<String, Object> c : connections) {
            if (a.get("id").equals(c.get("from")) && b.get("id").equals(c.get("to"))
                    || b.get("id").equals(c.get("from")) && a.get("id").equals(c.get("to"))) return c;
        }
        return null;
    }

    /** 0 none, 1 connected, 2 request sent by a, 3 request received by a. */
    private int connNum(Map<String, Object> a, Map<String, Object> b) {
        Map<String, Object> c = conn(a, b);
        if (c == null) return 0;
        if ("accepted".equals(c.get("state"))) return 1;
        return a.get("id").equals(c.get("from")) ? 2 : 3;
    }

    static String connText(int num) {
        return new String[]{"Connect", "Connected", "Pending", "Accept"}[num];
    }

    private List<Map<String, Object>> connected(Map<String, Object> u) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> c : connections) {
            if (!"accepted".equals(c.get("state"))) continue;
            if (u.get("id").equals(c.get("from"))) l.add(users.get(c.get("to")));
            else if (u.get("id").equals(c.get("to"))) l.add(users.get(c.get("from")));
        }
        return l;
    }

    private Map<String, Object> connRow(Map<String, Object> other, Map<String, Object> me) {
        int num = connNum(me, other);
        return map("id", other.get("id"), "fullname", full(other), "photo", other.get("photo"), "batch_of", batchOf(other),
                "major", major(other), "connection_status", connText(num), "status", String.valueOf(num));
    }

    private Map<String, Object> colleague(Map<String, Object> other, Map<String, Object> me) {
        int num = connNum(me, other);
        return map("id", other.get("id"), "fullname", full(other), "photo", other.get("photo"), "major", major(other),
                "batch_of", batchOf(other), "connection_status", connText(num), "connection_status_num", String.valueOf(num));
    }

    // ---- notifications ----

    private void notify(Map<String, Object> to, Map<String, Object> from, String kind, Map<String, Object> post, String model, String text) {
        if (to == null || to == from) return;
        Map<String, Integer> settings = g(to, "settings");
        for (String[] st : Seed.USER_SETTINGS) if (st[2].equals(kind) && settings.get(st[0]) == 0) return;
        notifications.add(map("id", id(), "user_id", to.get("id"), "sender_id", from.get("id"),
                "post_id", post == null ? null : post.get("id"), "post_type", post == null ? "" : String.valueOf(TYPES.indexOf(post.get("type"))),
                "model_name", model, "body", text, "created_at", now(), "is_read", "0"));
    }

    // ---- posts ----

    private Map<String, Object> post(String id) {
        return find(posts, id, "post");
    }

    private Map<String, Object> comment(Map<String, Object> c, Map<String, Object> me) {
        Map<String, Object> a = users.get(c.get("user_id"));
        Set<String> likes = g(c, "likes");
        return map("id", c.get("id"), "body", c.get("body"), "created_at", c.get("created_at"), "likes_count", String.valueOf(likes.size()),
                "user_comment_like_status", likes.contains(me.get("id")), "owner_id", a.get("id"), "user_id", a.get("id"),
                "photo", a.get("photo"), "fullname", full(a), "gender", s(a.get("gender")), "is_admin", false,
                "batch_of", batchOf(a), "university_name", Seed.UNIVERSITY_NAME, "major", major(a));
    }

    private Map<String, Object> item(Map<String, Object> p, Req r, boolean allComments) {
        Map<String, Object> a = users.get(p.get("user_id"));
        String me = (String) r.user.get("id");
        List<Map<String, Object>> cs = new ArrayList<>();
        for (Map<String, Object> c : comments) if (p.get("id").equals(c.get("post_id"))) cs.add(comment(c, r.user));
        int count = cs.size();
        if (!allComments && cs.size() > 3) cs = new ArrayList<>(cs.subList(cs.size() - 3, cs.size()));
        List<String> images = g(p, "images");
        Set<String> likes = g(p, "likes"), attendees = g(p, "attendees"), applicants = g(p, "applicants");
        String type = (String) p.get("type");
        Map<String, Object> m = map("post_id", p.get("id"), "user_id", a.get("id"), "user_fname", a.get("first_name"),
                "user_lname", a.get("last_name"), "user_level", "1", "user_image", a.get("photo"), "gender", s(a.get("gender")),
                "batch_of", batchOf(a), "student_major_name", major(a), "user_university_name", Seed.UNIVERSITY_NAME,
                "post_type", String.valueOf(TYPES.indexOf(type)), "post_body", s(p.get("body")), "post_date", p.get("created_at"),
                "time_zone", "UTC", "post_image", images.isEmpty() ? "" : images.get(0), "post_images", images, "video_url", s(p.get("video_url")),
                "is_video", "1".equals(s(p.get("is_video"))) ? 1 : 0, "likes_count", String.valueOf(likes.size()), "comments_count", String.valueOf(count),
                "user_post_like_status", likes.contains(me), "is_admin", false, "highlighted", "0", "hasLink", false,
                "is_company_listing", "1".equals(s(p.get("is_company_listing"))), "is_workshop_listing", !this.<List<?>>g(p, "workshops").isEmpty(), "event_count", String.valueOf(attendees.size()),
                "shareLink", r.root + "posts/" + p.get("id"), "comments", cs, "group_id", s(p.get("group_id")));
        if ("job".equals(type)) {
            boolean applied = applicants.contains(me);
            m.putAll(map("job_title", s(p.get("job_title")), "company", s(p.get("company")),
                    "industry_name", s(Seed.name(Seed.INDUSTRIES, s(p.get("industry_id")))),
                    "role_name", s(Seed.name(Seed.ROLES, s(p.get("role_id")))), "job_type", s(p.get("job_type")),
                    "major_name", s(Seed.name(Seed.MAJORS, s(p.get("major_id")))), "email", s(p.get("email")),
                    "website", s(p.get("website")), "URL", s(p.get("website")), "lat", s(p.get("lat")), "long", s(p.get("lon")),
                    "require_resume", "1".equals(p.get("require_resume")) || "true".equals(p.get("require_resume")),
                    "event_status_num", applied ? "1" : "0", "event_status_txt", applied ? "Applied" : "Apply"));
        } else if ("event".equals(type)) {
            boolean going = attendees.contains(me);
            m.putAll(map("post_name", s(p.get("name")), "post_location", s(p.get("location")),
                    "post_start_date", dateTime(p.get("start_date"), p.get("start_time")),
                    "post_end_date", dateTime(p.get("end_date"), p.get("end_time")),
                    "lat", s(p.get("lat")), "long", s(p.get("lng")),
                    "event_status_num", going ? "1" : "0", "event_status_txt", going ? "Going" : "Join"));
        }
        return m;
    }

    /** "yyyy-MM-dd HH:mm:ss", as FeedItem parses it (the app sends the time as HH:mm). */
    static String dateTime(Object date, Object time) {
        String t = s(time).isEmpty() ? "00:00" : s(time);
        return ymd(s(date)) + " " + (t.length() == 5 ? t + ":00" : t);
    }

    private Map<String, Object> feed(Req r, String groupId, String type) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (int i = posts.size() - 1; i >= 0; i--) {
            Map<String, Object> p = posts.get(i);
            if (!s(p.get("group_id")).equals(s(groupId))) continue;
            if (type != null && !type.isEmpty() && !type.equals(p.get("type"))) continue;
            all.add(p);
        }
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> p : page(all, r)) items.add(item(p, r, false));
        return map("pagination", pagination(all, r), "posts", items);
    }

    private Object createPost(Req r) {
        String type = r.need("type");
        if (!TYPES.contains(type) || type.isEmpty()) throw new Fail(422, "Unknown post type: " + type + ".");
        if ("job".equals(type)) {
            r.need("job_title");
            r.need("company");
        } else if ("event".equals(type)) {
            r.need("name");
            r.need("start_date");
        } else {
            r.need("body");
        }
        String groupId = r.p("group_id");
        if (groupId != null && !groupId.isEmpty()) {
            Map<String, Object> grp = find(groups, groupId, "group");
            if (!"member".equals(members(grp).get(r.user.get("id")))) throw new Fail(403, "Only group members can post in this group.");
        }
        Map<String, Object> p = new LinkedHashMap<String, Object>(r.params);
        List<String> images = new ArrayList<>();
        for (Part f : r.files) images.add(upload(f, r));
        // an event's workshops come as fields workshops[i][name|url|start_date|end_date], i = 0, 1, ...
        List<Map<String, Object>> workshops = new ArrayList<>();
        for (int i = 0; "event".equals(type) && r.p("workshops[" + i + "][name]") != null; i++) {
            Map<String, Object> w = map("id", id());
            for (String k : new String[]{"name", "url", "start_date", "end_date"}) w.put(k, s(p.remove("workshops[" + i + "][" + k + "]")));
            workshops.add(w);
        }
        p.putAll(map("id", id(), "user_id", r.user.get("id"), "type", type, "created_at", now(), "group_id", s(groupId),
                "images", images, "likes", new LinkedHashSet<String>(), "attendees", new LinkedHashSet<String>(),
                "applicants", new LinkedHashSet<String>(), "invited", new LinkedHashSet<String>(),
                "workshops", workshops));
        posts.add(p);
        return map("status", true, "post", item(p, r, true));
    }

    private Object likePost(Req r) {
        Map<String, Object> p = post(r.need("post_id"));
        Set<String> likes = g(p, "likes");
        boolean liked = likes.add((String) r.user.get("id"));
        if (!liked) likes.remove(r.user.get("id"));
        else notify(users.get(p.get("user_id")), r.user, "like", p, "posts", full(r.user) + " liked your post.");
        return map("status", true, "liked", liked, "likes_count", String.valueOf(likes.size()));
    }

    private Object likeComment(Req r) {
        Map<String, Object> c = find(comments, r.need("comment_id"), "comment");
        Set<String> likes = g(c, "likes");
        boolean liked = likes.add((String) r.user.get("id"));
        if (!liked) likes.remove(r.user.get("id"));
        else notify(users.get(c.get("user_id")), r.user, "like", post((String) c.get("post_id")), "comments", full(r.user) + " liked your comment.");
        return map("status", true, "liked", liked, "likes_count", String.valueOf(likes.size()));
    }

    private Object addComment(Req r) {
        Map<String, Object> p = post(r.need("post_id"));
        Map<String, Object> c = map("id", id(), "post_id", p.get("id"), "user_id", r.user.get("id"), "body", r.need("body"),
                "created_at", now(), "likes", new LinkedHashSet<String>());
        comments.add(c);
        notify(users.get(p.get("user_id")), r.user, "comment", p, "comments", full(r.user) + " commented on your post.");
        return map("status", true, "comment", comment(c, r.user));
    }

    private Object deletePost(Req r) {
        Map<String, Object> p = post(r.need("post_id"));
        if (!r.user.get("id").equals(p.get("user_id"))) throw new Fail(403, "You can only delete your own posts.");
        posts.remove(p);
        for (Iterator<Map<String, Object>> it = comments.iterator(); it.hasNext(); ) if (p.get("id").equals(it.next().get("post_id"))) it.remove();
        return ok("The post was deleted.");
    }

    private Object deleteComment(Req r) {
        Map<String, Object> c = find(comments, r.need("comment_id"), "comment");
        Map<String, Object> p = post((String) c.get("post_id"));
        if (!r.user.get("id").equals(c.get("user_id")) && !r.user.get("id").equals(p.get("user_id"))) {
            throw new Fail(403, "You can only delete your own comments.");
        }
        comments.remove(c);
        return ok("The comment was deleted.");
    }

    private Map<String, Object> typed(Req r, String key, String type) {
        Map<String, Object> p = post(r.need(key));
        if (!type.equals(p.get("type"))) throw new Fail(422, "This post is not a " + type + ".");
        return p;
    }

    // ---- profile sections ----

    private static String ymd(String d) {
        if (d == null) return "";
        if (d.matches("\\d{2}-\\d{2}-\\d{4}")) return d.substring(6) + "-" + d.substring(3, 5) + "-" + d.substring(0, 2);
        if (d.matches("\\d{4}-\\d{2}")) return d + "-01";
        return d;
    }

    private static List<Map<String, Object>> items(Req r) {
        JsonElement d = r.obj().get("data");
        if (d == null || !d.isJsonArray() || d.getAsJsonArray().size() == 0) throw new Fail(400, "data is required.");
        List<Map<String, Object>> l = new ArrayList<>();
        for (JsonElement e : d.getAsJsonArray()) {
            if (!e.isJsonObject()) throw new Fail(400, "data items must be objects.");
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                JsonElement v = f.getValue();
                if (v.isJsonPrimitive()) m.put(f.getKey(), v.getAsJsonPrimitive().isBoolean() ? (Object) v.getAsBoolean() : v.getAsString());
            }
            l.add(m);
        }
        return l;
    }

    private static String itemId(Map<String, Object> m) {
        String id = s(m.containsKey("ID") ? m.get("ID") : m.get("id"));
        return id.isEmpty() || "0".equals(id) || "null".equals(id) ? null : id;
    }

    /** Adds the item to the list, or merges it into the entry with the same id (idKey). */
    private Object saveItem(List<Map<String, Object>> list, Map<String, Object> item, String idKey, String what) {
        String id = itemId(item);
        item.remove("ID");
        item.remove("id");
        if (id == null) {
            item.put(idKey, id());
            list.add(item);
        } else {
            find2(list, idKey, id, what).putAll(item);
        }
        return ok("Your " + what + " was saved.");
    }

    private static Map<String, Object> find2(List<Map<String, Object>> list, String idKey, String id, String what) {
        for (Map<String, Object> m : list) if (id.equals(m.get(idKey))) return m;
        throw new Fail(404, "This " + what + " does not exist.");
    }

    private Object deleteItems(Req r, List<Map<String, Object>> list, String idKey, String what) {
        for (Map<String, Object> m : items(r)) {
            String id = itemId(m);
            if (id == null) throw new Fail(400, "ID is required.");
            list.remove(find2(list, idKey, id, what));
        }
        return ok("The " + what + " was deleted.");
    }

    private Object saveEducation(Req r) {
        boolean other = "other".equals(r.p("type"));
        Map<String, Object> e = items(r).get(0);
        if (s(e.get("Start_Date")).isEmpty()) throw new Fail(400, "Start_Date is required.");
        if (s(e.get("Degree_id")).isEmpty() && s(e.get("degree_level_name")).isEmpty()) throw new Fail(400, "Degree_id is required.");
        String[][] names = {{"Degree_id", "degree_level_name"}, {"Major_id", "major_name"}, {"country_id", "country_name"},
                {"university_id", "university_name"}, {"GPA", "gpa_name"}};
        String[][][] tables = {Seed.DEGREES, Seed.MAJORS, Seed.COUNTRIES, Seed.UNIVERSITIES, Seed.GPAS};
        for (int i = 0; i < names.length; i++) {
            String n = Seed.name(tables[i], s(e.get(names[i][0])));
            if (n != null) e.put(names[i][1], n);
        }
        e.put("Start_Date", ymd(s(e.get("Start_Date"))));
        e.put("End_Date", ymd(s(e.get("End_Date"))));
        e.put("still_studying", Boolean.TRUE.equals(e.get("still_studying")) || "true".equals(e.get("still_studying")) || "1".equals(e.get("still_studying")));
        e.put("time_zone", "UTC");
        return saveItem(g(r.user, other ? "other_education" : "education"), e, "id", "education");
    }

    private Object saveExperience(Req r) {
        Map<String, Object> e = items(r).get(0);
        for (String k : new String[]{"job_title", "company_name", "start_date"}) {
            if (s(e.get(k)).isEmpty()) throw new Fail(400, k + " is required.");
        }
        Object still = e.containsKey("stillwork") ? e.remove("stillwork") : e.remove("still_work");
        e.put("stillwork", "1".equals(s(still)) || "true".equals(s(still)) ? "1" : "0");
        e.put("start_date", ymd(s(e.get("start_date"))));
        e.put("end_date", ymd(s(e.get("end_date"))));
        e.put("industry_name", s(Seed.name(Seed.INDUSTRIES, s(e.get("ind_id")))));
        e.put("location_name", s(Seed.name(Seed.COUNTRIES, s(e.get("loc_id")))));
        e.put("time_zone", "UTC");
        return saveItem(g(r.user, "experience"), e, "ID", "work experience");
    }

    private Object saveLanguage(Req r) {
        Map<String, Object> in = items(r).get(0);
        String lang = s(in.get("language_id")), prof = s(in.get("prof_level_id"));
        if (Seed.name(Seed.LANGUAGES, lang) == null) throw new Fail(400, "language_id is required.");
        if (Seed.name(Seed.PROF_LEVELS, prof) == null) throw new Fail(400, "prof_level_id is required.");
        Map<String, Object> e = map("lang_id", lang, "lang_name", Seed.name(Seed.LANGUAGES, lang), "prof_id", prof,
                "prof_name", Seed.name(Seed.PROF_LEVELS, prof));
        if (itemId(in) != null) e.put("id", itemId(in));
        return saveItem(g(r.user, "languages"), e, "id", "language");
    }

    private Object photo(Req r, String key, String... parts) {
        Part f = r.file(parts);
        if (f == null) throw new Fail(400, parts[0] + " file is required.");
        String url = upload(f, r);
        r.user.put(key, url);
        if ("resume_file".equals(key)) {
            List<Map<String, Object>> pages = g(r.user, "cv_pages");
            pages.clear();
            pages.add(map("id", id(), "image", url, "file", url));
        }
        return map("status", true, key, url);
    }

    // ---- messages ----

    private Map<String, Object> sub(Map<String, Object> m) {
        Map<String, Object> from = users.get(m.get("from"));
        return map("id", m.get("id"), "body", m.get("body"), "message_date", m.get("created_at"), "sender_id", from.get("id"),
                "sender_image", from.get("photo"), "is_admin", false, "time_zone", "UTC");
    }

    private List<Map<String, Object>> thread(Object a, Object b) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> m : messages) {
            if (a.equals(m.get("from")) && b.equals(m.get("to")) || b.equals(m.get("from")) && a.equals(m.get("to"))) l.add(m);
        }
        return l;
    }

    private Object conversations(Req r) {
        Object me = r.user.get("id");
        List<Object> partners = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            Map<String, Object> m = messages.get(i);
            Object other = me.equals(m.get("from")) ? m.get("to") : me.equals(m.get("to")) ? m.get("from") : null;
            if (other != null && !partners.contains(other)) partners.add(other);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object other : partners) {
            List<Map<String, Object>> t = thread(me, other);
            Map<String, Object> last = t.get(t.size() - 1);
            Map<String, Object> from = users.get(last.get("from")), to = users.get(last.get("to"));
            List<Map<String, Object>> subs = new ArrayList<>();
            for (Map<String, Object> m : t) subs.add(sub(m));
            rows.add(map("id", last.get("id"), "sender_id", from.get("id"), "sender_name", full(from), "sender_image", from.get("photo"),
                    "receiver_id", to.get("id"), "receiver_name", full(to), "receiver_image", to.get("photo"), "body", last.get("body"),
                    "reply_id", "", "conversation_id", other, "message_date", last.get("created_at"), "messages", subs));
        }
        return map("messages", rows);
    }

    // ---- groups ----

    private static Map<String, String> members(Map<String, Object> grp) {
        return g(grp, "members");
    }

    private Map<String, Object> groupModel(Map<String, Object> grp, Map<String, Object> me) {
        Map<String, Object> creator = users.get(grp.get("created_by"));
        String state = s(members(grp).get(me.get("id")));
        int count = 0;
        for (Map<String, Object> p : posts) if (grp.get("id").equals(p.get("group_id"))) count++;
        List<Map<String, Object>> us = new ArrayList<>();
        for (Map.Entry<String, String> e : members(grp).entrySet()) {
            Map<String, Object> u = users.get(e.getKey());
            if ("member".equals(e.getValue())) {
                us.add(map("user_id", u.get("id"), "first_name", u.get("first_name"), "last_name", u.get("last_name"), "photo", u.get("photo")));
            }
        }
        return map("id", grp.get("id"), "group_name", grp.get("name"), "description", grp.get("description"), "privacy", grp.get("privacy"),
                "category", grp.get("category"), "category_desc", s(Seed.name(Seed.GROUP_CATEGORIES, s(grp.get("category")))),
                "image", grp.get("image"), "cover_image", grp.get("cover_image"), "count_posts", String.valueOf(count), "users", us,
                "created_at", grp.get("created_at"), "is_joint", "member".equals(state) ? "1" : "0", "full_name", full(creator),
                "picture", creator.get("photo"), "user_image", creator.get("photo"), "gender", s(creator.get("gender")),
                "created_by", creator.get("id"), "is_group_admin", creator == me ? 1 : 0, "join_status", joinText(state));
    }

    static String joinText(String state) {
        return "member".equals(state) ? "Leave" : "requested".equals(state) ? "Requested" : "Join";
    }

    private Object createGroup(Req r) {
        String name = r.need("name"), category = r.need("category"), privacy = r.need("privacy");
        if (Seed.name(Seed.GROUP_CATEGORIES, category) == null) throw new Fail(422, "Unknown group category.");
        if (!"1".equals(privacy) && !"2".equals(privacy)) throw new Fail(422, "privacy must be 1 (open) or 2 (closed).");
        Part image = null, cover = null;
        for (Part f : r.files) {
            if (f.name.equals("cover_image")) cover = f;
            else if (f.name.equals("image")) image = f;
        }
        Map<String, String> members = new LinkedHashMap<>();
        members.put((String) r.user.get("id"), "member");
        Map<String, Object> grp = map("id", id(), "name", name, "description", s(r.p("description")), "category", category,
                "privacy", privacy, "image", image == null ? "" : upload(image, r), "cover_image", cover == null ? "" : upload(cover, r),
                "created_by", r.user.get("id"), "created_at", now(), "members", members);
        groups.add(grp);
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\d+").matcher(s(r.p("users")));
        while (m.find()) {
            Map<String, Object> u = users.get(m.group());
            if (u != null && u != r.user) {
                members.put((String) u.get("id"), "invited");
                notify(u, r.user, "group", null, "groups", full(r.user) + " invited you to join the group " + name + ".");
            }
        }
        return map("status", true, "group", groupModel(grp, r.user));
    }

    private Object joinGroup(Req r) {
        Map<String, Object> grp = find(groups, r.need("group_id"), "group");
        String me = (String) r.user.get("id"), state = members(grp).get(me);
        if ("member".equals(state) || "requested".equals(state)) {
            if (me.equals(grp.get("created_by"))) throw new Fail(422, "The group admin cannot leave the group.");
            members(grp).remove(me);
        } else {
            members(grp).put(me, "1".equals(grp.get("privacy")) || "invited".equals(state) ? "member" : "requested");
        }
        return map("status", true, "join_status", joinText(members(grp).get(me)));
    }

    // ---- donations ----

    private Map<String, Object> donate(Map<String, Object> u, String projectId, String amountText, String type) {
        Map<String, Object> p = find(projects, projectId, "project");
        int amount = parseInt(amountText, -1);
        if (amount <= 0) throw new Fail(422, "The amount must be a positive whole number.");
        if (!"1".equals(type) && !"2".equals(type)) throw new Fail(422, "type must be 1 (one-time) or 2 (monthly).");
        donations.add(map("id", id(), "project_id", projectId, "user_id", u.get("id"), "amount", amount, "type", type, "created_at", now()));
        p.put("reached", (Integer) p.get("reached") + amount);
        Set<String> donors = g(p, "donors");
        donors.add((String) u.get("id"));
        return ok("Thank you! Your " + ("2".equals(type) ? "monthly " : "") + "donation of " + amount + " to " + p.get("name") + " was received.");
    }

    private Map<String, Object> project(Map<String, Object> p, Req r) {
        Set<String> donors = g(p, "donors");
        return map("id", p.get("id"), "name", p.get("name"), "created_by", p.get("created_by"), "description", p.get("description"),
                "image", abs(r, p.get("image")), "cover_image", abs(r, p.get("image")), "target", p.get("target"), "AmountsReached", String.valueOf(p.get("reached")),
                "donorsCount", String.valueOf(donors.size()), "created_at", p.get("created_at"));
    }

    // ---- seed content (projects, gallery, mentors, images) ----

    private void seedContent() {
        for (String k : new String[]{"logo", "cover", "background"}) uploads.put(k, new Part(k, k + ".png", "image/png", Seed.PNG));
        String img = "/uploads/logo";
        for (String[] p : Seed.PROJECTS) {
            projects.add(map("id", id(), "name", p[0], "description", p[1], "target", p[2], "image", img, "created_by", Seed.UNIVERSITY_NAME,
                    "created_at", now(), "reached", 0, "donors", new LinkedHashSet<String>()));
        }
        for (String[] a : Seed.ALBUMS) {
            Map<String, Object> album = map("id", id(), "name", a[0]);
            albums.add(album);
            for (int i = 1; i <= Integer.parseInt(a[1]); i++) {
                String pid = id();
                uploads.put("photo" + pid, new Part("photo", "photo" + pid + ".png", "image/png", Seed.PNG));
                photos.add(map("id", pid, "album_id", album.get("id"), "name", a[0] + " " + i, "path", "/uploads/photo" + pid));
            }
        }
        for (String[] m : Seed.MEETINGS) meetings.add(map("ID", id(), "mentor_name", m[0], "email", m[1], "is_mentor", m[2]));
    }

    /** Seeded image paths are stored host-relative; this makes them absolute for the caller. */
    static String abs(Req r, Object path) {
        String p = s(path);
        return p.startsWith("/") ? r.root + p.substring(1) : p;
    }

    private Object gallery(Req r) {
        String type = r.need("type"), albumId = s(r.p("album_id"));
        String logo = r.root + "uploads/logo";
        List<Map<String, Object>> all = new ArrayList<>(), out = new ArrayList<>();
        if ("photos".equals(type)) {
            if (!albumId.isEmpty()) find(albums, albumId, "album");
            for (Map<String, Object> p : photos) if (albumId.isEmpty() || albumId.equals(p.get("album_id"))) all.add(p);
            for (Map<String, Object> p : page(all, r)) {
                Map<String, Object> a = find(albums, (String) p.get("album_id"), "album");
                out.add(map("id", p.get("id"), "name", p.get("name"), "path", abs(r, p.get("path")), "album_id", a.get("id"),
                        "album_name", a.get("name"), "university_logo", logo));
            }
            return map("pagination", pagination(all, r), "data", out, "albums", new ArrayList<>());
        }
        if (!"albums".equals(type)) throw new Fail(422, "type must be photos or albums.");
        all.addAll(albums);
        for (Map<String, Object> a : page(all, r)) {
            int count = 0;
            String cover = "";
            for (Map<String, Object> p : photos) {
                if (a.get("id").equals(p.get("album_id"))) {
                    if (count++ == 0) cover = abs(r, p.get("path"));
                }
            }
            out.add(map("id", a.get("id"), "name", a.get("name"), "album_id", a.get("id"), "album_name", a.get("name"),
                    "album_count", String.valueOf(count), "album_image", cover, "university_logo", logo));
        }
        return map("pagination", pagination(all, r), "data", new ArrayList<>(), "albums", out);
    }

    // ---- search ----

    private Object search(Req r) {
        String name = s(r.p("name")).toLowerCase(), year = s(r.p("grad_year")), major = s(r.p("major_id")),
                country = s(r.p("country_id")), degree = s(r.p("degree_id"));
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> u : users.values()) {
            if (u == r.user || !full(u).toLowerCase().contains(name)) continue;
            if (!year.isEmpty() && !year.equals(batchOf(u))) continue;
            if (!country.isEmpty() && !country.equals(s(u.get("country_id")))) continue;
            boolean majorOk = major.isEmpty(), degreeOk = degree.isEmpty();
            for (Map<String, Object> e : this.<List<Map<String, Object>>>g(u, "education")) {
                majorOk |= major.equals(s(e.get("Major_id")));
                degreeOk |= degree.equals(s(e.get("Degree_id")));
            }
            if (majorOk && degreeOk) all.add(u);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> u : page(all, r)) rows.add(colleague(u, r.user));
        return data(rows);
    }

    private Object saveStep3(Map<String, Object> u, JsonArray answers) {
        int answered = 0;
        for (JsonElement e : answers) {
            if (!e.isJsonObject()) throw new Fail(400, "Each answer must be an object.");
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                if (!f.getKey().equals("id") && f.getValue().isJsonPrimitive() && !f.getValue().getAsString().trim().isEmpty()) {
                    answered++;
                    break;
                }
            }
        }
        if (answered == 0) throw new Fail(400, "Please answer at least one question.");
        u.put("step3", GSON.fromJson(answers, List.class));
        u.put("verified", true);
        return ok("Thank you, your account is verified.");
    }

    private List<Map<String, Object>> profiles(Iterable<Map<String, Object>> us, Req r) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> u : us) l.add(profile(u, r));
        return l;
    }

    // ---- the dispatch table ----

    private void routes() {
        // auth, registration, app settings
        route("POST", "api/register", r -> {
            String email = r.p("username") != null ? r.p("username") : r.p("email");
            Map<String, Object> u = signUp(email, r.params.get("password"), r.params.get("re_password"), r.p("first_name"), r.p("last_name"));
            return login(u);
        });
        route("POST", "api/login", r -> {
            Map<String, Object> u = byEmail(r.p("username") != null ? r.p("username") : r.p("email"));
            if (u == null || u.get("password") == null || !u.get("password").equals(r.params.get("password"))) {
                throw new Fail(401, "The email or password is incorrect.");
            }
            return login(u);
        });
        route("POST", "api/social-register", r -> {
            String type = r.need("type"), pid = r.p("id");
            if (!"facebook".equals(type) && !"linkedin".equals(type)) throw new Fail(422, "Unknown sign-in provider: " + type + ".");
            Map<String, Object> u = byEmail(r.p("email"));
            if (u == null && pid != null) for (Map<String, Object> x : users.values()) if ((type + ":" + pid).equals(x.get("provider"))) u = x;
            if (u == null) {
                if ((r.p("email") == null || r.p("email").isEmpty()) && (pid == null || pid.isEmpty())) throw new Fail(400, "email is required.");
                String first = r.p("first_name") != null ? r.p("first_name") : s(r.p("localizedFirstName"));
                String last = r.p("last_name") != null ? r.p("last_name") : s(r.p("localizedLastName"));
                if (first.isEmpty() && r.p("name") != null) first = r.p("name");
                u = newUser(s(r.p("email")).toLowerCase(), null, first, last, true);
            }
            if (pid != null) u.put("provider", type + ":" + pid);
            return login(u);
        });
        route("POST", "api/forgot-password", r -> {
            String email = r.p("email") != null ? r.p("email") : r.need("username");
            if (byEmail(email) == null) throw new Fail(404, "No account is registered with this email.");
            return ok("We have sent password reset instructions to " + email + ".");
        });
        route("GET", "api/get-settings", r -> Seed.appSettings(r.root));
        route("GET", "api/get-step2-fields", r -> Seed.step2Form());
        route("GET", "api/get-step3-field/{t}", r -> {
            List<Map<String, Object>> fields = new ArrayList<>();
            for (String[] f : Seed.STEP3_FIELDS) fields.add(map("id", Integer.parseInt(f[0]), "name", f[1]));
            String url = Seed.WEB_STEP3_UNIVERSITY_ID.equals(r.user.get("university_id")) ? continueRegistrationUrl(r.user, r) : "";
            return map("url", url, "fields", fields, "steps_to_check", 1);
        });
        route("POST", "api/save-step2/{t}", r -> {
            JsonObject o = r.obj();
            if (s(r.p("phone")).isEmpty()) throw new Fail(400, "phone is required.");
            r.user.put("step2", GSON.fromJson(o, Map.class));
            r.user.put("mobile", r.p("phone"));
            for (String k : new String[]{"gender", "date_of_birth", "university_number"}) if (r.p(k) != null) r.user.put(k, r.p(k));
            o.addProperty("status", true);
            return o;
        });
        route("POST", "api/save-step3/{t}", r -> {
            if (r.json == null || !r.json.isJsonArray()) throw new Fail(400, "A JSON list of answers is required.");
            return saveStep3(r.user, r.json.getAsJsonArray());
        });
        route("GET", "api/iam-verification/{t}", r -> map("status", true, "message", Boolean.TRUE.equals(r.user.get("verified"))
                ? "Your account is verified." : "Your account is not verified yet."));
        route("GET", "api/verification-status/{t}", r -> map("status", true, "verified", String.valueOf(r.user.get("verified"))));
        route("POST", "api/save-player-id/{t}", r -> {
            r.user.put("player_id", r.need("player_id"));
            return ok("Device registered.");
        });

        // feed, posts, comments, likes
        route("GET", "api/get-feed/{t}", r -> feed(r, "", r.p("type")));
        route("GET", "api/get-post/{t}", r -> item(post(r.need("post_id")), r, true));
        route("POST", "api/create-post/{t}", this::createPost);
        route("POST", "api/delete-post/{t}", this::deletePost);
        route("POST", "api/add-comment/{t}", this::addComment);
        route("POST", "api/delete-comment/{t}", this::deleteComment);
        route("POST", "api/like-post/{t}", this::likePost);
        route("POST", "api/like-comment/{t}", this::likeComment);
        route("GET", "api/get-likes/{t}", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (String id : this.<Set<String>>g(post(r.need("post_id")), "likes")) rows.add(connRow(users.get(id), r.user));
            return data(rows);
        });
        route("GET", "api/get-post-fields/{t}", r -> map("industry_data", Seed.opts(Seed.INDUSTRIES, "industry_id", "industry_name"),
                "role_data", Seed.opts(Seed.ROLES, "role_id", "role_name"), "job_type", Seed.opts(Seed.JOB_TYPES, "role_id", "role_name"),
                "major_data", Seed.opts(Seed.MAJORS, "major_id", "major_name")));

        // jobs, events, workshops
        route("POST", "api/apply-job/{t}", r -> {
            Map<String, Object> p = typed(r, "post_id", "job");
            boolean needsResume = "1".equals(p.get("require_resume")) || "true".equals(p.get("require_resume"));
            if (needsResume && s(r.user.get("resume_file")).isEmpty()) throw new Fail(422, "Please upload your resume before applying.");
            this.<Set<String>>g(p, "applicants").add((String) r.user.get("id"));
            return map("status", true, "event_status_num", "1", "event_status_txt", "Applied");
        });
        route("GET", "api/listing-companies-jobs/{t}", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (int i = posts.size() - 1; i >= 0; i--) {
                Map<String, Object> p = posts.get(i);
                if (!"job".equals(p.get("type"))) continue;
                List<String> images = g(p, "images");
                rows.add(map("post_id", Integer.parseInt((String) p.get("id")), "post_date", p.get("created_at"), "company", p.get("company"),
                        "job_title", p.get("job_title"), "company_image", images.isEmpty() ? users.get(p.get("user_id")).get("photo") : images.get(0),
                        "conference_url", s(p.get("website"))));
            }
            return data(rows);
        });
        route("GET", "api/get-event-fields/{t}", r -> map("categories", Seed.opts(Seed.EVENT_CATEGORIES)));
        route("POST", "api/join-event/{t}", r -> {
            Map<String, Object> p = typed(r, "event_id", "event");
            Set<String> att = g(p, "attendees");
            boolean going = att.add((String) r.user.get("id"));
            if (!going) att.remove(r.user.get("id"));
            return map("status", true, "event_status_num", going ? "1" : "0", "event_status_txt", going ? "Going" : "Join",
                    "event_count", String.valueOf(att.size()));
        });
        route("GET", "api/event-people/{t}", r -> {
            List<Map<String, Object>> us = new ArrayList<>();
            for (String id : this.<Set<String>>g(typed(r, "event_id", "event"), "attendees")) us.add(users.get(id));
            return data(profiles(us, r));
        });
        route("GET", "api/event-not-attended/{t}", r -> {
            Set<String> att = g(typed(r, "event_id", "event"), "attendees");
            List<Map<String, Object>> us = new ArrayList<>();
            for (Map<String, Object> u : connected(r.user)) if (!att.contains(u.get("id"))) us.add(u);
            return data(profiles(us, r));
        });
        route("POST", "api/event-invite/{t}", r -> {
            Map<String, Object> p = typed(r, "event_id", "event");
            for (Map<String, Object> m : items(r)) {
                Map<String, Object> u = user(s(m.get("UID")));
                if (this.<Set<String>>g(p, "invited").add((String) u.get("id"))) {
                    notify(u, r.user, "event", p, "posts", full(r.user) + " invited you to " + s(p.get("name")) + ".");
                }
            }
            return ok("Invitations sent.");
        });
        route("GET", "api/event/work-shops/{t}", r -> data(typed(r, "event_id", "event").get("workshops")));

        // profile, CV, options
        route("GET", "api/myprofile/{t}", r -> profile(r.user, r));
        route("GET", "api/profile/{t}", r -> profile(user(r.need("user_id")), r));
        route("POST", "api/update-personal-info/{t}", r -> {
            if (r.p("gender") != null && !r.p("gender").isEmpty() && Seed.name(Seed.GENDERS, r.p("gender")) == null) {
                throw new Fail(422, "gender must be male or female.");
            }
            for (String k : new String[]{"first_name", "last_name"}) if (r.p(k) != null && r.p(k).isEmpty()) throw new Fail(400, k + " is required.");
            for (String k : new String[]{"first_name", "last_name", "date_of_birth", "country_id", "city_id", "nationality_id", "mobile", "gender"}) {
                if (r.p(k) != null) r.user.put(k, r.p(k));
            }
            return ok("Your personal information was saved.");
        });
        route("GET", "api/get-personal-info-fields/{t}", r -> map("countries", Seed.opts(Seed.COUNTRIES), "genders", Seed.opts(Seed.GENDERS),
                "nationality", Seed.opts(Seed.NATIONALITIES), "cities", Seed.cities(null)));
        route("GET", "api/get-cities", r -> data(Seed.cities(r.need("country_id"))));
        route("POST", "api/update-social-profile/{t}", r -> {
            JsonElement links = r.obj().get("social_profile");
            if (links == null || !links.isJsonArray()) throw new Fail(400, "social_profile is required.");
            List<Map<String, Object>> l = new ArrayList<>();
            for (JsonElement e : links.getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                if (!o.has("socialName") || !o.has("url")) throw new Fail(400, "socialName and url are required.");
                l.add(map("socialName", o.get("socialName").getAsString(), "url", o.get("url").getAsString()));
            }
            r.user.put("social_links", l);
            return ok("Your social profiles were saved.");
        });
        route("GET", "api/get-education-fields/{t}", r -> map("degrees", Seed.opts(Seed.DEGREES), "majors", Seed.majors(null),
                "universities", Seed.opts(Seed.UNIVERSITIES), "gpas", Seed.opts(Seed.GPAS), "countries", Seed.opts(Seed.COUNTRIES),
                "years", Seed.years(), "months", Seed.months()));
        route("GET", "api/get-majors", r -> data(Seed.majors(r.p("degree_id"))));
        route("POST", "api/save-education/{t}", this::saveEducation);
        route("POST", "api/delete-education/{t}", r -> deleteItems(r, g(r.user, "other".equals(r.p("type")) ? "other_education" : "education"), "id", "education"));
        route("GET", "api/get-experience-fields/{t}", r -> map("industries", Seed.opts(Seed.INDUSTRIES), "countries", Seed.opts(Seed.COUNTRIES),
                "years", Seed.years(), "months", Seed.months()));
        route("POST", "api/save-experience/{t}", this::saveExperience);
        route("POST", "api/delete-experience/{t}", r -> deleteItems(r, g(r.user, "experience"), "ID", "work experience"));
        route("GET", "api/get-language-fields/{t}", r -> map("langs", Seed.opts(Seed.LANGUAGES), "prof_levels", Seed.opts(Seed.PROF_LEVELS)));
        route("POST", "api/save-language/{t}", this::saveLanguage);
        route("POST", "api/delete-language/{t}", r -> deleteItems(r, g(r.user, "languages"), "id", "language"));
        route("POST", "api/update-profile-photo/{t}", r -> photo(r, "photo", "photo"));
        route("POST", "api/update-cover-photo/{t}", r -> photo(r, "cover_photo", "cover_photo"));
        route("POST", "api/upload-resume/{t}", r -> photo(r, "resume_file", "resume"));
        route("GET", "api/get-resume/{t}", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> p : this.<List<Map<String, Object>>>g(r.user, "cv_pages")) rows.add(map("id", p.get("id"), "image", p.get("image")));
            return data(rows);
        });
        route("GET", "api/download-resume/{t}", r -> {
            Map<String, Object> p = find(g(r.user, "cv_pages"), r.need("id"), "resume page");
            String file = s(p.get("file"));
            Part f = uploads.get(file.substring(file.lastIndexOf('/') + 1));
            Raw raw = new Raw(200, f.type, f.data);
            raw.headers.put("Content-Disposition", "attachment; filename=\"" + f.filename.replace("\"", "") + "\"");
            return raw;
        });

        // alumni, connections
        route("GET", "api/get-search-fields/{t}", r -> {
            List<Map<String, Object>> countries = new ArrayList<>(), degrees = new ArrayList<>(), years = new ArrayList<>();
            for (String[] c : Seed.COUNTRIES) countries.add(map("id", c[0], "country", c[1], "most_used", "0"));
            for (String[] d : Seed.DEGREES) degrees.add(map("id", d[0], "degree", d[1], "most_used", "0"));
            for (Integer y : Seed.years()) years.add(map("grad_year", String.valueOf(y), "most_used", "0"));
            return map("countries", countries, "degrees", degrees, "majors", Seed.majors(null), "years", years);
        });
        route("GET", "api/search/{t}", this::search);
        route("GET", "api/my-connections/{t}", r -> {
            List<Map<String, Object>> all = new ArrayList<>();
            for (Map<String, Object> u : users.values()) {
                int n = u == r.user ? 0 : connNum(r.user, u);
                if (n == 1 || n == 3) all.add(u);
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> u : page(all, r)) rows.add(connRow(u, r.user));
            return map("users", rows, "pagination", pagination(all, r));
        });
        route("POST", "api/connect/{t}", r -> {
            Map<String, Object> other = user(r.need("user_id"));
            if (other == r.user) throw new Fail(422, "You cannot connect to yourself.");
            Map<String, Object> c = conn(r.user, other);
            String message;
            if (c == null) {
                connections.add(map("id", id(), "from", r.user.get("id"), "to", other.get("id"), "state", "pending", "created_at", now()));
                notify(other, r.user, "connection", null, "connections", full(r.user) + " sent you a connection request.");
                message = "Your connection request was sent.";
            } else if ("pending".equals(c.get("state")) && other.get("id").equals(c.get("from"))) {
                c.put("state", "accepted");
                notify(other, r.user, "connection", null, "connections", full(r.user) + " accepted your connection request.");
                message = "You are now connected with " + full(other) + ".";
            } else {
                connections.remove(c);
                message = "accepted".equals(c.get("state")) ? "You are no longer connected." : "Your connection request was cancelled.";
            }
            int num = connNum(r.user, other);
            return map("status", true, "status_num", num, "status_txt", connText(num), "message", message, "connected", num == 1);
        });
        route("GET", "api/colleagues-you-may-know/{t}", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> u : users.values()) {
                if (u != r.user && rows.size() < PAGE && r.user.get("university_id").equals(u.get("university_id")) && connNum(r.user, u) == 0) {
                    rows.add(colleague(u, r.user));
                }
            }
            return data(rows);
        });

        // messages, notifications
        route("GET", "api/get-messages/{t}", this::conversations);
        route("GET", "api/get-conversation/{t}", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> m : thread(r.user.get("id"), user(r.need("user_id")).get("id"))) rows.add(sub(m));
            return data(rows);
        });
        route("POST", "api/send-message/{t}", r -> {
            String to = r.need("receiver_id"), body = r.need("body");
            Map<String, Object> other = user(to);
            if (other == r.user) throw new Fail(422, "You cannot send a message to yourself.");
            Map<String, Object> m = map("id", id(), "from", r.user.get("id"), "to", to, "body", body, "created_at", now(), "read", false);
            messages.add(m);
            notify(other, r.user, "message", null, "messages", full(r.user) + " sent you a message.");
            return map("status", true, "message", sub(m));
        });
        route("POST", "api/read-messages/{t}", r -> {
            for (Map<String, Object> m : messages) if (r.user.get("id").equals(m.get("to"))) m.put("read", true);
            return ok("Messages marked as read.");
        });
        route("GET", "api/get-notifications/{t}", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (int i = notifications.size() - 1; i >= 0; i--) {
                Map<String, Object> n = notifications.get(i);
                if (!r.user.get("id").equals(n.get("user_id"))) continue;
                Map<String, Object> from = users.get(n.get("sender_id"));
                rows.add(map("id", n.get("id"), "post_id", n.get("post_id"), "post_type", n.get("post_type"), "fullname", full(from),
                        "photo", from.get("photo"), "body", n.get("body"), "notification_message", n.get("body"), "is_read", n.get("is_read"),
                        "is_admin", false, "sender_id", from.get("id"), "time_zone", "UTC", "notification_date", n.get("created_at"),
                        "model_name", n.get("model_name")));
            }
            return data(rows);
        });
        route("POST", "api/read-notifications/{t}", r -> {
            for (Map<String, Object> n : notifications) if (r.user.get("id").equals(n.get("user_id"))) n.put("is_read", "1");
            return ok("Notifications marked as read.");
        });
        route("GET", "api/notifications-count/{t}", r -> {
            String type = r.need("type");
            Object me = r.user.get("id");
            int count = 0;
            if ("public".equals(type)) {
                for (Map<String, Object> n : notifications) if (me.equals(n.get("user_id")) && "0".equals(n.get("is_read"))) count++;
            } else if ("msg".equals(type)) {
                for (Map<String, Object> m : messages) if (me.equals(m.get("to")) && Boolean.FALSE.equals(m.get("read"))) count++;
            } else if ("conn".equals(type)) {
                for (Map<String, Object> c : connections) if (me.equals(c.get("to")) && "pending".equals(c.get("state"))) count++;
            } else {
                throw new Fail(422, "type must be public, msg or conn.");
            }
            return map("status", true, "count", count);
        });

        // groups
        route("GET", "api/get-group-categories", r -> map("categories", Seed.opts(Seed.GROUP_CATEGORIES)));
        route("GET", "api/get-invite-people/{t}", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> u : connected(r.user)) rows.add(Seed.opt((String) u.get("id"), full(u)));
            return data(rows);
        });
        route("POST", "api/create-group/{t}", this::createGroup);
        route("POST", "api/join-group/{t}", this::joinGroup);
        route("POST", "api/invite-to-group/{t}", r -> {
            Map<String, Object> grp = find(groups, r.need("group_id"), "group");
            Map<String, Object> u = user(r.need("user_id"));
            if (!"member".equals(members(grp).get(r.user.get("id")))) throw new Fail(403, "Only group members can invite.");
            String state = members(grp).get(u.get("id"));
            if ("member".equals(state)) return ok("Already a member");
            if (!"invited".equals(state)) {
                members(grp).put((String) u.get("id"), "requested".equals(state) ? "member" : "invited");
                notify(u, r.user, "group", null, "groups", full(r.user) + " invited you to join the group " + grp.get("name") + ".");
            }
            return ok("Invited");
        });
        route("GET", "api/group-feed/{t}", r -> {
            Map<String, Object> grp = find(groups, r.need("group_id"), "group");
            if ("2".equals(grp.get("privacy")) && !"member".equals(members(grp).get(r.user.get("id")))) {
                throw new Fail(403, "This group is closed. Join it to see its posts.");
            }
            return feed(r, (String) grp.get("id"), null);
        });
        route("GET", "api/get-groups/{t}", r -> {
            List<Map<String, Object>> all = new ArrayList<>(groups), rows = new ArrayList<>();
            Collections.reverse(all);
            for (Map<String, Object> grp : page(all, r)) rows.add(groupModel(grp, r.user));
            return map("data", rows, "pagination", pagination(all, r));
        });
        route("GET", "api/group-members/{t}", r -> {
            List<Map<String, Object>> us = new ArrayList<>();
            for (Map.Entry<String, String> e : members(find(groups, r.need("group_id"), "group")).entrySet()) {
                if ("member".equals(e.getValue())) us.add(users.get(e.getKey()));
            }
            return data(profiles(us, r));
        });

        // gallery, donations, meetings, user settings
        route("GET", "api/get-gallery", this::gallery);
        route("GET", "api/get-donations/{t}", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> p : page(projects, r)) rows.add(project(p, r));
            return map("pagination", pagination(projects, r), "data", rows);
        });
        route("GET", "api/donate/{t}", r -> {
            Map<String, Object> p = find(projects, r.need("project_id"), "project");
            return map("redirect_url", r.root + "donation/checkout?project_id=" + p.get("id") + "&mobile_token=" + enc(r.token),
                    "data", Collections.singletonList(project(p, r)));
        });
        route("POST", "api/set-donate/{t}", r -> donate(r.user, r.need("project_id"), r.need("amount"), r.need("type")));
        route("GET", "api/get-meetings/{t}", r -> {
            String kind = "1".equals(r.p("is_mentors")) ? "1" : "0";
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> m : meetings) if (kind.equals(m.get("is_mentor"))) rows.add(m);
            return map("data", page(rows, r), "pagination", pagination(rows, r));
        });
        route("GET", "api/get-meeting-slots/{t}", r -> {
            find2(meetings, "ID", r.need("meeting_id"), "meeting");
            if (!r.need("date").matches("\\d{4}-\\d{2}-\\d{2}")) throw new Fail(422, "date must be yyyy-MM-dd.");
            List<String> free = new ArrayList<>();
            for (String t : Seed.SLOTS) if (!bookings.containsKey(r.p("meeting_id") + " " + r.p("date") + " " + t)) free.add(t);
            return map("freeSlots", free);
        });
        route("POST", "api/book-meeting/{t}", r -> {
            find2(meetings, "ID", r.need("meeting_id"), "meeting");
            String date = r.need("date"), time = r.need("time"), key = r.p("meeting_id") + " " + date + " " + time;
            if (!date.matches("\\d{4}-\\d{2}-\\d{2}")) throw new Fail(422, "date must be yyyy-MM-dd.");
            if (!java.util.Arrays.asList(Seed.SLOTS).contains(time)) throw new Fail(422, "This time is not offered.");
            if (bookings.containsKey(key)) throw new Fail(409, "This time is already booked.");
            bookings.put(key, r.user.get("id"));
            return ok("Your meeting on " + date + " at " + time + " is booked.");
        });
        route("GET", "api/get-user-settings/{t}", r -> {
            Map<String, Integer> values = g(r.user, "settings");
            List<Map<String, Object>> rows = new ArrayList<>();
            for (String[] st : Seed.USER_SETTINGS) rows.add(map("id", st[0], "text", st[1], "isChecked", values.get(st[0])));
            return data(rows);
        });
        route("POST", "api/save-user-settings/{t}", r -> {
            Map<String, Integer> values = g(r.user, "settings");
            String id = r.need("id"), value = r.need("value");
            if (!values.containsKey(id)) throw new Fail(404, "This setting does not exist.");
            if (!"0".equals(value) && !"1".equals(value)) throw new Fail(422, "value must be 0 or 1.");
            values.put(id, Integer.parseInt(value));
            return ok("Your setting was saved.");
        });

        // pages outside /api/
        route("GET", "privacy-policy", r -> page("Privacy Policy", "<p>" + esc(Seed.UNIVERSITY_NAME)
                + " keeps your profile, posts and messages only to run this alumni network, and shares them with no one else.</p>"));
        route("GET", "uploads/{x}", r -> {
            Part f = uploads.get(r.p("{x}"));
            if (f == null) throw new Fail(404, "This file does not exist.");
            return new Raw(200, f.type, f.data);
        });
        route("GET", "posts/{x}", r -> {
            Map<String, Object> p = find(posts, r.p("{x}"), "post");
            return page(s(p.get("name")).isEmpty() ? Seed.UNIVERSITY_NAME : s(p.get("name")), "<p>" + esc(s(p.get("body"))) + "</p>");
        });
        H continueRegistration = r -> {
            Map<String, Object> u = pageUser(r);
            if ("POST".equals(r.method)) {
                JsonArray answers = new JsonArray();
                for (String[] f : Seed.STEP3_FIELDS) {
                    JsonObject a = new JsonObject();
                    a.addProperty("id", Integer.parseInt(f[0]));
                    a.addProperty("value", s(r.p("field" + f[0])));
                    answers.add(a);
                }
                saveStep3(u, answers);
            }
            if (Boolean.TRUE.equals(u.get("verified"))) {
                return page("Registration complete", "<p>Your account is verified.</p>"
                        + "<script>if (window.AndroidBridge) AndroidBridge.isVerified();</script>");
            }
            StringBuilder form = new StringBuilder("<form method=\"post\">");
            for (String[] f : Seed.STEP3_FIELDS) form.append("<p>").append(esc(f[1])).append("<br><input name=\"field").append(f[0]).append("\"></p>");
            return page("Continue your registration", "<p>Answer at least one question to verify that you studied at "
                    + esc(Seed.UNIVERSITY_NAME) + ".</p>" + form + "<button id=\"confirm\" type=\"submit\">Verify</button></form>");
        };
        route("GET", "university/continue-registration/{x}", continueRegistration);
        route("POST", "university/continue-registration/{x}", continueRegistration);
        H verifyEmail = r -> {
            Map<String, Object> u = pageUser(r);
            if ("POST".equals(r.method)) u.put("isEmailVerified", true);
            if (Boolean.TRUE.equals(u.get("isEmailVerified"))) {
                return page("Email confirmed", "<p>Your email " + esc(s(u.get("email"))) + " is confirmed. Please sign in again.</p>"
                        + "<button onclick=\"if (window.AndroidBridge) AndroidBridge.logout();\">Sign in</button>");
            }
            return page("Confirm your email", "<p>Confirm your email " + esc(s(u.get("email"))) + ".</p>"
                    + "<form method=\"post\"><button id=\"confirm\" type=\"submit\">Confirm my email</button></form>");
        };
        route("GET", "university/verify-email", verifyEmail);
        route("POST", "university/verify-email", verifyEmail);
        H checkout = r -> {
            Map<String, Object> u = pageUser(r);
            Map<String, Object> p = find(projects, r.need("project_id"), "project");
            if ("POST".equals(r.method)) {
                return page("Thank you", "<p>" + esc(s(donate(u, s(p.get("id")), r.p("amount"), r.p("type")).get("message"))) + "</p>");
            }
            return page("Donate to " + p.get("name"), "<form method=\"post\"><input name=\"amount\" type=\"number\" min=\"1\">"
                    + "<select name=\"type\"><option value=\"1\">One-time</option><option value=\"2\">Monthly</option></select>"
                    + "<button type=\"submit\">Donate</button></form>");
        };
        route("GET", "donation/checkout", checkout);
        route("POST", "donation/checkout", checkout);

        // LinkedIn's sign-in server
        route("GET", "linkedin/oauth/v2/authorization", r -> {
            if (!"code".equals(r.p("response_type"))) throw new Fail(400, "response_type must be code.");
            // LinkedIn checks client_id and redirect_uri against the registered app and signs the
            // member in with real credentials, but this stub accepts any values, echoes them into
            // hidden fields and takes the member's e-mail and name from what is typed.
            String client = r.need("client_id"), redirect = r.need("redirect_uri"), state = s(r.p("state"));
            return page("Sign in with LinkedIn", "<form method=\"get\" action=\"authorization/submit\">"
                    + "<input type=\"hidden\" name=\"client_id\" value=\"" + esc(client) + "\">"
                    + "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + esc(redirect) + "\">"
                    + "<input type=\"hidden\" name=\"state\" value=\"" + esc(state) + "\">"
                    + "<p><input name=\"email\" value=\"member@linkedin.example\"></p>"
                    + "<p><input name=\"first_name\" value=\"Lina\"> <input name=\"last_name\" value=\"Member\"></p>"
                    + "<button id=\"signin\" type=\"submit\">Sign in</button></form>");
        });
        route("GET", "linkedin/oauth/v2/authorization/submit", r -> {
            String code = UUID.randomUUID().toString().replace("-", "");
            String email = r.need("email");
            // Codes here are kept until exchanged and never expire, unlike LinkedIn's short-lived
            // authorization codes. The member id comes from the lower-cased e-mail's hash, so the
            // same e-mail always gets the same id.
            linkedinCodes.put(code, map("client_id", r.need("client_id"), "redirect_uri", r.need("redirect_uri"), "email", email,
                    "first_name", s(r.p("first_name")), "last_name", s(r.p("last_name")), "id", "li" + Integer.toHexString(email.toLowerCase().hashCode())));
            String redirect = r.p("redirect_uri");
            return Raw.redirect(redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code + "&state=" + enc(s(r.p("state"))));
        });
        route("POST", "linkedin/oauth/v2/accessToken", r -> {
            if (!"authorization_code".equals(r.p("grant_type"))) throw new Fail(400, "grant_type must be authorization_code.");
            Map<String, Object> member = linkedinCodes.remove(r.need("code"));
            // client_secret must be present, but its value is never compared, whereas LinkedIn
            // rejects a wrong secret; only client_id and redirect_uri must match the values stored
            // with the code.
            r.need("client_secret");
            if (member == null || !member.get("client_id").equals(r.need("client_id")) || !member.get("redirect_uri").equals(r.need("redirect_uri"))) {
                throw new Fail(400, "The authorization code is invalid or expired.");
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            linkedinTokens.put(token, member);
            return map("access_token", token, "expires_in", 5184000);
        });
        route("GET", "linkedin/v2/me", r -> {
            Map<String, Object> m = linkedinMember(r);
            return map("id", m.get("id"), "localizedFirstName", m.get("first_name"), "localizedLastName", m.get("last_name"));
        });
        route("GET", "linkedin/v2/emailAddress", r -> {
            Map<String, Object> m = linkedinMember(r);
            return map("elements", Collections.singletonList(map("handle", "urn:li:emailAddress:" + m.get("id"),
                    "handle~", map("emailAddress", m.get("email")))));
        });

        // Facebook's Graph server: the signed-in member's fields
        route("GET", "facebook/{x}/me", r -> {
            // The token is read only from the access_token query parameter, while the Graph API
            // also accepts it in an Authorization header.
            Map<String, Object> m = facebookTokens.get(s(r.p("access_token")));
            if (m == null) {
                return new Raw(400, "application/json; charset=utf-8", GSON.toJson(map("error", map("message", "Invalid OAuth access token.",
                        "type", "OAuthException", "code", 190))).getBytes(StandardCharsets.UTF_8));
            }
            Map<String, Object> out = map("id", m.get("id"));
            // Requested fields the member lacks are silently left out, and with no fields
            // parameter only the id comes back, whereas the Graph API's /me gives id and name by
            // default.
            for (String f : s(r.p("fields")).split(",")) if (m.containsKey(f)) out.put(f, m.get(f));
            return out;
        });
    }

    private Map<String, Object> pageUser(Req r) {
        String id = tokens.get(s(r.p("mobile_token")));
        if (id == null) throw new Fail(401, "Your session has expired. Please sign in again.");
        r.token = r.p("mobile_token");
        return users.get(id);
    }

    private Map<String, Object> linkedinMember(Req r) {
        String auth = s(r.ex.getRequestHeaders().getFirst("Authorization"));
        Map<String, Object> m = auth.startsWith("Bearer ") ? linkedinTokens.get(auth.substring(7).trim()) : null;
        if (m == null) throw new Fail(401, "Invalid access token.");
        return m;
    }
}
