// Replacement of the app's backend for runs and tests; not the real server. Serves the app's
// endpoints under /wow_media/ from a small in-memory store seeded from seed.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class BackendServer {
    public static final class User {
        public int id;
        public String phone, email, pwd, nick, avatar = "", token, fbToken;
        public Set<Integer> tps = new LinkedHashSet<>(), cps = new LinkedHashSet<>();
        public Map<Integer, Integer> scans = new LinkedHashMap<>();
    }

    public static final class Applicant {
        public String name, gender, age, type;
    }

    public static final class Booking {
        public int book_id, user, event_id, status, name_type;
        public long start_date, apply_time;
        public String username, phone, email, info_1;
        public double price;
        public List<Applicant> applicant = new ArrayList<>();
    }

    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static final class Req {
        final Map<String, String> p = new HashMap<>();
        HttpExchange ex;
        byte[] file;
        String fileName;

        String s(String k) {
            String v = p.containsKey(k) ? p.get(k) : ex.getRequestHeaders().getFirst(k);
            return v == null ? null : v.trim();
        }

        String need(String k) {
            String v = s(k);
            if (v == null || v.isEmpty() || v.equals("null")) throw new Fail(400, "missing " + k);
            return v;
        }

        int i(String k) {
            try {
                return Integer.parseInt(need(k));
            } catch (NumberFormatException e) {
                throw new Fail(400, "bad " + k);
            }
        }

        int opt(String k, int def) {
            try {
                return Integer.parseInt(s(k));
            } catch (RuntimeException e) {
                return def;
            }
        }
    }

    private static final Gson GSON = new Gson();
    private static final Set<Integer> CANCELLABLE = Set.of(0, 1, 2, 4, 5), CHANGEABLE = Set.of(0, 1, 2, 4, 5, 9);
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService pool;

    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<Integer, Booking> bookings = new LinkedHashMap<>();
    /** Uploaded files by path relative to /wow_media/. */
    public final Map<String, byte[]> files = new HashMap<>();
    public final Map<Integer, JsonObject> cats = new LinkedHashMap<>(), areas = new LinkedHashMap<>(),
            tps = new LinkedHashMap<>(), cps = new LinkedHashMap<>(), exps = new LinkedHashMap<>();
    final Set<String> images = new HashSet<>();
    final Map<String, String> codes = new HashMap<>(), sent = new HashMap<>();
    JsonArray messages;
    public JsonObject version;
    int uploads;

    public static BackendServer start() throws IOException {
        return start(0);
    }

    public static BackendServer start(int port) throws IOException {
        BackendServer b = new BackendServer();
        b.load(JsonParser.parseString(seedText()).getAsJsonObject());
        b.listen(port);
        return b;
    }

    /** Serves this store on the port (again after stop). */
    public void listen(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).getBaseUrl());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/wow_media/";
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Back to the seeded store. */
    public synchronized void reset() throws IOException {
        for (Map<?, ?> m : List.of(users, bookings, files, cats, areas, tps, cps, exps, codes, sent)) m.clear();
        images.clear();
        uploads = 0;
        load(JsonParser.parseString(seedText()).getAsJsonObject());
    }

    /** The last verification code "sent" to this phone or e-mail, or null. */
    public synchronized String lastCode(String user) {
        return sent.get(norm(user));
    }

    /** The user with this phone or e-mail, or null. */
    public synchronized User findUser(String account) {
        String a = norm(account);
        for (User u : users.values())
            if (a.equals(u.phone) || a.equalsIgnoreCase(u.email)) return u;
        return null;
    }

    private static String seedText() throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/seed.json")) {
            if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String p = System.getProperty("backend.seed", "stubs/backend/seed.json");
        return new String(Files.readAllBytes(Paths.get(p)), StandardCharsets.UTF_8);
    }

    private void load(JsonObject s) {
        version = s.getAsJsonObject("version");
        messages = s.getAsJsonArray("messages");
        index(s, "cats", "cat_id", cats);
        index(s, "areas", "sc_id", areas);
        index(s, "tps", "tp_id", tps);
        index(s, "cps", "cp_id", cps);
        index(s, "exps", "exp_id", exps);
        for (User u : GSON.fromJson(s.get("users"), User[].class)) users.put(u.id, u);
        for (Booking b : GSON.fromJson(s.get("bookings"), Booking[].class)) bookings.put(b.book_id, b);
        collectImages(s);
    }

    private static void index(JsonObject s, String key, String id, Map<Integer, JsonObject> to) {
        for (JsonElement e : s.getAsJsonArray(key)) to.put(e.getAsJsonObject().get(id).getAsInt(), e.getAsJsonObject());
    }

    private void collectImages(JsonElement e) {
        if (e.isJsonObject()) e.getAsJsonObject().entrySet().forEach(x -> collectImages(x.getValue()));
        else if (e.isJsonArray()) e.getAsJsonArray().forEach(this::collectImages);
        else if (e.isJsonPrimitive() && e.getAsString().startsWith("img/")) images.add(e.getAsString());
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            String name = path.startsWith("/wow_media/") ? path.substring(11) : null;
            if (name != null && name.endsWith(".php")) {
                JsonObject out;
                try {
                    Req r = parse(ex);
                    synchronized (this) {
                        out = call(name.substring(0, name.length() - 4), r);
                    }
                } catch (Fail f) {
                    out = error(f.code, f.getMessage());
                } catch (Exception e) {
                    out = error(400, "bad request: " + e);
                }
                // A refused request is told by its code alone; the HTTP status stays 200.
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
            } else if (name != null && files.containsKey(name)) {
                send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", files.get(name));
            } else if (name != null && images.contains(name)) {
                send(ex, 200, "image/png", png(name));
            } else if ("privacy.html".equals(name) || "agreement.html".equals(name)) {
                String t = name.startsWith("privacy") ? "私隱政策" : "用戶協議";
                send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t
                        + "</title></head><body><h1>" + t + "</h1><p>This is a stand-in page of the test backend.</p></body></html>")
                        .getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            System.err.println("[backend] " + e);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.ex = ex;
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        form(ex.getRequestURI().getRawQuery(), r.p);
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("multipart/") && m.find()) multipart(body, m.group(1), r);
        else form(new String(body, StandardCharsets.UTF_8), r.p);
        return r;
    }

    private static void form(String s, Map<String, String> to) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            if (e > 0) to.put(URLDecoder.decode(kv.substring(0, e), StandardCharsets.UTF_8),
                    URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] b, String boundary, Req r) {
        byte[] d = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] sep = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int p = find(b, d, 0);
        while (p >= 0) {
            int s = p + d.length + 2, e = find(b, d, s), he = find(b, sep, s);
            if (e < 0 || he < 0 || he > e) break;
            String head = new String(b, s, he - s, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(b, he + 4, Math.max(he + 4, e - 2));
            String name = attr(head, "name"), fn = attr(head, "filename");
            if (fn != null) {
                r.file = content;
                r.fileName = fn;
            } else if (name != null) {
                r.p.put(name, new String(content, StandardCharsets.UTF_8));
            }
            p = e;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int find(byte[] b, byte[] n, int from) {
        outer:
        for (int i = Math.max(0, from); i <= b.length - n.length; i++) {
            for (int j = 0; j < n.length; j++) if (b[i + j] != n[j]) continue outer;
            return i;
        }
        return -1;
    }

    static byte[] png(String name) throws IOException {
        int w = 64, h = 64, c = name.hashCode() | 0x303030;
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int o = y * (1 + w * 3) + 1 + x * 3;
                raw[o] = (byte) (c >> 16);
                raw[o + 1] = (byte) (c >> 8);
                raw[o + 2] = (byte) c;
            }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(out);
        o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(o, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
        chunk(o, "IDAT", z.toByteArray());
        chunk(o, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeInt(data.length);
        o.write(t);
        o.write(data);
        o.writeInt((int) crc.getValue());
    }

    // ---- endpoints ----

    private JsonObject call(String ep, Req r) {
        switch (ep) {
            case "getappversion": return merge(ok(), version);
            case "mb_login": {
                User u = findUser(r.need("user"));
                if (u == null || !r.need("pwd").equals(u.pwd)) throw new Fail(400, "wrong account or password");
                return session(u);
            }
            case "token_login": {
                String id = r.s("user");
                if (id == null || id.equals("null") || !users.containsKey(r.opt("user", -1))) throw new Fail(410, "unknown user");
                return profile(auth(r, true));
            }
            case "verify_code_new": {
                String a = norm(r.need("user")), type = r.need("type");
                r.need("pwd");
                if (!(type.equals("1") ? a.matches("\\+?\\d{6,15}") : type.equals("2") && a.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")))
                    throw new Fail(400, "bad phone or e-mail");
                if (findUser(a) != null) throw new Fail(400, "already registered");
                sendCode(a);
                return ok();
            }
            case "forget_pwd": {
                User u = findUser(r.need("user"));
                if (u == null) throw new Fail(400, "unknown account");
                sendCode(norm(r.need("user")));
                return prop(ok(), "id", u.id);
            }
            case "register_new": {
                String a = norm(r.need("user")), name = r.need("name"), pwd = r.need("pwd");
                if (findUser(a) != null) throw new Fail(400, "already registered");
                useCode(a, r.need("code"));
                User u = new User();
                u.id = users.keySet().stream().max(Integer::compare).orElse(0) + 1;
                if (a.contains("@")) u.email = a; else u.phone = a;
                u.nick = name;
                u.pwd = pwd;
                users.put(u.id, u);
                return prop(ok(), "id", u.id);
            }
            case "change_pwd": {
                User u = auth(r, true);
                if (!r.need("old_pwd").equals(u.pwd)) throw new Fail(400, "wrong old password");
                u.pwd = r.need("pwd");
                return session(u);
            }
            case "reset_pwd": {
                String a = norm(r.need("user"));
                User u = findUser(a);
                if (u == null) throw new Fail(400, "unknown account");
                String pwd = r.need("pwd");
                useCode(a, r.need("code"));
                u.pwd = pwd;
                return prop(prop(prop(ok(), "id", u.id), "nick", u.nick), "avatar", u.avatar);
            }
            case "update_fb_token": auth(r, true).fbToken = r.need("fb_token"); return ok();
            case "scan_stat": {
                User u = auth(r, true);
                int tp = get(tps, r.i("tp_id")).get("tp_id").getAsInt();
                u.scans.merge(tp, 1, Integer::sum);
                return prop(ok(), "count", u.scans.get(tp));
            }
            case "upload_avatar": {
                User u = auth(r, true);
                if (u.avatar != null) files.remove(u.avatar);
                u.avatar = "";
                if (r.file != null && r.file.length > 0) {
                    String fn = String.valueOf(r.fileName).toLowerCase(Locale.ROOT);
                    u.avatar = "upload/avatar_" + u.id + "_" + (++uploads) + (fn.endsWith(".png") ? ".png" : ".jpg");
                    files.put(u.avatar, r.file);
                }
                return prop(ok(), "avatar", u.avatar);
            }
            case "get_hp_list_new": auth(r, false); return home(tps, "tid", "cname", "name");
            case "get_cp_subcat_new": auth(r, false); return home(cps, "cid", "cname", "name");
            case "get_exp_subcat_new": auth(r, false); return home(exps, "eid", "c_name", "name");
            case "get_tp_data": return with(ok(), "result", tpOut(get(tps, r.i("id")), auth(r, false)));
            case "get_cp_data": return with(ok(), "result", cpOut(get(cps, r.i("id")), auth(r, false)));
            case "get_book_detail": auth(r, false); return with(ok(), "exp_detail", expOut(get(exps, r.i("event_id"))));
            case "add_tp_list": return collect(auth(r, true).tps, get(tps, r.i("tpid")).get("tp_id").getAsInt(), true);
            case "del_user_tp": return collect(auth(r, true).tps, get(tps, r.i("tpid")).get("tp_id").getAsInt(), false);
            case "add_cp_list": return collect(auth(r, true).cps, get(cps, r.i("cpid")).get("cp_id").getAsInt(), true);
            case "del_user_cp": return collect(auth(r, true).cps, get(cps, r.i("cpid")).get("cp_id").getAsInt(), false);
            case "get_usr_tp_cat": return page(r, byCat(scIds(auth(r, true).tps, tps), "ttl_tp"));
            case "get_usr_tp_subcat": return page(r, byArea(scIds(auth(r, true).tps, tps), r.i("cat_id")));
            case "get_usr_cp_subcat_index": return page(r, byCat(scIds(auth(r, true).cps, cps), "total"));
            case "get_usr_cp_subcat_new": return page(r, byArea(scIds(auth(r, true).cps, cps), r.i("cat_id")));
            case "get_usr_tp_list": {
                User u = auth(r, true);
                String type = r.need("type");
                int parm = r.i("parm");
                if (!type.equals("sub") && !type.equals("cat")) throw new Fail(400, "bad type");
                List<JsonElement> l = new ArrayList<>();
                for (int id : u.tps) {
                    JsonObject t = tpOut(tps.get(id), u);
                    if (t.get(type.equals("sub") ? "sc_id" : "cat_id").getAsInt() == parm) l.add(t);
                }
                return page(r, l);
            }
            case "get_usr_cp_list2": {
                User u = auth(r, true);
                int sc = r.i("sc_id");
                List<JsonElement> l = new ArrayList<>();
                for (int id : u.cps) if (cps.get(id).get("sc_id").getAsInt() == sc) l.add(cpOut(cps.get(id), u));
                return page(r, l);
            }
            case "get_message_list": {
                User u = auth(r, false);
                List<JsonObject> l = new ArrayList<>();
                for (JsonElement e : messages) {
                    JsonObject m = e.getAsJsonObject().deepCopy();
                    JsonElement to = m.remove("user");
                    if (to == null || u != null && to.getAsInt() == u.id) l.add(m);
                }
                l.sort((a, b) -> Long.compare(b.get("create_time").getAsLong(), a.get("create_time").getAsLong()));
                return with(ok(), "message_list", GSON.toJsonTree(l));
            }
            case "book_experience_new": {
                User u = auth(r, true);
                JsonObject a = JsonParser.parseString(r.need("application")).getAsJsonObject();
                JsonObject exp = get(exps, a.get("event_id").getAsInt());
                Booking b = new Booking();
                b.book_id = bookings.keySet().stream().max(Integer::compare).orElse(0) + 1;
                b.user = u.id;
                b.event_id = exp.get("exp_id").getAsInt();
                b.username = text(a, "name");
                b.phone = text(a, "phone");
                b.email = text(a, "email");
                b.info_1 = text(a, "info_1");
                b.name_type = a.has("name_type") ? a.get("name_type").getAsInt() : 1;
                b.apply_time = System.currentTimeMillis() / 1000;
                if (b.username.isEmpty() || b.phone.isEmpty() && b.email.isEmpty()) throw new Fail(400, "missing contact");
                setPlan(b, exp, text(a, "start_date"), a.get("list"));
                bookings.put(b.book_id, b);
                return prop(ok(), "book_id", b.book_id);
            }
            case "update_book_experience": {
                Booking b = own(auth(r, true), r.i("exp_id"));
                if (!CHANGEABLE.contains(b.status)) throw new Fail(400, "booking cannot be changed");
                setPlan(b, exps.get(b.event_id), r.need("start_date"), JsonParser.parseString(r.need("list")));
                return prop(ok(), "book_id", b.book_id);
            }
            case "get_book_list_index": return page(r, byCat(bookedAreas(auth(r, true)), "total"));
            case "get_book_list_area": return page(r, byArea(bookedAreas(auth(r, true)), r.i("cat_id")));
            case "get_book_list_new": {
                User u = auth(r, true);
                int sc = r.i("sc_id");
                JsonArray l = new JsonArray();
                for (Booking b : bookings.values())
                    if (b.user == u.id && exps.get(b.event_id).get("sc_id").getAsInt() == sc) l.add(bookOut(b));
                return prop(with(ok(), "book_list", l), "book_count", l.size());
            }
            case "get_book_list": {
                JsonArray l = new JsonArray();
                l.add(bookOut(own(auth(r, true), r.i("bookid"))));
                return with(ok(), "book_list", l);
            }
            case "get_book_handling_fee": {
                auth(r, false);
                JsonObject e = get(exps, r.i("event_id")), d = new JsonObject();
                d.add("can_refund", e.get("can_refund"));
                d.add("handling_fee", e.get("handling_fee"));
                return with(ok(), "exp_detail", d);
            }
            case "cancel_book_new": {
                Booking b = own(auth(r, true), r.i("book_id"));
                JsonObject e = exps.get(b.event_id);
                if (e.get("can_refund").getAsInt() != 1) throw new Fail(400, "not refundable");
                if (!CANCELLABLE.contains(b.status)) throw new Fail(400, "booking cannot be cancelled");
                b.status = 3;
                return prop(prop(ok(), "book_id", b.book_id), "handling_fee", e.get("handling_fee").getAsInt());
            }
            default: throw new Fail(404, "no such endpoint");
        }
    }

    private User auth(Req r, boolean need) {
        String id = r.s("user");
        if (id == null || id.isEmpty() || id.equals("null")) id = r.s("uid");
        if (id == null || id.isEmpty() || id.equals("null")) {
            if (need) throw new Fail(400, "not signed in");
            return null;
        }
        User u = null;
        try {
            u = users.get(Integer.parseInt(id));
        } catch (NumberFormatException ignored) {
        }
        if (u == null || u.token == null || !u.token.equals(r.s("token"))) throw new Fail(410, "session replaced");
        return u;
    }

    /** A new sign-in gets a new token; a token login keeps the session's token, so requests under way stay valid. */
    private JsonObject session(User u) {
        byte[] t = new byte[16];
        random.nextBytes(t);
        u.token = new java.math.BigInteger(1, t).toString(16);
        return profile(u);
    }

    private JsonObject profile(User u) {
        return prop(prop(prop(prop(ok(), "id", u.id), "token", u.token), "nick", u.nick), "avatar", u.avatar == null ? "" : u.avatar);
    }

    private void sendCode(String account) {
        String c = String.format("%06d", random.nextInt(1_000_000));
        codes.put(account, c);
        sent.put(account, c);
        System.out.println("[backend] verification code for " + account + ": " + c);
    }

    private void useCode(String account, String code) {
        if (!code.equals(codes.get(account))) throw new Fail(400, "wrong code");
        codes.remove(account);
    }

    private static String norm(String a) {
        a = a == null ? "" : a.trim();
        return a.contains("@") ? a.toLowerCase(Locale.ROOT) : a;
    }

    private Booking own(User u, int id) {
        Booking b = bookings.get(id);
        if (b == null || b.user != u.id) throw new Fail(404, "no such booking");
        return b;
    }

    private void setPlan(Booking b, JsonObject exp, String start, JsonElement list) {
        long t;
        try {
            t = (long) Double.parseDouble(start);
        } catch (RuntimeException e) {
            throw new Fail(400, "bad start_date");
        }
        if (t > 100_000_000_000L) t /= 1000;
        Applicant[] a = GSON.fromJson(list, Applicant[].class);
        if (t <= 0 || a == null || a.length == 0) throw new Fail(400, "missing start_date or applicants");
        for (Applicant x : a) if (x == null || x.name == null || x.name.isBlank()) throw new Fail(400, "applicant without name");
        if (a.length < exp.get("min_applicant").getAsInt()) throw new Fail(400, "too few applicants");
        b.start_date = t;
        b.applicant = new ArrayList<>(Arrays.asList(a));
        b.price = exp.get("price").getAsDouble() * a.length;
    }

    private List<Integer> bookedAreas(User u) {
        List<Integer> l = new ArrayList<>();
        for (Booking b : bookings.values()) if (b.user == u.id) l.add(exps.get(b.event_id).get("sc_id").getAsInt());
        return l;
    }

    private static List<Integer> scIds(Set<Integer> ids, Map<Integer, JsonObject> from) {
        List<Integer> l = new ArrayList<>();
        for (int id : ids) if (from.containsKey(id)) l.add(from.get(id).get("sc_id").getAsInt());
        return l;
    }

    private List<JsonElement> byCat(List<Integer> scIds, String countKey) {
        List<JsonElement> l = new ArrayList<>();
        for (JsonObject c : cats.values()) {
            int cat = c.get("cat_id").getAsInt(), n = 0;
            for (int sc : scIds) if (areas.get(sc).get("cat_id").getAsInt() == cat) n++;
            if (n > 0) l.add(prop(c.deepCopy(), countKey, n));
        }
        return l;
    }

    private List<JsonElement> byArea(List<Integer> scIds, int cat) {
        List<JsonElement> l = new ArrayList<>();
        for (JsonObject a : areas.values()) {
            int n = Collections.frequency(scIds, a.get("sc_id").getAsInt());
            if (n > 0 && a.get("cat_id").getAsInt() == cat) l.add(prop(a.deepCopy(), "total", n));
        }
        return l;
    }

    private static JsonObject page(Req r, List<JsonElement> all) {
        int page = Math.max(1, r.opt("page", 1)), size = Math.min(100, Math.max(1, r.opt("size", 8)));
        JsonArray l = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) l.add(all.get(i));
        return with(prop(ok(), "total", all.size()), "list", l);
    }

    private static JsonObject collect(Set<Integer> set, int id, boolean add) {
        if (add) set.add(id); else set.remove(id);
        return prop(ok(), "isCollected", add);
    }

    private JsonObject home(Map<Integer, JsonObject> from, String idKey, String cname, String name) {
        JsonArray list = new JsonArray(), banner = new JsonArray();
        for (Map.Entry<Integer, JsonObject> e : from.entrySet()) {
            JsonObject o = e.getValue(), i = new JsonObject();
            i.addProperty(idKey, e.getKey());
            i.add("sc_cname", o.get(cname));
            i.add("sc_name", o.get(name));
            i.add("sc_img", o.getAsJsonArray("image").get(0));
            list.add(i);
            if (o.has("banner") && o.get("banner").getAsBoolean()) banner.add(i);
        }
        return with(with(ok(), "list", list), "banner", banner);
    }

    private JsonObject tpOut(JsonObject tp, User u) {
        JsonObject o = tp.deepCopy();
        o.remove("banner");
        o.add("c_name", tp.get("cname"));
        o.add("cat_id", areas.get(tp.get("sc_id").getAsInt()).get("cat_id"));
        o.addProperty("isCollected", u != null && u.tps.contains(tp.get("tp_id").getAsInt()));
        o.add("image", imageList(tp));
        return o;
    }

    private JsonObject cpOut(JsonObject cp, User u) {
        JsonObject o = cp.deepCopy(), tp = tps.get(cp.get("tp_id").getAsInt());
        o.remove("banner");
        o.addProperty("status", 1);
        o.add("cat_id", areas.get(cp.get("sc_id").getAsInt()).get("cat_id"));
        o.addProperty("isCollected", u != null && u.cps.contains(cp.get("cp_id").getAsInt()));
        o.addProperty("expiry_date", LocalDate.parse(cp.get("expiry").getAsString()).atStartOfDay().toEpochSecond(ZoneOffset.ofHours(8)));
        for (String k : new String[]{"caddr", "phone", "web"}) o.add("tp_" + k, tp.get(k));
        for (String k : new String[]{"work_hour", "latitude", "longitude"}) o.add(k, tp.get(k));
        o.add("image", imageList(cp));
        return o;
    }

    private JsonObject expOut(JsonObject e) {
        JsonObject o = e.deepCopy(), imgs = new JsonObject();
        o.remove("banner");
        o.add("tid", e.get("tp_id"));
        o.add("cat_id", areas.get(e.get("sc_id").getAsInt()).get("cat_id"));
        imgs.add("img_url", o.remove("image"));
        o.add("evt_img_list", imgs);
        o.addProperty("evt_img_cnt", e.getAsJsonArray("image").size());
        return o;
    }

    private JsonObject bookOut(Booking b) {
        JsonObject e = exps.get(b.event_id), o = GSON.toJsonTree(b).getAsJsonObject(), book = new JsonObject(), imgs = new JsonObject();
        o.remove("user");
        if (b.price == Math.rint(b.price)) o.addProperty("price", (long) b.price);
        o.add("e_cname", e.get("c_name"));
        o.add("e_name", e.get("name"));
        o.add("cdesc", e.get("cdesc"));
        o.addProperty("remark", b.info_1);
        o.addProperty("appl_count", b.applicant.size());
        imgs.add("img_url", e.get("image"));
        o.add("evt_img_list", imgs);
        JsonArray l = new JsonArray();
        for (Applicant a : b.applicant) {
            JsonObject x = new JsonObject();
            x.addProperty("name", a.name);
            x.addProperty("gender", "male".equals(a.gender) || "男".equals(a.gender) ? "男" : "女");
            x.addProperty("type", "child".equals(a.type) || "小童".equals(a.type) ? "小童" : "成人");
            try {
                x.addProperty("age", Integer.parseInt(String.valueOf(a.age).trim()));
            } catch (NumberFormatException ex) {
                x.addProperty("age", a.age);
            }
            l.add(x);
        }
        o.add("applicant", l);
        book.add("book", o);
        return book;
    }

    private static JsonArray imageList(JsonObject o) {
        JsonArray l = new JsonArray();
        for (JsonElement e : o.getAsJsonArray("image")) {
            JsonObject i = new JsonObject();
            i.add("img_url", e);
            l.add(i);
        }
        return l;
    }

    private static JsonObject get(Map<Integer, JsonObject> m, int id) {
        JsonObject o = m.get(id);
        if (o == null) throw new Fail(404, "not found: " + id);
        return o;
    }

    private static String text(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    private static JsonObject ok() {
        return prop(new JsonObject(), "code", "200");
    }

    private static JsonObject error(int code, String msg) {
        return prop(prop(new JsonObject(), "code", String.valueOf(code)), "msg", msg);
    }

    private static JsonObject prop(JsonObject o, String k, Object v) {
        if (v instanceof Number) o.addProperty(k, (Number) v);
        else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
        else o.addProperty(k, v == null ? null : v.toString());
        return o;
    }

    private static JsonObject with(JsonObject o, String k, JsonElement v) {
        o.add(k, v);
        return o;
    }

    private static JsonObject merge(JsonObject o, JsonObject from) {
        from.entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
        return o;
    }
}
