/* Stand-in for the Symetia video SDK's device answer callback (not served here): message type, JSON payload, result flag (0 = success) and payload length. */
package com.symetia.netdevice;

import com.symetia.netdevice.devtype.STNetDevMsgType;

public interface STNetDeviceCallback {
    void onResult(STNetDevMsgType msgType, byte[] data, int flag, int length);
}
