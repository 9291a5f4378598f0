/*
 * Stand-in for the Symetia video SDK's STNetDevice (not served here): the buses' video recorders
 * are devices, so login and logout answer as a reachable recorder would, at once and with success
 * (0), through the callback and the return value. The device keeps the info it was logged in
 * with.
 */
package com.symetia.netdevice;

import com.symetia.netdevice.devtype.STNetDevMsgType;

import java.nio.charset.StandardCharsets;

public class STNetDevice {
    private STNetDeviceInfo deviceInfo;
    private boolean loggedIn;

    public STNetDevice() {
    }

    public int loginDevice(STNetDeviceInfo info, STNetDeviceCallback callback) {
        synchronized (this) {
            deviceInfo = info;
            loggedIn = true;
        }
        answer(callback, STNetDevMsgType.LOGIN_RESULT);
        return 0;
    }

    public int logoutDevice(STNetDeviceCallback callback) {
        synchronized (this) {
            loggedIn = false;
        }
        answer(callback, STNetDevMsgType.LOGOUT_RESULT);
        return 0;
    }

    public synchronized boolean isLoggedIn() {
        return loggedIn;
    }

    /** The info of the last login, or null if there was none. */
    public synchronized STNetDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    private static void answer(STNetDeviceCallback callback, STNetDevMsgType type) {
        if (callback == null) {
            return;
        }
        byte[] data = "{\"ERRORCODE\":0}".getBytes(StandardCharsets.UTF_8);
        callback.onResult(type, data, 0, data.length);
    }
}
