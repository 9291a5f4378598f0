/*
 * Holds one lazily created, process-wide STNetDevice; the synchronized factory keeps concurrent
 * first calls from creating two instances.
 */
package com.pridelix.schoolbus.realtime.entity;

import com.symetia.netdevice.STNetDevice;

public class NetDevice extends STNetDevice {
    private NetDevice() {
    }

    private static NetDevice mNetDevice;

    public static synchronized NetDevice newSingletonInstance() {
        if (mNetDevice == null) {
            mNetDevice = new NetDevice();
        }
        return mNetDevice;
    }
}
