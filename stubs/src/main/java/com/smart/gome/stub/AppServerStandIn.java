/*
 * Stand-in for the app server (not available). A plain HTTP server (JDK com.sun.net.httpserver) bound to
 * 127.0.0.1 that keeps users, sessions, devices and their users, gateway sub-devices, scenes, profiles,
 * sign-ins/points, device logs, feedback and push messages in memory, and answers each path the app calls
 * (REST stack: base + "/user/login"; task stack: base + "/" + "user/reg") in the shape the app's response
 * classes read. Request bodies are AES text (com.cyroza.service.Encryption) or plain JSON; the answer comes
 * back in the same form. Nothing is canned: answers come from what was sent before, from the setters below
 * and from the device catalogue file app-server-standin-data.json.
 * Answer codes: "0000" success, "9977" unknown or expired session, "9975" device bound to another account,
 * and the 10xx codes below.
 * Beside them it serves the Weibo sign-in stand-in's profile API (GET 2/users/show.json?access_token=&uid=):
 * the profile SsoHandler holds for that account, for a token SsoHandler issued to it; else an error.
 */
package com.smart.gome.stub;

import static com.smart.gome.stub.StandInJson.arr;
import static com.smart.gome.stub.StandInJson.obj;
import static com.smart.gome.stub.StandInJson.parse;
import static com.smart.gome.stub.StandInJson.s;
import static com.smart.gome.stub.StandInJson.write;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.cyroza.service.Encryption;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AppServerStandIn {
    public static final String OK = "0000";
    public static final String WRONG_PASSWORD = "1003";
    public static final String NO_ACCOUNT = "1004";
    public static final String ACCOUNT_EXISTS = "1005";
    public static final String WRONG_CODE = "1006";
    public static final String BAD_REQUEST = "1007";
    public static final String NO_DEVICE = "1008";
    public static final String NOT_ADMIN = "1009";
    public static final String ALREADY_USER = "1010";
    public static final String NO_SCENE = "1011";
    public static final String BAD_RECOMMEND = "1012";
    public static final String BOX_CLOSED = "1013";
    public static final String DEVICE_OFFLINE = "1014";
    public static final String BOUND_BY_OTHER = "9975";
    public static final String SESSION_EXPIRED = "9977";

    public static class User {
        public String userId, mobile = "", email = "", username = "", password = "", gender = "", address = "";
        public String photoName = "", from = "", openid = "", recommendCode, referrerId, scn;
        public int recommendCount, integral;
        public final Set<String> signDays = new TreeSet<>();     // yyyyMMdd
        public final Set<String> boxesOpened = new HashSet<>();  // yyyyMM-<box id>

        /** The account the app shows and sends: mobile, else e-mail, else the third-party id. */
        public String account() {
            return !mobile.isEmpty() ? mobile : !email.isEmpty() ? email : openid;
        }

        public String displayName() {
            return !username.isEmpty() ? username : account();
        }
    }

    public static class Device {
        public final String gid, did;
        public String title = "", place = "", gatewayId = "", isGateway = "", extra = "", dpin = "";
        public boolean online = true;
        public int sort;
        public final Map<String, String> users = new LinkedHashMap<>(); // userId -> role "01" admin / "02" user
        public final Map<String, String> data = new LinkedHashMap<>();  // dvid -> value

        Device(String gid, String did) {
            this.gid = gid;
            this.did = did;
        }

        public String adminId() {
            return users.entrySet().stream().filter(e -> "01".equals(e.getValue())).map(Map.Entry::getKey)
                    .findFirst().orElse(null);
        }
    }

    public static class Scene {
        public final String userId;
        public ObjectNode info;              // the scene as /scene/list returns it
        public ArrayNode body = arr();       // its devices as /scene/body/get returns them
        public long bodyTimestamp;
        public int runs;
        public String lastRun;

        Scene(String userId) {
            this.userId = userId;
        }
    }

    public static class LogEntry {
        public final String gid, did, userId, time, function;

        LogEntry(String gid, String did, String userId, String time, String function) {
            this.gid = gid;
            this.did = did;
            this.userId = userId;
            this.time = time;
            this.function = function;
        }
    }

    public static class Feedback {
        public final String account, mobile, message, time;

        Feedback(String account, String mobile, String message, String time) {
            this.account = account;
            this.mobile = mobile;
            this.message = message;
            this.time = time;
        }
    }

    interface Route {
        ObjectNode handle(Call c) throws IOException;
    }

    static final class Call {
        final ObjectNode in;
        final Map<String, byte[]> files;

        Call(ObjectNode in, Map<String, byte[]> files) {
            this.in = in;
            this.files = files;
        }
    }

    static final class Fail extends RuntimeException {
        final String code;
        final ObjectNode extra;

        Fail(String code, ObjectNode extra) {
            super(code, null, false, false);
            this.code = code;
            this.extra = extra;
        }
    }

    static Fail fail(String code) {
        return new Fail(code, null);
    }

    // ---- state (read and written by the route groups under this object's lock) ----
    final Map<String, User> users = new LinkedHashMap<>();          // userId -> user
    final Map<String, String> sessions = new LinkedHashMap<>();     // sessionId -> userId
    final Map<String, String[]> codes = new HashMap<>();            // account -> {code, type}
    final Map<String, Device> devices = new LinkedHashMap<>();      // gid/did -> device
    final Map<String, List<String[]>> subDevices = new HashMap<>(); // gateway did -> {gid, did}
    final Map<String, List<ObjectNode>> nobind = new HashMap<>();   // userId -> {gid, did, data}
    final Map<String, Scene> scenes = new LinkedHashMap<>();        // scene id -> scene
    final Map<String, Long> sceneStamps = new HashMap<>();          // userId -> scene list timestamp
    final Map<String, List<ObjectNode>> pushes = new HashMap<>();   // account -> push messages
    final Map<String, byte[]> photos = new HashMap<>();             // photo name -> JPEG
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, String> seeds = new HashMap<>();              // userId -> seed
    final Map<String, List<JsonNode>> datapoints = new HashMap<>(); // did -> uploaded data points
    boolean refuseDatapoints;                                        // refuse the next gomeDatapoints upload
    final List<LogEntry> logs = new ArrayList<>();
    final List<Feedback> feedback = new ArrayList<>();
    final Map<String, ObjectNode> models = new LinkedHashMap<>();   // level-4 code -> model (+ secondType, brand)
    ArrayNode catalogue, templates;
    ObjectNode triggers, cfgTexts, event;
    String catalogueMd5, appVersion, appContext;
    long templatesStamp;
    byte[] apk = new byte[0];
    boolean appForce;
    Path h5Dir = Paths.get("src", "main", "assets", "h5");
    int h5Version = -1;
    MqttBroker broker;
    BiConsumer<String, String> pushListener;
    int seq = 10000;
    final SecureRandom random = new SecureRandom();

    private final Map<String, Route> routes = new HashMap<>();
    private HttpServer http;
    private ExecutorService pool;

    // ---- start / stop ----

    /** Starts on 127.0.0.1 at port (0 = any free port). */
    public static AppServerStandIn start(int port) throws IOException {
        AppServerStandIn s = new AppServerStandIn();
        s.load();
        StandInUserRoutes.register(s);
        StandInDeviceRoutes.register(s);
        StandInSceneRoutes.register(s);
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "app-server-stand-in");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::serve);
        s.http.start();
        return s;
    }

    public String url() {
        InetSocketAddress a = http.getAddress();
        return "http://" + a.getAddress().getHostAddress() + ":" + a.getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        AppServerStandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.url());
    }

    // ---- read access for tests ----

    public synchronized Collection<User> users() {
        return new ArrayList<>(users.values());
    }

    public synchronized User user(String account) {
        return account(account);
    }

    /** The newest session of the account, or null. */
    public synchronized String sessionOf(String account) {
        User u = account(account);
        String last = null;
        for (Map.Entry<String, String> e : sessions.entrySet()) {
            if (u != null && e.getValue().equals(u.userId)) {
                last = e.getKey();
            }
        }
        return last;
    }

    public synchronized List<Device> devicesOf(String account) {
        User u = account(account);
        return u == null ? new ArrayList<>() : devicesOf(u);
    }

    public synchronized Device device(String gid, String did) {
        return devices.get(gid + "/" + did);
    }

    public synchronized List<Scene> scenesOf(String account) {
        User u = account(account);
        return scenes.values().stream().filter(sc -> u != null && sc.userId.equals(u.userId))
                .collect(Collectors.toList());
    }

    public synchronized List<ObjectNode> nobindOf(String account) {
        User u = account(account);
        return u == null ? new ArrayList<>() : new ArrayList<>(nobind.getOrDefault(u.userId, new ArrayList<>()));
    }

    public synchronized List<ObjectNode> pushesFor(String account) {
        return new ArrayList<>(pushes.getOrDefault(account, new ArrayList<>()));
    }

    public synchronized List<Feedback> feedback() {
        return new ArrayList<>(feedback);
    }

    public synchronized List<LogEntry> logs() {
        return new ArrayList<>(logs);
    }

    /** The last verification code sent to the account (mobile, e-mail or user name), or null. */
    public synchronized String lastCode(String account) {
        String[] c = codes.get(account);
        return c == null ? null : c[0];
    }

    public synchronized List<JsonNode> datapointsOf(String did) {
        return new ArrayList<>(datapoints.getOrDefault(did, new ArrayList<>()));
    }

    // ---- setters for what no app path creates ----

    /** A sub-device the gateway did has found; it lists in device/gateway/sublist until bound. */
    public synchronized void addGatewaySubDevice(String gatewayDid, String gid, String did) {
        subDevices.computeIfAbsent(gatewayDid, k -> new ArrayList<>()).add(new String[]{gid, did});
    }

    /** A device reports a data point (also before it is bound); published on MQTT when a broker is attached. */
    public synchronized void reportState(String gid, String did, String dvid, String value) {
        Device d = devices.computeIfAbsent(gid + "/" + did, k -> new Device(gid, did));
        d.data.put(dvid, value);
        changed(d);
    }

    public synchronized void setDeviceOnline(String gid, String did, boolean online) {
        Device d = devices.computeIfAbsent(gid + "/" + did, k -> new Device(gid, did));
        d.online = online;
        changed(d);
    }

    /** The next gomeDatapoints upload is not stored: it answers success 0. */
    public synchronized void refuseNextDatapoints() {
        refuseDatapoints = true;
    }

    /** True until the refused upload has arrived. */
    public synchronized boolean refusesNextDatapoints() {
        return refuseDatapoints;
    }

    /** A sign-in of the account on another day (yyyyMMdd), worth 5 points as a day's first login is. */
    public synchronized void addSignDay(String account, String yyyyMMdd) {
        User u = account(account);
        if (u.signDays.add(yyyyMMdd)) {
            u.integral += 5;
        }
    }

    /** A newer app for sys/app/checkUpdate ("01" forced / "02" optional) and sys/app/update. */
    public synchronized void setLatestApp(String version, byte[] apkBytes, String context, boolean force) {
        appVersion = version;
        apk = apkBytes == null ? new byte[0] : apkBytes;
        appContext = context;
        appForce = force;
    }

    public synchronized void setH5Dir(Path dir) {
        h5Dir = dir;
    }

    /** The H5 version the server offers (default: the one in the H5 folder's htmlversion.txt). */
    public synchronized void setH5Version(int version) {
        h5Version = version;
    }

    /** The event for event/info; null name = no event. */
    public synchronized void setEvent(String eventId, String eventName, String picUrl) {
        event = eventName == null ? null
                : obj("eventId", eventId, "hasEvent", 1, "eventName", eventName, "eventShow", 1, "eventpicUrl", picUrl);
    }

    /** Device status changes are published to /deviceInfo/<gid>/<did> on this broker. */
    public synchronized void attachBroker(MqttBroker b) {
        broker = b;
    }

    /** Receives (account, push JSON) for each push message the server sends. */
    public synchronized void setPushListener(BiConsumer<String, String> listener) {
        pushListener = listener;
    }

    // ---- helpers for the route groups ----

    void on(String path, Route r) {
        routes.put(path, r);
    }

    User account(String account) {
        if (account == null || account.isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            if (account.equals(u.mobile) || account.equals(u.email) || account.equals(u.username) && u.openid.isEmpty()) {
                return u;
            }
        }
        return null;
    }

    /** The user of the request's sessionId, else "9977". */
    User session(Call c) {
        String userId = sessions.get(s(c.in, "sessionId"));
        if (userId == null || !users.containsKey(userId)) {
            throw fail(SESSION_EXPIRED);
        }
        return users.get(userId);
    }

    User newUser() {
        User u = new User();
        u.userId = String.valueOf(++seq);
        u.recommendCode = hex(3).toUpperCase();
        u.scn = hex(8);
        users.put(u.userId, u);
        return u;
    }

    String newSession(User u) {
        String id = hex(16);
        sessions.put(id, u.userId);
        return id;
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    String photoUrl() {
        return url() + "/photo/";
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    List<Device> devicesOf(User u) {
        return devices.values().stream().filter(d -> d.users.containsKey(u.userId)).collect(Collectors.toList());
    }

    /** The user's device named by the request's gid and did, else "1008". */
    Device deviceOf(User u, JsonNode in) {
        Device d = devices.get(s(in, "gid") + "/" + s(in, "did"));
        if (d == null || !d.users.containsKey(u.userId)) {
            throw fail(NO_DEVICE);
        }
        return d;
    }

    void log(Device d, User u, String function) {
        logs.add(new LogEntry(d.gid, d.did, u == null ? null : u.userId, now(), function));
    }

    /** Applies data points [{dvid, value}] to an online device, logs and publishes the change. */
    void operate(Device d, User u, JsonNode data, String why) {
        if (!d.online) {
            throw fail(DEVICE_OFFLINE);
        }
        List<String> done = new ArrayList<>();
        for (JsonNode p : data) {
            d.data.put(s(p, "dvid"), s(p, "value"));
            done.add("0".equals(s(p, "dvid")) ? ("0".equals(s(p, "value")) ? "关闭" : "打开")
                    : s(p, "dvid") + "=" + s(p, "value"));
        }
        log(d, u, why + String.join("，", done));
        changed(d);
    }

    void changed(Device d) {
        if (broker != null) {
            ArrayNode data = arr();
            d.data.forEach((k, v) -> data.add(obj("dvid", k, "value", v)));
            broker.publish("/deviceInfo/" + d.gid + "/" + d.did, write(obj("gid", d.gid, "did", d.did, "title", d.title,
                    "place", d.place, "extra", d.extra, "online", d.online ? "1" : "0", "data", data)));
        }
    }

    void push(User to, String op, String sound, User from, Device d, String text) {
        String json = write(obj("op", op, "sound", sound, "gid", d.gid, "did", d.did, "name", from.username,
                "mobile", from.mobile, "email", from.email, "applianceName", d.title, "photo", from.photoName,
                "time", now(), "msg", text));
        pushes.computeIfAbsent(to.account(), k -> new ArrayList<>()).add(parse(json));
        if (pushListener != null) {
            pushListener.accept(to.account(), json);
        }
    }

    /** Name of a device for texts: its title, else brand + type of its model. */
    String nameOf(Device d) {
        ObjectNode m = models.get(d.gid);
        return !d.title.isEmpty() ? d.title : m == null ? d.did : s(m, "brand") + s(m, "secondType");
    }

    int h5Version() {
        if (h5Version >= 0) {
            return h5Version;
        }
        try {
            String line = Files.readAllLines(h5Dir.resolve("htmlversion.txt"), UTF_8).get(0);
            return Integer.parseInt(line.substring(line.indexOf('=') + 1).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    // ---- data file ----

    private void load() throws IOException {
        String name = "app-server-standin-data.json";
        byte[] raw = AppServerStandIn.class.getResourceAsStream("/" + name).readAllBytes();
        ObjectNode data = parse(new String(raw, UTF_8));
        catalogue = (ArrayNode) data.get("catalogue");
        templates = (ArrayNode) data.get("sceneTemplates");
        triggers = (ObjectNode) data.get("triggers");
        cfgTexts = (ObjectNode) data.get("cfgText");
        templatesStamp = System.currentTimeMillis();
        try {
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(write(catalogue).getBytes(UTF_8))) {
                md5.append(String.format("%02x", b));
            }
            catalogueMd5 = md5.toString();
        } catch (Exception e) {
            throw new IOException(e);
        }
        for (JsonNode group : catalogue) {
            for (JsonNode type : group.get("children")) {
                for (JsonNode brand : type.get("children")) {
                    for (JsonNode model : brand.get("children")) {
                        models.put(s(model, "code"), ((ObjectNode) model.deepCopy())
                                .put("secondType", s(type, "name")).put("brand", s(brand, "name")));
                    }
                }
            }
        }
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("photo/") || path.startsWith("h5/")) {
                byte[] file = file(path);
                send(ex, file == null ? 404 : 200, file == null ? new byte[0] : file,
                        path.endsWith(".zip") ? "application/zip" : "image/jpeg");
                return;
            }
            if (path.equals("2/users/show.json")) { // the Weibo sign-in stand-in's profile API, served here
                Map<String, String> query = new HashMap<>();
                for (String kv : String.valueOf(ex.getRequestURI().getQuery()).split("&")) {
                    String[] pair = kv.split("=", 2);
                    query.put(pair[0], pair.length > 1 ? pair[1] : "");
                }
                Map<String, String> profile = SsoHandler.profile(query.get("access_token"), query.get("uid"));
                // The answer holds only the screen_name, gender and city given to
                // SsoHandler.setAccount, and a token not issued to that uid gets status 401 with a
                // lone error field. Weibo's real users/show returns the whole user object, with id
                // and name among many other fields, and its error answers also carry an
                // error_code.
                JsonNode answer = profile == null ? obj("error", "invalid_access_token") : StandInJson.M.valueToTree(profile);
                send(ex, profile == null ? 401 : 200, write(answer).getBytes(UTF_8), "application/json; charset=UTF-8");
                return;
            }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, byte[]> files = new HashMap<>();
            ObjectNode in;
            boolean plain = false;
            if (type != null && type.startsWith("multipart/")) {
                in = multipart(body, type, files);
            } else {
                String text = new String(body, UTF_8);
                String clear = text.trim().isEmpty() ? "" : Encryption.desencrypt(text);
                plain = clear == null;
                in = parse(plain ? text : clear);
            }
            Route r = routes.get(path);
            if (in == null || r == null && !path.equals("sys/app/update")) {
                send(ex, in == null ? 400 : 404, new byte[0], "text/plain");
                return;
            }
            if (r == null) { // sys/app/update answers the bytes begin..end of the APK
                byte[] part;
                synchronized (this) {
                    int begin = (int) Math.min(Math.max(0, in.path("begin").asLong()), apk.length);
                    int end = (int) Math.min(Math.max(begin - 1, in.path("end").asLong()), apk.length - 1L);
                    part = Arrays.copyOfRange(apk, begin, end + 1);
                }
                send(ex, 200, part, "application/octet-stream");
                return;
            }
            ObjectNode out;
            synchronized (this) {
                try {
                    out = r.handle(new Call(in, files));
                } catch (Fail f) {
                    out = (f.extra == null ? obj() : f.extra).put("msg", f.code);
                }
            }
            if (!out.has("msg")) {
                out.put("msg", OK);
            }
            String json = write(out);
            send(ex, 200, (plain ? json : Encryption.encrypt(json)).getBytes(UTF_8), "application/json; charset=UTF-8");
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            send(ex, 500, new byte[0], "text/plain");
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** photo/<name> or h5/patch-<version>.zip (the H5 folder with htmlversion.txt set to that version). */
    private synchronized byte[] file(String path) throws IOException {
        if (path.startsWith("photo/")) {
            return photos.get(path.substring("photo/".length()));
        }
        int v = h5Version();
        if (!path.equals("h5/patch-" + v + ".zip")) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            if (Files.isDirectory(h5Dir)) {
                try (Stream<Path> walk = Files.walk(h5Dir)) {
                    for (Path p : (Iterable<Path>) walk.filter(Files::isRegularFile).sorted()::iterator) {
                        String name = h5Dir.relativize(p).toString().replace(p.getFileSystem().getSeparator(), "/");
                        if (!name.equals("htmlversion.txt")) {
                            zip.putNextEntry(new ZipEntry(name));
                            Files.copy(p, zip);
                            zip.closeEntry();
                        }
                    }
                }
            }
            zip.putNextEntry(new ZipEntry("htmlversion.txt"));
            zip.write(("htmlVersion=" + v).getBytes(UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    /** Text parts (decrypted when they are AES text) into an object, file parts into files. */
    private static ObjectNode multipart(byte[] body, String type, Map<String, byte[]> files) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        ObjectNode in = obj();
        if (!bm.find()) {
            return in;
        }
        byte[] boundary = ("--" + bm.group(1)).getBytes(ISO_8859_1);
        int at = indexOf(body, boundary, 0);
        while (at >= 0) {
            int start = at + boundary.length;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), start);
            int next = headEnd < 0 ? -1 : indexOf(body, boundary, headEnd + 4);
            if (next < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (nm.find()) {
                if (head.contains("filename=")) {
                    files.put(nm.group(1), content);
                } else {
                    String text = new String(content, UTF_8);
                    String clear = text.isEmpty() ? null : Encryption.desencrypt(text);
                    in.put(nm.group(1), clear != null ? clear : text);
                }
            }
            at = next;
        }
        return in;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
