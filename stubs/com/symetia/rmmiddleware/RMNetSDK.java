/*
 * Stand-in for the Symetia video SDK's RMNetSDK (not served here): keeps the registered stream
 * message callbacks and hands each stream message to all of them.
 */
package com.symetia.rmmiddleware;

import com.symetia.netdevice.devtype.STNetDevMsgType;
import com.symetia.netstream.STNetStreamCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RMNetSDK {
    private static final List<STNetStreamCallback> CALLBACKS = new CopyOnWriteArrayList<>();

    private RMNetSDK() {
    }

    public static void registerStreamMsgCallback(STNetStreamCallback callback) {
        if (callback != null && !CALLBACKS.contains(callback)) {
            CALLBACKS.add(callback);
        }
    }

    public static void unregisterStreamMsgCallback(STNetStreamCallback callback) {
        CALLBACKS.remove(callback);
    }

    public static List<STNetStreamCallback> getStreamMsgCallbacks() {
        return Collections.unmodifiableList(new ArrayList<>(CALLBACKS));
    }

    /** Hands one stream message to every registered callback, on the calling thread. */
    public static void dispatchStreamMsg(STNetDevMsgType type, byte[] data, int flag, int length) {
        for (STNetStreamCallback callback : CALLBACKS) {
            callback.netstreamCallback(type, data, flag, length);
        }
    }
}
