/*
 * Stand-in for the Ceiba GPS/alarm platform SDK's CeibaAPIs (not served here). The platform
 * commands the buses' devices and is not rebuilt: this stand-in logs in to the stub server
 * (stubs/stubserver, CeibaPlatform) at ip:port over plain HTTP under /ceiba/, tells it what to
 * send, and a reader thread per session long-polls it and hands each message to every registered
 * listener as receviceSessionInfo(command, bytes, length), from that background thread as the
 * real SDK does.
 */
package com.ceiba.apis;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CeibaAPIs {
    private static final int TIMEOUT_MILLIS = 10_000;
    /** Longer than the platform holds a poll open. */
    private static final int POLL_TIMEOUT_MILLIS = 30_000;

    private final CopyOnWriteArrayList<IRegisterIOTCListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<Long, Reader> readers = new ConcurrentHashMap<>();

    public CeibaAPIs() {
    }

    /**
     * Logs in to the platform at ip:port; answers the session handle, or 0 when the platform
     * refuses the account or can't be reached. loginType and info are not used here.
     */
    public long LoginServer(String ip, int port, int loginType, String user, String password,
                            int timeoutSeconds, String[] info) {
        String base = "http://" + ip + ":" + port + "/ceiba/";
        try {
            String answer = request(base + "login?user=" + encode(user) + "&password=" + encode(password),
                    timeoutSeconds > 0 ? timeoutSeconds * 1000 : TIMEOUT_MILLIS);
            if (answer == null) return 0;
            long handle = Long.parseLong(answer.trim());
            Reader reader = new Reader(base, handle);
            readers.put(handle, reader);
            reader.start();
            return handle;
        } catch (IOException | NumberFormatException e) {
            return 0;
        }
    }

    public void registerIOListener(IRegisterIOTCListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void unregisterIOListener(IRegisterIOTCListener listener) {
        listeners.remove(listener);
    }

    /** Starts the alarm messages (5) of the session. */
    public int StartRecvAlarm(long handle, int alarmType, int enable) {
        return command(handle, "alarm", "");
    }

    /** Starts the online-state messages (11) of the session. */
    public int StartRecvDevOnline(long handle) {
        return command(handle, "online", "");
    }

    /** Replaces the session's GPS subscription (7) with these terminal ids; "-1" for none. */
    public int DynamicGpsSub(long handle, Object[] terminalIds) {
        StringBuilder ids = new StringBuilder();
        for (Object id : terminalIds) {
            if (ids.length() > 0) ids.append(',');
            ids.append(id);
        }
        return command(handle, "gps", "&terid=" + encode(ids.toString()));
    }

    public int LogoutServer(long handle) {
        int result = command(handle, "logout", "");
        Reader reader = readers.remove(handle);
        if (reader != null) reader.running = false;
        return result;
    }

    /** 0 when the platform took the command, -1 otherwise. */
    private int command(long handle, String op, String params) {
        Reader reader = readers.get(handle);
        if (reader == null) return -1;
        try {
            return request(reader.base + op + "?handle=" + handle + params, TIMEOUT_MILLIS) != null ? 0 : -1;
        } catch (IOException e) {
            return -1;
        }
    }

    /** The body of a 200 answer; null for any other status. */
    private static String request(String url, int timeoutMillis) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(timeoutMillis);
        connection.setReadTimeout(timeoutMillis);
        try {
            if (connection.getResponseCode() != 200) return null;
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static String encode(String value) {
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    }

    /** Long-polls the platform and hands each message line "<command> <payload>" to the listeners. */
    private final class Reader extends Thread {
        final String base;
        final long handle;
        volatile boolean running = true;

        Reader(String base, long handle) {
            super("CeibaAPIs-reader-" + handle);
            this.base = base;
            this.handle = handle;
            setDaemon(true);
        }

        @Override
        public void run() {
            while (running) {
                String messages;
                try {
                    messages = request(base + "poll?handle=" + handle, POLL_TIMEOUT_MILLIS);
                } catch (SocketTimeoutException e) {
                    continue;
                } catch (IOException e) {
                    break; // the platform can't be reached: the session is lost
                }
                if (messages == null) break; // the platform no longer knows the session
                for (String line : messages.split("\n")) {
                    int space = line.indexOf(' ');
                    if (!running || space < 0) continue;
                    int command = Integer.parseInt(line.substring(0, space));
                    byte[] payload = line.substring(space + 1).getBytes(StandardCharsets.UTF_8);
                    for (IRegisterIOTCListener listener : listeners) {
                        try {
                            listener.receviceSessionInfo(command, payload, payload.length);
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            readers.remove(handle, this);
        }
    }
}
