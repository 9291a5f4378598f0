/*
 * Stand-in for the Ceiba GPS/alarm platform's server side, which the CeibaAPIs stand-in
 * (stubs/com/ceiba/apis) talks to over plain HTTP under /ceiba/ on the stub server's port:
 *   login?user=&password=      -> 200 with the session handle, 401 when refused
 *   alarm|online?handle=       -> StartRecvAlarm / StartRecvDevOnline
 *   gps?handle=&terid=a,b      -> DynamicGpsSub (replaces the subscription; "-1" for none)
 *   poll?handle=               -> waits up to 20 s, then answers one message a line: "<command> <payload>"
 *   logout?handle=             -> LogoutServer
 * Messages are built from the data file: 7 GPS frames of the subscribed buses (at once and every
 * gpsIntervalSeconds), 11 the buses' online states, 5 a card-swipe alarm for each live swipe
 * record, which happens delaySeconds after the first alarm subscription.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

final class CeibaPlatform {
    private static final int GPS = 7, ONLINE = 11, ALARM = 5;
    /** The alarm type of a card swipe. */
    private static final int CARD_SWIPE = 503;
    private static final long POLL_MILLIS = 20_000;
    private static final String TEXT = "text/plain; charset=UTF-8";

    private final StubServer server;
    private final StubData data;
    private final Map<Long, Session> sessions = new ConcurrentHashMap<>();
    // static: handles stay unique across the servers one JVM starts, so a stale handle never
    // reaches another server's session
    private static final AtomicLong handles = new AtomicLong(1000);
    private final ScheduledExecutorService timer;
    private boolean liveClockStarted;

    private static final class Session {
        final BlockingQueue<String> outbox = new LinkedBlockingQueue<>();
        final Set<String> gps = new CopyOnWriteArraySet<>();
        volatile boolean alarms, online;
    }

    CeibaPlatform(StubServer server) {
        this.server = server;
        this.data = server.data;
        timer = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "stub-ceiba-timer");
            thread.setDaemon(true);
            return thread;
        });
        long every = Math.max(1, data.gpsIntervalSeconds);
        timer.scheduleAtFixedRate(() -> sessions.values().forEach(this::sendGps), every, every, TimeUnit.SECONDS);
    }

    void handle(HttpExchange ex, String op, Map<String, String> q) throws IOException {
        if (op.equals("login")) {
            login(ex, q);
            return;
        }
        long handle;
        try {
            handle = Long.parseLong(q.getOrDefault("handle", ""));
        } catch (NumberFormatException e) {
            handle = 0;
        }
        Session session = sessions.get(handle);
        if (session == null) {
            StubServer.send(ex, 404, TEXT, "no such session".getBytes(StandardCharsets.UTF_8));
            return;
        }
        switch (op) {
            case "alarm":
                session.alarms = true;
                startLiveClock();
                break;
            case "online":
                session.online = true;
                session.outbox.add(ONLINE + " " + onlineStates());
                break;
            case "gps":
                session.gps.clear();
                for (String terid : q.getOrDefault("terid", "").split(",")) {
                    if (data.bus(terid) != null) session.gps.add(terid);
                }
                sendGps(session);
                break;
            case "poll":
                StubServer.send(ex, 200, TEXT, poll(session).getBytes(StandardCharsets.UTF_8));
                return;
            case "logout":
                sessions.remove(handle);
                break;
            default:
                StubServer.send(ex, 404, TEXT, "unknown command".getBytes(StandardCharsets.UTF_8));
                return;
        }
        StubServer.send(ex, 200, TEXT, "ok".getBytes(StandardCharsets.UTF_8));
    }

    private void login(HttpExchange ex, Map<String, String> q) throws IOException {
        StubData.Account account = data.gpsPlatform;
        boolean known = account != null && account.user.equals(q.get("user")) && account.password.equals(q.get("password"));
        if (!known || server.gpsRefused(ex.getRemoteAddress().getAddress().getHostAddress())) {
            StubServer.send(ex, 401, TEXT, "refused".getBytes(StandardCharsets.UTF_8));
            return;
        }
        long handle = handles.incrementAndGet();
        sessions.put(handle, new Session());
        StubServer.send(ex, 200, TEXT, String.valueOf(handle).getBytes(StandardCharsets.UTF_8));
    }

    /** Waits for the first message, then takes all that are waiting. */
    private String poll(Session session) {
        StringBuilder out = new StringBuilder();
        try {
            String message = session.outbox.poll(POLL_MILLIS, TimeUnit.MILLISECONDS);
            while (message != null) {
                out.append(message).append('\n');
                message = session.outbox.poll();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return out.toString();
    }

    /** [{"d": terid, "p": {"c": course*100, "h", "j": lng, "s": speed*100, "t": seconds, "v": 1, "w": lat}}] */
    private void sendGps(Session session) {
        JsonArray frames = new JsonArray();
        long seconds = System.currentTimeMillis() / 1000;
        for (String terid : session.gps) {
            StubData.Bus bus = data.bus(terid);
            JsonObject position = new JsonObject();
            position.addProperty("c", bus.course * 100);
            position.addProperty("h", bus.high);
            position.addProperty("j", String.valueOf(bus.lng));
            position.addProperty("s", bus.speed * 100);
            position.addProperty("t", seconds);
            position.addProperty("v", 1);
            position.addProperty("w", String.valueOf(bus.lat));
            JsonObject frame = new JsonObject();
            frame.addProperty("d", bus.terid);
            frame.add("p", position);
            frames.add(frame);
        }
        if (frames.size() > 0) session.outbox.add(GPS + " " + frames);
    }

    /** {"terid": [...], "status": [1 online, 0 offline]} */
    private String onlineStates() {
        JsonArray terids = new JsonArray();
        JsonArray states = new JsonArray();
        for (StubData.Bus bus : data.buses) {
            terids.add(bus.terid);
            states.add(bus.online ? 1 : 0);
        }
        JsonObject message = new JsonObject();
        message.add("terid", terids);
        message.add("status", states);
        return message.toString();
    }

    private synchronized void startLiveClock() {
        if (liveClockStarted) return;
        liveClockStarted = true;
        for (StubData.Swipe swipe : server.pendingLiveSwipes()) {
            timer.schedule(() -> release(swipe), swipe.delaySeconds, TimeUnit.SECONDS);
        }
    }

    void releaseAll() {
        server.pendingLiveSwipes().forEach(this::release);
    }

    /** The swipe happens: it joins the swipe log and goes as an alarm to the alarm subscribers. */
    private void release(StubData.Swipe swipe) {
        long millis = System.currentTimeMillis();
        if (!server.happen(swipe, millis)) return;
        StubData.Bus bus = data.busByLicense(swipe.carlicense);
        JsonObject card = new JsonObject();
        card.addProperty("ic", swipe.cardid);
        card.addProperty("j", swipe.lng);
        card.addProperty("w", swipe.lat);
        card.addProperty("ss", swipe.state);
        JsonObject alarm = new JsonObject();
        alarm.addProperty("y", CARD_SWIPE);
        alarm.addProperty("t", String.valueOf(millis / 1000));
        alarm.addProperty("d", bus != null ? bus.terid : swipe.carlicense);
        alarm.add("s", card);
        JsonArray alarms = new JsonArray();
        alarms.add(alarm);
        for (Session session : sessions.values()) {
            if (session.alarms) session.outbox.add(ALARM + " " + alarms);
        }
    }

    Set<String> gpsSubscriptions() {
        Set<String> terids = new TreeSet<>();
        sessions.values().forEach(session -> terids.addAll(session.gps));
        return terids;
    }

    boolean alarmSubscribed() {
        return sessions.values().stream().anyMatch(session -> session.alarms);
    }

    boolean onlineSubscribed() {
        return sessions.values().stream().anyMatch(session -> session.online);
    }

    int sessionCount() {
        return sessions.size();
    }

    void close() {
        timer.shutdownNow();
        sessions.clear();
    }
}
