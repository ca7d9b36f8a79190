package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the app's backend, which can't be had: one small in-memory HTTP server on the
 * loopback interface. Every reply under /api/v2/ is the envelope {"code":…, "data":…}: code 1 is
 * success with data as the payload; any other code is an error whose data is the message.
 * SMS sending is a device stand-in: it prints what it would send. Payment answers unpaid; only a
 * test's own Java call (setVip) makes a user VIP.
 * Start alone: java -cp … stubserver.StubServer [port]   (default 8765)
 */
public class StubServer {

    public interface Handler {
        Object handle(Req r) throws ApiError;
    }

    public interface PositionListener {
        void onPosition(User u, Position prev, Position now);
    }

    public static class ApiError extends Exception {
        public final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A reply that is sent as it is, outside the envelope. */
    public static class Raw {
        public final String contentType;
        public final byte[] data;

        public Raw(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    public static class Part {
        public String fileName, contentType;
        public byte[] data;
    }

    public static class User {
        public String cid, phone, nickname = "", headicon = "", token, smsCode;
        public boolean isvip;
        public long vipExpiredAt;
    }

    public static class Friend {
        public String remark = "";
        public boolean hide, special;
    }

    public static class Position {
        public double lng, lat;
        public long time;
        public int battery;
        public String network = "";

        public Position(double lng, double lat, long time) {
            this.lng = lng;
            this.lat = lat;
            this.time = time;
        }
    }

    public static class Application {
        public long id;
        public String fromCid, toPhone, toCid;
        public int state;
        public long time;
    }

    public static class Message {
        public long id;
        public String toCid, fromCid;
        public int type;
        public String text;
        public long time;
    }

    public static class Geofence {
        public long geo_id;
        public String owner, title, desc, address;
        public double lng, lat;
        public List<String> friends = new ArrayList<>();
    }

    public class Req {
        public String method, path;
        public Map<String, String> params = new HashMap<>();
        public byte[] body = new byte[0];
        public Map<String, Part> parts = new HashMap<>();
        public User user;

        public User me() throws ApiError {
            if (user == null) throw new ApiError(1001, "请先登录");
            return user;
        }

        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }
    }

    public final Map<String, Handler> routes = new ConcurrentHashMap<>();
    public final Map<String, Handler> rawRoutes = new ConcurrentHashMap<>();
    public final Map<String, User> users = new ConcurrentHashMap<>();
    public final Map<String, Map<String, Friend>> friends = new ConcurrentHashMap<>();
    public final Map<String, List<Position>> positions = new ConcurrentHashMap<>();
    public final List<PositionListener> positionListeners = new CopyOnWriteArrayList<>();
    public final List<Application> applications = new CopyOnWriteArrayList<>();
    public final List<Message> messages = new CopyOnWriteArrayList<>();
    public final List<Geofence> geofences = new CopyOnWriteArrayList<>();
    public final List<String> smsLog = new CopyOnWriteArrayList<>();
    /** The one release checkver offers; it starts at the app's own versionName (the manifest's). */
    private volatile String releaseVersion = "1.0", releaseUrl, releaseDescription = "";
    private final AtomicLong ids = new AtomicLong(1000);
    private final Random random = new Random();
    private final HttpServer http;

    public StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        releaseUrl = "http://127.0.0.1:" + port() + "/download/app.apk";
        installBase();
        MainApi.install(this);
        MsgApi.install(this);
        CareApi.install(this);
        MapApi.install(this);
        RemindApi.install(this);
        ApplyApi.install(this);
        FriendsApi.install(this);
        ContactsApi.install(this);
        MeApi.install(this);
        PayApi.install(this);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        StubServer s = new StubServer(port);
        s.start();
        System.out.println("stub server on http://127.0.0.1:" + s.port());
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void route(String key, Handler h) {
        routes.put(key, h);
    }

    /** A path outside /api/v2/; a key ending in "/" serves every path below it. */
    public void rawRoute(String fullPath, Handler h) {
        rawRoutes.put(fullPath, h);
    }

    public long nextId() {
        return ids.incrementAndGet();
    }

    // ---- data ----

    public User userByPhone(String phone) {
        for (User u : users.values()) {
            if (u.phone.equals(phone)) return u;
        }
        return null;
    }

    public synchronized User createUser(String phone) {
        User u = userByPhone(phone);
        if (u != null) return u;
        u = new User();
        u.cid = String.valueOf(nextId());
        u.phone = phone;
        u.token = UUID.randomUUID().toString();
        users.put(u.cid, u);
        return u;
    }

    /** Test-only: no HTTP route reaches this. */
    public void setVip(String cid, boolean vip) {
        User u = users.get(cid);
        u.isvip = vip;
        u.vipExpiredAt = vip ? System.currentTimeMillis() / 1000 + 30L * 24 * 3600 : 0;
    }

    /** Test-only: publishes a new release; no HTTP route reaches this. */
    public void publishRelease(String version, String url, String description) {
        releaseUrl = url;
        releaseDescription = description;
        releaseVersion = version;
    }

    /** Whether dotted version a is newer than b, each part compared as a number. */
    private static boolean newer(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = versionPart(x, i), q = versionPart(y, i);
            if (p != q) return p > q;
        }
        return false;
    }

    private static long versionPart(String[] v, int i) {
        String digits = i < v.length ? v[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    public Map<String, Friend> friendsOf(String cid) {
        return friends.computeIfAbsent(cid, k -> new ConcurrentHashMap<>());
    }

    public void makeFriends(String a, String b) {
        friendsOf(a).putIfAbsent(b, new Friend());
        friendsOf(b).putIfAbsent(a, new Friend());
    }

    public void unfriend(String a, String b) {
        friendsOf(a).remove(b);
        friendsOf(b).remove(a);
        for (Geofence g : geofences) {
            if (g.owner.equals(a)) g.friends.remove(b);
            if (g.owner.equals(b)) g.friends.remove(a);
        }
    }

    public boolean areFriends(String a, String b) {
        return friendsOf(a).containsKey(b);
    }

    public Position lastPosition(String cid) {
        List<Position> list = positions.get(cid);
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public void addPosition(String cid, Position p) {
        Position prev = lastPosition(cid);
        positions.computeIfAbsent(cid, k -> new CopyOnWriteArrayList<>()).add(p);
        for (PositionListener l : positionListeners) l.onPosition(users.get(cid), prev, p);
    }

    public void sms(String phone, String text) {
        String line = "[SMS to " + phone + "] " + text;
        System.out.println(line);
        smsLog.add(line);
    }

    /** How `other` looks to `viewer`: viewer's remark, and other's last position unless hidden. */
    public JSONObject person(User viewer, User other) {
        Friend mine = friendsOf(viewer.cid).get(other.cid);
        Friend theirs = friendsOf(other.cid).get(viewer.cid);
        JSONObject o = new JSONObject();
        o.put("cid", other.cid);
        o.put("nickname", mine != null && !mine.remark.isEmpty() ? mine.remark : other.nickname);
        o.put("phone", other.phone);
        o.put("headicon", other.headicon);
        o.put("special", mine != null && mine.special);
        o.put("hide", mine != null && mine.hide);
        Position p = lastPosition(other.cid);
        if (p != null && (theirs == null || !theirs.hide)) {
            o.put("lat", p.lat);
            o.put("lng", p.lng);
            o.put("battery", p.battery);
            o.put("network", p.network);
            o.put("time", p.time);
        }
        return o;
    }

    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        return stubs.Places.distance(lat1, lng1, lat2, lng2);
    }

    private JSONObject userJson(User u) {
        JSONObject o = new JSONObject();
        o.put("cid", u.cid);
        o.put("phone", u.phone);
        o.put("nickname", u.nickname);
        o.put("headicon", u.headicon);
        o.put("isvip", u.isvip);
        o.put("vip_expired_at", u.vipExpiredAt);
        return o;
    }

    private void installBase() {
        route("login/sms_code", r -> {
            String phone = r.param("phone").trim();
            if (phone.isEmpty()) throw new ApiError(1002, "请输入手机号");
            User u = userByPhone(phone);
            String code = String.format("%06d", random.nextInt(1000000));
            if (u == null) {
                u = createUser(phone);
            }
            u.smsCode = code;
            sms(phone, "验证码 " + code);
            return "sent";
        });
        route("login/login", r -> {
            User u = userByPhone(r.param("phone").trim());
            if (u == null || u.smsCode == null || !u.smsCode.equals(r.param("code").trim())) {
                throw new ApiError(1003, "验证码错误");
            }
            u.smsCode = null;
            u.token = UUID.randomUUID().toString();
            JSONObject o = userJson(u);
            o.put("token", u.token);
            return o;
        });
        route("center/user", r -> userJson(r.me()));
        route("center/logout", r -> {
            r.me().token = UUID.randomUUID().toString();
            return "ok";
        });
        route("checkver", r -> {
            JSONObject o = new JSONObject();
            String version = releaseVersion;
            o.put("hasnew", newer(version, r.param("version")) ? 1 : 0);
            o.put("version", version);
            o.put("url", releaseUrl);
            o.put("description", releaseDescription);
            o.put("sms_msg", "我在用Guarda，加我为关爱的人：");
            o.put("share_url", "http://127.0.0.1:" + port() + "/html/share.html");
            return o;
        });
        route("center/friends", r -> {
            User me = r.me();
            List<JSONObject> list = new ArrayList<>();
            for (String frid : friendsOf(me.cid).keySet()) {
                User f = users.get(frid);
                if (f != null) list.add(person(me, f));
            }
            Collections.sort(list, (a, b) -> a.getString("cid").compareTo(b.getString("cid")));
            return list;
        });
        route("track/upload", r -> {
            User me = r.me();
            Position p = new Position(Double.parseDouble(r.param("lng")), Double.parseDouble(r.param("lat")), System.currentTimeMillis());
            if (!r.param("battery").isEmpty()) p.battery = Integer.parseInt(r.param("battery"));
            p.network = r.param("network");
            addPosition(me.cid, p);
            return "ok";
        });
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath();
            parseQuery(ex.getRequestURI().getRawQuery(), r.params);
            r.body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(r.body, StandardCharsets.UTF_8), r.params);
            } else if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(r, type.substring(type.indexOf("boundary=") + 9));
            }
            String token = ex.getRequestHeaders().getFirst("token");
            if (token != null) {
                for (User u : users.values()) {
                    if (token.equals(u.token)) r.user = u;
                }
            }
            Object reply;
            if (r.path.startsWith("/api/v2/")) {
                Handler h = routes.get(r.path.substring("/api/v2/".length()));
                reply = h == null ? new ApiError(404, "not found: " + r.path) : h.handle(r);
            } else {
                Handler h = rawRoutes.get(r.path);
                for (Map.Entry<String, Handler> e : rawRoutes.entrySet()) {
                    if (h == null && e.getKey().endsWith("/") && r.path.startsWith(e.getKey())) h = e.getValue();
                }
                if (h == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                reply = h.handle(r);
            }
            if (reply instanceof Raw) {
                send(ex, 200, ((Raw) reply).contentType, ((Raw) reply).data);
            } else if (reply instanceof ApiError) {
                sendEnvelope(ex, ((ApiError) reply).code, ((ApiError) reply).getMessage());
            } else {
                sendEnvelope(ex, 1, reply);
            }
        } catch (ApiError e) {
            sendEnvelope(ex, e.code, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            sendEnvelope(ex, 500, "server error: " + e);
        }
    }

    private void sendEnvelope(HttpExchange ex, int code, Object data) throws IOException {
        JSONObject o = new JSONObject();
        o.put("code", code);
        o.put("data", data);
        send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseQuery(String q, Map<String, String> into) throws IOException {
        if (q == null || q.isEmpty()) return;
        for (String pair : q.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static void parseMultipart(Req r, String boundary) {
        byte[] body = r.body;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2; // skip CRLF
            int next = indexOf(body, delim, start);
            if (next < 0 || start >= body.length) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            Part p = new Part();
            String name = between(head, "name=\"", "\"");
            p.fileName = between(head, "filename=\"", "\"");
            String ct = between(head, "Content-Type: ", "\r\n");
            p.contentType = ct;
            int dataStart = headEnd + 4;
            int dataEnd = next - 2; // CRLF before the delimiter
            p.data = java.util.Arrays.copyOfRange(body, dataStart, Math.max(dataStart, dataEnd));
            r.parts.put(name, p);
            if (p.fileName.isEmpty()) r.params.put(name, new String(p.data, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private static String between(String s, String a, String b) {
        int i = s.indexOf(a);
        if (i < 0) return "";
        i += a.length();
        int j = s.indexOf(b, i);
        return j < 0 ? s.substring(i) : s.substring(i, j);
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = from; i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
