/*
 * Stand-in for the school-bus server the app talks to (which can't be had): a small HTTP server on
 * a loopback port that does the server's work from a data file (stubs/stubserver/data.json) and
 * the pictures folder beside it. It answers the paths utils/HttpUtils, the card page and the
 * operation-log upload ask, the Ceiba platform's side for the CeibaAPIs stand-in (CeibaPlatform,
 * under /ceiba/) and, through a CONNECT proxy (GeocodeProxy), the reverse-geocoding request of
 * asynctask/GoogleGeocodingAsyncTask. What the app changes it keeps in memory while it runs.
 *
 * Start: java -cp <classes>:<gson jar> stubserver.StubServer [httpPort] [proxyPort] [data file]
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {
    private static final String API = "/api/v1/schoolbus/";
    /** The errorcode values of common/ErrorCode the app reads. */
    private static final int SUCCESS = 200, ACCREDIT_FAILED = 204, LOGIN_INFO_ERROR = 206,
            REQUEST_PARAM_ERROR = 207, NO_CHECKED_KEY = 209;
    /** The register and reset results of common/Contant. */
    private static final int REGISTER_SUCCESS = 0, REGISTER_AUTHCODE_ERROR = 1, REGISTER_NO_PHONE = 2,
            REGISTER_HAS_PHONE = 3, RESET_SUCCESS = 0, RESET_AUTHCODE_ERROR = 1, RESET_NO_USER = 2;

    final StubData data;
    private final File pictures;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final ExecutorService executor;
    private final HttpServer http;
    private final CeibaPlatform ceiba;
    private final GeocodeProxy proxy;
    /** Session key -> parent. */
    private final Map<String, StubData.Parent> sessions = new ConcurrentHashMap<>();
    /** "ccode:phone" -> the last code sent. */
    private final Map<String, String> authCodes = new ConcurrentHashMap<>();
    /** Client address -> the parent who last logged in from there. */
    private final Map<String, StubData.Parent> lastLogin = new ConcurrentHashMap<>();
    private final Set<String> logKeys = ConcurrentHashMap.newKeySet();
    private final List<String> logLines = Collections.synchronizedList(new ArrayList<>());
    /** Whether the balance reply leaves out the web client's ip, as a server that has none set does. */
    private volatile boolean balanceWithoutWebclientIp;

    private StubServer(int httpPort, int proxyPort, File dataFile) throws IOException {
        File dir = dataFile.getAbsoluteFile().getParentFile();
        try (Reader reader = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            data = gson.fromJson(reader, StubData.class);
        }
        for (StubData.Swipe swipe : data.swipes) {
            StubData.Child child = data.child(swipe.cardid);
            if (child != null) {
                if (swipe.code == null) swipe.code = child.code;
                if (swipe.name == null) swipe.name = child.name;
                if (swipe.head_pic == null) swipe.head_pic = child.image;
            }
            swipe.resolveTime();
        }
        pictures = new File(dir, "pictures").getCanonicalFile();
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 50);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        ceiba = new CeibaPlatform(this);
        proxy = new GeocodeProxy(data, proxyPort, new File(dir, "stub-keystore.p12"), executor);
        http.start();
    }

    /** Starts the server on loopback; a port of 0 takes any free port. */
    public static StubServer start(int httpPort, int proxyPort, File dataFile) throws IOException {
        return new StubServer(httpPort, proxyPort, dataFile);
    }

    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int proxyPort = args.length > 1 ? Integer.parseInt(args[1]) : 8443;
        File dataFile = new File(args.length > 2 ? args[2] : "stubs/stubserver/data.json");
        StubServer server = start(httpPort, proxyPort, dataFile);
        System.out.println("School-bus stub server: type 127.0.0.1:" + server.httpPort()
                + " as the server in the app's login screen");
        System.out.println("Geocoding proxy: -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + server.proxyPort());
        Thread.currentThread().join();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int proxyPort() {
        return proxy.port();
    }

    public void stop() {
        http.stop(0);
        proxy.close();
        ceiba.close();
        executor.shutdownNow();
    }

    // ---- what tests read ----

    /** The last code the "gateway" sent for that account, or null. */
    public String lastAuthCode(String ccode, String phone) {
        return authCodes.get(account(ccode, phone));
    }

    /** The parent's current password, or null when there is no such parent. */
    public synchronized String parentPassword(String ccode, String phone) {
        StubData.Parent parent = parent(ccode, phone);
        return parent == null ? null : parent.password;
    }

    /** The parent's push setting (1 on, 0 off), or -1 when there is no such parent. */
    public synchronized int parentPush(String ccode, String phone) {
        StubData.Parent parent = parent(ccode, phone);
        return parent == null ? -1 : parent.push;
    }

    /** The operation-log lines uploaded so far. */
    public List<String> logLines() {
        synchronized (logLines) {
            return new ArrayList<>(logLines);
        }
    }

    /** The terminal ids the Ceiba sessions now get GPS frames for. */
    public Set<String> gpsSubscriptions() {
        return ceiba.gpsSubscriptions();
    }

    public boolean alarmSubscribed() {
        return ceiba.alarmSubscribed();
    }

    public boolean onlineSubscribed() {
        return ceiba.onlineSubscribed();
    }

    public int ceibaSessions() {
        return ceiba.sessionCount();
    }

    /** From now on, the balance reply leaves out (or gives again) the web client's ip. */
    public void balanceWithoutWebclientIp(boolean without) {
        balanceWithoutWebclientIp = without;
    }

    /** Lets every live swipe of the data file happen now instead of after its delay. */
    public void releaseLiveSwipes() {
        ceiba.releaseAll();
    }

    // ---- shared with CeibaPlatform ----

    /** Whether the GPS platform refuses a login from that address (the parent logged in there is flagged). */
    boolean gpsRefused(String address) {
        StubData.Parent parent = lastLogin.get(address);
        return parent != null && parent.gpsRefused;
    }

    synchronized List<StubData.Swipe> pendingLiveSwipes() {
        List<StubData.Swipe> pending = new ArrayList<>();
        for (StubData.Swipe swipe : data.swipes) {
            if (swipe.live) pending.add(swipe);
        }
        return pending;
    }

    /** Lets a live swipe happen at that time; false when it already has. */
    synchronized boolean happen(StubData.Swipe swipe, long millis) {
        if (!swipe.live) return false;
        swipe.live = false;
        swipe.time = new SimpleDateFormat(StubData.TIME_FORMAT, Locale.US).format(new Date(millis));
        return true;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            boolean post = "POST".equals(ex.getRequestMethod());
            if (path.startsWith("/ceiba/")) {
                ceiba.handle(ex, path.substring("/ceiba/".length()), query(ex));
                return;
            }
            switch (path) {
                case "/serversforclient/BalanceServer.ashx":
                    sendJson(ex, balance(ex));
                    break;
                case API + "parent/login":
                    sendJson(ex, login(ex, body(ex)));
                    break;
                case API + "parent/config":
                    sendJson(ex, post ? setConfig(body(ex)) : getConfig(query(ex)));
                    break;
                case API + "authcode":
                    sendJson(ex, authCode(query(ex)));
                    break;
                case API + "verifycode":
                    Map<String, String> q = query(ex);
                    sendJson(ex, reply(SUCCESS, obj("result", codeMatches(q.get("ccode"), q.get("phone"), q.get("authcode")))));
                    break;
                case API + "parent/confirm":
                    sendJson(ex, confirm(query(ex)));
                    break;
                case API + "parent/reg":
                    sendJson(ex, register(body(ex)));
                    break;
                case API + "parent/resetpassword":
                    sendJson(ex, resetPassword(body(ex)));
                    break;
                case API + "parent/modifypassword":
                    sendJson(ex, modifyPassword(body(ex)));
                    break;
                case API + "parent/childbind":
                    sendJson(ex, childBind(query(ex)));
                    break;
                case API + "parent/bindline":
                    sendJson(ex, bindLine(body(ex)));
                    break;
                case API + "parent/swipelog/studentLast":
                    sendJson(ex, lastSwipes(query(ex), "face"));
                    break;
                case API + "parent/swipelog/last":
                    sendJson(ex, lastSwipes(query(ex), "card"));
                    break;
                case "/api/v1/basic/absolute/dwnfile":
                    Map<String, String> fq = query(ex);
                    if (session(fq.get("key")) == null) {
                        send(ex, 403, "text/plain", "bad key".getBytes(StandardCharsets.UTF_8));
                    } else {
                        sendPicture(ex, fq.getOrDefault("dir", ""));
                    }
                    break;
                case "/api/v1/basic/key":
                    sendJson(ex, logKey(query(ex)));
                    break;
                case "/api/v1/basic/logs/login":
                    sendJson(ex, logLogin(body(ex)));
                    break;
                default:
                    sendPicture(ex, path);
            }
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Both the web client and the transmit server are this server, at the address the client reached. */
    private JsonObject balance(HttpExchange ex) {
        String ip = ex.getLocalAddress().getAddress().getHostAddress();
        JsonObject webclient = balanceWithoutWebclientIp ? obj("port", httpPort()) : obj("ip", ip, "port", httpPort());
        return obj("webclient", webclient, "gt", obj("ip", ip, "port", httpPort()));
    }

    private synchronized JsonObject login(HttpExchange ex, JsonObject in) {
        StubData.Parent parent = parent(str(in, "ccode"), str(in, "phone"));
        if (parent == null || !parent.password.equals(str(in, "password"))) {
            return reply(LOGIN_INFO_ERROR, null);
        }
        String key = newKey();
        sessions.put(key, parent);
        lastLogin.put(ex.getRemoteAddress().getAddress().getHostAddress(), parent);
        return reply(SUCCESS, obj("key", key));
    }

    private synchronized JsonObject getConfig(Map<String, String> q) {
        StubData.Parent parent = session(q.get("key"));
        if (parent == null) return reply(NO_CHECKED_KEY, null);
        return reply(SUCCESS, obj("push", parent.push, "email", parent.email != null ? 1 : 0, "sms", 1));
    }

    private synchronized JsonObject setConfig(JsonObject in) {
        StubData.Parent parent = session(str(in, "key"));
        if (parent == null) return reply(NO_CHECKED_KEY, null);
        String push = str(in, "push");
        if (!push.equals("0") && !push.equals("1")) return reply(REQUEST_PARAM_ERROR, null);
        parent.push = Integer.parseInt(push);
        return reply(SUCCESS, obj("result", true));
    }

    /** Stands in for the SMS and e-mail gateway: the code is printed on the console. */
    private synchronized JsonObject authCode(Map<String, String> q) {
        String ccode = q.get("ccode"), phone = q.get("phone");
        if (!validPhone(ccode, phone)) return reply(REQUEST_PARAM_ERROR, null);
        String to = "SMS to +" + digits(ccode) + " " + phone;
        if ("1".equals(q.get("sendtype"))) {
            StubData.Parent parent = parent(ccode, phone);
            if (parent == null || parent.email == null) return reply(REQUEST_PARAM_ERROR, null);
            to = "e-mail to " + parent.email;
        }
        String code = String.format(Locale.US, "%06d", random.nextInt(1_000_000));
        authCodes.put(account(ccode, phone), code);
        System.out.println("[stub gateway] auth code by " + to + ": " + code);
        return reply(SUCCESS, obj("authcode", UUID.randomUUID().toString()));
    }

    /** phone: 1 not registered, 2 registered, 3 not a number a code can be sent to; email: 1 bound, 3 not. */
    private synchronized JsonObject confirm(Map<String, String> q) {
        String ccode = q.get("ccode"), phone = q.get("phone");
        StubData.Parent parent = parent(ccode, phone);
        int phoneState = !validPhone(ccode, phone) ? 3 : parent != null ? 2 : 1;
        return reply(SUCCESS, obj("phone", phoneState, "email", parent != null && parent.email != null ? 1 : 3));
    }

    private synchronized JsonObject register(JsonObject in) {
        String ccode = str(in, "ccode"), phone = str(in, "phone");
        int result;
        if (!validPhone(ccode, phone)) {
            result = REGISTER_NO_PHONE;
        } else if (parent(ccode, phone) != null) {
            result = REGISTER_HAS_PHONE;
        } else if (!codeMatches(ccode, phone, str(in, "authcode"))) {
            result = REGISTER_AUTHCODE_ERROR;
        } else {
            StubData.Parent parent = new StubData.Parent();
            parent.ccode = digits(ccode);
            parent.phone = phone.trim();
            parent.password = str(in, "password");
            data.parents.add(parent);
            authCodes.remove(account(ccode, phone));
            result = REGISTER_SUCCESS;
        }
        return reply(SUCCESS, obj("result", result));
    }

    private synchronized JsonObject resetPassword(JsonObject in) {
        String ccode = str(in, "ccode"), phone = str(in, "phone");
        StubData.Parent parent = parent(ccode, phone);
        int result;
        if (parent == null) {
            result = RESET_NO_USER;
        } else if (!codeMatches(ccode, phone, str(in, "authcode"))) {
            result = RESET_AUTHCODE_ERROR;
        } else {
            parent.password = str(in, "password");
            authCodes.remove(account(ccode, phone));
            result = RESET_SUCCESS;
        }
        return reply(SUCCESS, obj("result", result));
    }

    private synchronized JsonObject modifyPassword(JsonObject in) {
        StubData.Parent parent = session(str(in, "key"));
        if (parent == null) return reply(NO_CHECKED_KEY, null);
        boolean matches = parent.password.equals(str(in, "oldpassword"));
        if (matches) parent.password = str(in, "newpassword");
        return reply(SUCCESS, obj("result", matches));
    }

    private synchronized JsonObject childBind(Map<String, String> q) {
        StubData.Parent parent = session(q.get("key"));
        if (parent == null) return reply(NO_CHECKED_KEY, new JsonArray());
        JsonArray children = new JsonArray();
        for (String cardid : parent.children) {
            StubData.Child child = data.child(cardid);
            if (child == null) continue;
            JsonArray bind = new JsonArray();
            for (String terid : child.bind) {
                StubData.Bus bus = data.bus(terid);
                if (bus != null) bind.add(obj("terid", bus.terid, "vid", bus.vid, "carlicense", bus.carlicense));
            }
            children.add(obj("cardid", child.cardid, "code", child.code, "name", child.name,
                    "image", child.image, "bind", bind));
        }
        return reply(SUCCESS, children);
    }

    /** The routes of the asked vids among the buses the parent's children ride. */
    private synchronized JsonObject bindLine(JsonObject in) {
        StubData.Parent parent = session(str(in, "key"));
        if (parent == null) return reply(NO_CHECKED_KEY, null);
        List<Integer> asked = new ArrayList<>();
        if (in.has("vid") && in.get("vid").isJsonArray()) {
            for (JsonElement vid : in.getAsJsonArray("vid")) asked.add(vid.getAsInt());
        }
        JsonArray bind = new JsonArray();
        Map<Integer, JsonObject> lines = new LinkedHashMap<>();
        for (String cardid : parent.children) {
            StubData.Child child = data.child(cardid);
            for (String terid : child == null ? Collections.<String>emptyList() : child.bind) {
                StubData.Bus bus = data.bus(terid);
                if (bus == null || !asked.contains(bus.vid) || lines.containsKey(bus.lineid)) continue;
                for (StubData.Line line : data.lines) {
                    if (line.lineid == bus.lineid) {
                        bind.add(obj("lineid", bus.lineid, "vid", bus.vid));
                        lines.put(line.lineid, obj("lineid", line.lineid, "points", line.points));
                    }
                }
            }
        }
        JsonArray line = new JsonArray();
        lines.values().forEach(line::add);
        return reply(SUCCESS, obj("bind", bind, "line", line));
    }

    /** The latest record of each of the parent's children from that source ("face" or "card"). */
    private synchronized JsonObject lastSwipes(Map<String, String> q, String source) {
        StubData.Parent parent = session(q.get("key"));
        if (parent == null) return reply(NO_CHECKED_KEY, new JsonArray());
        JsonArray records = new JsonArray();
        for (String cardid : parent.children) {
            StubData.Swipe last = null;
            for (StubData.Swipe swipe : data.swipes) {
                if (!swipe.live && swipe.source.equals(source) && swipe.cardid.equals(cardid)
                        && (last == null || swipe.time.compareTo(last.time) >= 0)) {
                    last = swipe;
                }
            }
            if (last != null) records.add(gson.toJsonTree(last, StubData.SwipeRecord.class));
        }
        return reply(SUCCESS, records);
    }

    private JsonObject logKey(Map<String, String> q) {
        StubData.Account account = data.logAccount;
        if (account == null || !account.user.equals(q.get("username")) || !account.password.equals(q.get("password"))) {
            return reply(ACCREDIT_FAILED, null);
        }
        String key = newKey();
        logKeys.add(key);
        return reply(SUCCESS, obj("key", key));
    }

    private JsonObject logLogin(JsonObject in) {
        if (!logKeys.contains(str(in, "key"))) return reply(NO_CHECKED_KEY, null);
        logLines.add(str(in, "time") + " ip=" + str(in, "ip") + " type=" + str(in, "type")
                + " source=" + str(in, "source") + " content=" + str(in, "content"));
        return reply(SUCCESS, obj("result", true));
    }

    /** A file of the pictures folder, by its path there. */
    private void sendPicture(HttpExchange ex, String path) throws IOException {
        File file = new File(pictures, path.replaceFirst("^/+", "")).getCanonicalFile();
        if (!file.isFile() || !file.getPath().startsWith(pictures.getPath() + File.separator)) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = file.getName().toLowerCase(Locale.ROOT);
        send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(file.toPath()));
    }

    // ---- helpers ----

    private StubData.Parent parent(String ccode, String phone) {
        for (StubData.Parent parent : data.parents) {
            if (digits(parent.ccode).equals(digits(ccode)) && parent.phone.equals(phone == null ? "" : phone.trim())) {
                return parent;
            }
        }
        return null;
    }

    private StubData.Parent session(String key) {
        return key == null ? null : sessions.get(key);
    }

    private boolean codeMatches(String ccode, String phone, String code) {
        String sent = authCodes.get(account(ccode, phone));
        return sent != null && sent.equals(code == null ? "" : code.trim());
    }

    /** A number a code can be sent to: digits only, at least 6, and at most 15 with the country code. */
    private static boolean validPhone(String ccode, String phone) {
        String cc = digits(ccode);
        return phone != null && phone.trim().matches("\\d{6,}") && !cc.isEmpty()
                && cc.length() + phone.trim().length() <= 15;
    }

    private static String account(String ccode, String phone) {
        return digits(ccode) + ":" + (phone == null ? "" : phone.trim());
    }

    /** "+95", " 95" and "95" are the same country code. */
    private static String digits(String ccode) {
        return ccode == null ? "" : ccode.replaceAll("\\D", "");
    }

    private String newKey() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private JsonObject reply(int errorcode, JsonElement data) {
        JsonObject reply = obj("errorcode", errorcode);
        if (data != null) reply.add("data", data);
        return reply;
    }

    /** A JSON object of name, value pairs. */
    private JsonObject obj(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            object.add((String) pairs[i], gson.toJsonTree(pairs[i + 1]));
        }
        return object;
    }

    private static String str(JsonObject in, String name) {
        return in.has(name) && !in.get(name).isJsonNull() ? in.get(name).getAsString() : "";
    }

    /** The query's values; the app puts them in unencoded, so a '+' (as in "+95") stays a plus. */
    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> values = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return values;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(pair.substring(0, eq),
                        URLDecoder.decode(pair.substring(eq + 1).replace("+", "%2B"), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        JsonElement json = JsonParser.parseString(text.isEmpty() ? "{}" : text);
        return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
    }

    private void sendJson(HttpExchange ex, JsonObject json) throws IOException {
        send(ex, 200, "application/json; charset=UTF-8", gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }
}
