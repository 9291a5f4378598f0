/*
 * Stand-in for the Symetia video SDK's STNetDevice (not served here): the buses' video recorders
 * are devices, so login and logout answer as a reachable recorder would, at once and with success
 * (0), through the callback and the return value. The recorder is reached through the transmit
 * server (proxyServerIP:proxyServerPort): a login that can't connect there fails (-1). The device
 * keeps the info it was logged in with.
 */
package com.symetia.netdevice;

import com.symetia.netdevice.devtype.STNetDevMsgType;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class STNetDevice {
    private STNetDeviceInfo deviceInfo;
    private boolean loggedIn;

    public STNetDevice() {
    }

    public int loginDevice(STNetDeviceInfo info, STNetDeviceCallback callback) {
        int result = reachable(info) ? 0 : -1;
        synchronized (this) {
            deviceInfo = info;
            loggedIn = result == 0;
        }
        answer(callback, STNetDevMsgType.LOGIN_RESULT, result);
        return result;
    }

    public int logoutDevice(STNetDeviceCallback callback) {
        synchronized (this) {
            loggedIn = false;
        }
        answer(callback, STNetDevMsgType.LOGOUT_RESULT, 0);
        return 0;
    }

    public synchronized boolean isLoggedIn() {
        return loggedIn;
    }

    /** The info of the last login, or null if there was none. */
    public synchronized STNetDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    private static boolean reachable(STNetDeviceInfo info) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(info.proxyServerIP, info.proxyServerPort), 2000);
            return true;
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }

    private static void answer(STNetDeviceCallback callback, STNetDevMsgType type, int result) {
        if (callback == null) {
            return;
        }
        byte[] data = ("{\"ERRORCODE\":" + result + "}").getBytes(StandardCharsets.UTF_8);
        callback.onResult(type, data, result, data.length);
    }
}
